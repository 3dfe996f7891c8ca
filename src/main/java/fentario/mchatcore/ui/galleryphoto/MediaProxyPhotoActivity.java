/*
 * Obtains one photo for a caller from an in-app album picker, the camera or a file passed in, can
 * send it through the system crop action, shrinks it to size limits and returns it as a PhotoData
 * result. Intent extras pick the starting step and the limits. doProcess launches the external
 * activity for the current step, using that step's int value as the request code. onActivityResult
 * maps the code back to the step, removes temporary files and either chains into the crop step or
 * finishes. The fields that carry this chain between steps are saved to and restored from the
 * instance state bundle.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheGallery;
import fentario.mchatcore.cache.CacheImage;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.gallery.GalleryPhotoNode;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class MediaProxyPhotoActivity extends BaseActivity {

	public static final String TAG = "MediaProxyPhotoActivity" ;
	private static final String KEY_RESULT_IMAGE_DATA = "KEY_RESULT_IMAGE_DATA" ;
	private static final String KEY_CURRENT_STATUS = "KEY_CURRENT_STATUS" ;
	private static final String KEY_TARGET_URI = "KEY_TARGET_URI" ;
	private static final String KEY_DEAL_WITH_FILE = "KEY_DEAL_WITH_FILE" ;
	private static final String KEY_NEED_DELETE_DEAL_WITH_FILE = "KEY_NEED_DELETE_DEAL_WITH_FILE" ;
	private static final String KEY_LAST_GALLERY_ID = "KEY_LAST_GALLERY_ID" ;
	/**
	 * Marks a bundle as written by onSaveInstanceState, so onCreateCustom restores the fields
	 * instead of starting a new acquisition.
	 */
	private static final String KEY_RECYCLE = "KEY_RECYCLE" ;
	
	/**
	 * The step now in progress; its int value doubles as the request code for the activity
	 * launched for that step.
	 */
	private TCurrentOperationType mCurrentOperationType = TCurrentOperationType.SELECT_IMAGE ;
	private PhotoData mPhotoData = new PhotoData() ;
	/**
	 * Where the camera or crop activity is asked to write its output; onActivityResult resolves it
	 * to a path to find or delete that file.
	 */
	private Uri mTargetUri = null ;
	/**
	 * Source image path handed to the crop action in the DEAL_WITH_IMAGE_WITH_CUT step.
	 */
	private String mDealWithFile = null ;
	/**
	 * Set only when a camera shot is chained into cropping without auto-save, so the uncropped
	 * shot is removed once the crop returns.
	 */
	private boolean mIsNeedDeleteDealWithFile = false ;
	/**
	 * Gallery image id read before the camera or picker is launched; it is passed with each path
	 * given to FileUtil.deleteGalleryPhoto.
	 */
	private int mLastGalleryId = 0 ;
	
	private ImageView mImagePhotoPreView = null ;
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) 
	{
		setContentView(R.layout.pg_photo_view);	
		mImagePhotoPreView = (ImageView)findViewById(R.id.imagePhotoView) ;
		
		// A recreated activity resumes the pending step from the bundle, so the external activity
		// already on screen is not launched a second time.
		if(savedInstanceState!=null&&savedInstanceState.getBoolean(KEY_RECYCLE)){
			mTargetUri = savedInstanceState.getParcelable(KEY_TARGET_URI) ;
			mPhotoData = (PhotoData) savedInstanceState.getSerializable(KEY_RESULT_IMAGE_DATA) ;
			mCurrentOperationType = TCurrentOperationType.mapIntToValue(savedInstanceState.getInt(KEY_CURRENT_STATUS, 0)) ;
			mDealWithFile =savedInstanceState.getString(KEY_DEAL_WITH_FILE) ;
			mIsNeedDeleteDealWithFile = savedInstanceState.getBoolean(KEY_NEED_DELETE_DEAL_WITH_FILE) ;
			mLastGalleryId = savedInstanceState.getInt(KEY_LAST_GALLERY_ID, 0) ;
			
			// Only a finished result has a file worth showing; other restored steps wait for their
			// onActivityResult.
			if(mCurrentOperationType ==TCurrentOperationType.SUCCESS){
				ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, mPhotoData.mPhotoPath, mImagePhotoPreView);
			}
			return ;
		}
		
		mLastGalleryId = FileUtil.getLastGalleryImageId(this) ;
		// A missing extra gives 0, which mapIntToValue turns into SELECT_IMAGE.
		mCurrentOperationType = TCurrentOperationType.mapIntToValue(this.getIntent().getIntExtra("EXT_PHOTO_ACTION", 0)) ;
		mDealWithFile = this.getIntent().getStringExtra("EXT_PHOTO_DEAL_WITH_FILE") ;
		doProcess() ; 
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later reads of getIntent, such as the extras in getPhotoAgain and resizePictureSize, see
		// the newest intent.
		setIntent(intent) ;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		//clear bitmap
		mImagePhotoPreView.setImageBitmap(null) ;
	}
	
	@Override
	protected void onPause() 
	{
		// Writes the previewed bitmap back to the result file before the activity leaves the
		// foreground.
		WriteBitmap() ;
		
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Stores the step as its int value, which mapIntToValue turns back into the enum on
		// restore.
		outState.putBoolean(KEY_RECYCLE, true) ;
		outState.putParcelable(KEY_TARGET_URI, mTargetUri) ;
		outState.putSerializable(KEY_RESULT_IMAGE_DATA, mPhotoData) ;
		outState.putInt(KEY_CURRENT_STATUS, mCurrentOperationType.getIntValue()) ;
		outState.putString(KEY_DEAL_WITH_FILE, mDealWithFile) ;
		outState.putBoolean(KEY_NEED_DELETE_DEAL_WITH_FILE, mIsNeedDeleteDealWithFile);
		outState.putInt(KEY_LAST_GALLERY_ID, mLastGalleryId) ;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void doProcess(){
		
		switch(mCurrentOperationType){
			case SELECT_IMAGE:
			case SELECT_IMAGE_WITH_CUT:
			{
				startActivityForResult(new Intent(this, PhotoAlbumChooseActivity.class), mCurrentOperationType.getIntValue()) ;
			}
			break ;
			case DEAL_WITH_IMAGE_WITH_CUT:
			{
				Intent intent = new Intent("com.android.camera.action.CROP");
			    File file = new File(mDealWithFile);
			    intent.setDataAndType(Uri.fromFile(file), "image/*");
				
				// Missing or zero output sizes keep the 1:1 aspect and leave outputX or outputY
				// off the crop intent.
				int outx = this.getIntent().getIntExtra("EXT_PHOTO_OUT_X", 0) ;
				int outy = this.getIntent().getIntExtra("EXT_PHOTO_OUT_Y", 0) ;
				
				intent.putExtra("crop", "true");
				int xa=1,xb=1 ;
				// Reduces the size to its lowest terms, e.g. 640x480 gives a divisor of 160 and an
				// aspect of 4:3.
				if(outx > 0&&outy>0){
					int x = divisor(outx, outy) ;
					xa = outx/x ;
					xb = outy/x ;
				}
				intent.putExtra("aspectX", xa);
				intent.putExtra("aspectY", xb);
				if(outx > 0){
					intent.putExtra("outputX", outx);	
				}
				if(outy > 0){
					intent.putExtra("outputY",outy) ;
				}
				intent.putExtra("scale", true);
				intent.putExtra("return-data", false);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("noFaceDetection", false);

				String targetFile = "" ;
				// A caller-given target file wins; otherwise the crop is written to a new JPEG
				// file in the image cache, named by the current time in milliseconds.
				if(getIntent().hasExtra("EXT_PHOTO_DEAL_WITH_TARGET_FILE")){
					targetFile = getIntent().getStringExtra("EXT_PHOTO_DEAL_WITH_TARGET_FILE") ;
				}else{
					targetFile = String.format("%s%s", CacheImage.getNewWriteDataFolder(), System.currentTimeMillis()+"") ;
					targetFile = targetFile+FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr() ;
				}
				
				// Kept in a field because onActivityResult needs this path to find or delete the
				// crop output.
				mTargetUri = Uri.fromFile(new File(targetFile));
				intent.putExtra("output", mTargetUri);
				startActivityForResult(intent, mCurrentOperationType.getIntValue()) ;
				
			}
			break ;
			case TAKE_SNAPSHOT:
			case TAKE_SNAPSHOT_WITH_CUT:
			{
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File photoFile = null;
				mTargetUri = null ;
				ContentValues values = new ContentValues();

		        // Asks the media store for a new, empty image entry for the camera to write into.
		        mTargetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				
				
				// fall back to a file in the public pictures folder when the media store insert fails
				if(mTargetUri == null && imageCaptureIntent.resolveActivity(getPackageManager()) != null){
					try {
						photoFile = createImageFile();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					
					// Continue only if the File was successfully created
					if (photoFile != null) {
						mTargetUri = Uri.fromFile(photoFile) ;
					}
				}
				
				String manufacturer = android.os.Build.MANUFACTURER;
				String model = android.os.Build.MODEL;
				String version = android.os.Build.VERSION.RELEASE;
				// The output uri is left off the intent for one manufacturer and model pair, and
				// also when no target exists; the path then comes from the data the camera
				// returns.
				if(!(manufacturer.toLowerCase().equals("samsung".toLowerCase()) && model.toLowerCase().equals("SM-G900F".toLowerCase())) && mTargetUri != null)
				{
					imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTargetUri);
				}
				
				startActivityForResult(imageCaptureIntent, mCurrentOperationType.getIntValue());		
			}
			break ;
			
			case SUCCESS:
				ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, mPhotoData.mPhotoPath, mImagePhotoPreView);
			break ;
			
			default:
			break ;
		}
		
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
	    File image = File.createTempFile(
	        imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    return image;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the caller allows rotation, a finished photo is shown in the preview and the
		// activity stays open instead of returning at once.
		boolean isSupportRotating = this.getIntent().getBooleanExtra("EXT_IS_SUPPORT_ROTATING", false) ;
		
		// The request code is the int value of the step that launched the activity; an unknown
		// code falls back to SELECT_IMAGE.
		TCurrentOperationType type = TCurrentOperationType.mapIntToValue(requestCode) ;

		switch(type){
			case SELECT_IMAGE:
			case SELECT_IMAGE_WITH_CUT:
			{
				if(resultCode != RESULT_OK){	
				    finish() ;
				    return ;
				}
				
				// The album picker returns its choice under this key; without it the activity
				// simply closes.
				GalleryPhotoNode photoNode = (GalleryPhotoNode) data.getSerializableExtra("PHOTO_NODE_KEY") ;
				if(photoNode == null){
					finish() ;
					return ;
				}
				if(type == TCurrentOperationType.SELECT_IMAGE_WITH_CUT){
					// Chains into the crop step with the chosen file as its source; the crop
					// result comes back here under the DEAL_WITH_IMAGE_WITH_CUT code.
					mCurrentOperationType = TCurrentOperationType.DEAL_WITH_IMAGE_WITH_CUT ;
					mDealWithFile = photoNode.mDataPath ;
					doProcess() ;
				}else{
					// An empty path means the resize failed; its alert closes the activity, so
					// this branch only returns.
					mPhotoData.mPhotoPath = resizePictureSize(photoNode.mDataPath) ; 
					if(Util.isNullOrEmpty(mPhotoData.mPhotoPath)) {
						return;
					}
					
					int[] bitmapSize = new int[2] ;
					if(BitmapUtil.getBitmapSize(mPhotoData.mPhotoPath, bitmapSize)){
						mPhotoData.setImageSize(bitmapSize) ;
					}
					
					
					if(!isSupportRotating){
						setDataAndFinish() ;
						return ;
					}
					mCurrentOperationType = TCurrentOperationType.SUCCESS ;
					
					ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, mPhotoData.mPhotoPath, mImagePhotoPreView);
				}	
			}
			break ;
			case TAKE_SNAPSHOT:
			case TAKE_SNAPSHOT_WITH_CUT:
			{
				// The path of the target chosen before launch; the camera may still report a
				// different file through the returned data.
				String targetPath = Util.getImagePathFromUrl(this, mTargetUri) ;
				String resultFile = targetPath ;
				
				// A cancelled shot leaves an empty or partial target behind, so it is deleted
				// before closing.
				if(resultCode != RESULT_OK){
					FileUtil.deleteFileOrFolder(resultFile) ;
					FileUtil.deleteGalleryPhoto(this, mLastGalleryId, resultFile) ;
					finish() ;	
					return ;				
				}
				
				if(data != null){
					Uri uri = data.getData() ;
					
					if(uri != null){
						resultFile = Util.getImagePathFromUrl(this, uri) ;						
					}
				}
				
				// When the camera wrote somewhere other than the prepared target, the unused
				// target file is removed.
				if(!Util.isNullOrEmpty(targetPath) && !targetPath.equals(resultFile)){
				    FileUtil.deleteFileOrFolder(targetPath) ;
				    FileUtil.deleteGalleryPhoto(this, mLastGalleryId, targetPath) ;
				}
				
				MoLog.i(TAG, "get file path = "+resultFile) ;
				
				// With auto-save on, the shot is copied into the media gallery and the copy
				// becomes the file that is worked on; the original is deleted.
				if(Configs.isAutoSavePhotos()){
					String dst = CacheGallery.saveToMedia(resultFile) ;
					FileUtil.deleteFileOrFolder(resultFile) ;
					FileUtil.deleteGalleryPhoto(this, mLastGalleryId, resultFile) ;
					resultFile = dst ;
				}
				
				if(type == TCurrentOperationType.TAKE_SNAPSHOT_WITH_CUT){
					mCurrentOperationType = TCurrentOperationType.DEAL_WITH_IMAGE_WITH_CUT ;
					mDealWithFile = resultFile ;
					
					// An auto-saved copy stays in the gallery after cropping; otherwise the shot
					// is only temporary and is deleted when the crop returns.
					if(Configs.isAutoSavePhotos()){
						mIsNeedDeleteDealWithFile = false ;	
					}else{
						mIsNeedDeleteDealWithFile = true ;
					}
					
					doProcess() ;	
				}else{
					
					mPhotoData.mPhotoPath = resizePictureSize(resultFile) ; 
					if(Util.isNullOrEmpty( mPhotoData.mPhotoPath)) {
						return;
					}
					
					int[] bitmapSize = new int[2] ;
					if(BitmapUtil.getBitmapSize(mPhotoData.mPhotoPath, bitmapSize)){
						mPhotoData.setImageSize(bitmapSize) ;
					}
					
					// Without auto-save the full-size shot is no longer needed once the resized
					// copy exists.
					if(!Configs.isAutoSavePhotos()){
						FileUtil.deleteFileOrFolder(resultFile) ;
						FileUtil.deleteGalleryPhoto(this, mLastGalleryId, resultFile) ;
					}
					
					if(!isSupportRotating){
						setDataAndFinish() ;
						return ;
					}
					mCurrentOperationType = TCurrentOperationType.SUCCESS ;
					
					ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, mPhotoData.mPhotoPath, mImagePhotoPreView);	
				}
			}
			break ;
			case DEAL_WITH_IMAGE_WITH_CUT:
			{
				// Runs before the result code is checked, so a temporary source is removed even
				// when the crop is cancelled.
				if(mIsNeedDeleteDealWithFile){
					FileUtil.deleteFileOrFolder(mDealWithFile) ;
					FileUtil.deleteGalleryPhoto(this, mLastGalleryId, mDealWithFile) ;
				}
				
				String targetPath = Util.getImagePathFromUrl(this, mTargetUri) ;
				String resultFile = targetPath ;
				
				// On cancel only the crop target is deleted.
				if(resultCode != RESULT_OK){
					FileUtil.deleteFileOrFolder(resultFile) ;
					finish() ;	
					return ;				
				}
				
				if(data != null){
					Uri uri = data.getData() ;
					
					if(uri != null){
						resultFile = Util.getImagePathFromUrl(this, uri) ;						
					}
				}
				
				if(!Util.isNullOrEmpty(targetPath) && !targetPath.equals(resultFile)){
				    FileUtil.deleteFileOrFolder(targetPath) ;
				    FileUtil.deleteGalleryPhoto(this, mLastGalleryId, targetPath) ;
				}
				
				// The resized bytes are copied back over the crop output, so the returned path
				// stays the crop target, which may be the caller's own file.
				String resizedFile = resizePictureSize(resultFile) ;
				if(Util.isNullOrEmpty(resizedFile)) {
					return;
				}
				FileUtil.deleteFileOrFolder(resultFile) ;
				FileUtil.copyFile(resizedFile, resultFile) ;
				FileUtil.deleteFileOrFolder(resizedFile) ;
				
				mPhotoData.mPhotoPath=resultFile ;
				
				int[] bitmapSize = new int[2] ;
				if(BitmapUtil.getBitmapSize(mPhotoData.mPhotoPath, bitmapSize)){
					mPhotoData.setImageSize(bitmapSize) ;
				}
				
				if(!isSupportRotating){
					setDataAndFinish() ;
					return ;
				}
				mCurrentOperationType = TCurrentOperationType.SUCCESS ;
				
				ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, mPhotoData.mPhotoPath, mImagePhotoPreView);
				
			}
			break ;
			
			default:
			break ;
		}
		
	}
	
	// greatest common divisor, used to reduce the crop aspect ratio
	private int divisor(int a,int b){
		// Euclid's algorithm by recursion; swaps the arguments when a<b, e.g. (480,640) becomes
		// (640,480), then 640%480=160, then 480%160=0, giving 160.
		if(a>=b){
			int mod = a%b ;
			if(mod==0){
				return b ;
			}else{
				return divisor(b, mod) ;
			}
		}else{
			return divisor(b, a) ;
		}
	}
	
	/**
	 * Writes a resized copy of srcFile to a new time-named JPEG in the image cache and returns its
	 * absolute path, or an empty string when resizing failed.
	 */
	private String resizePictureSize(String srcFile){
		long time = System.currentTimeMillis() ;
		File file = new File(CacheImage.getNewWriteDataFolder(), time+FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr()) ;
		try {
			file.createNewFile() ;
		} catch (IOException e) {
			e.printStackTrace() ;
		}
		String targetFile = file.getAbsolutePath() ;
		
		if(resizePictureSize(srcFile, targetFile)){
			return targetFile ;	
		}else{
			return "" ;
		}
		
	}
	
	/**
	 * Resizes srcFile into targetFile and returns whether that worked; on failure it shows an
	 * alert whose button closes the activity.
	 */
	private boolean resizePictureSize(String srcFile, String targetFile){
		
		MoLog.i(TAG, srcFile);
		
		boolean isSuccess = true ;
		if(Util.isNullOrEmpty(srcFile))
			isSuccess = false ;
		else
		{
			int x = this.getIntent().getIntExtra("EXT_PHOTO_OUT_X", 0) ;
			int y = this.getIntent().getIntExtra("EXT_PHOTO_OUT_Y", 0) ;
			int maxFileSize = this.getIntent().getIntExtra("EXT_PHOTO_MAX_SIZE", 0) ;	
			int maxQuality = this.getIntent().getIntExtra("EXT_PHOTO_MAX_QUALITY", 0) ;
			
			// Each limit from the intent is used only if positive, else the Configs default
			// applies; both width and height fall back to GetSendImgWidth.
			byte[]data = BitmapUtil.resizeFileBySizeWithoutMime(srcFile, x>0?x:Configs.GetSendImgWidth(), 
				y>0?y:Configs.GetSendImgWidth(), maxFileSize>0?maxFileSize:Configs.GetMaxSendImgFileSize(),
					maxQuality>0?maxQuality:Configs.GetMaxSendImgQuality());
			if(data != null)
			{
				File file = new File(targetFile) ;
				FileUtil.writeBin(file, data) ;
			}
			else {
				isSuccess = false ;
			}
		}

		
		if(!isSuccess){
			CoreApp.ShowAlert(this, null, TSLProxy.trans("Failed to access this file."), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish() ;
				}
			}, null) ;
			return false;
		}
		
		return isSuccess ;
		
	}
	

	
	
	/**
	 * The steps of the acquisition; each int value is used as a request code and is stored in the
	 * saved state.
	 */
	public enum TCurrentOperationType{
		
		SELECT_IMAGE(1),
		SELECT_IMAGE_WITH_CUT(2),
		TAKE_SNAPSHOT(3),
		TAKE_SNAPSHOT_WITH_CUT(4),
		DEAL_WITH_IMAGE_WITH_CUT(5),
		SUCCESS(6),
		;
		
		/**
		 * Linear search over the values; any int without a match, including 0, gives SELECT_IMAGE.
		 */
		public static TCurrentOperationType mapIntToValue(int value) 
		{
	    	for (TCurrentOperationType allstrat : TCurrentOperationType.values()) 
	    	{
	    	    if (value == allstrat.getIntValue()) 
	    	    {
	    	        return allstrat;
	    	    }
	    	}
	    	return SELECT_IMAGE;
	    }
		
		private int mIntValue ;
		TCurrentOperationType(int value){
			mIntValue = value ;
		}
		
		public int getIntValue(){
			return mIntValue ;
		}
	}

	@Override
	protected String getMainTitle() {
		
		return TSLProxy.trans("Photos");
	}
	
	
	
	/**
	 * Re-encodes the bitmap shown in the preview as JPEG under the size limit and writes it over
	 * mPhotoData.mPhotoPath, updating the stored dimensions; it does nothing when no drawable is
	 * shown.
	 */
	private void WriteBitmap()
	{
		Drawable drawable = mImagePhotoPreView.getDrawable() ;
		
		if( drawable != null)
		{
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap() ;
			if(bitmap != null)
			{
				byte[] temp = BitmapUtil.compressBitmap(bitmap, 100, FileUtil.TFileContentType.EImage_jpeg) ;
				int quality = 100;
				int maxSize = getIntent().getIntExtra("EXT_PHOTO_MAX_SIZE", 0) ;
				// Lowers quality in steps of 5 while the bytes exceed the limit, going 100, 95 and
				// so on down to 10, so there are at most 18 re-encodes and the last data is
				// written even if still too large.
				while(temp != null ) {
					if(temp.length > (maxSize > 0 ? maxSize : Configs.GetMaxSendImgFileSize())
						&& quality > 10) {
						quality -= 5;
						temp = BitmapUtil.compressBitmap(bitmap, quality);
					} else {
						break;
					}
				}
				FileUtil.writeBin(new File(mPhotoData.mPhotoPath), temp) ;
				
				int[] bitmapSize = new int[2] ;
				if(BitmapUtil.getBitmapSize(temp, bitmapSize)){
					mPhotoData.setImageSize(bitmapSize) ;
				}
			}
		}
	}
	
	/**
	 * Writes the previewed bitmap back if one is shown, then returns the PhotoData to the caller
	 * under EXT_PHOTO_PATH.
	 */
	private void setDataAndFinish()
	{
		WriteBitmap() ;
		Intent intent = new Intent() ;
		intent.putExtra("EXT_PHOTO_PATH", mPhotoData) ;
		setResult(RESULT_OK,intent) ;
		finish() ;
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the acquisition again from the original intent instead of closing this
		// activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			//start get photo again
			getPhotoAgain() ;	
			
			// Do not let super.onKeyDown() fire because we want the activity to stay open
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Repeats the start-up steps of onCreateCustom, including a fresh gallery id read before the
	 * external activity is launched again.
	 */
	private void getPhotoAgain(){

		mLastGalleryId = FileUtil.getLastGalleryImageId(this) ;
		mCurrentOperationType = TCurrentOperationType.mapIntToValue(this.getIntent().getIntExtra("EXT_PHOTO_ACTION", 0)) ;
		mDealWithFile = this.getIntent().getStringExtra("EXT_PHOTO_DEAL_WITH_FILE") ;
		doProcess() ; 
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
	
}
