/*
 * A Spinner that remembers the last position passed to setSelection and returns it from
 * getSelectedItemPosition, instead of the spinner's own selection.
 */
package fentario.mchatcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

public class DefaultSupportSpinner extends Spinner
{
	/**
	 * -1 until setSelection is called. It is not updated when the user picks an item from the
	 * dropdown.
	 */
	private int	mSelection;
	
	public DefaultSupportSpinner(Context context)
	{
		super(context);
		mSelection = - 1;
	}
	
	public DefaultSupportSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mSelection = - 1;
	}

	public DefaultSupportSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mSelection = - 1;
	}
	
	@Override
	public void setSelection(int position)
	{
		// Only the one-argument overload refreshes an ArrayAdapter before selecting.
		if(this.getAdapter() instanceof ArrayAdapter)
			((ArrayAdapter<?>)this.getAdapter()).notifyDataSetChanged();
		mSelection = position;
		super.setSelection(position);
	}
	
	@Override
	public void setSelection(int position, boolean animate)
	{
		mSelection = position;
		super.setSelection(position, animate);
	}
	
	@Override
	public int getSelectedItemPosition()
	{
		return mSelection;
	}
}
