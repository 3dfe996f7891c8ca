/*
 * Shows the built-in wallpapers from a string array resource in a grid, flagging the entry that
 * matches the id passed in D_DEFAULT_WALLPAPER_RES_ID. The tapped entry's id is returned under
 * D_WALLPAPER_SELECTED_RES_ID with RESULT_OK, which WallpaperActivity reads in its
 * onActivityResult.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.MoGridView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.WallpaperLibraryAdapter;
import fentario.mchatcore.ui.adapter.WallpaperLibraryAdapter.WallpaperNode;
import fentario.mchatcore.util.TSLProxy;

public class WallpaperLibraryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final String D_DEFAULT_WALLPAPER_RES_ID = "D_DEFAULT_WALLPAPER_RES_ID";
	public static final String D_WALLPAPER_SELECTED_RES_ID = "D_WALLPAPER_SELECTED_RES_ID";

	private WallpaperLibraryAdapter mWallpaperLibraryAdapter = null;
	
	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Wallpaper Library");
	}
	
	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(R.layout.pg_wallpaper_library);
		MoGridView sketchListView = (MoGridView) findViewById(R.id.photo_slelct_gridview);
		sketchListView.setIsRTL(Configs.IsRTL());
		sketchListView.setOnItemClickListener(this);
		Bundle bundle = getIntent().getExtras();
		
		// Stays null when no extras are passed; equals(null) is false, so then no node is flagged.
		String defaultWallpaperResId = null;
		if (bundle != null) {
			defaultWallpaperResId = bundle.getString(D_DEFAULT_WALLPAPER_RES_ID);
		}
		
		ArrayList<WallpaperNode> nodes = new ArrayList<WallpaperNode>();
		String[] wallpapers = getResources().getStringArray(R.array.wallpapers);
		for (String resId : wallpapers) {
			nodes.add(new WallpaperNode(resId, false));
		}
		
		// Only the first matching node is flagged, so a repeated id in the array would leave later
		// copies unflagged.
		for (WallpaperNode node : nodes) {
			if (node.mWallpaperResId.equals(defaultWallpaperResId)) {
				node.mIsDefault = true;
				break;
			}
		}
		
		mWallpaperLibraryAdapter = new WallpaperLibraryAdapter(this, nodes);
		sketchListView.setAdapter(mWallpaperLibraryAdapter);
	}
	
	@Override
	protected void onActionBarUpButtonClick() {
		super.onActionBarUpButtonClick();
        finish();
	}

	@Override
	public void onClick(View v) {
		
	}
	/**
	 * The adapter item at pos supplies the id that is returned. Leaving through the up button
	 * instead returns without RESULT_OK, which WallpaperActivity ignores.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View paramView,
			int pos, long paramLong) {
		WallpaperNode node = (WallpaperNode)mWallpaperLibraryAdapter.getItem(pos);
        Intent intent = new Intent();
        intent.putExtra(D_WALLPAPER_SELECTED_RES_ID, node.mWallpaperResId);
        setResult(RESULT_OK, intent);
        finish();
	}
}
