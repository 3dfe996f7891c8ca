/*
 * Shows a small popup under a parent view with two story actions, writing text or adding a photo,
 * and forwards the user's choice to a listener. The popup is built once on the first
 * showActionPanel call and reused after that, and any click on it closes it before acting. The
 * photo action first checks external storage, then opens a ContextMenuDialog whose chosen item id
 * comes back through handlerTask, which maps it to the take-photo or select-photo callback.
 */
package fentario.mchatcore.ui.view.story;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.StorageChecker;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.util.TSLProxy;

public class StoryCreateActionPanel  implements View.OnClickListener, ITaskHandler
{
	/**
	 * Null until the first showActionPanel call, which is why both close methods check for null
	 * before touching it.
	 */
	PopupWindow mActionPanel = null;
	
	OnStoryCreateActionPanelListener mOnStoryCreateActionPanelListener = null;
	
	/**
	 * These ids are passed to ContextMenuDialog and matched in handlerTask.
	 */
	private final static int MSG_ON_TAKE_PHOTO = 8192;
	private final static int MSG_ON_CHOOSE_PICTURE = 8193;

	Activity mActivityOwner = null;
	View mParent =null;


    public interface OnStoryCreateActionPanelListener
    {
    	public void writeTextStory();
    	public void takePhotoForStory();
    	public void selectPhotoForStory();
    }
	
    public StoryCreateActionPanel(Activity activityOwner, View parent, OnStoryCreateActionPanelListener listener)
    {
    	mOnStoryCreateActionPanelListener = listener;
    	mActivityOwner = activityOwner;
    	mParent = parent;
    }
    
    
	public void showActionPanel()
	{
		// Built only once; later calls skip straight to showing the same window at the same
		// measured size.
		if (mActionPanel == null) {
			mActionPanel = new PopupWindow(mActivityOwner);
			mActionPanel.setTouchInterceptor(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					 // Because the window is outside-touchable, a touch outside it arrives here as
					 // ACTION_OUTSIDE; it dismisses the popup and consumes the event, while every
					 // other event returns false and is handled normally.
					 if((event.getAction()==MotionEvent.ACTION_OUTSIDE)){
						 mActionPanel.dismiss();
						 return true;
					 }
					 return false;
				}
			});

			FrameLayout layout = new FrameLayout(mActivityOwner);
			layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// Picks the mirrored layout in right-to-left mode and attaches it straight into the
			// FrameLayout (third argument true).
			mActivityOwner.getLayoutInflater().inflate(Configs.IsRTL() ? R.layout.action_story_create_rtl : R.layout.action_story_create, layout, true);
			// Forces the inflated root to VISIBLE whatever visibility the layout file gives it.
			layout.getChildAt(0).setVisibility(View.VISIBLE);
			mActionPanel.setContentView(layout);
			((TextView)layout.findViewById(R.id.story_write_text_textview)).setText(TSLProxy.trans("Write"));
			((TextView)layout.findViewById(R.id.story_add_image_textview)).setText(TSLProxy.trans("Photo"));
			layout.findViewById(R.id.story_write_text_layout).setOnClickListener(this);
			layout.findViewById(R.id.story_add_image_layout).setOnClickListener(this);
			// Mode 0 is UNSPECIFIED, so the layout measures to its natural size; that measured
			// width and height then size the popup.
			layout.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 0), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, 0));

			// A background drawable is set so the window can be dismissed by outside touches and
			// back press on platform versions that require one.
			mActionPanel.setBackgroundDrawable(new BitmapDrawable());
			mActionPanel.setWidth(layout.getMeasuredWidth());
			mActionPanel.setHeight(layout.getMeasuredHeight());
			mActionPanel.setTouchable(true);
			mActionPanel.setFocusable(true);
			mActionPanel.setOutsideTouchable(true);
			// Prevent to move panel when the input method showed.
			mActionPanel.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			mActionPanel.update();
		}
		
		// The x offset is minus half the popup width (>>1 halves it), so with a width of 300 px
		// the popup drops 150 px to the left of the anchor's left edge, centring it on that edge.
		mActionPanel.showAsDropDown(mParent, -(mActionPanel.getWidth()>>1),0); 
	}

	@Override
	public void onClick(View view)
	{
               int viewId = view.getId();
               // Closed before dispatch so the popup is already gone when the listener or the
               // dialog opens its own screen.
               closeActionPanel();
		if (viewId == R.id.story_write_text_layout)
		{
                      if (mOnStoryCreateActionPanelListener != null)
                      {
                             mOnStoryCreateActionPanelListener.writeTextStory();
                      }
		} else if (viewId == R.id.story_add_image_layout)
                {
                       // Without external storage no dialog is shown, only a short note.
                       if (StorageChecker.hasExternalStorage())
                       {
                              // This panel is the task handler, so the id of the picked item
                              // returns through handlerTask.
                              ContextMenuDialog tqDialog = new ContextMenuDialog(this, null);
                              tqDialog.Show(
                                           mActivityOwner,
                                          TSLProxy.trans("Select an action"),
                                           new String[] { TSLProxy.trans("Take Photo"), TSLProxy.trans("Choose Existing") }, new int[] { MSG_ON_TAKE_PHOTO, MSG_ON_CHOOSE_PICTURE });
                       } else
                       {
                             CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
                       }
               }
	}
	
	@Override
	public void handlerTask(int msgID, int param1, int param2, Object param)
	{
		// Ids other than the two menu ids are ignored.
		switch (msgID)
		{
		case MSG_ON_TAKE_PHOTO:
			if (mOnStoryCreateActionPanelListener != null)
			{
				mOnStoryCreateActionPanelListener.takePhotoForStory();
			}
			break;
		case MSG_ON_CHOOSE_PICTURE:
			if (mOnStoryCreateActionPanelListener != null)
			{
				mOnStoryCreateActionPanelListener.selectPhotoForStory();
			}
			break;

		}
	}
	
	public void closeActionPanel()
	{
		if (mActionPanel != null && mActionPanel.isShowing()) {
			mActionPanel.dismiss();
		}
	}
	
	/**
	 * Same effect as closeActionPanel, but returns true only when a visible popup was actually
	 * dismissed, so a caller can tell whether the call did anything.
	 */
	public boolean CloseActionPanel()
	{
		if (mActionPanel != null && mActionPanel.isShowing())
		{
			closeActionPanel();
			return true;
		} else
		{
			return false;
		}
	}
}
