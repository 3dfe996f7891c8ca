/*
 * Supplies the rows of a menu dialog, each a text label with an optional icon. Labels and icon
 * resource ids are kept in two lists matched by position. The constructors fill these lists from
 * lists, arrays or a map. getView inflates R.layout.menu_item, sets the label and its gravity, and
 * puts the icon on the left or right side depending on Configs.IsRTL.
 */
package fentario.mchatcore.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.util.Util;

public class IconMenuAdapter extends BaseAdapter {
	
	private List<String> mLables = new ArrayList<String>();
	private List<Integer> mIcons = new ArrayList<Integer>();
	private Context mContext;
	
	/**
	 * Map keys become icon ids and values become labels, in the map's iteration order, which
	 * HashMap does not specify.
	 */
	private IconMenuAdapter(Context cxt, HashMap<Integer, String> icons) {
		mContext = cxt;
		
		if (icons != null && icons.size() > 0) {
			
			mIcons.clear();
			mLables.clear();
			
			Iterator<Integer> il = icons.keySet().iterator();
			while (il.hasNext()) {
				int index = il.next();
				mIcons.add(index);
				mLables.add(icons.get(index));
			}
		}
	}
	
	public IconMenuAdapter(Context cxt, List<String> lables) {
		mContext = cxt;
		
		// A null or empty list leaves mLables empty, so getCount is 0.
		if (lables != null && lables.size() > 0) {
			mLables.clear();
			mLables.addAll(lables);
		}
	}
	
	public IconMenuAdapter(Context cxt, List<String> lables, List<Integer> icons) {
		this(cxt, lables);

		if (icons != null && icons.size() > 0) {
			mIcons.clear();
			mIcons.addAll(icons);
		}
	}
	
	public IconMenuAdapter(Context cxt, String[] lables, int[] icons) {
		this(cxt, Arrays.asList(lables));

		// Null or empty icons leave mIcons empty, so the rows show text only.
		if (icons != null && icons.length > 0) {
			mIcons.clear();
			for (int id : icons)
				mIcons.add(id);
		}
	}
	
	@Override
	public int getCount() {
		return mLables.size();
	}

	@Override
	public String getItem(int position) {
		if (position > -1 && position < mLables.size())
			return mLables.get(position);
		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		String lable = getItem(position);
		// A row with a null or empty label gets no view.
		if (Util.isNullOrEmpty(lable))
			return null;
		
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.menu_item, null);
		}
		
		TextView text = (TextView) view.findViewById(R.id.menu_item_text);
		text.setText(lable);
		text.setGravity(Configs.IsRTL() ? Gravity.RIGHT | Gravity.CENTER_VERTICAL : Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		// -1 is not a resource id: getDrawable throws, the catch prints the error, and the row
		// gets no icon. The same happens for positions past the end of the icon list.
		int res = -1;
		if (mIcons.size() > 0 && position < mIcons.size())
			res = mIcons.get(position);

		Drawable drawable = null;
		try {
			drawable = mContext.getResources().getDrawable(res);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// In right-to-left layouts the icon goes to the right of the text, otherwise to the left.
		text.setCompoundDrawablesWithIntrinsicBounds(Configs.IsRTL() ? null : drawable, null, Configs.IsRTL() ? drawable : null, null);
		
		return view;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports item id 0.
		return 0;
	}
}
