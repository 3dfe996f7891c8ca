/*
 * Shows a list of FAQ entries that expands by group, using text fetched from the server and cached
 * per language. If a cached copy exists for the current language, it is shown at once and a fresh
 * copy is requested quietly, without a loading bar. Without a cache, the screen shows a
 * no-connection empty view when offline, or a loading bar and a request when online. Replies come
 * back through onSucceeded or onFailed, are posted to handlerTask, and are turned into list rows
 * by intiData.
 */
package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.MoExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FeedbackGetFAQsRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.FAQExpandableListAdapter;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQActivity extends BaseActivity implements IRequestHandler, ITaskHandler
{

	/*
	 * Const define
	 */
	private static final int MSG_GET_FAQ_FAILED = 1;
	/**
	 * Message ids passed through KTask from the request callbacks to handlerTask.
	 */
	private static final int MSG_GET_FAQ_SUCCESSED = 2;

	/*
	 * UI Params
	 */
	// ListView of FAQ
	protected MoExpandableListView mExpandableListView;
	/**
	 * Parallel lists: the group at index i has its children at mExpdChild index i.
	 */
	protected List<Map<String, String>> mExpdGroup = new ArrayList<Map<String, String>>();
	protected List<List<Map<String, String>>> mExpdChild = new ArrayList<List<Map<String, String>>>();
	private View mEmptyListView = null;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState)
	{
		// setup interface components
		setContentView(R.layout.pg_faq);

		// init expandableListView
		mExpandableListView = (MoExpandableListView) findViewById(R.id.faq_enpandable_listview);
		mExpandableListView.setIsRTL(Configs.IsRTL());

		// Zero bounds give the default group indicator no width.
		mExpandableListView.setIndicatorBounds(0, 0);

		mEmptyListView = Util.generateEmptyView(this, R.drawable.ic_sticker_stories, TSLProxy.trans("No Stories"));
		// The -1 values are MATCH_PARENT, so the empty view fills the screen; the list shows it
		// whenever the adapter has no groups.
		addContentView(mEmptyListView, new LinearLayout.LayoutParams(-1, -1));
		mExpandableListView.setEmptyView(mEmptyListView);

		// load cached FAQ data
		String faqData = SharedPreferencesFactory.getFAQS(this, Configs.GetLanguage().getLanguage(), null);

		if (faqData != null)
		{
			intiData(faqData);
			// refresh the cached data
			new FeedbackGetFAQsRequest(this).send();
		}
		else
		{
			// get connection state:true get new data , false is no;
			if (!NetworkStateManager.isConnected())
			{
				Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_nointernet, TSLProxy.trans("No Internet Connection"));
				CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
			}
			else
			{
				// Resetting to no icon and no text keeps the empty view blank while the first load
				// is in progress.
				Util.resetEmptyView(mEmptyListView, 0, "");
				showLoadingBar("");
				new FeedbackGetFAQsRequest(this).send();
			}
		}
	}

	@Override
	protected String getMainTitle()
	{
		return TSLProxy.trans("FAQ");
	}

	@Override
	protected View getCustomTitle()
	{
		return null;
	}

	@Override
	protected void onActionBarUpButtonClick()
	{
		super.onActionBarUpButtonClick();
		finish();
	}

	@Override
	public void onSucceeded(int nReqId, int nCmdId, Object obj, AARequestWrapper request)
	{
		String str = (String) obj;
		new KTask(this, MSG_GET_FAQ_SUCCESSED).PostToUI(str);
		// Storing the reply under the current language lets the next visit show it before any
		// network call.
		SharedPreferencesFactory.setFAQS(this, Configs.GetLanguage().getLanguage(), str);
	}

	@Override
	public void onFailed(int nReqId, int nCmdId, int code, AARequestWrapper request)
	{
		new KTask(this, MSG_GET_FAQ_FAILED).PostToUI(null);
	}

	@Override
	public void handlerTask(int taskId, int param1, int param2, Object data)
	{
		switch (taskId)
		{
			case MSG_GET_FAQ_SUCCESSED:
				// This placeholder is set before parsing, so a reply that parses to no entries
				// shows "No FAQ data." instead of a blank screen.
				Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_search, TSLProxy.trans("No FAQ data."));
				intiData((String) data);
				dismissLoadingBar();
				break;

			case MSG_GET_FAQ_FAILED:
				dismissLoadingBar();
				// Any cached entries already on screen stay, because the adapter is left
				// unchanged.
				Util.resetEmptyView(mEmptyListView, R.drawable.ic_sticker_error, TSLProxy.trans("Failed to get FAQ data."));
				break;
			default:
				break;
		}

	}

	private synchronized void intiData(String data)
	{
		mExpdGroup.clear();
		mExpdChild.clear();
		try
		{
			JSONObject jObject = new JSONObject(data);
			Iterator<String> iterator = jObject.keys();
			while (iterator.hasNext())
			{
				// 新增group內容
				String key = iterator.next();
				// A value that is not a string is turned into its string form by optString, and a
				// missing value becomes "".
				String value = jObject.optString(key, "");

				Map<String, String> groupMap = new HashMap<String, String>();
				groupMap.put("group", key);
				mExpdGroup.add(groupMap);

				// 新增child內容
				List<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
				Map<String, String> childMap = new HashMap<String, String>();
				childMap.put("child", value);
				tmp.add(childMap);
				mExpdChild.add(tmp);
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		FAQExpandableListAdapter mExpdAdapter;
		// The keys "group" and "child" must match the map keys filled above; each one is bound to
		// its TextView id, and the RTL layouts are chosen when Configs.IsRTL() is true.
		mExpdAdapter = new FAQExpandableListAdapter(this, mExpdGroup, Configs.IsRTL() ? R.layout.item_faq_group_rtl : R.layout.item_faq_group, new String[] { "group" }, new int[] { R.id.li_faq_FeedbackExpdTitle }, mExpdChild,
				Configs.IsRTL() ? R.layout.item_faq_child_rtl : R.layout.item_faq_child, new String[] { "child" }, new int[] { R.id.li_faq_FeedbackExpdChild });
		mExpandableListView.setAdapter(mExpdAdapter);
	}

}
