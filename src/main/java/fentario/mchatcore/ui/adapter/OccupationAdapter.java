/*
 * List adapter for occupations with single selection. setSelect flags the entry with a given id as
 * chosen and clears the rest. getView shows each name with a delete icon that is visible only on
 * chosen rows.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;

public class OccupationAdapter extends BaseAdapter {
	private ArrayList<Occupation> mOccupationData = new ArrayList<Occupation>();
	private Context mContext;

	public OccupationAdapter(Context context) {
		mContext = context;
	}
	
	/**
	 * Keeps the given list itself, so the caller's later changes show after notifyDataSetChanged
	 * and clear empties the caller's list. The list must not be null, since getCount reads its
	 * size.
	 */
	public OccupationAdapter(Context context, ArrayList<Occupation> occupationData) {
		mContext = context;
		mOccupationData = occupationData;
	}
	
	/**
	 * Every entry whose id matches is marked, so duplicate ids are all chosen; an id with no match
	 * clears every choice.
	 */
	public void setSelect(int occupationId){
		for(Occupation occupation:mOccupationData){
			if(occupation.occupationId == occupationId){
				occupation.isChoose = true;
			}else{
				occupation.isChoose = false;
			}
		}
		notifyDataSetChanged();
	}
	
	public void clear(){
		mOccupationData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOccupationData.size();
	}

	@Override
	public Object getItem(int position) {
		return mOccupationData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		TextView occupation;
		ImageView del;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			// The layout direction is fixed when a row is inflated; a reused row keeps it.
			if(Configs.IsRTL()){
				convertView = CoreApp.Inflate(mContext,R.layout.occupation_item_rtl);
			}else{
				convertView = CoreApp.Inflate(mContext,R.layout.occupation_item);
			}
			viewHolder = new ViewHolder();
			viewHolder.del = (ImageView) convertView.findViewById(R.id.occupation_del);
			viewHolder.occupation = (TextView) convertView.findViewById(R.id.occupation_text);
			convertView.setTag(viewHolder);
		}
		Occupation occupation = mOccupationData.get(position);
		viewHolder.occupation.setText(occupation.occupation);
		if (occupation.isChoose) {
			viewHolder.del.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space in unchosen rows.
			viewHolder.del.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Row data. isChoose starts false and is changed only by setSelect or by direct field writes.
	 */
	public static class Occupation {
		public String occupation;
		public int occupationId;
		public boolean isChoose = false;

		public Occupation() {
		}

		public Occupation(String name, int id) {
			occupation = name;
			occupationId = id;
		}
	}

}
