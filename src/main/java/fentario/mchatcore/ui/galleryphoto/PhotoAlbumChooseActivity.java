/*
 * Lists the device's photo albums from GalleryPhotoController and opens PhotoChooseActivity for
 * the tapped album, acting as a single-photo picker or a multi-photo picker depending on an intent
 * flag. In multi mode the running selection list goes to the photo screen and comes back. Each
 * result replaces the list here, and this screen then either returns the list to its caller (when
 * the photo screen reports the user confirmed, or OK is pressed here) or stays open with an
 * updated counter. In single mode a chosen photo is returned straight away under PHOTO_NODE_KEY.
 * The album last opened is returned with the result, so a caller can pass it back in
 * ALBUM_NODE_DATA_KEY to reopen that album directly.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import fentario.mchatcore.R;
import fentario.mchatcore.model.gallery.GalleryPhotoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryPhotoNode;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PhotoAlbumChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    /**
     * The two request codes tell onActivityResult how to read the child's result: a single photo
     * for one, a selection list plus a "selection over" flag for the other.
     */
    private static final int REQUEST_CODE_PHOTO_CHOOSE = 1;
    private static final int REQUEST_CODE_PHOTO_MULTI_CHOOSE = 2;
    private static final String TAG = "PhotoAlbumChooseActivity";

    private PullToRefreshListView mPullToRefreshListView = null;
    private PhotoAlbumChooseListAdapter mAlbumChooseListAdapter = null;

    private boolean mIsSelectMulti = false;
    /**
     * In multi mode this is replaced by the list from the intent and then refilled from every
     * photo-screen result; the counter text and the OK button's enabled state are derived from its
     * size.
     */
    private ArrayList<GalleryPhotoNode> mSelectedGalleryPhotoNodeArray = new ArrayList<>();
    /**
     * Set from the intent and updated on every album tap, so the result can name the album the
     * user was last in.
     */
    private GalleryPhotoAlbumNode mOldAlbumNode = null;
    /**
     * Default cap used when the intent has no EXT_MAX_PHOTO_COUNTER; it is only read in multi mode
     * and is passed on to the photo screen, which enforces it.
     */
    private int mMaxSelectCounter = 10;

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_choose_album);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pg_pull_refresh_list);
        ViewGroup emptyView = Util.generateEmptyView(PhotoAlbumChooseActivity.this, R.drawable.ic_noprofilepictures,
                TSLProxy.trans("Your photo gallery is empty."));
        mPullToRefreshListView.setEmptyView(emptyView);

        mIsSelectMulti = getIntent().getBooleanExtra(MediaProxyPhotoMultiActivity.EXT_IS_SELECT_MULTI_PICTURE, false);
        mOldAlbumNode = (GalleryPhotoAlbumNode) getIntent().getSerializableExtra("ALBUM_NODE_DATA_KEY");
        if (mIsSelectMulti) {
            // The selection is taken from the intent as given; in single mode the field keeps its
            // empty list.
            mSelectedGalleryPhotoNodeArray = (ArrayList<GalleryPhotoNode>) getIntent().getSerializableExtra(
                    MediaProxyPhotoMultiActivity.EXT_SELECT_MULTI_PICTURE_DATA);
            mMaxSelectCounter = getIntent().getIntExtra("EXT_MAX_PHOTO_COUNTER", 10);
        }

        if (mIsSelectMulti) {
            // Footer spacer so the last row isn't hidden behind the send bar
            TextView view = new TextView(this);
            float scale = getResources().getDisplayMetrics().density;
            // Converts 49dp to pixels with rounding: at density 2.0 the spacer is (int)(98 + 0.5)
            // = 98 px, at 1.5 it is (int)(73.5 + 0.5) = 74 px.
            view.setHeight((int) (49 * scale + 0.5f));
            // Passing false for isSelectable keeps taps on the spacer from reaching onItemClick.
            mPullToRefreshListView.getRefreshableView().addFooterView(view, null, false);
            mPullToRefreshListView.getRefreshableView().setFooterDividersEnabled(false);

            findViewById(R.id.send_operation_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.next_button).setOnClickListener(this);
            // Shows the starting count; OK stays disabled while the incoming selection is empty.
            refreshSendOperation();
        } else {
            findViewById(R.id.send_operation_layout).setVisibility(View.GONE);
        }

        // The adapter reads the ListView through this listener inside its constructor, so
        // mPullToRefreshListView must already be found before this line.
        mAlbumChooseListAdapter = new PhotoAlbumChooseListAdapter(this, mOnAlbumChooseListAdapterListener);
        ArrayList<GalleryPhotoAlbumNode> albumNodeArray = GalleryPhotoController.getAlbumNodeArray();
        mAlbumChooseListAdapter.addAll(albumNodeArray);
        mPullToRefreshListView.setAdapter(mAlbumChooseListAdapter);
        mPullToRefreshListView.setOnItemClickListener(this);
        // An album passed in is reopened at once on first creation. The album list is already
        // built underneath, so backing out of the album lands here.
        if (mOldAlbumNode != null && savedInstanceState == null) {
            // The savedInstanceState check limits this launch to first creation, so a recreated
            // activity does not start another photo screen.
            if (mIsSelectMulti) {
                Intent intent = new Intent(this, PhotoChooseActivity.class);
                intent.putExtra(MediaProxyPhotoMultiActivity.EXT_IS_SELECT_MULTI_PICTURE, mIsSelectMulti);
                intent.putExtra(MediaProxyPhotoMultiActivity.EXT_SELECT_MULTI_PICTURE_DATA,
                        mSelectedGalleryPhotoNodeArray);
                intent.putExtra("ALBUM_NODE_DATA_KEY", mOldAlbumNode);
                intent.putExtra("EXT_MAX_PHOTO_COUNTER", mMaxSelectCounter);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_MULTI_CHOOSE);
            } else {
                Intent intent = new Intent(this, PhotoChooseActivity.class);
                intent.putExtra("ALBUM_NODE_DATA_KEY", mOldAlbumNode);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_CHOOSE);
            }
        }
    }

    /**
     * Fills the counter, e.g. "3 selected" from the translated format, and enables OK only when
     * the size is above zero, so an empty selection cannot be confirmed.
     */
    private void refreshSendOperation() {
        Button next = (Button) findViewById(R.id.next_button);
        next.setText(TSLProxy.trans("OK"));
        ((TextView) findViewById(R.id.select_counter)).setText(String.format(TSLProxy.trans("%s selected"),
                mSelectedGalleryPhotoNodeArray.size()));
        findViewById(R.id.next_button).setEnabled(mSelectedGalleryPhotoNodeArray.size() > 0);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Choose Photo");
    }

    @Override
    protected void onDestroy() {
        // Drops the adapter's albums and cached cover bitmaps when the screen is destroyed.
        mAlbumChooseListAdapter.clear();
        super.onDestroy();
    }

    /**
     * Gives the adapter the inner ListView of the pull-to-refresh wrapper; the adapter searches it
     * by tag to place covers that finish loading later.
     */
    private PhotoAlbumChooseListAdapter.OnAlbumChooseListAdapterListener mOnAlbumChooseListAdapterListener = new PhotoAlbumChooseListAdapter.OnAlbumChooseListAdapterListener() {
        @Override
        public ListView getListView() {
            return mPullToRefreshListView.getRefreshableView();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parentView, View ViewClicked, int position, long id) {
        // Positions from the pull-to-refresh list include header rows, so they are subtracted
        // first: with one header, a tap at position 1 maps to album 0.
        GalleryPhotoAlbumNode albumNode = (GalleryPhotoAlbumNode) mAlbumChooseListAdapter.getItem(position
                - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        if (albumNode != null) {
            // Remembered so the result sent back to the caller names this album.
            mOldAlbumNode = albumNode;

            if (mIsSelectMulti) {
                Intent intent = new Intent(this, PhotoChooseActivity.class);
                intent.putExtra(MediaProxyPhotoMultiActivity.EXT_IS_SELECT_MULTI_PICTURE, mIsSelectMulti);
                intent.putExtra(MediaProxyPhotoMultiActivity.EXT_SELECT_MULTI_PICTURE_DATA,
                        mSelectedGalleryPhotoNodeArray);
                intent.putExtra("ALBUM_NODE_DATA_KEY", mOldAlbumNode);
                intent.putExtra("EXT_MAX_PHOTO_COUNTER", mMaxSelectCounter);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_MULTI_CHOOSE);
            } else {
                Intent intent = new Intent(this, PhotoChooseActivity.class);
                intent.putExtra("ALBUM_NODE_DATA_KEY", albumNode);
                startActivityForResult(intent, REQUEST_CODE_PHOTO_CHOOSE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled child results are ignored and this screen stays open; data is only read after
        // this check.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
        case REQUEST_CODE_PHOTO_CHOOSE: {
            GalleryPhotoNode photoNode = (GalleryPhotoNode) data
                    .getSerializableExtra("PHOTO_NODE_KEY");

            // Reached only in single mode, where finishPage returns the photo together with the
            // album.
            finishPage(photoNode);
        }
            break;
        case REQUEST_CODE_PHOTO_MULTI_CHOOSE: {
            // The photo screen returns RESULT_OK both on OK and on back; this flag separates them:
            // true means the user confirmed, so this screen returns too, false means they backed
            // out to the album list.
            boolean isMultiSelectOver = data.getBooleanExtra("EXT_MULTI_SELECT_OVER", false);
            ArrayList<GalleryPhotoNode> photoNodeArray = (ArrayList<GalleryPhotoNode>) data
                    .getSerializableExtra(MediaProxyPhotoMultiActivity.EXT_SELECT_MULTI_PICTURE_DATA);
            // The contents are replaced by the child's list, so deselections made on the photo
            // screen take effect here as well.
            mSelectedGalleryPhotoNodeArray.clear();
            mSelectedGalleryPhotoNodeArray.addAll(photoNodeArray);

            if (isMultiSelectOver) {
                finishPage(true);
            } else {
                refreshSendOperation();
                // Redraws the album rows after the counter changes.
                mAlbumChooseListAdapter.notifyDataSetChanged();
            }
        }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finishPage(false), which finishes without setting a result in both
        // modes, so the caller receives the default RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // isFastDoubleClick stops a double tap from running finishPage twice.
        if (v.getId() == R.id.next_button && !Util.isFastDoubleClick()) {
            finishPage(true);
        }
    }

    /**
     * Only multi mode with isSelected true returns RESULT_OK and the selection; every other path
     * just finishes.
     */
    private void finishPage(boolean isSelected) {
        if (!mIsSelectMulti) {
            finish();
        } else if (isSelected) {
            Intent intent = new Intent();
            intent.putExtra(MediaProxyPhotoMultiActivity.EXT_SELECT_MULTI_PICTURE_DATA, mSelectedGalleryPhotoNodeArray);
            if (mOldAlbumNode != null) {
                intent.putExtra("ALBUM_NODE_DATA_KEY", mOldAlbumNode);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    private void finishPage(GalleryPhotoNode photoNode) {
        if (!mIsSelectMulti) {
            // Single mode returns the photo and, when known, the album it came from.
            Intent intent = new Intent();
            intent.putExtra("PHOTO_NODE_KEY", photoNode);
            if (mOldAlbumNode != null) {
                intent.putExtra("ALBUM_NODE_DATA_KEY", mOldAlbumNode);
            }
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

}
