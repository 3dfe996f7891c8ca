package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.ui.widget.DefaultSupportSpinner;

/**
 * This class exists to manage when the spinner initially shows up (with no list items chosen) vs the drop down
 * with the full adapter values
 *
 */
class DefaultSupportSpinnerArrayAdapter extends ArrayAdapter<String>
{

	/**
	 * Weak reference, so the adapter does not keep the spinner alive. getView returns null once
	 * the spinner has been collected.
	 */
	private WeakReference<DefaultSupportSpinner> mDefaultSupportSpinnerRef = null;

	/**
	 * mResource inflates drop-down rows and mShowResource inflates the closed-spinner view; -1
	 * means not yet set.
	 */
	private int mResource = UninitializedValue;

	private int mShowResource = UninitializedValue;

	private int mResourceTextId = UninitializedValue;

	private static final int UninitializedValue = -1;

	private Context mContext = null;

	private List<String> mDataArrayList;

	private class ViewHolder
	{
		private TextView text;
	}

	private class DropDownViewHolder
	{
		private TextView text;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The current context.
	 * @param defaultSupportSpinner
	 *            The owner of the adapter
	 * @param resource
	 *            The resource ID for a layout file containing a TextView to use when instantiating views.
	 * @param showResource
	 *            The resource ID for a layout file containing a TextView to show when the spinner is first loaded.
	 * @param textViewResourceId
	 *            The id of the TextView within the layout resource to be populated
	 * @param objects
	 *            The objects to represent in the ListView.
	 */
	public DefaultSupportSpinnerArrayAdapter(Context context, DefaultSupportSpinner defaultSupportSpinner, int resource, int showResource,
			int textViewResourceId, List<String> objects)
	{
		// The superclass gets no objects. Count and items come from mDataArrayList, and both view
		// methods inflate their own layouts.
		super(context, showResource, textViewResourceId);
		mContext = context;
		mResource = resource;
		mShowResource = showResource;
		mResourceTextId = textViewResourceId;
		// The list is kept by reference, so changes made to it show up on the next getCount.
		mDataArrayList = objects;
		mDefaultSupportSpinnerRef = new WeakReference<>(defaultSupportSpinner);
	}

	/**
	 * Return the number of items in the data set represented by this Adapter.
	 */
	public int getCount()
	{
		return mDataArrayList.size();
	}

	/**
	 * Returns the item that is associated with the specified position in the data set represented by this Adapter.
	 */
	public String getItem(int position)
	{
		return mDataArrayList.get(position);
	}

	/**
	 * Returns the type of view that should be used for this position.
	 */
	public int getItemViewType(int position)
	{
		return 0;
	}

	/**
	 * Retrieve a view that displays the data at the specified position in the data set.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Position -1 yields no drop-down view at all.
		if (position == -1)
		{
			return null;
		}
		DropDownViewHolder dropDownViewHolder;

		if (convertView == null)
		{
			convertView = CoreApp.Inflate(mContext, mResource);
			dropDownViewHolder = new DropDownViewHolder();
			dropDownViewHolder.text = (TextView) convertView.findViewById(mResourceTextId);
			convertView.setTag(dropDownViewHolder);
		}
		else
		{
			dropDownViewHolder = (DropDownViewHolder) convertView.getTag();
		}

		// Other negative positions leave the recycled text unchanged.
		if (position >= 0)
			dropDownViewHolder.text.setText(getItem(position));

		return convertView;
	}

	/**
	 * Get a View that displays the data at the specified position in the data set.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		DefaultSupportSpinner mDefaultSupportSpinner = mDefaultSupportSpinnerRef.get();
		if (mDefaultSupportSpinner == null)
		{
			return null;
		}
		// -1 means the spinner has no selection yet.
		int checkId = mDefaultSupportSpinner.getSelectedItemPosition();

		if (convertView == null)
		{
			convertView = CoreApp.Inflate(mContext, mShowResource);
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(mResourceTextId);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// With no selection, the closed spinner shows empty text instead of the first item.
		if (checkId == -1)
		{
			viewHolder.text.setText("");
		}
		else if (position == checkId)
		{
			viewHolder.text.setText(getItem(position));
		}
		else
		{
			viewHolder.text.setText(getItem(position));
		}
		// Gravity is set on every bind because a recycled view keeps whatever it had before.
		if (Configs.IsRTL())
		{
			viewHolder.text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		else
		{
			viewHolder.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		}
		return convertView;
	}
}
