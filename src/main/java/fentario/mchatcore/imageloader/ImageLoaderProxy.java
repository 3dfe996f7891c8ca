/*
 * Wraps the Universal Image Loader singleton so that image views can be bound to network, file,
 * content, asset or drawable sources. It adds two paths the loader does not cover: static map
 * previews for a coordinate pair, and animated GIFs shown in GifImageView. Display calls first
 * turn a type and path into a loader URI. The private displayImage then keeps a per-view record of
 * the URI being shown, so repeat requests are skipped and superseded ones are cancelled. Map and
 * GIF work is passed through KTask messages to handlerTask, and each handler checks that the view
 * still exists and still wants the same URI before it touches it.
 */
package fentario.mchatcore.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.Configs;
import fentario.mchatcore.cache.CacheGif;
import fentario.mchatcore.cache.CacheLocation;
import fentario.mchatcore.cache.CacheSticker;
import fentario.mchatcore.logic.filedownload.FileDownloader;
import fentario.mchatcore.logic.filedownload.IOnFileDownloaded;
import fentario.mchatcore.net.http.HttpResponseCode;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.SearchGetLocationMapRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.Util;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Singleton obtained through getInstance; it also acts as the ITaskHandler that receives every
 * KTask posted from this class.
 */
public class ImageLoaderProxy implements ITaskHandler
{

	/**
	 * Source kinds understood by combindUrl, which turns each one into the URI scheme the loader
	 * expects.
	 */
	public enum TUrlType
	{
		ENetUrl, EFile, EContent, EAssets;
	}
	
	/**
	 * Callbacks for displayGifAsync. onInitGifInBGThread is the method that builds the drawable:
	 * it receives the asset path for EAssets and a cached local file path for every other type,
	 * and returning null routes the request to the failure path. The other three methods are
	 * invoked from the MSG_SHOW_* handlers.
	 */
	public static interface GifLoadingListener
	{
		public GifDrawable onInitGifInBGThread(TUrlType urlType, String urlPath);
		public void onLoadingComplete(String url, GifImageView gifImageView, GifDrawable drawable);
		public void onLoadingFailed(String url, GifImageView gifImageView);
		public void onLoadingCanceled(String url, GifImageView gifImageView);
	}
	
	private static final String TAG = "ImageLoaderProxy";
	
	private static ImageLoaderProxy gInstance = null;
	
	/**
	 * Message codes for the KTask round trips handled in handlerTask; each code has its own
	 * Object[] payload layout, which must match on both sides.
	 */
	private static final int MSG_SHOW_LOCAL_LOCATION_IMAGE = 8192;
	private static final int MSG_SHOW_NET_LOCATION_IMAGE = 8193;
	private static final int MSG_INIT_GIF_DRAWABLE = 8194;
	private static final int MSG_SHOW_GIF_DRAWABLE = 8195;
	private static final int MSG_SHOW_GIF_DRAWABLE_FAILED = 8196;
	
	/**
	 * Map preview size in pixels, scaled from 170x120 by screen density; at a density of 2.0 this
	 * gives 340x240. The same size is sent to the map request and written into the map URL.
	 */
	private static final int IMAGE_LOCATION_DEFAULT_WIDTH = (int) (170 * Configs.GetScreenDensity());
	private static final int IMAGE_LOCATION_DEFAULT_HEIGHT = (int) (120 * Configs.GetScreenDensity());
	
	// Tracks which url each view is currently showing, keyed by weak references to the views
	private Map<WeakReference<View>, String> mWeakHashTable = Collections.synchronizedMap(new HashMap<WeakReference<View>, String>());
	/**
	 * Holds the same WeakReference objects that key mWeakHashTable. WeakReference uses identity
	 * equality, so the only way to find a view's entry is to scan this list for the reference
	 * whose referent is that view, then use that exact reference object as the map key. The two
	 * collections must always be added to and removed from together.
	 */
	private List<WeakReference<View>> mWeakList = Collections.synchronizedList(new LinkedList<WeakReference<View>>());
	
	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
	 */
	public static synchronized ImageLoaderProxy getInstance()
	{
		if (gInstance == null)
			gInstance = new ImageLoaderProxy();
		return gInstance;
	}
	
	/**
	 * Configures the shared ImageLoader and must run before any display or load call here. It uses
	 * three worker threads and a decode cap at screen size, and keeps only one cached size per
	 * URI. LIFO ordering means the most recently requested image is started first.
	 */
	public void initial(Context context)
	{
		L.writeLogs(false);
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.memoryCacheExtraOptions(Configs.GetScreenWidth(), Configs.GetScreenHeight())
			.threadPoolSize(3)
			.threadPriority(3)
			.denyCacheImageMultipleSizesInMemory()            
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())                 
			.tasksProcessingOrder(QueueProcessingType.LIFO);
		
