/*
 * Lets the user pick several gallery photos, preview them in a pager with a matching horizontal
 * thumbnail strip, drop some, and return the rest to the caller. Picks come back from
 * PhotoAlbumChooseActivity through onActivityResult and pass to mergerData. mergerData shrinks
 * each new photo into a cache file and rebuilds mPhotoDataArray, then refreshView brings both
 * adapters, the current index and the title into line. Sending returns the list under
 * EXT_MULTI_PHOTO_PATH. Cancelling, going back, deleting a page or a failed shrink removes the
 * shrunk files from disk.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheImage;
import fentario.mchatcore.model.gallery.GalleryPhotoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryPhotoNode;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.widget.HorizontalListView;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * The activity itself handles the Cancel and Send buttons and taps on the thumbnail strip.
 */
public class MediaProxyPhotoMultiActivity extends BaseActivity
	implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "MediaProxyPhotoMultiActivity";
	public static String EXT_IS_SELECT_MULTI_PICTURE = "EXT_IS_SELECT_MULTI_PICTURE";
	public static String EXT_SELECT_MULTI_PICTURE_DATA = "EXT_SELECT_MULTI_PICTURE_DATA";
	private static final int REQUEST_CODE_MULTI_PHOTO_CHOOSE	= 0x1;
	private static final int REQUEST_CODE_SINGLE_PHOTO_CHOOSE	= 0x2;

	private static final String KEY_RECYCLE = "KEY_RECYCLE";
	private static final String KEY_SELECT_DATA = "KEY_SELECT_DATA";
	private static final String KEY_CURRENT_INDEX = "KEY_CURRENT_INDEX";
	private static final String KEY_LAST_ALBUM_NODE = "KEY_LAST_ALBUM_NODE";

	/**
	 * This one list is handed to both adapters when they are built, so later changes clear and
	 * refill it in place instead of assigning a new list.
	 */
	private ArrayList<PhotoData> mPhotoDataArray = new ArrayList<PhotoData>();
	/**
	 * Position of the photo shown in the pager and highlighted in the strip. refreshView clamps it
	 * to 0..size-1, so with an empty list it becomes -1.
	 */
	private int mCurrentSelectIndex = 0;
	/**
	 * Defaults to 10 unless the caller sends EXT_MAX_PHOTO_COUNTER. It is checked only when the
	 * add slot of the strip is tapped.
	 */
	private int mMaxSelectCounter = 10;

	private ViewPager mViewPager = null;
	private HorizontalListView mHorizontalListView = null;
	private PhotoMultiViewPageAdapter mPhotoMultiViewPageAdapter = null;
	private PhotoMultiListViewAdapter mPhotoMultiListViewAdapter = null;

	/**
	 * Album last browsed in the chooser. It is passed back to the chooser so it reopens there, and
	 * returned to the caller on every exit.
	 */
	private GalleryPhotoAlbumNode mLastAlbumNode = null;

	@Override
	protected void onCreateCustom(Bundle savedInstanceState)
	{
		setContentView(R.layout.pg_media_proxy_photo_multi);

		int actionbarHeight = Util.getStatusBarHeight(this);
		int mainActivityHeight = Configs.GetScreenHeight() - actionbarHeight;
		// Page height for the pager: screen height minus the status bar, minus 171 scaled by
		// density. For example, a 1920 px screen with a 72 px status bar at density 3 gives 1920 -
		// 72 - 513 = 1335.
		int w_h_scale = (int)(mainActivityHeight - 171 * Configs.GetScreenDensity());

		mMaxSelectCounter = getIntent().getIntExtra("EXT_MAX_PHOTO_COUNTER", 10);
		mLastAlbumNode = (GalleryPhotoAlbumNode)getIntent().getSerializableExtra("EXT_LAST_ALBUM_NODE");

		// onSaveInstanceState always writes KEY_RECYCLE, so a recreated activity gets back its
		// photo list, index and album. A fresh launch keeps the intent values.
		if (savedInstanceState != null)
		{
			boolean isRecycle = savedInstanceState.getBoolean(KEY_RECYCLE);
			if (isRecycle)
			{
				Object obj = savedInstanceState.getSerializable(KEY_SELECT_DATA);
				if (obj instanceof ArrayList)
					mPhotoDataArray = (ArrayList<PhotoData>)obj;

				mCurrentSelectIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX, 0);

				obj = savedInstanceState.getSerializable(KEY_LAST_ALBUM_NODE);
				if (obj instanceof GalleryPhotoAlbumNode)
					mLastAlbumNode = (GalleryPhotoAlbumNode)obj;
			}
		}

		mViewPager = (ViewPager) findViewById(R.id.album_photo_viewgroup);
		mHorizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
		Button btnCancel = (Button)findViewById(R.id.button_cancel);
		Button btnSend = (Button)findViewById(R.id.button_send);

		btnCancel.setText(TSLProxy.trans("Cancel"));
		btnSend.setText(TSLProxy.trans("Send"));

		//set button click listener
		btnCancel.setOnClickListener(this);
		btnSend.setOnClickListener(this);

		// The adapters are built after the restore so that they receive the restored list rather
		// than the initial empty one.
		mPhotoMultiViewPageAdapter = new PhotoMultiViewPageAdapter(this, Configs.GetScreenWidth(), w_h_scale, mPhotoDataArray);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		mPhotoMultiViewPageAdapter.setOnDeleteCallbackListener(mOnDeleteCallbackListener);
		mViewPager.setAdapter(mPhotoMultiViewPageAdapter);
		mViewPager.setCurrentItem(mCurrentSelectIndex);

		mPhotoMultiListViewAdapter = new PhotoMultiListViewAdapter(this, mPhotoDataArray, mHorizontalListView);
		mHorizontalListView.setAdapter(mPhotoMultiListViewAdapter);
		mHorizontalListView.setOnItemClickListener(this);

		// Only a fresh start has no photos. It goes straight to the chooser in single-pick mode,
		// and a cancel there closes this screen through onActivityResult.
		if (mPhotoDataArray.size() <= 0)
		{
			// 选择大图后，跳转到选择相册主页
			Intent intent = new Intent(this, PhotoAlbumChooseActivity.class);
			intent.putExtra(EXT_IS_SELECT_MULTI_PICTURE, false);
			if (mLastAlbumNode != null)
				intent.putExtra("ALBUM_NODE_DATA_KEY", mLastAlbumNode);
			startActivityForResult(intent, REQUEST_CODE_SINGLE_PHOTO_CHOOSE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean(KEY_RECYCLE, true);
		outState.putSerializable(KEY_SELECT_DATA, mPhotoDataArray);
		outState.putInt(KEY_CURRENT_INDEX, mCurrentSelectIndex);
		if (mLastAlbumNode != null)
			outState.putSerializable(KEY_LAST_ALBUM_NODE, mLastAlbumNode);
		super.onSaveInstanceState(outState);
	}

	// Custom Action Bar
	@Override
	protected View getCustomTitle()
	{
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions past the last photo belong to the extra "+" slot of the strip. Tapping a photo
		// only refreshes when the selection actually changes.
		if (position >= 0 && position < mPhotoDataArray.size())
		{
			if (mCurrentSelectIndex != position)
			{
				mCurrentSelectIndex = position;
				refreshView(false);
			}
		}
		else //+ +号所在的位置
		{
			if (mPhotoDataArray.size() >= mMaxSelectCounter)
			{
				String message = String.format(TSLProxy.trans("You can send a maximum of %s photos!"), mMaxSelectCounter);
				CoreApp.ShowAlert(this, null, message, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}, null);
			}
			else // 选择大图后，跳转到选择相册主页
			{
				// The current selection is sent to the chooser. On return, mergerData keeps only
				// the photos still present in the returned list.
				ArrayList<GalleryPhotoNode> selectedArray = new ArrayList<GalleryPhotoNode>();
				for (PhotoData photoNode : mPhotoDataArray)
					selectedArray.add(photoNode.mGalleryPhotoNode);

				Intent intent = new Intent(this, PhotoAlbumChooseActivity.class);
				intent.putExtra(EXT_IS_SELECT_MULTI_PICTURE, true);
				intent.putExtra(EXT_SELECT_MULTI_PICTURE_DATA, selectedArray);
				intent.putExtra("EXT_MAX_PHOTO_COUNTER", mMaxSelectCounter);
				if (mLastAlbumNode != null)
					intent.putExtra("ALBUM_NODE_DATA_KEY", mLastAlbumNode);
				startActivityForResult(intent, REQUEST_CODE_MULTI_PHOTO_CHOOSE);
			}
		}
	}

	@Override
	protected String getMainTitle() {
		String strMainTitle = null;
		// Produces a title such as "2 of 5" from the zero-based index. It is null when the list is
		// empty.
		if (mPhotoMultiViewPageAdapter.getCount() >= 1)
			strMainTitle = (mCurrentSelectIndex + 1) + " " + TSLProxy.trans("of") + " " + mPhotoMultiViewPageAdapter.getCount();
		return strMainTitle;
	}

	@Override
	protected void onDestroy() {
		// Releases the adapters' resources before the activity goes away.
		mPhotoMultiViewPageAdapter.clear();
		mPhotoMultiListViewAdapter.clear();
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.button_cancel)
			finishPage(false, false);
		else if (id == R.id.button_send)
			finishPage(true, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back with exactly one photo deletes it and reopens the single-pick chooser instead
			// of leaving. With any other count, all shrunk files are deleted and the page
			// finishes.
			finishPage(false, mPhotoDataArray.size() == 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case REQUEST_CODE_SINGLE_PHOTO_CHOOSE:
			if (resultCode == RESULT_OK)
			{
				// A single pick replaces everything. The list is emptied first, so mergerData
				// finds no existing match, shrinks the one photo and selects index 0.
				mPhotoDataArray.clear();
				GalleryPhotoNode galleryPhotoNode = (GalleryPhotoNode)data.getSerializableExtra("PHOTO_NODE_KEY");
				mergerData(galleryPhotoNode);
				mLastAlbumNode = (GalleryPhotoAlbumNode)data.getSerializableExtra("ALBUM_NODE_DATA_KEY");
			}
			else
			{
				// A cancelled single pick exits the screen, since there may be nothing to show.
				finishPage(false, false);
			}
			break;
		case REQUEST_CODE_MULTI_PHOTO_CHOOSE:
			// A cancelled multi pick leaves the current list untouched.
			if (resultCode == RESULT_OK)
			{
				ArrayList<GalleryPhotoNode> array = (ArrayList<GalleryPhotoNode>)data.getSerializableExtra(EXT_SELECT_MULTI_PICTURE_DATA);
				mergerData(array);
				mLastAlbumNode = (GalleryPhotoAlbumNode)data.getSerializableExtra("ALBUM_NODE_DATA_KEY");
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * isSuccess returns the list. Otherwise every shrunk file is deleted, and isChooseAgain
	 * decides between reopening the single chooser and finishing.
	 */
	private void finishPage(boolean isSuccess, boolean isChooseAgain) {
		if (isSuccess)
		{
			Intent intent = new Intent();
			intent.putExtra("EXT_MULTI_PHOTO_PATH", mPhotoDataArray);
			if (mLastAlbumNode != null)
				intent.putExtra("EXT_LAST_ALBUM_NODE", mLastAlbumNode);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// 删除文件
			for (PhotoData photoData : mPhotoDataArray)
				FileUtil.deleteFileOrFolder(photoData.mPhotoPath);
			
			if (isChooseAgain) {
				Intent intent = new Intent(this, PhotoAlbumChooseActivity.class);
				intent.putExtra(EXT_IS_SELECT_MULTI_PICTURE, false);
				if (mLastAlbumNode != null)
					intent.putExtra("ALBUM_NODE_DATA_KEY", mLastAlbumNode);
				startActivityForResult(intent, REQUEST_CODE_SINGLE_PHOTO_CHOOSE);
			} else {
				// A cancel still reports RESULT_OK, but without EXT_MULTI_PHOTO_PATH. That missing
				// extra is how the caller can tell it apart from a send.
				Intent intent = new Intent();
				if (mLastAlbumNode != null)
					intent.putExtra("EXT_LAST_ALBUM_NODE", mLastAlbumNode);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}

	private PhotoMultiViewPageAdapter.OnDeleteCallbackListener mOnDeleteCallbackListener = new PhotoMultiViewPageAdapter.OnDeleteCallbackListener() {
		@Override
		public void onDeleteCallback(int index) {
			if (index >= 0 && index < mPhotoDataArray.size()) {
				// Removes the entry and deletes its shrunk file. refreshView(false) then pulls the
				// index back inside the list. For example, deleting index 2 of 3 while it is shown
				// moves the index to 1.
				FileUtil.deleteFileOrFolder(mPhotoDataArray.remove(index).mPhotoPath);
				refreshView(false);
				
				// 判断是否删除后還有圖片，沒有就去獲取圖片
				if (mPhotoDataArray.size() <= 0) {
					// 选择大图后，跳转到选择相册主页
					Intent intent = new Intent(MediaProxyPhotoMultiActivity.this, PhotoAlbumChooseActivity.class);
					intent.putExtra(EXT_IS_SELECT_MULTI_PICTURE, false);
					if (mLastAlbumNode != null)
						intent.putExtra("ALBUM_NODE_DATA_KEY", mLastAlbumNode);
					startActivityForResult(intent, REQUEST_CODE_SINGLE_PHOTO_CHOOSE);
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// A swipe updates the index and syncs the strip. Comparing first avoids refreshing
			// again when refreshView itself sets the current item.
			if (mCurrentSelectIndex != position) {
				mCurrentSelectIndex = position;
				refreshView(false);
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private void mergerData(GalleryPhotoNode galleryPhotoNode) {
		ArrayList<GalleryPhotoNode> array = new ArrayList<GalleryPhotoNode>();
		array.add(galleryPhotoNode);
		mergerData(array);
	}
	
	/***
	 * 拼接数据
	 * @param array
	 */
	private void mergerData(ArrayList<GalleryPhotoNode> array) {
		boolean isChangePosition = false;
		ArrayList<PhotoData> isExistPhoto = new ArrayList<PhotoData>();
		for (GalleryPhotoNode galleryPhotoNode : array) {
			PhotoData findObj = null;
			for (PhotoData photoData : mPhotoDataArray) {
				if (photoData.mGalleryPhotoNode.equals(galleryPhotoNode)) {
					findObj = photoData;
					break;
				}
			}
			
			if (findObj != null) {
				isExistPhoto.add(findObj);
			} else {
				String shrinkPicPath = null;
				// On failure this gives an empty path, and the entry is still added to the list.
				shrinkPicPath = resizePictureSize(galleryPhotoNode.mDataPath);
				PhotoData photoData = new PhotoData(shrinkPicPath);
				photoData.setGalleryPhotoNode(galleryPhotoNode);
				isExistPhoto.add(photoData);
				isChangePosition = true;
			}
		}
		
		// 清除不存在的item
		for (PhotoData photoNode : mPhotoDataArray) {
			boolean isContain = false;
			for (PhotoData photoNode2 : isExistPhoto) {
				if (photoNode2.equals(photoNode)) {
					isContain = true;
					break;
				}
			}
			
			// 如果列表中的照片數據, 現待插入的照片數據中找不到, 則要移除
			if (!isContain) {
				FileUtil.deleteFileOrFolder(photoNode.mPhotoPath);
			}
		}
		
		// The list is refilled in place, because both adapters work on this same instance.
		mPhotoDataArray.clear();
		mPhotoDataArray.addAll(isExistPhoto);
		refreshView(isChangePosition);
	}

	/**
	 * The adapters are notified before clamping so their counts match the list. The index is then
	 * pushed to the strip selection, its scroll position and the pager, and the adapters are
	 * notified again so the highlight redraws. Finally the title is updated.
	 */
	private void refreshView(boolean isChangePosition) {
		mPhotoMultiViewPageAdapter.notifyDataSetChanged();
		mPhotoMultiListViewAdapter.notifyDataSetChanged();
		
		if (mCurrentSelectIndex < 0)
			mCurrentSelectIndex = 0;
		
		if (mCurrentSelectIndex >= mPhotoDataArray.size())
			mCurrentSelectIndex = mPhotoDataArray.size() - 1;
		
		if (isChangePosition) {
			// After new photos are added, the last one is selected regardless of the previous
			// position.
			mCurrentSelectIndex = mPhotoDataArray.size() - 1;
		}
		
		mPhotoMultiListViewAdapter.setSelection(mCurrentSelectIndex);
		mHorizontalListView.setSelection(mCurrentSelectIndex);
		scrollListViewToItem(mCurrentSelectIndex);
		mViewPager.setCurrentItem(mCurrentSelectIndex);
		mPhotoMultiViewPageAdapter.notifyDataSetChanged();
		mPhotoMultiListViewAdapter.notifyDataSetChanged();
		
		UpdateActionBar();
	}
	
	/***
	 * 滚动listview
	 */
	private void scrollListViewToItem(int selectValue) {
		// Usable strip width is the screen width minus 42 scaled by density.
		int mScreenWidth = (int)(Configs.GetScreenWidth() - 42 * Configs.GetScreenDensity());
		int endItemValue = mHorizontalListView.getLastVisiblePosition();
		Rect localRect = new Rect();
		View child = mHorizontalListView.getChild(endItemValue);
		if (child == null)
			return;
		
		// last item that is fully visible
		int lastFullItemValue = endItemValue;
		if (child.getGlobalVisibleRect(localRect)) {
			// A clipped last child does not count as fully visible, so selecting it still triggers
			// a scroll.
			if (localRect.width() < child.getWidth()) {
				lastFullItemValue--;
			}
		}
		
		// walk back from the last visible item to find the first visible one
		int remainderValue = mScreenWidth - localRect.width();
		int index = endItemValue;
		for (int i = endItemValue - 1; i >= 0 && remainderValue - mPhotoMultiListViewAdapter.getItemWidth(i) > 0; i--) {
			remainderValue -= mPhotoMultiListViewAdapter.getItemWidth(i);
			index--;
		}

		int scrollValue = 0;
		// When the selection lies left of the view, the offset is the sum of the widths of items
		// 0..selectValue-3 plus the center width of selectValue-2. For selectValue 5, that is
		// items 0 to 2 plus the center of item 3.
		if (selectValue < index) {
			for (int i = 0; i < selectValue - 2; i++) {
				scrollValue += mPhotoMultiListViewAdapter.getItemWidth(i);
			}
			scrollValue += mPhotoMultiListViewAdapter.getItemCenterWidth(selectValue - 2);
			mHorizontalListView.scrollTo(scrollValue);
		} else if (selectValue > lastFullItemValue) {
			remainderValue = mScreenWidth - mPhotoMultiListViewAdapter.getItemCenterWidth(selectValue + 2);
			int loopValue = selectValue + 2;
			for (loopValue = loopValue - 1; loopValue >= 0; loopValue--) {
				if (remainderValue - mPhotoMultiListViewAdapter.getItemWidth(loopValue) <= 0) {
					// 起始点
					break;
				}
				remainderValue -= mPhotoMultiListViewAdapter.getItemWidth(loopValue);
			}
			if (loopValue < 0)
				loopValue = 0;
			
			scrollValue = 0;
			for (int i = 0; i < loopValue; i++) {
				scrollValue += mPhotoMultiListViewAdapter.getItemWidth(i);
			}
			
			// The offset is the widths before the first item plus the part of it that is cut off
			// on the left.
			scrollValue += mPhotoMultiListViewAdapter.getItemWidth(loopValue) -remainderValue;
			
			mHorizontalListView.scrollTo(scrollValue);
		}
	}

	private String resizePictureSize(String originImagePath) {
		long name = System.currentTimeMillis();
		// The output name comes from the current time in milliseconds, in the cache write folder
		// with a jpeg suffix. The file is created empty before it is filled.
		File outputImage = new File(CacheImage.getNewWriteDataFolder(), name + FileUtil.TFileContentType.EImage_jpeg.toFileSuffixStr());
		try {
			outputImage.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String shrinkPicPath = outputImage.getAbsolutePath();
		// An empty string signals failure to mergerData.
		if (resizePictureSize(originImagePath, shrinkPicPath))
			return shrinkPicPath;
		
		return "";
	}
	
	private boolean resizePictureSize(String originImagePath, String shrinkPicFilePath) {
		MoLog.i(TAG, originImagePath);
		if (!Util.isNullOrEmpty(originImagePath))
		{
			// Intent extras override the size limits only when they are positive. Both ox and oy
			// fall back to Configs.GetSendImgWidth().
			int ox = this.getIntent().getIntExtra("EXT_PHOTO_OUT_X", 0);
			int oy = this.getIntent().getIntExtra("EXT_PHOTO_OUT_Y", 0);
			int maxSize = this.getIntent().getIntExtra("EXT_PHOTO_MAX_SIZE", 0);
			int maxQuality = this.getIntent().getIntExtra("EXT_PHOTO_MAX_QUALITY", 0);

			if (ox <= 0)
				ox = Configs.GetSendImgWidth();
			if (oy <= 0)
				oy = Configs.GetSendImgWidth();
			if (maxSize <= 0)
				maxSize = Configs.GetMaxSendImgFileSize();
			if (maxQuality <= 0)
				maxQuality = Configs.GetMaxSendImgQuality();

			byte[] bts = BitmapUtil.resizeFileBySizeWithoutMime(originImagePath, ox, oy, maxSize, maxQuality);
			// A null result from BitmapUtil, or an empty source path, falls through to the error
			// alert.
			if (bts != null)
			{
				FileUtil.writeBin(new File(shrinkPicFilePath), bts);
				return true;
			}
		}

		// Any failure shows an alert. Confirming it discards all shrunk photos and closes the
		// screen, and the method still returns false straight away.
		CoreApp.ShowAlert(this, null, TSLProxy.trans("Failed to access this file."), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishPage(false, false);
				}
			}, null);
		
		return false;
	}
}
