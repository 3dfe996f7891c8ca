/*
 * Shows one story photo, with a loading placeholder occupying the same slot. setSize gives both
 * image views identical dimensions from a PictureSize, so switching between them does not shift
 * the layout. setLoadingStatus chooses which of the two is visible. getBitmap reads back whatever
 * bitmap the photo view currently holds.
 */
package fentario.mchatcore.ui.view.story;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.story.StoryPhotoSizeUtil;

public class StoryPhotoShowView extends LinearLayout
{
  Context mContext = null;

  ImageView mImageView = null;
  ImageView mLoadingImageView = null;

  public StoryPhotoShowView(Context context) {
    super(context);
    initUI(context);
  }

  public StoryPhotoShowView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initUI(context);
  }

  private void initUI(Context context) {
    mContext = context;

    View totalView = CoreApp.Inflate(context, R.layout.story_photo_show_view);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    addView(totalView, layoutParams);

    mImageView = (ImageView) findViewById(R.id.imageview);
    mLoadingImageView = (ImageView) findViewById(R.id.loading_imageview);
  }

  public void setSize(StoryPhotoSizeUtil.PictureSize size)
  {
      // The cast requires both image views to sit directly inside a RelativeLayout in
      // story_photo_show_view.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
      layoutParams.width = size.width;
      layoutParams.height = size.height;
      mImageView.setLayoutParams(layoutParams);

      layoutParams = (RelativeLayout.LayoutParams)mLoadingImageView.getLayoutParams();
      layoutParams.width = size.width;
      layoutParams.height = size.height;
      mLoadingImageView.setLayoutParams(layoutParams);
  }

  public void setImageBitmap(Bitmap bitmap)
  {
    mImageView.setImageBitmap(bitmap);
  }

  public ImageView getImageView()
  {
    return mImageView;
  }

  /**
   * Returns null when the view has no drawable or its drawable is not bitmap-backed.
   */
  public Bitmap getBitmap()
  {
    Drawable drawable = mImageView.getDrawable();
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    return null;
  }

  /**
   * true shows the placeholder and hides the photo, and false does the reverse. GONE is used, so
   * the hidden view takes no space.
   */
  public void setLoadingStatus(boolean status)
  {
    if (status)
    {
      mImageView.setVisibility(View.GONE);
      mLoadingImageView.setVisibility(View.VISIBLE);
    }
    else
    {
      mImageView.setVisibility(View.VISIBLE);
      mLoadingImageView.setVisibility(View.GONE);
    }
  }
}
