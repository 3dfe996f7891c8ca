/*
 * Shows a set of wallpapers, each named by a drawable resource name and flagged when it is the
 * default. The adapter keeps the caller's list, and getView resolves each name to a drawable id
 * through ResourcesTool, showing the selection icon only on default entries.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.util.ResourcesTool;

public class WallpaperLibraryAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<WallpaperNode> mWallpaperNodeList = new ArrayList<WallpaperNode>();

    public WallpaperLibraryAdapter(Context ctx, ArrayList<WallpaperNode> wallpaperNodeList) {
        mContext = ctx;
        // The caller's list is kept by reference, so the caller's later edits appear once
        // notifyDataSetChanged is called.
        mWallpaperNodeList = wallpaperNodeList;
    }

    @Override
    public int getCount() {
        return mWallpaperNodeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWallpaperNodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        WallpaperNode item = mWallpaperNodeList.get(position);
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // reuse them.
        if (convertView == null) {
            convertView = CoreApp.Inflate(mContext, R.layout.item_wallpaper_library);
            holder = new ViewHolder();
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.wallpaper_photo_item);
            holder.photoSelectImageView = (ImageView) convertView.findViewById(R.id.wallpaper_photo_item_select_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String wallpaperResID = item.mWallpaperResId;
        holder.photoImageView.setImageResource(ResourcesTool.getResourceIdForDrawable(wallpaperResID));
        // Both the image and the icon visibility are set on every bind, so a recycled row never
        // keeps the state of its earlier item.
        holder.photoSelectImageView.setVisibility(item.mIsDefault ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ViewHolder {
        ImageView photoImageView = null;
        ImageView photoSelectImageView = null;
    }

    /**
     * One wallpaper entry: a drawable resource name resolved at bind time, and whether it is the
     * default choice.
     */
    public static class WallpaperNode {
        public String mWallpaperResId;
        public boolean mIsDefault = false;

        public WallpaperNode(String wallpaperResId, boolean isDefault) {
            mWallpaperResId = wallpaperResId;
            mIsDefault = isDefault;
        }
    }
}
