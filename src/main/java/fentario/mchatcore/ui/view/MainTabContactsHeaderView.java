/*
 * The header of the contacts tab, with a friend-requests entry and an add-contacts entry that each
 * start their activity from the stored context, plus a badge for unread friend requests. The
 * layout is inflated in its RTL variant when Configs.IsRTL() is true, and the entry labels go
 * through TSLProxy.trans.
 */
package fentario.mchatcore.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.activity.AddContactsActivity;
import fentario.mchatcore.ui.activity.FriendRequestsActivity;
import fentario.mchatcore.util.TSLProxy;

public class MainTabContactsHeaderView extends LinearLayout implements View.OnClickListener {
	private Context mContext = null;
	
	public MainTabContactsHeaderView(Context context) {
		super(context);
		initUI(context);
	}
	
	public MainTabContactsHeaderView(Context context, AttributeSet attrs){
		super(context, attrs);
		initUI(context);
	}
	
	@SuppressLint("NewApi")
	public MainTabContactsHeaderView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initUI(context);
	}
	
	private void initUI(Context context){
		mContext = context;
		View containerview = CoreApp.Inflate(mContext, Configs.IsRTL()?R.layout.view_main_contacts_header_rtl : R.layout.view_main_contacts_header);
		// The header fills the width and wraps its content in height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(containerview,params);
		((TextView)findViewById(R.id.dj_main_contacts_friend_requests_text)).setText(TSLProxy.trans("Friend Requests"));
		((TextView)findViewById(R.id.dj_main_contacts_add_contacts_text)).setText(TSLProxy.trans("Add Contacts"));
		findViewById(R.id.dj_main_contacts_friend_requests).setOnClickListener(this);
		findViewById(R.id.dj_main_contacts_add_contacts).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.dj_main_contacts_friend_requests){
			Intent friendrequestsintent = new Intent(mContext, FriendRequestsActivity.class);
			mContext.startActivity(friendrequestsintent);
		}
		else if(id == R.id.dj_main_contacts_add_contacts){
			// Two statistics events are logged for this entry, ID_CONTACTS_ADD before the launch
			// and ID_ADD_CONTACTS after it.
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CONTACTS_ADD));
			Intent intent = new Intent(mContext, AddContactsActivity.class);
			mContext.startActivity(intent);
			
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ADD_CONTACTS));
		}
	}

	/**
	 * Badge rules: counts above 99 show "99+", counts from 1 to 99 show the number, and 0 or a
	 * negative count hides the badge. For example, 150 shows "99+" and 5 shows "5".
	 */
	public void setUnreadFriendRequestsCounter(int num){
		TextView view = (TextView)findViewById(R.id.sp_pg_discover_unread_comments_counter_textview);
		if(num>99){
			view.setVisibility(View.VISIBLE);
			view.setText(TSLProxy.trans("99+"));
		}
		else if(num>0){
			view.setVisibility(View.VISIBLE);
			view.setText(""+num);
		}
		else{
			view.setVisibility(View.GONE);
		}
	}
}
