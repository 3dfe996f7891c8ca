/*
 * Shows one album's photos in a grid and lets the user pick one or, in multi mode, toggle several
 * up to a cap. It needs an album in ALBUM_NODE_DATA_KEY and finishes at once without one. In
 * single mode a tap returns that photo under PHOTO_NODE_KEY. In multi mode a tap updates both the
 * node's mIsSelected flag and the shared selection list. Back and OK both return RESULT_OK with
 * the list, and EXT_MULTI_SELECT_OVER tells the album screen whether the user confirmed.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoGridView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.model.gallery.GalleryPhotoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryPhotoNode;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class PhotoChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "PhotoChooseActivity";
    private MoGridView mAlbumGridView = null;
    private PhotoChooseListAdapter mPhotoListAdapter = null;
    private GalleryPhotoAlbumNode mAlbumNode = null;
    /**
     * Loaded from the controller for this album and handed to the adapter; the grid shows each
     * node's mIsSelected flag on the next redraw.
     */
    private ArrayList<GalleryPhotoNode> mPhotoNodeArray = new ArrayList<GalleryPhotoNode>();

    private boolean mIsSelectMulti = false;
    /**
     * In multi mode this comes from the intent and may also hold photos from other albums, which
     * are counted against the cap too.
     */
    private ArrayList<GalleryPhotoNode> mSelectedGalleryPhotoNodeArray = new ArrayList<GalleryPhotoNode>();

    private int mMaxSelectCounter = 10;

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(R.layout.pg_choose_photo);

        Intent intent = getIntent();
        if (intent.hasExtra("ALBUM_NODE_DATA_KEY")) {
            mAlbumNode = (GalleryPhotoAlbumNode) intent.getSerializableExtra("ALBUM_NODE_DATA_KEY");
        }
        if (mAlbumNode == null) {
            // Returning here skips the rest of the setup, which needs an album.
            finish();
            return;
        }

        // Loaded before the mode check so the marking loop below can walk it.
        mPhotoNodeArray = GalleryPhotoController.getAlbumChildNodeArray(mAlbumNode);

        mIsSelectMulti = intent.getBooleanExtra(MediaProxyPhotoMultiActivity.EXT_IS_SELECT_MULTI_PICTURE, false);
        if (mIsSelectMulti) {
            mSelectedGalleryPhotoNodeArray = (ArrayList<GalleryPhotoNode>) intent
                    .getSerializableExtra(MediaProxyPhotoMultiActivity.EXT_SELECT_MULTI_PICTURE_DATA);
            // Mark the album's photos that are already in the selection
            for (GalleryPhotoNode photoNode : mPhotoNodeArray) {
                boolean isSelect = false;
                for (GalleryPhotoNode selectedPhotoNode : mSelectedGalleryPhotoNodeArray) {
                    // Matching uses equals, since the selected nodes arrive through the intent and
                    // are not the same objects as the album's nodes.
                    if (photoNode.equals(selectedPhotoNode)) {
                        isSelect = true;
                        break;
                    }
                }
                // Every node is assigned, false included, so the flags match exactly the incoming
                // selection.
                photoNode.mIsSelected = isSelect;
            }
            // Falls back to a cap of 10 when the extra is missing.
            mMaxSelectCounter = getIntent().getIntExtra("EXT_MAX_PHOTO_COUNTER", 10);
        }

        if (mIsSelectMulti) {
            findViewById(R.id.send_operation_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.next_button).setOnClickListener(this);
            refreshSendOperation();
        } else {
            findViewById(R.id.send_operation_layout).setVisibility(View.GONE);
        }

        mAlbumGridView = (MoGridView) findViewById(R.id.albumGridView);
        mAlbumGridView.setIsRTL(Configs.IsRTL());
        mAlbumGridView.setOnItemClickListener(this);
        ViewGroup emptyView = Util.generateEmptyView(PhotoChooseActivity.this, R.drawable.ic_noprofilepictures,
                TSLProxy.trans("No Photos"));
        // The empty view is added to the content root as a full-size layer; the grid shows it only
        // while the adapter is empty.
        addContentView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mAlbumGridView.setEmptyView(emptyView);
        mPhotoListAdapter = new PhotoChooseListAdapter(this, mIsSelectMulti, mPhotoNodeArray,
                mOnPhotoChooseListAdapterListener);
        mAlbumGridView.setAdapter(mPhotoListAdapter);
    }

    @Override
    protected void onDestroy() {
        if (mPhotoListAdapter != null) {
            mPhotoListAdapter.clear();
        }
        super.onDestroy();
    }

    @Override
    protected String getMainTitle() {
        // Produces a title such as "Camera(12)" from the album name and its photo count.
        return String.format("%s(%d)", mAlbumNode.mBucketDisplayName, mPhotoNodeArray.size());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In multi mode back still returns RESULT_OK with the flag false, so the album screen
            // keeps the changes made here.
            finishPage(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_button && !Util.isFastDoubleClick()) {
            finishPage(true);
        }
    }

    PhotoChooseListAdapter.OnPhotoChooseListAdapterListener mOnPhotoChooseListAdapterListener = new PhotoChooseListAdapter.OnPhotoChooseListAdapterListener() {
        @Override
        public GridView getGridView() {
            return mAlbumGridView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parentView, View ViewClicked, int position, long id) {
        // The grid has no header rows, so the position indexes the adapter directly.
        GalleryPhotoNode photoNode = (GalleryPhotoNode) mPhotoListAdapter.getItem(position);
        if (photoNode != null) {
            if (!mIsSelectMulti) {
                finishPage(photoNode);
            } else {
                if (photoNode.mIsSelected) {
                    photoNode.mIsSelected = false;
                    // Removes the element that equals the tapped node; the break right after the
                    // removal ends the for-each before it can step over the changed list.
                    for (GalleryPhotoNode selectNode : mSelectedGalleryPhotoNodeArray) {
                        if (selectNode.equals(photoNode)) {
                            mSelectedGalleryPhotoNodeArray.remove(selectNode);
                            break;
                        }
                    }
                } else {
                    // With a cap of 10 and 10 already selected, the next new tap shows the alert
                    // and returns before any redraw.
                    if (mSelectedGalleryPhotoNodeArray.size() < mMaxSelectCounter) {
                        photoNode.mIsSelected = true;
                        mSelectedGalleryPhotoNodeArray.add(photoNode);
                    } else {
                        String content = String.format(TSLProxy.trans("You can send a maximum of %s photos!"),
                                mMaxSelectCounter);
                        // The alert's button listener runs no action of its own.
                        CoreApp.ShowAlert(this, null, content, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }, null);
                        return;
                    }
                }
                // The grid is redrawn for the changed flag, then the counter and OK state are
                // updated.
                mPhotoListAdapter.notifyDataSetChanged();
                refreshSendOperation();
            }
        }
    }

    private void refreshSendOperation() {
        Button next = (Button) findViewById(R.id.next_button);
        next.setText(TSLProxy.trans("OK"));
        ((TextView) findViewById(R.id.select_counter)).setText(String.format(TSLProxy.trans("%s selected"),
                mSelectedGalleryPhotoNodeArray.size()));
        findViewById(R.id.next_button).setEnabled(mSelectedGalleryPhotoNodeArray.size() > 0);
    }

    /**
     * 当只能选择一张时使用的finish页面的方法
     * 
     * @param photoNode
     */
    private void finishPage(GalleryPhotoNode photoNode) {
        // Called only from onItemClick in single mode; it returns the tapped photo with RESULT_OK.
        if (!mIsSelectMulti) {
            Intent intent = new Intent();
            intent.putExtra("PHOTO_NODE_KEY", photoNode);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 当可以选择多张时使用的finish页面的方法
     * 
     * @param isSelected
     */
    private void finishPage(boolean isSelected) {
        // In multi mode both exits return RESULT_OK: isSelected is true from OK and false from
        // back.
        if (!mIsSelectMulti) {
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("EXT_MULTI_SELECT_OVER", isSelected);
            intent.putExtra(MediaProxyPhotoMultiActivity.EXT_SELECT_MULTI_PICTURE_DATA, mSelectedGalleryPhotoNodeArray);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
