/*
 * Lists countries in a pinyin-grouped list and marks one of them as selected. setSelectCountryCode
 * stores the chosen CountryInfo and looks up its row. getSubView compares every row it draws
 * against that stored value, by both dialing code and name, to set the TextView's selected state.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.CountryInfo;
import fentario.mchatcore.ui.adapter.base.BasePinyinAdapter;

public class SelectCountryAdapter extends BasePinyinAdapter<CountryInfo> {
	
	/**
	 * The stored selection; getSubView reads its code and name for each non-null row it draws.
	 */
	private CountryInfo mCountryInfoSelected = null;
	public SelectCountryAdapter(Context context) {
		super(context);
	}


	// Returns the position of the selected country, or 0 if not found
	public int setSelectCountryCode(CountryInfo info) {
		mCountryInfoSelected = info;
		for (int ii = 0; ii < this.getCount(); ii++) {
			CountryInfo item = this.getItemData(ii);
			// Null rows are skipped. A match at index 0 and no match both return 0, so the return
			// value alone cannot tell them apart.
			if (item == null)
				continue;
			// The code alone is not enough: two entries that share a code are told apart by name.
			if (item.getCountryCode() == mCountryInfoSelected.getCountryCode() && item.getCountryName().equals(mCountryInfoSelected.getCountryName())) {

				return ii;
			}
		}
		return 0;
	}

	class ViewHolder {
		TextView country;
	}

	@Override
	protected View getSubView(int position, View convertView, ViewGroup parent, CountryInfo item) {

		if (item == null) {
			return convertView;
		}

		ViewHolder vh = null;
		if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
			vh = (ViewHolder)convertView.getTag();
		}
		if (vh == null) {
			convertView = CoreApp.Inflate(mContext, (Configs.IsRTL())? R.layout.item_country_rtl:R.layout.item_country);
			vh = new ViewHolder();
			vh.country = (TextView) convertView.findViewById(R.id.countryTextView);			
			convertView.setTag(vh);
		}
		// The row text is the name followed by the code in parentheses, for example "Canada(1)".
		vh.country.setText(item.getCountryName() + "(" + item.getCountryCode() + ")");
		// Selected state is set in both branches so that a recycled row does not keep an old
		// highlight.
		if (item.getCountryCode() == mCountryInfoSelected.getCountryCode() && item.getCountryName().equals(mCountryInfoSelected.getCountryName())) {
			vh.country.setSelected(true);
		} else {
			vh.country.setSelected(false);
		}
		return convertView;
	}

}
