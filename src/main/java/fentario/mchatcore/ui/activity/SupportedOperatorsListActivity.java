/*
 * Lists operator names that arrive as a string array extra, one text row per name, below a
 * description filled with the app name. A missing extra becomes an empty array, so the adapter
 * count is zero. onStart then shows an alert whose button finishes the activity. The adapter is
 * detached in onDestroy.
 */
package fentario.mchatcore.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoListView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;

public class SupportedOperatorsListActivity extends BaseActivity
{	
	/**
	 * Intent extra key; the value is read with getStringArrayExtra, so it must be a String[].
	 */
	public static final String EXT_SUPPORTED_OPERATORS = "EXT_SUPPORTED_OPERATORS";

	private String[] fOperators = null;
	/**
	 * Reads fOperators directly, so the array must be set before the list gets this adapter, which
	 * onCreateCustom does. getItemId returns 0 for every row.
	 */
	private BaseAdapter fAdapter = new BaseAdapter()
	{
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a row only when no recycled view is supplied.
			if (convertView==null)
				convertView = CoreApp.Inflate(SupportedOperatorsListActivity.this, R.layout.item_operators_list);

			TextView txtOperatorName = (TextView)convertView.findViewById(R.id.sp_operators_list_item_name);
			txtOperatorName.setText(fOperators[position]);

			return convertView;
		}

		@Override
		public Object getItem(int position)
		{			
			return fOperators[position];
		}

		@Override
		public int getCount()
		{
			return fOperators.length;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
	};

	@Override
	protected void onCreateCustom(Bundle savedInstanceState)
	{
		fOperators = getIntent().getStringArrayExtra(EXT_SUPPORTED_OPERATORS);
		if (fOperators==null)
			fOperators = new String[0];
		
		setContentView(R.layout.pg_supported_operators);

		TextView txtName = (TextView)findViewById(R.id.sp_pg_supported_operators_text_desc);
		// The %s is replaced with the app name.
		String text = TSLProxy.trans("%s is an operator based service, please make sure your operator is listed above before continue.");
		txtName.setText(String.format(text, Configs.GetAppName()));

		ListView listViewOperators = (ListView)findViewById(R.id.sp_pg_supported_operators_listview);
		((MoListView)listViewOperators).setIsRTL(Configs.IsRTL());
		listViewOperators.setAdapter(fAdapter);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// No operators, just leave.
		if (fOperators==null || fOperators.length==0)
		{
			CoreApp.ShowAlert(SupportedOperatorsListActivity.this, null, TSLProxy.trans("Sorry, there is no operator supported in your country."), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					SupportedOperatorsListActivity.this.finish();
				}
			}, null);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Release the adapter.
		ListView listViewOperators = (ListView)findViewById(R.id.sp_pg_supported_operators_listview);
		if (listViewOperators!=null)
			listViewOperators.setAdapter(null);
	}

	@Override
	protected String getMainTitle()
	{
		return TSLProxy.trans("Supported Operators");
	}

	@Override
	protected View getCustomTitle()
	{
		return null;
	}	
}
