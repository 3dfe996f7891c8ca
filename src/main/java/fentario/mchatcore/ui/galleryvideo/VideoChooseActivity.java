/*
 * Second picking screen: shows one album's videos in a grid, newest first, and returns the tapped
 * video as the activity result. The album node must arrive in the Intent, or the screen closes at
 * once. The title shows the album name and the number of videos that were loaded.
 */
package fentario.mchatcore.ui.galleryvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.MoGridView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.model.gallery.GalleryVideoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryVideoNode;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class VideoChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
	private static final String TAG = "VideoChooseActivity";
	private MoGridView         mAlbumGridView = null;
	private VideoChooseListAdapter mVideoChooseListAdapter = null;
	private GalleryVideoAlbumNode       mAlbumNode = null;
	private ArrayList<GalleryVideoNode> mVideoNodeArray = new ArrayList<GalleryVideoNode>();
	/**
	 * Gives the adapter access to the grid view; it returns null if asked before onCreateCustom
	 * has found the grid.
	 */
	VideoChooseListAdapter.OnVideoChooseListAdapterListener mOnVideoChooseListAdapterListener = new VideoChooseListAdapter.OnVideoChooseListAdapterListener()
	{

		@Override
		public GridView getGridView()
		{
			return mAlbumGridView;
		}
	};

	@Override
	protected String getMainTitle()
	{
		// The title can be asked for before an album has been read, and then it is empty.
		if (mAlbumNode == null)
		{
			return "";
		}
		// The count is the size of the loaded list, so videos with an empty path are left out. It
		// can therefore be lower than the album's mCounter.
		return String.format("%s(%d)", mAlbumNode.mBucketDisplayName, mVideoNodeArray.size()); // Album name+number of videos
	}

	@Override
	protected View getCustomTitle()
	{
		return null;
	}

	@Override
	protected void onCreateCustom(final Bundle savedInstanceState)
	{
		this.setContentView(R.layout.pg_choose_video);
		final Intent intent = this.getIntent();
		if (intent.hasExtra(GalleryVideoConst.ALBUM_NODE_DATA_KEY))
		{
			mAlbumNode = (GalleryVideoAlbumNode) intent.getSerializableExtra(GalleryVideoConst.ALBUM_NODE_DATA_KEY);
		}
		// With no album to show, the activity finishes without creating the adapter, which is why
		// onDestroy checks the adapter for null.
		if (mAlbumNode == null)
		{
			this.finish();
			return;
		}
		mVideoNodeArray = GalleryVideoController.getAlbumChildNodeArray(mAlbumNode);
		mAlbumGridView = (MoGridView) findViewById(R.id.albumGridView);
		mAlbumGridView.setIsRTL(Configs.IsRTL());
		mAlbumGridView.setOnItemClickListener(this);
		// Set empty view
		final ViewGroup emptyView = Util.generateEmptyView(this, R.drawable.ic_noprofilepictures, TSLProxy.trans("No Photos"));
		// The empty view is added on top of the content at full size, and setEmptyView makes the
		// grid show it only while the adapter has no items.
		addContentView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mAlbumGridView.setEmptyView(emptyView);
		mVideoChooseListAdapter = new VideoChooseListAdapter(this, mOnVideoChooseListAdapterListener);
		mVideoChooseListAdapter.addAll(mVideoNodeArray);
		mAlbumGridView.setAdapter(mVideoChooseListAdapter);
	}

	@Override
	protected void onDestroy()
	{
		if (mVideoChooseListAdapter != null)
		{
			mVideoChooseListAdapter.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Grid positions are used directly, with no header offset as in the album list.
		GalleryVideoNode videoNode = (GalleryVideoNode) mVideoChooseListAdapter.getItem(position);
		if (videoNode != null)
		{
			Intent intent = new Intent();
			// The node goes back under VIDEO_NODE_KEY, which VideoAlbumChooseActivity forwards to
			// its own caller.
			intent.putExtra(GalleryVideoConst.VIDEO_NODE_KEY, videoNode);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}
	}
}
