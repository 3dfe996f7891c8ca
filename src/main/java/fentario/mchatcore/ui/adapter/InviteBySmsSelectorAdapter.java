/*
 * Renders the rows of a pinyin-grouped contact selector for SMS invitations. The base adapter
 * hands each contact to getSubView, which fills the name and raw phone number into a recycled or
 * freshly inflated row. It picks the right-to-left layout when Configs reports RTL.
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
import fentario.mchatcore.ui.adapter.base.BasePinyinSelectorAdapter;
import fentario.mchatcore.ui.adapter.base.OnSelectTooMuch;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;

public class InviteBySmsSelectorAdapter extends BasePinyinSelectorAdapter<AddressBookContact>{

	class HoldView {
		TextView mName;
		TextView mPhoneNumber;
	}

	public InviteBySmsSelectorAdapter(Context context) {
		super(context);
		// The limit passed is Integer.MAX_VALUE, the largest int, and the callback only shows a
		// short translated note.
		setOnSelectTooMuch(Integer.MAX_VALUE, new OnSelectTooMuch(){
			@Override
			public void selectTooMuch(int maxNum) {
				CoreApp.ShowShortNote(TSLProxy.trans("You have select too many items."));
			}
		});
	}

	@Override
	public View getSubView(int position, View convertView, ViewGroup parent, AddressBookContact contact) {
		HoldView holder = null;
		// A recycled view is reused only if it carries this adapter's holder tag; otherwise a new
		// row is inflated and tagged.
		if(convertView != null && convertView.getTag() instanceof HoldView)
		{
			holder = (HoldView)convertView.getTag();
		}
		
		if(holder == null)
		{
			if (Configs.IsRTL()) {
				convertView = CoreApp.Inflate(mContext,R.layout.item_invite_sms_selector_rtl);
			} else {
				convertView = CoreApp.Inflate(mContext,R.layout.item_invite_sms_selector);
			}
			
			holder = new HoldView();
			holder.mName = (TextView)convertView.findViewById(R.id.li_invite_sms_name);
			holder.mPhoneNumber = (TextView)convertView.findViewById(R.id.li_invite_sms_number);
			
			convertView.setTag(holder);
		}
		
		holder.mName.setText(contact.getName());
		EmotionUtil.ReplaceEmotion(holder.mName);
		holder.mPhoneNumber.setText(contact.getRawPhoneNumber());
		return convertView;
	}

}
