/*
 * Country list with search. Each CountryInfo is wrapped in a node whose display text is
 * "name(code)". The filter listener given to the base class keeps only nodes whose text contains
 * the key, ignoring case, and records where the match lies. getView draws that text with the match
 * highlighted and marks the row selected when its code equals the current code.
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
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapter;
import fentario.mchatcore.ui.adapter.base.BaseFilterAdapterNode;
import fentario.mchatcore.util.EmotionUtil;

public class SelectCountrySearchAdapter extends BaseFilterAdapter<CountryInfo> {

	private class FilterAdapterNode extends BaseFilterAdapterNode<CountryInfo>{
		public FilterAdapterNode(CountryInfo obj) {
			super(obj);
		}

		/**
		 * Both the filter and getView use this text, so highlight offsets computed while filtering
		 * line up with the text shown.
		 */
		String getShowText(){
			return getContent().getCountryName()+"("+ getContent().getCountryCode() +")";
		};
	}
	@Override
	protected BaseFilterAdapterNode<CountryInfo> createFilterNode(CountryInfo obj) {
		return new FilterAdapterNode(obj){};
	}

	public SelectCountrySearchAdapter(Context context) {
		super(context, new OnFilterListener<CountryInfo>() {
			@Override
			public boolean onFilter(BaseFilterAdapterNode<CountryInfo> node, String keyStr) {
				FilterAdapterNode mNode = (FilterAdapterNode)node;
				// Both strings are lower-cased before indexOf, so the offsets index the displayed
				// text. Example: "Canada(1)" with key "ADA" gives start 3 and end 6. A miss gives
				// -1 and leaves end unchanged.
				mNode.setHighlightStart(mNode.getShowText().toLowerCase().indexOf(keyStr.toLowerCase()));
				if (mNode.getHighlightStart() >= 0) {
					mNode.setHighlightEnd(mNode.getHighlightStart()+keyStr.length());
				}
				return mNode.getHighlightStart() >= 0;
			}
		});
	}

	/**
	 * Selection is held by dialing code only, so every country sharing that code is drawn as
	 * selected.
	 */
	int mCurrentSelectCountryCode = 0;
	// Returns the matching display position plus one, or 0 if not found
	private int setSelectCountryCode(int code) {
		mCurrentSelectCountryCode = code;
		// Notifies before searching so that visible rows redraw with the new selection. A match at
		// display index 2 returns 3.
		this.notifyDataSetChanged();
		for (int ii = 0; ii < getDisplayData().size(); ii++) {
			CountryInfo item = this.getDisplayData().get(ii);
			if (item.getCountryCode() == mCurrentSelectCountryCode) {
				return ii+1;
			}
		}
		return 0;
	}
	
	class ViewHolder {
		TextView country;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FilterAdapterNode mNode = (FilterAdapterNode)getItem(position);
		if(mNode == null){
			return convertView;
		}
		CountryInfo item = mNode.getContent();
		ViewHolder vh = null;

		if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
			vh = (ViewHolder) convertView.getTag();
		}
		if (vh == null) {
			convertView = CoreApp.Inflate(mContext, (Configs.IsRTL()) ? R.layout.item_country_rtl : R.layout.item_country);
			vh = new ViewHolder();
			vh.country = (TextView) convertView.findViewById(R.id.countryTextView);
			convertView.setTag(vh);
		}
		vh.country.setText(mNode.getShowText());
		// The offsets come from the last filter pass over this node.
		EmotionUtil.setHighLight(vh.country,mNode.getHighlightStart(),mNode.getHighlightEnd());
		// Selected state is set both ways because rows are recycled.
		if (item.getCountryCode() == mCurrentSelectCountryCode) {
			vh.country.setSelected(true);
		} else {
			vh.country.setSelected(false);
		}
		return convertView;
	}
}
