/*
 * Backs a searchable list of address book contacts: the filter callback matches the typed key
 * against each contact's name and raw phone number, ignoring case, and stores the matched ranges
 * on the node so getView can highlight them. createFilterNode supplies the node subclass that
 * carries the extra phone range, and the casts in the filter callback and in getView both rely on
 * nodes coming from it.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.contact.AddressBookContact;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.util.EmotionUtil;

public class InviteBySmsSearchAdapter extends BaseFilterAdapter<AddressBookContact> {

	class HoldView {
		TextView mName;
		TextView mPhoneNumber;
	}
	
	/**
	 * Adds a second highlight range for the phone number, where -1 means no match, alongside the
	 * name range kept by the base node.
	 */
	private class FilterAdapterNode extends BaseFilterAdapterNode<AddressBookContact>{
		int mPhoneHighlightStart = -1;
		int mPhoneHighlightEnd = -1;
		public FilterAdapterNode(AddressBookContact content) {
			super(content);
		}
	}

	public InviteBySmsSearchAdapter(Context context) {
		super(context, new BaseFilterAdapter.OnFilterListener<AddressBookContact>() {
			@Override
			public boolean onFilter(BaseFilterAdapterNode<AddressBookContact> inputNode, String key) {
				FilterAdapterNode node = (FilterAdapterNode) inputNode;
				// indexOf returns -1 when the key is absent, which marks no name highlight; for
				// example, the name "Alice Brown" with the key "BRO" gives start 6, and the next
				// step sets end 9.
				node.setHighlightStart(node.getContent().getName().toLowerCase().indexOf(key.toLowerCase()));
				if (node.getHighlightStart() >= 0) {
					node.setHighlightEnd(node.getHighlightStart() + key.length());
				}
				
				// The same lowercase search runs on the raw phone number, independently of the
				// name result.
				node.mPhoneHighlightStart = node.getContent().getRawPhoneNumber().toLowerCase().indexOf(key.toLowerCase());
				if (node.mPhoneHighlightStart >= 0) {
					node.mPhoneHighlightEnd = node.mPhoneHighlightStart + key.length();
				}
				
				// A contact stays in the results when either field matches.
				return (node.getHighlightStart() >= 0 || node.mPhoneHighlightStart >= 0);
			}
		});
	}
	@Override
	protected BaseFilterAdapterNode<AddressBookContact> createFilterNode(AddressBookContact content) {
		return new FilterAdapterNode(content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holder = null;
		// A recycled row is reused only when its tag is this adapter's holder; anything else is
		// replaced by a freshly inflated row.
		if(convertView != null && convertView.getTag() instanceof HoldView)
		{
			holder = (HoldView)convertView.getTag();
		}
		
		if(holder == null)
		{
			if (Configs.IsRTL()) {
				convertView = CoreApp.Inflate(mContext, R.layout.item_invite_sms_search_rtl);
			}
			else{
				convertView = CoreApp.Inflate(mContext, R.layout.item_invite_sms_search);
			}
			holder = new HoldView();
			holder.mName = (TextView)convertView.findViewById(R.id.li_invite_sms_name);
			holder.mPhoneNumber = (TextView)convertView.findViewById(R.id.li_invite_sms_number);
			
			convertView.setTag(holder);
		}
		
		FilterAdapterNode node = (FilterAdapterNode) getItem(position);
		holder.mName.setText(node.getContent().getName());
		// Emotion replacement runs on the text just set, before the highlight range is applied to
		// the view.
		EmotionUtil.ReplaceEmotion(holder.mName);
		EmotionUtil.setHighLight(holder.mName, node.getHighlightStart(), node.getHighlightEnd());
		
		holder.mPhoneNumber.setText(node.getContent().getRawPhoneNumber());
		EmotionUtil.setHighLight(holder.mPhoneNumber, node.mPhoneHighlightStart, node.mPhoneHighlightEnd);
		return convertView;
	}
}
