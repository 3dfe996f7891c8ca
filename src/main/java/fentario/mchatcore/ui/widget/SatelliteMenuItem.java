/*
 * Holds the state of one satellite menu entry: its id, image resource, in and out animations,
 * start and end positions with a square size, and whether it sits at its start. The view is held
 * weakly and is placed at its end square by MoveToEnd.
 */
package fentario.mchatcore.ui.widget;

import android.view.animation.Animation;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class SatelliteMenuItem
{

	private int fId = 0;
	private int fSrcId = 0;
	/**
	 * Starts null, so SetView must run before GetView or MoveToEnd.
	 */
	private WeakReference<ImageView> fView = null;
	private Animation fAniIn = null;
	private Animation fAniOut = null;
	private int fStartX = 0;
	private int fStartY = 0;
	private int fEndX = 0;
	private int fEndY = 0;
	private int fViewSize = 0;
	private boolean fIsAtStart = true;

	public SatelliteMenuItem(int id, int res_img)
	{
		fId = id;
		fSrcId = res_img;
	}

	protected int GetId()
	{
		return fId;
	}

	protected int GetSrcId()
	{
		return fSrcId;
	}

	protected void SetView(ImageView aView)
	{
		fView = new WeakReference<ImageView>(aView);
	}

	protected ImageView GetView()
	{
		// Returns null once the view has been garbage collected.
		return fView.get();
	}

	protected void SetInAnimation(Animation aAnimation)
	{
		fAniIn = aAnimation;
	}

	protected Animation GetInAnimation()
	{
		return fAniIn;
	}

	protected void SetOutAnimation(Animation aAnimation)
	{
		fAniOut = aAnimation;
	}

	protected Animation GetOutAnimation()
	{
		return fAniOut;
	}

	protected void setPos(int aStartX, int aStartY, int aEndX, int aEndY, int aViewSize)
	{
		fStartX = aStartX;
		fStartY = aStartY;
		fEndX = aEndX;
		fEndY = aEndY;
		fViewSize = aViewSize;
	}

	protected void MoveToEnd()
	{
		ImageView view = fView.get();
		if(null != view)
			view.layout(fEndX, fEndY, fEndX + fViewSize, fEndY + fViewSize);

		// This is set even when the view is gone, so the flag follows calls and not layout.
		fIsAtStart = false;
	}
	
	protected void SetAtStart(boolean start)
	{
		fIsAtStart = start;
	}
	
	protected boolean IsAtStart()
	{
		return fIsAtStart;
	}

}