		ImageLoaderConfiguration imageconfig = config.build();	
		ImageLoader.getInstance().init(imageconfig);
	}
	
	/**
	 * Loads without a placeholder and without clearing the view first, so the previous bitmap
	 * stays visible until the new one arrives.
	 */
	public void displayImageWithNoClear(TUrlType urlType, String pUrl, ImageView pImageView)
	{
		boolean showLoadingAnim = false;
		boolean isClearImageBeforeLoad = false;
		displayImage(urlType, pUrl, pImageView, 0, null, showLoadingAnim,
				0, isClearImageBeforeLoad);
	}

	/**
	 * Turns off both memory and disk caching: buildDisplayImageOptionByDefaultImageID ties the two
	 * together under isCacheInMemory.
	 */
	public void displayImageWithNoCache(TUrlType urlType, String pUrl, ImageView pImageView,
			int pIconId, ImageLoadingListener pImageLoadingListener)
	{
		boolean showLoadingAnim = false;
		boolean isClearImageBeforeLoad = false;
		Bitmap.Config bitmapConfig = Config.RGB_565;		
		boolean isCacheInMemory = false;

		displayImage(urlType, pUrl, pImageView, pIconId, pImageLoadingListener,
				showLoadingAnim, 0, isClearImageBeforeLoad, bitmapConfig, isCacheInMemory);
	}
	
	public void displayImage(TUrlType urlType, String pUrl, ImageView pImageView)
	{
		displayImage(urlType, pUrl, pImageView, 0);

	}

	public void displayImage(TUrlType urlType, String pUrl, ImageView pImageView, int pIconId)
	{
		displayImage(urlType, pUrl, pImageView, pIconId, null);
		
	}

	public void displayImage(TUrlType urlType, String pUrl, ImageView pImageView, 
			int pIconId, ImageLoadingListener pImageLoadingListener)
	{
		displayImage(urlType, pUrl, pImageView, pIconId, pImageLoadingListener, 
				false, 0);
	}

	/**
	 * Unlike the shorter overloads' RGB_565 default, this one passes the caller's bitmap config,
	 * and it clears the view before loading.
	 */
	public void displayImage(TUrlType urlType, String pUrl, ImageView pImageView, 
			int pIconId, ImageLoadingListener pImageLoadingListener, Bitmap.Config bitmapConfig)
	{
		displayImage(urlType, pUrl, pImageView, pIconId, pImageLoadingListener, 
				false, 0, true, bitmapConfig);
	}

	public void displayImage(TUrlType urlType, String pUrl, ImageView pImageView,
			int pIconId, ImageLoadingListener pImageLoadingListener, boolean showLoadingAnim,
			int failedIconId)
	{
		displayImage(urlType, pUrl, pImageView, pIconId, pImageLoadingListener, showLoadingAnim,
				failedIconId, true);
	}
	
	public void displayImage(TUrlType urlType, String pUrl, ImageView pImageView,
			int pIconId, ImageLoadingListener pImageLoadingListener, boolean showLoadingAnim,
			int failedIconId, boolean isClearImageBeforeLoad)
	{
		Bitmap.Config bitmapConfig = Config.RGB_565;
		displayImage(urlType, pUrl, pImageView, pIconId, pImageLoadingListener, showLoadingAnim,
				failedIconId, isClearImageBeforeLoad, bitmapConfig);
	}
	
	public void displayImage(TUrlType urlType, String pUrl, ImageView pImageView, 
			int pIconId, ImageLoadingListener pImageLoadingListener, boolean showLoadingAnim,
			int failedIconId, boolean isClearImageBeforeLoad, Bitmap.Config bitmapConfig)
	{
		boolean isCacheInMemory = true;
		
		displayImage(urlType, pUrl, pImageView, pIconId, pImageLoadingListener, 
				showLoadingAnim, failedIconId, isClearImageBeforeLoad, bitmapConfig, isCacheInMemory);
	} 
	
	/**
	 * Funnel for all ImageView overloads: the caller's path is prefixed with its scheme here, so
	 * the worker below only ever sees full URIs.
	 */
	private void displayImage(TUrlType urlType, String pUrl, ImageView pImageView, 
			int pIconId, ImageLoadingListener pImageLoadingListener, boolean showLoadingAnim,
			int failedIconId, boolean isClearImageBeforeLoad, Bitmap.Config bitmapConfig, boolean isCacheInMemory)
	{
		pUrl = combindUrl(urlType, pUrl);
		displayImage(pUrl, pImageView, pIconId, pImageLoadingListener, showLoadingAnim,
				failedIconId, isClearImageBeforeLoad, bitmapConfig, isCacheInMemory);
		
	}

	public void displayDrawable(int drawableId, ImageView pImageView)
	{
		displayDrawable(drawableId, pImageView, null);
	}
	
	public void displayDrawable(int drawableId, ImageView pImageView, ImageLoadingListener pImageLoadingListener)
	{
		Bitmap.Config bitmapConfig = Config.RGB_565;
		displayDrawable(drawableId, pImageView, pImageLoadingListener, bitmapConfig);
	}
	
	public void displayDrawable(int drawableId, ImageView pImageView, ImageLoadingListener pImageLoadingListener, 
			Bitmap.Config bitmapConfig)
	{
		displayDrawable(drawableId, pImageView, pImageLoadingListener, bitmapConfig, true);
	}
	
	/**
	 * A drawableId of 0 leaves the URL empty, which the worker treats as a request to clear the
	 * view and forget its binding rather than to load anything.
	 */
	private void displayDrawable(int drawableId, ImageView pImageView, ImageLoadingListener pImageLoadingListener, 
			Bitmap.Config bitmapConfig, boolean isCacheInMemory)
	{
		String url = "";
		if (drawableId != 0)
		{
			url = "drawable://"+drawableId;
		}
		
		displayImage(url, pImageView, 0, pImageLoadingListener, false, 0, true, bitmapConfig, isCacheInMemory);
	}
	
	public void displayImage(TUrlType urlType, String pUrl, ImageAware imageAware)
	{
		displayImage(urlType, pUrl, imageAware, 0);	
	}
	
	public void displayImage(TUrlType urlType, String pUrl, ImageAware imageAware,
			int pIconId)
	{
		displayImage(urlType, pUrl, imageAware, pIconId, null);	
	}

	public void displayImage(TUrlType urlType, String pUrl, ImageAware imageAware,
			int pIconId, ImageLoadingListener pImageLoadingListener)
	{
		Bitmap.Config bitmapConfig = Config.RGB_565;
		displayImage(urlType, pUrl, imageAware, pIconId, pImageLoadingListener, bitmapConfig);	
	}
	
	public void displayImage(TUrlType urlType, String pUrl, ImageAware imageAware,
			int pIconId, ImageLoadingListener pImageLoadingListener, Bitmap.Config bitmapConfig)
	{
		pUrl = combindUrl(urlType, pUrl);

		displayImage(pUrl, imageAware, pIconId, pImageLoadingListener, bitmapConfig);	
	}
	
	public void displayDrawable(int drawableId, ImageAware imageAware)
	{
		displayDrawable(drawableId, imageAware, null);
	}
	
	/**
	 * This ImageAware path skips the per-view tracking and the zero check: the request goes
	 * straight to the loader with caching on.
	 */
	public void displayDrawable(int drawableId, ImageAware imageAware, ImageLoadingListener pImageLoadingListener)
	{
		String url = "drawable://"+drawableId;
		Bitmap.Config bitmapConfig = Config.RGB_565;
		displayImage(url, imageAware, 0, pImageLoadingListener, bitmapConfig);
	}
	
	private Bitmap loadImageSync(TUrlType urlType, String pUrl, int pIconId, int width, int height)
	{
		Bitmap.Config bitmapConfig = Config.RGB_565;
		return loadImageSync(urlType, pUrl, pIconId, width, height, bitmapConfig);
	}
	
	/**
	 * Blocks the calling thread until the loader returns a bitmap decoded toward width x height
	 * (scaled EXACTLY), with memory and disk caching enabled.
	 */
	public Bitmap loadImageSync(TUrlType urlType, String pUrl, int pIconId, int width, int height, Bitmap.Config bitmapConfig)
	{
		pUrl = combindUrl(urlType, pUrl);
		DisplayImageOptions imageOptions = buildDisplayImageOptionByDefaultImageID(pIconId, 0, bitmapConfig, true);
		ImageSize imageSize = new ImageSize(width, height);
		return ImageLoader.getInstance().loadImageSync(pUrl, imageSize, imageOptions);
	}
	
	/**
	 * Fire-and-forget load with the loader's default options; the result arrives only through the
	 * listener, and no view bookkeeping is done.
	 */
	public void loadImage(TUrlType urlType, String pUrl, ImageLoadingListener pImageLoadingListener)
	{
		pUrl = combindUrl(urlType, pUrl);
		ImageLoader.getInstance().loadImage(pUrl, pImageLoadingListener);
	}
	
	/**
	 * The view's tag is set to the map URL so that later asynchronous replies can see whether the
	 * view has since been reused for another location. A cached file is shown directly. On a cache
	 * miss the default icon is shown while the map bytes are requested. Non-empty bytes are cached
	 * and shown as a file. Empty bytes, or the specific not-usable failure, fall back to letting
	 * the loader fetch the URL itself. Any other failure leaves the default icon in place.
	 */
	public void displayLocation(String lat, String lng, ImageView imageView, int defaultIcon)
	{
		final String url = getGoogleLocationUrl(lat, lng, IMAGE_LOCATION_DEFAULT_WIDTH, IMAGE_LOCATION_DEFAULT_HEIGHT);
		imageView.setTag(url);
		final WeakReference<ImageView> imageViewRef = new WeakReference<ImageView>(imageView);
		final int defaultIconImageId = defaultIcon;
		
		String file = CacheLocation.getReadFileWay(url);
		if (!Util.isNullOrEmpty(file))
		{
			displayImage(TUrlType.EFile, file, imageView, defaultIcon);
		}
		else
		{
			displayDrawable(defaultIcon, imageView);
			SearchGetLocationMapRequest request = new SearchGetLocationMapRequest(new IRequestHandler()
			{
				@Override
				public void onSucceeded(int reqId, int reqType, Object obj, AARequestWrapper wrapper)
				{
					byte[] imageBuf = (byte[]) obj;
					if (imageBuf != null && imageBuf.length > 0)
					{
						String filePath = CacheLocation.WriteImage(url, imageBuf);
						// Only the weak reference crosses to the callback, so a view that is
						// destroyed while the request runs is not kept alive; the handler checks
						// for a cleared reference.
						new KTask(ImageLoaderProxy.this, MSG_SHOW_LOCAL_LOCATION_IMAGE).PostToUI(new Object[]{url, filePath, imageViewRef, defaultIconImageId});
					}
					else
					{
						new KTask(ImageLoaderProxy.this, MSG_SHOW_NET_LOCATION_IMAGE).PostToUI(new Object[]{url, imageViewRef, defaultIconImageId});
					}
				}
				
				@Override
				public void onFailed(int reqId, int reqType, int failedStatus, AARequestWrapper wrapper)
				{
					if (failedStatus == HttpResponseCode.HTTP_RESPONSE_LOCATION_MAP_NOT_USABLE)
					{
						new KTask(ImageLoaderProxy.this, MSG_SHOW_NET_LOCATION_IMAGE).PostToUI(new Object[]{url, imageViewRef, defaultIconImageId});
					}
				}
			}, lat, lng, IMAGE_LOCATION_DEFAULT_WIDTH, IMAGE_LOCATION_DEFAULT_HEIGHT);
			request.send();
		}
	}
	
	/**
	 * Returns at once if the view is already bound to this path. Otherwise the view is registered,
	 * the optional loading image and animation are shown, and a local source is found. Assets are
	 * used as they are. Other paths are looked up in the sticker cache, then the GIF cache. If
	 * neither has the file, it is downloaded into the GIF cache first. Decoding is then handed to
	 * MSG_INIT_GIF_DRAWABLE, which calls listener.onInitGifInBGThread, so listener must be
	 * non-null by the time decoding starts.
	 */
	public void displayGifAsync(TUrlType urlType, String path, 
			GifImageView gifImageView, int loadingImageId, GifLoadingListener listener, boolean showLoadingAnimation, int failedImageId)
	{
		String oldUrl = getUrlFromImageViewHashTable(gifImageView);
		if (!Util.isNullOrEmpty(oldUrl) && oldUrl.equals(path))
			return;

		
		// A null result means the view is null, the path is empty, or the view was already mapped
		// to this path; in every case there is nothing new to load.
		WeakReference<View> gifimageViewRef = putUrlToImageViewHashTable(gifImageView, path);
		if (gifimageViewRef == null)
			return;
		
		if (loadingImageId != 0)
			gifImageView.setImageResource(loadingImageId);
		
		if (urlType == TUrlType.EAssets)
		{
			// Stopping any running animation before the optional restart leaves at most one
			// loading animation on the view.
			ImageViewLoadingEnginneer.stopLoading(gifImageView);
			if (showLoadingAnimation)
				ImageViewLoadingEnginneer.startLoading(gifImageView);
			// Asset payloads carry six elements, with no local path; the handler reads index 6
			// only for non-asset types.
			new KTask(this, MSG_INIT_GIF_DRAWABLE).PostToBG(new Object[]{urlType, 
				path, gifimageViewRef, listener, showLoadingAnimation, failedImageId});
		}
		else
		{
			String gifFilePath = CacheSticker.getReadFileWay(path);
			if (Util.isNullOrEmpty(gifFilePath))
			{
				gifFilePath = CacheGif.getReadFileWay(path);
			}
			
			ImageViewLoadingEnginneer.stopLoading(gifImageView);
			if (showLoadingAnimation)
				ImageViewLoadingEnginneer.startLoading(gifImageView);
			
			if (!Util.isNullOrEmpty(gifFilePath))
			{
				new KTask(this, MSG_INIT_GIF_DRAWABLE).PostToBG(new Object[]{urlType, 
					path, gifimageViewRef, listener, showLoadingAnimation, failedImageId, gifFilePath});
			}
			else
			{
				final String writeFilePath = CacheGif.getWriteFileWay(path);
				// The download callback passes its own url argument, not path, as the request key,
				// so the later check against the view's mapping relies on the two strings being
				// equal.
				FileDownloader.download(path, writeFilePath, new IOnFileDownloaded()
				{
					@Override
					public void OnFileDownloaded(String url, boolean success, File file)
					{
						if (success)
						{
							new KTask(ImageLoaderProxy.this, MSG_INIT_GIF_DRAWABLE).PostToBG(new Object[]{urlType, 
								url, gifimageViewRef, listener, showLoadingAnimation, failedImageId, writeFilePath});
						}
						else
						{
							new KTask(ImageLoaderProxy.this, MSG_SHOW_GIF_DRAWABLE_FAILED).PostToUI(new Object[]{
								url, gifimageViewRef, listener, showLoadingAnimation, failedImageId});
						}
					}
					
					@Override
					public void OnDownloadProgress(int currentProgress, int total)
					{
					}
				});
			}
		}
	}
	
	/**
	 * Dispatches the KTask messages posted above. Every branch unpacks its Object[] in the exact
	 * order it was packed, and then checks that the weak view reference is still live and that the
	 * view is still bound to the same URL before acting. A stale result is dropped, and for GIFs
	 * the drawable is recycled.
	 */
	@Override
	public void handlerTask(int msg, int arg1, int arg2, Object extra)
	{
		switch (msg)
		{
		case MSG_SHOW_LOCAL_LOCATION_IMAGE:
		{
			Object[] subExtra = (Object[]) extra;
			String url = (String) subExtra[0];
			String filePath = (String) subExtra[1];
			WeakReference<ImageView> imageViewRef = (WeakReference<ImageView>) subExtra[2];
			int defaultIcon = (Integer) subExtra[3];
			ImageView imageView = imageViewRef.get();
			if (imageView == null)
				break;
			
			// Compares against the tag written in displayLocation; a view reused for another
			// location by then has a different tag, and this result is discarded.
			if (!imageView.getTag().equals(url))
				break;
			// Map images are loaded as ARGB_8888 rather than the usual RGB_565 default.
			displayImage(TUrlType.EFile, filePath, imageView, defaultIcon, null, Config.ARGB_8888);
			break;
		}
		case MSG_SHOW_NET_LOCATION_IMAGE:
		{
			Object[] subExtra = (Object[]) extra;
			final String url = (String) subExtra[0];
			WeakReference<ImageView> imageViewRef = (WeakReference<ImageView>) subExtra[1];
			int defaultIcon = (Integer) subExtra[2];
			ImageView imageView = imageViewRef.get();
			if (imageView == null)
				break;
			
			if (!imageView.getTag().equals(url))
				break;
			
			// Lets the loader fetch the map URL directly. When the bitmap arrives it is written to
			// the location cache, so the next displayLocation for the same coordinates takes the
			// file branch.
			displayImage(TUrlType.ENetUrl, url, imageView, defaultIcon, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					if (loadedImage != null)
						CacheLocation.WriteImage(url, loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			}, Config.ARGB_8888);
			break;
		}
		case MSG_INIT_GIF_DRAWABLE:
		{
			TUrlType urlType = TUrlType.EFile;
			String previewURL = "";
			WeakReference<GifImageView> viewRef = null;
			GifLoadingListener listener = null;
			boolean showLoadingAnimation = true;
			int failedImageId = 0;
			String localPath = "";
			Object[] subExtra = (Object[]) extra;
			urlType = (TUrlType) subExtra[0];
			previewURL = (String) subExtra[1];
			viewRef = (WeakReference<GifImageView>) subExtra[2];
			listener = (GifLoadingListener) subExtra[3];
			showLoadingAnimation = (Boolean) subExtra[4];
			failedImageId = (Integer) subExtra[5];
			if (urlType != TUrlType.EAssets)
				localPath = (String) subExtra[6];
				
			// A collected view means no one is waiting; unlike the other branches, nothing is
			// posted back.
			GifImageView view = viewRef.get();
			if (view == null)
				return;
			
			String oldUrl = getUrlFromImageViewHashTable(view);
			// If the view has been rebound since the request started, decoding is skipped, and the
			// failure handler reports the cancellation to the listener.
			if (Util.isNullOrEmpty(oldUrl) || !oldUrl.equals(previewURL))
			{
				new KTask(this, MSG_SHOW_GIF_DRAWABLE_FAILED).PostToUI(new Object[]{previewURL, 
					viewRef, listener, showLoadingAnimation, failedImageId});
				
				return;
			}
						
			GifDrawable gifDrawable = null;
			// Assets are decoded from their original path; every other type is decoded from the
			// cached file found or downloaded in displayGifAsync.
			if (urlType == TUrlType.EAssets)
				gifDrawable = listener.onInitGifInBGThread(urlType, previewURL);
			else
				gifDrawable = listener.onInitGifInBGThread(urlType, localPath);
			
			if (gifDrawable != null)
				new KTask(this, MSG_SHOW_GIF_DRAWABLE).PostToUI(new Object[]{previewURL, 
					viewRef, listener, showLoadingAnimation, failedImageId, gifDrawable});
			else
				new KTask(this, MSG_SHOW_GIF_DRAWABLE_FAILED).PostToUI(new Object[]{previewURL, 
					viewRef, listener, showLoadingAnimation, failedImageId});
			
			break;
		}
		case MSG_SHOW_GIF_DRAWABLE:
		{
			Object[] subExtra = (Object[]) extra;
			String previewURL = (String) subExtra[0];
			WeakReference<GifImageView> viewRef = (WeakReference<GifImageView>) subExtra[1];
			GifLoadingListener listener = (GifLoadingListener) subExtra[2];
			boolean showLoadingAnimation = (Boolean) subExtra[3];
			int failedImageId = (Integer) subExtra[4];
			GifDrawable gifDrawable = (GifDrawable) subExtra[5];
			
			GifImageView view = viewRef.get();
			if (view == null)
			{
				// The decoded drawable was never attached to a view, so it is recycled here to
				// release its native buffers.
				if (gifDrawable != null)
					gifDrawable.recycle();
				return;
			}
			
			String oldUrl = getUrlFromImageViewHashTable(view);
			if (Util.isNullOrEmpty(oldUrl) || !oldUrl.equals(previewURL))
			{
				if (listener != null)
					listener.onLoadingCanceled(previewURL, view);
				
				if (gifDrawable != null)
					gifDrawable.recycle();
				
				return;
			}

			// The animation is stopped only when this request started it; a caller that passed
			// false keeps whatever state the view already had.
			if (showLoadingAnimation)
				ImageViewLoadingEnginneer.stopLoading(view);
			view.setImageDrawable(gifDrawable);
			if (listener != null)
				listener.onLoadingComplete(previewURL, view, gifDrawable);

			break;
		}
		case MSG_SHOW_GIF_DRAWABLE_FAILED:
		{
			Object[] subExtra = (Object[]) extra;
			String previewURL = (String) subExtra[0];
			WeakReference<GifImageView> viewRef = (WeakReference<GifImageView>) subExtra[1];
			GifLoadingListener listener = (GifLoadingListener) subExtra[2];
			boolean showLoadingAnimation = (Boolean) subExtra[3];
			int failedImageId = (Integer) subExtra[4];
			
			GifImageView view = viewRef.get();
			if (view == null)
				return;
			
			String oldUrl = getUrlFromImageViewHashTable(view);
			// When the view now belongs to another URL, the failure image is not applied, because
			// that would overwrite the newer content; only the listener is told.
			if (Util.isNullOrEmpty(oldUrl) || !oldUrl.equals(previewURL))
			{
				if (listener != null)
					listener.onLoadingCanceled(previewURL, view);
				return;
			}
			
			if (showLoadingAnimation)
				ImageViewLoadingEnginneer.stopLoading(view);
			// A failedImageId of 0 leaves the loading image or previous content in place.
			if (failedImageId != 0)
				view.setImageResource(failedImageId);
			if (listener != null)
				listener.onLoadingFailed(previewURL, view);
			
			break;
		}
		}
	}
	
	/**
	 * Values of 0 or less for iconId and failedIconId mean no placeholder and no error image.
	 * isCacheInMemory switches both memory and disk caching together. EXIF orientation is
	 * honoured, and images are scaled EXACTLY to the target size.
	 */
	private DisplayImageOptions buildDisplayImageOptionByDefaultImageID(int iconId, 
			int failedIconId, Bitmap.Config bitmapConfig, boolean isCacheInMemory)
	{
		DisplayImageOptions.Builder imageOption = new DisplayImageOptions.Builder();
		if (iconId > 0)
		{
			imageOption.showImageOnLoading(iconId);
		}
		if (isCacheInMemory)
		{
			imageOption.cacheInMemory(true);
			imageOption.cacheOnDisk(true);
		}
		
		imageOption.considerExifParams(true);
		imageOption.bitmapConfig(bitmapConfig);
		
		imageOption.imageScaleType(ImageScaleType.EXACTLY);
		
		if (failedIconId > 0)
		{
			imageOption.showImageForEmptyUri(failedIconId);
			imageOption.showImageOnFail(failedIconId);
		}
        return imageOption.build();
	}

	public String combindUrl(TUrlType urlType, String pUrl)
	{
		if (Util.isNullOrEmpty(pUrl))
			return "";
		
		switch (urlType)
		{
		case EAssets:
			if (!pUrl.startsWith("assets://"))
				pUrl = "assets://" + pUrl;
			break;
		case EContent:
			pUrl = "content://" + pUrl;
			break;
		case EFile:
			pUrl = "file://" + pUrl;
			break;
		case ENetUrl:
			break;
		}
		return pUrl;
	}
	
	/**
	 * Walks backward so removing index i does not shift entries still to be visited. On the way it
	 * drops entries whose views have been collected, then removes the entry for this view and
	 * stops.
	 */
	public synchronized void removeUrlFromImageViewHashTable(View view)
	{
		if (view == null)
			return;
		
		for (int i = mWeakList.size() - 1; i >= 0; i--)
		{
			WeakReference<View> weakRef = mWeakList.get(i);
			View tmpView = weakRef.get();
			if (tmpView == null)
			{
				mWeakList.remove(i);
				mWeakHashTable.remove(weakRef);
			}
			else if (tmpView == view)
			{
				mWeakList.remove(i);
				mWeakHashTable.remove(weakRef);
				return;
			}
		}
	}
	
	/**
	 * Returns the URL this view is bound to, or null if it has none. It prunes collected entries
	 * during the backward scan, as the other two helpers do.
	 */
	private synchronized String getUrlFromImageViewHashTable(View view)
	{
		if (view == null)
			return null;
		
		for (int i = mWeakList.size() - 1; i >= 0; i--)
		{
			WeakReference<View> weakRef = mWeakList.get(i);
			View tmpView = weakRef.get();
			if (tmpView == null)
			{
				mWeakList.remove(i);
				mWeakHashTable.remove(weakRef);
			}
			else if (tmpView == view)
			{
				return mWeakHashTable.get(weakRef);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns null if the view is null, the URL is empty, or the view is already bound to the same
	 * URL. The caller treats each of these as nothing new to load. A binding to a different URL is
	 * removed and a fresh weak reference is appended, so each view has at most one entry.
	 */
	private synchronized WeakReference<View> putUrlToImageViewHashTable(View view, String pURL)
	{
		WeakReference<View> weakRef = null;
		if (view == null || Util.isNullOrEmpty(pURL))
			return weakRef;
		
		for (int i = mWeakList.size() - 1; i >= 0; i--)
		{
			weakRef = mWeakList.get(i);
			View tmpView = weakRef.get();
			if (tmpView == null)
			{
				mWeakList.remove(i);
				mWeakHashTable.remove(weakRef);
			}
			else if (tmpView == view)
			{
				if (mWeakHashTable.get(weakRef).equals(pURL))
				{
					return null;
				}
				else
				{
					mWeakList.remove(i);
					mWeakHashTable.remove(weakRef);
					break;
				}
			}
		}
		
		weakRef = new WeakReference<View>(view);
		mWeakList.add(weakRef);
		mWeakHashTable.put(weakRef, pURL);
		
		return weakRef;
	}
	
	/**
	 * Cancels the loader task and forgets the binding, so a later call with the same URL loads
	 * again instead of being skipped as a repeat.
	 */
	public void cancelImageLoad(ImageView imageView)
	{
		if (imageView != null)
		{
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			removeUrlFromImageViewHashTable(imageView);
		}
	}
	
	/**
	 * Views already collected are skipped; their stale entries are pruned by the next scan of the
	 * tracking list.
	 */
	public void cancelImageLoad(List<WeakReference<ImageView>> imageViews)
	{
		for (WeakReference<ImageView> weakReference : imageViews)
		{
			ImageView imageView = weakReference.get();
			if (imageView != null)
			{
				ImageLoader.getInstance().cancelDisplayTask(imageView);
				removeUrlFromImageViewHashTable(imageView);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private boolean isShowingSameUrl(TUrlType urlType, String pUrl, ImageView imageView)
	{
		boolean isShowingSameUrl = false;
		if (imageView == null)
			return isShowingSameUrl;
		
		if (Util.isNullOrEmpty(pUrl))
		{
			removeUrlFromImageViewHashTable(imageView);
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(null);
			
			return isShowingSameUrl;
		}
		
		String oldUrl = getUrlFromImageViewHashTable(imageView);
		if (!Util.isNullOrEmpty(oldUrl) && oldUrl.equals(combindUrl(urlType, pUrl)))
			isShowingSameUrl = true;
		
		return isShowingSameUrl;
	}
	
	/**
	 * Core ImageView path. An empty URL clears the binding and the image. The same URL as the
	 * current binding returns at once, so repeated binds, such as from list adapters, do not
	 * reload. Otherwise the old task is cancelled, the view is optionally blanked and registered,
	 * and the loader is started.
	 */
	private void displayImage(String pUrl, ImageView pImageView, int pIconId, 
			final ImageLoadingListener pImageLoadingListener, boolean showLoadingAnim, int failedIconId,
			boolean isClearImageBeforeLoad, Bitmap.Config bitmapConfig, boolean isCacheInMemory)
	{
		if (pImageView == null)
			return;
		
		if (Util.isNullOrEmpty(pUrl))
		{
			removeUrlFromImageViewHashTable(pImageView);
			ImageLoader.getInstance().cancelDisplayTask(pImageView);
			pImageView.setImageBitmap(null);
			
			return;
		}
		
		String oldUrl = getUrlFromImageViewHashTable(pImageView);
		if (!Util.isNullOrEmpty(oldUrl) && oldUrl.equals(pUrl))
			return;
		
		ImageLoader.getInstance().cancelDisplayTask(pImageView);
		
		if (isClearImageBeforeLoad)
			pImageView.setImageBitmap(null);
		
		if (putUrlToImageViewHashTable(pImageView, pUrl) == null)
			return;

		if (showLoadingAnim)
		{
			// With the loading animation on, the placeholder icon is dropped so that it does not
			// draw under the animation.
			pIconId = 0;
			ImageViewLoadingEnginneer.startLoading(pImageView);
		}
		else
		{
			ImageViewLoadingEnginneer.stopLoading(pImageView);
		}
        
		DisplayImageOptions imageOption = buildDisplayImageOptionByDefaultImageID(pIconId, failedIconId, bitmapConfig, isCacheInMemory);
		
		ImageLoader.getInstance().displayImage(pUrl, pImageView, imageOption, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view)
			{
				if (pImageLoadingListener != null)
					pImageLoadingListener.onLoadingStarted(imageUri, view);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				// A failed load drops the view's binding so that a retry with the same URL is not
				// skipped as a repeat; successful loads keep it.
				removeUrlFromImageViewHashTable(view);
				ImageViewLoadingEnginneer.stopLoading((ImageView)view);
				
				if (pImageLoadingListener != null)
					pImageLoadingListener.onLoadingFailed(imageUri, view, failReason);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				ImageViewLoadingEnginneer.stopLoading((ImageView)view);
				if (pImageLoadingListener != null)
					pImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{
				if (pImageLoadingListener != null)
					pImageLoadingListener.onLoadingCancelled(imageUri, view);
			}
		});
	}
	
	/**
	 * Pass-through for ImageAware targets: there is no repeat check, cancellation or binding, and
	 * caching is always on.
	 */
	private void displayImage(String pUrl, ImageAware imageAware, int pIconId, 
			ImageLoadingListener pImageLoadingListener, Bitmap.Config bitmapConfig)
	{
        DisplayImageOptions imageOption = buildDisplayImageOptionByDefaultImageID(pIconId, 0, bitmapConfig, true);
		ImageLoader.getInstance().displayImage(pUrl, imageAware, imageOption, pImageLoadingListener);
		
	}
	
	/**
	 * Builds a static map URL at zoom 15 for the given pixel size. It also serves as the cache key
	 * for the location cache and as the view tag in displayLocation.
	 */
	private String getGoogleLocationUrl(String lat, String lng, int width, int height)
	{
		String url = "http://maps.google.com/maps/api/staticmap?markers=%s,%s&zoom=15&size=%dx%d&sensor=true";
		url = String.format(url, lng, lat, width, height);
		return url;
	}
}
