/*
 * Builds one page of a media viewer from a MediaViewObject. The constructor binds the inflated
 * views and shows a local thumbnail. It then shows a local original, or starts a network load if
 * there is no original path, and finally sets zoom, the play button and the spinner from the media
 * type and load state. Network load callbacks update mImageStatus and post KTask messages that
 * come back to handlerTask, which starts or stops the spinner and enables zoom once an image has
 * finished. Tap, long-click and play listeners can be attached after construction.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.VideoPlay;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

class MediaViewItemHolder implements ITaskHandler{

    /**
     * Load states held in mImageStatus: nothing shown yet, thumbnail shown, full image shown, or
     * failure. Only FINISH unlocks zooming for images.
     */
    private static final int MEDIA_STATUS_DEFAULT = 0;
	private static final int MEDIA_STATUS_THUMBNAIL = 1;
	private static final int MEDIA_STATUS_FINISH = 2;
	private static final int MEDIA_STATUS_LOAD_FAILED = 3;
    private OnMediaPlayListener mMediaPlayListener;
    private PhotoView mPhotoView;
    private ImageView mLoadingImageView;
    private Animation mRotatingAnimation;
    /**
     * Handed to KTask by the load listener and matched in handlerTask to start or stop the loading
     * spinner.
     */
    private final static int MSG_START_LOADING = 2000;
    private final static int MSG_STOP_LOADING = 2001;
	private int mImageStatus = MEDIA_STATUS_DEFAULT;
    private MediaViewObject mMediaViewObject;
    private View mViewParent;

    public MediaViewItemHolder(View view, MediaViewObject mediaViewObject) {
        mViewParent = view;
        mMediaViewObject = mediaViewObject;

        mPhotoView = (PhotoView) view.findViewById(R.id.media_photo);
        mLoadingImageView = (ImageView) view.findViewById(R.id.media_loading);
        ImageView video_play = (ImageView) view.findViewById(R.id.media_video_play);

        // Zoom stays off until the full image is known to be shown, so a thumbnail or placeholder
        // cannot be pinched.
        mPhotoView.setZoomable(false);

        // A null object gets the placeholder and returns here, so the play button and loading
        // views keep their layout defaults.
        if (mediaViewObject == null) {
        	mImageStatus = MEDIA_STATUS_LOAD_FAILED;
            mPhotoView.setImageResource(R.drawable.dj_default_picture);
            return;
        }

		if (!Util.isNullOrEmpty(mediaViewObject.getThumbnailPath())) {
			if (setPhotoViewFromPath(mediaViewObject.getThumbnailPath())) {
				mImageStatus = MEDIA_STATUS_THUMBNAIL;
			}
		}

		// The original is drawn over the thumbnail. The URL is tried only when the original path
		// string is empty; a non-empty path to a missing file leaves whatever status the thumbnail
		// step set.
		if (!Util.isNullOrEmpty(mediaViewObject.getOriginalPath())) {
			if (setPhotoViewFromPath(mediaViewObject.getOriginalPath())) {
				mImageStatus = MEDIA_STATUS_FINISH;
			}
		} else if(!Util.isNullOrEmpty(mediaViewObject.getOriginalUrl())) {
			setPhotoViewFromUrlWithImageLoadProxy(mediaViewObject.getOriginalUrl());
		}

        // A network load sets the status to DEFAULT before it starts. Unless a callback has
        // already changed it, this branch is skipped and handlerTask enables zoom later.
        if (mediaViewObject.getMediaType() == MediaViewObject.MEDIA_TYPE_IMAGE && mImageStatus == MEDIA_STATUS_FINISH) {
            mPhotoView.setZoomable(true);
            video_play.setVisibility(View.GONE);
            mLoadingImageView.setVisibility(View.GONE);
        } else if (mediaViewObject.getMediaType() == MediaViewObject.MEDIA_TYPE_VIDEO) {
            video_play.setVisibility(View.VISIBLE);
            mLoadingImageView.setVisibility(View.GONE);
            // The listener is read at click time, so one set later through setMediaPlayListener
            // still applies. Without one, the local video path is played, or a short note is shown
            // when that path is empty.
            video_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	if (mMediaPlayListener != null) {
                		mMediaPlayListener.OnMediaPlay();
                	} else {
                		if (!Util.isNullOrEmpty(mMediaViewObject.getVideoPath()))
                			VideoPlay.playLocalVideo(CoreApp.getInst(), mMediaViewObject.getVideoPath());
                		else
                            CoreApp.ShowShortNote(TSLProxy.trans("File not exist"));
                	}
                }
            });
        } else if (mImageStatus == MEDIA_STATUS_FINISH){
            // Reached only for a media type other than image or video whose image loaded from a
            // local path; that image is replaced by the placeholder.
            mPhotoView.setImageResource(R.drawable.dj_default_picture);
        }
    }

    @SuppressWarnings("deprecation")
	public static View createMediaViewItemHolder(Context context, MediaViewObject mediaViewObject) {
		// Only inflates the layout, and returns null for a null object. The caller passes the
		// returned view to the constructor.
		if (mediaViewObject == null) return null;
		else return CoreApp.Inflate(context, R.layout.item_media_view);
    }

    /**
     * Returns false without touching the view when the file does not exist, so the caller keeps
     * the previous status.
     */
    private boolean setPhotoViewFromPath(String path) {
    	if (FileUtil.isFileExist(path)) {
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, path, mPhotoView, 0);
            return true;
    	} else {
    		return false;
		}
    }

	/**
	 * Resets the status to DEFAULT. The listener then moves it to FINISH on a non-null bitmap, or
	 * to LOAD_FAILED on failure, cancel or a null bitmap. Each callback posts a KTask so the
	 * spinner is changed through handlerTask.
	 */
	private void setPhotoViewFromUrlWithImageLoadProxy(String url) {
		if (!Util.isNullOrEmpty(url)) {
			mImageStatus = MEDIA_STATUS_DEFAULT;
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url, mPhotoView, R.drawable.dj_default_picture,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							new KTask(MediaViewItemHolder.this, MSG_START_LOADING).PostToUI(null);
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							mImageStatus = MEDIA_STATUS_LOAD_FAILED;
							new KTask(MediaViewItemHolder.this, MSG_STOP_LOADING).PostToUI(null);
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							if (bitmap != null) {
								mImageStatus = MEDIA_STATUS_FINISH;
							} else {
								mImageStatus = MEDIA_STATUS_LOAD_FAILED;
							}
							new KTask(MediaViewItemHolder.this, MSG_STOP_LOADING).PostToUI(null);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
							mImageStatus = MEDIA_STATUS_LOAD_FAILED;
							new KTask(MediaViewItemHolder.this, MSG_STOP_LOADING).PostToUI(null);
						}
					});
		} else {
			mImageStatus = MEDIA_STATUS_FINISH;
		}
    }

    public interface OnMediaPlayListener {
    	public void OnMediaPlay();
    }

	@Override
	public void handlerTask(int FuncIndex, int msgid, int idata1, Object odata) {
		switch (FuncIndex) {
			case MSG_START_LOADING: {
				// A running animation is cancelled and its listener dropped, so a repeated start
				// replaces it rather than stacking a second one.
				if (mRotatingAnimation != null) {
					mRotatingAnimation.setAnimationListener(null);
					mRotatingAnimation.cancel();
					mRotatingAnimation = null;
				}
				mRotatingAnimation = AnimationUtils.loadAnimation(CoreApp.getInst(),
						R.anim.dj_round_loading);
				mLoadingImageView.setBackgroundResource(R.drawable.dj_spinner);
				mLoadingImageView.startAnimation(mRotatingAnimation);
				mLoadingImageView.setVisibility(View.VISIBLE);
			} break;
			case MSG_STOP_LOADING: {
				if(mRotatingAnimation != null){
				    mRotatingAnimation.cancel();
				}
				mLoadingImageView.clearAnimation();
				mLoadingImageView.setVisibility(View.GONE);
				// mMediaViewObject is non-null here, because only the URL load posts these
				// messages and it runs only for a non-null object.
				if (mMediaViewObject.getMediaType() == MediaViewObject.MEDIA_TYPE_IMAGE && mImageStatus == MEDIA_STATUS_FINISH) {
					mPhotoView.setZoomable(true);
				}
			} break;
		}
	}

    /**
     * A null listener is ignored. Clicks on the parent view reach the same listener with
     * coordinates 0, 0.
     */
    public void setViewTapListener(final PhotoViewAttacher.OnViewTapListener mViewTapListener) {
		if (mViewTapListener != null) {
			mPhotoView.setOnViewTapListener(mViewTapListener);
			mViewParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewTapListener.onViewTap(v, 0f, 0f);
				}
			});
		}
    }

    /**
     * Animates the photo back to scale 1, undoing any zoom.
     */
    public void rehabilitativeZoomView() {
        mPhotoView.setScale(1.0f, true);
    }

	public void setLongClickListener(View.OnLongClickListener listener) {
		// A null listener leaves any earlier one in place; otherwise the photo and the parent
		// share it.
		if (listener != null) {
			mPhotoView.setOnLongClickListener(listener);
			mViewParent.setOnLongClickListener(listener);
		}
	}

	public void setMediaPlayListener(OnMediaPlayListener mediaPlayListener) {
		this.mMediaPlayListener = mediaPlayListener;
	}
}
