/*
 * Renders a two-level FAQ list from the same data given to SimpleExpandableListAdapter but
 * inflates and fills rows itself. A group row shows the value under the first groupFrom key in the
 * view with the first groupTo id. A child row does the same with the first childFrom key and
 * childTo id. Expanded groups get dark text, a white background and a hidden divider, and
 * collapsed groups get gray text, the action background and a visible divider.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class FAQExpandableListAdapter extends SimpleExpandableListAdapter
{
	private List<? extends Map<String, ?>> mGroupData = null;
	private int mGroupLayout;
	private String[] mGroupFrom;
	private int[] mGroupTo;
	private List<? extends List<? extends Map<String, ?>>> mChildData = null;
	private int mChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;
	private Context mContext = null;
	
	public FAQExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo)
	{
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		mContext = context;
		mGroupData = groupData;
		mGroupLayout = groupLayout;
		mGroupFrom = groupFrom;
		mGroupTo = groupTo;
		mChildData = childData;
		mChildLayout = childLayout;
		mChildFrom = childFrom;
		mChildTo = childTo;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		View v;
		if (convertView == null)
		{
			v = CoreApp.Inflate(mContext, mGroupLayout);
		} else
		{
			v = convertView;
		}
		TextView title = (TextView) v.findViewById(mGroupTo[0]);
		Map<String, ?> map = mGroupData.get(groupPosition);
		// Only index 0 of the From and To arrays is used; a map missing that key makes toString
		// throw a NullPointerException.
		title.setText(map.get(mGroupFrom[0]).toString());

		if (isExpanded)
		{
			title.setTextColor(CoreApp.getInst().getResources().getColorStateList(R.color.djCodGray));
			v.setBackgroundResource(R.drawable.drawable_white_bg);
		} else
		{
			title.setTextColor(CoreApp.getInst().getResources().getColorStateList(R.color.text_color_gray));
			v.setBackgroundResource(R.drawable.drawable_action_bg);
		}
		// The group layout must contain R.id.divider_line, because the result is used without a
		// null check.
		View dividerView = v.findViewById(R.id.divider_line);
		dividerView.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
		return v;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent)
	{
		View v;
		if (convertView == null)
		{
			v = CoreApp.Inflate(mContext, mChildLayout);
		} else
		{
			v = convertView;
		}
		TextView message = (TextView) v.findViewById(mChildTo[0]);
		// childData is indexed by group first and then by child, and each list must hold at least
		// as many entries as the positions asked for.
		Map<String, ?> map = mChildData.get(groupPosition).get(childPosition);
		message.setText(map.get(mChildFrom[0]).toString());
		return v;
	}
}
