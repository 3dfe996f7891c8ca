/*
 * First of two picking screens: it lists video albums, opens the video grid for the chosen album,
 * and passes the chosen video back to its own caller. An album node in the starting Intent skips
 * the manual choice and opens that album's grid right away. The list stays underneath, so backing
 * out of the grid returns to it.
 */
package fentario.mchatcore.ui.galleryvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.R;
import fentario.mchatcore.model.gallery.GalleryVideoAlbumNode;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class VideoAlbumChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private static final String TAG = "VideoAlbumChooseActivity";
	private static final int REQUEST_CODE_VIDEO_CHOOSE = 0x01;

	private PullToRefreshListView                     mPullToRefreshListView = null;
	private VideoAlbumChooseListAdapter               mVideoAlbumChooseListAdapter = null;
	/**
	 * Lets the adapter reach the inner ListView so that it can find cover views by tag once the
	 * thumbnails arrive.
	 */
	private VideoAlbumChooseListAdapter.OnVideoAlbumChooseListAdapterListener mOnVideoAlbumChooseListAdapterListener = new VideoAlbumChooseListAdapter.OnVideoAlbumChooseListAdapterListener()
	{

		@Override
		public ListView getListView()
		{
			return mPullToRefreshListView.getRefreshableView();
		}
	};

	@Override
	protected String getMainTitle()
	{
		return TSLProxy.trans("Choose Video");
	}

	@Override
	protected View getCustomTitle()
	{
		return null;
	}

	@Override
	protected void onCreateCustom(final Bundle savedInstanceState)
	{
		setContentView(R.layout.pg_choose_video_album);
		// get albumNode from intent
		final Intent intent = getIntent();
		// May be null; a null value means the user picks the album by hand.
		GalleryVideoAlbumNode intentAlbumNode = (GalleryVideoAlbumNode) intent.getSerializableExtra(GalleryVideoConst.ALBUM_NODE_DATA_KEY);

		mPullToRefreshListView = (PullToRefreshListView) this.findViewById(R.id.pg_pull_refresh_list);
		// add empty view
		final ViewGroup emptyView = Util.generateEmptyView(this, R.drawable.ic_noprofilepictures, TSLProxy.trans("Your photo gallery is empty."));
		mPullToRefreshListView.setEmptyView(emptyView);
		mVideoAlbumChooseListAdapter = new VideoAlbumChooseListAdapter(this, mOnVideoAlbumChooseListAdapterListener);
		// Albums are queried on the UI thread during creation, and the adapter keeps its own copy
		// of the list.
		final ArrayList<GalleryVideoAlbumNode> array = GalleryVideoController.getAlbumNodeArray();
		mVideoAlbumChooseListAdapter.addAll(array);
		mPullToRefreshListView.setAdapter(mVideoAlbumChooseListAdapter);
		mPullToRefreshListView.setOnItemClickListener(this);
		
		// This runs after the list is set up, so if the user backs out of the video grid, the full
		// album list is already in place.
		if(intentAlbumNode != null){
			Intent gotoIntent = new Intent(this, VideoChooseActivity.class);
			gotoIntent.putExtra(GalleryVideoConst.ALBUM_NODE_DATA_KEY, intentAlbumNode);
			startActivityForResult(gotoIntent, REQUEST_CODE_VIDEO_CHOOSE);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Clearing drops both the album list and the cached cover bitmaps.
		mVideoAlbumChooseListAdapter.clear();
		super.onDestroy();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Positions count the refreshable list's header views, so they are subtracted first. With
		// one header, tapping the first album gives position 1 and index 0.
		GalleryVideoAlbumNode albumNode = (GalleryVideoAlbumNode) mVideoAlbumChooseListAdapter.getItem(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
		if (albumNode != null)
		{
			Intent intent = new Intent(this, VideoChooseActivity.class);
			intent.putExtra(GalleryVideoConst.ALBUM_NODE_DATA_KEY, albumNode);
			startActivityForResult(intent, REQUEST_CODE_VIDEO_CHOOSE);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Canceled or failed picks are ignored, so the album list stays open for another choice.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode)
		{
			case VideoAlbumChooseActivity.REQUEST_CODE_VIDEO_CHOOSE:
				 final Intent intent = new Intent();
				 // The video node is forwarded under the same key it arrived with, so the caller
				 // of this screen reads the same extra that VideoChooseActivity sets.
				 intent.putExtra(GalleryVideoConst.VIDEO_NODE_KEY, data.getSerializableExtra(GalleryVideoConst.VIDEO_NODE_KEY));
				 setResult(RESULT_OK, intent);
				 finish();
				break;

			default:
				break;
		}
	}
}
