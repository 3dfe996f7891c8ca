/*
 * Supplies ViewPager pages for sticker shop banners held in a private list. instantiateItem
 * inflates a page, loads its image and click handling, adds it to the container and tags it with
 * its StickerBannerObject. getItemPosition uses that tag to keep the pages whose banner is still
 * in the list and to drop the rest when the pager refreshes. A tap opens the set's detail screen
 * when the banner has no click URL; otherwise it logs the click and opens the URL with
 * ACTION_VIEW.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerBannerObject;
import fentario.mchatcore.ui.activity.StickerShopDetailActivity;
import fentario.mchatcore.util.Util;

public class StickerShopMainBannersAdapter extends PagerAdapter implements IClearable {

    private ArrayList<StickerBannerObject> mBannerObjectArray = new ArrayList<>();
    private WeakReference<ViewPager> mViewPagerWeakReference = null;
    private Context mContext = null;

    public StickerShopMainBannersAdapter(Context context, ViewPager viewPager) {
        mContext = context;
        mViewPagerWeakReference = new WeakReference<>(viewPager);
    }

    /**
     * Appends without notifying the pager; a caller must call notifyDataSetChanged for new banners
     * to appear.
     */
    public void addAll(ArrayList<StickerBannerObject> list) {
        mBannerObjectArray.addAll(list);
    }

    public void clearData() {
        mBannerObjectArray.clear();
    }

    /**
     * Returns null for out-of-range positions instead of throwing.
     */
    public StickerBannerObject getItemData(int position) {
        if (position >= 0 && position < mBannerObjectArray.size()) {
            return mBannerObjectArray.get(position);
        }
        return null;
    }

    //--------------------------------------------------------------------------
    // PagerAdapter specific methods
    //--------------------------------------------------------------------------
    @Override public int getCount() {
        return mBannerObjectArray.size();
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        // Each page key is the page View itself, as returned by instantiateItem.
        return view == object;
    }

    /**
     * On notifyDataSetChanged the pager asks this method about each page. A page whose tagged
     * banner is still in the list (by contains, so by equals) stays where it is; any other page,
     * or a null, is destroyed and rebuilt if still needed.
     */
    @Override public int getItemPosition(Object object) {
        if (null != object) {
            View view = (View) object;
            if (mBannerObjectArray.contains(view.getTag())) {
                return POSITION_UNCHANGED;
            }
        }

        return POSITION_NONE;
    }

    @Override public Object instantiateItem(ViewGroup container, final int position) {
        View v = CoreApp.Inflate(mContext, R.layout.item_sticker_shop_main_banner);
        // The image and click handler are set before the page is attached. The tag must be the
        // banner object itself, because getItemPosition looks it up in the list.
        updateCurrentPage(v, position);

        container.addView(v);
        StickerBannerObject stickerBannerObject = mBannerObjectArray.get(position);
        v.setTag(stickerBannerObject);

        return v;
    }

    @Override public void destroyItem(ViewGroup container, final int position, Object object) {
        // Negative positions and null page objects are ignored.
        if (position < 0 || object == null) {
            return;
        }

        View view = (View) object;
        container.removeView(view);
        //release the image of the removed page
        ImageView bannerImageView = (ImageView) view.findViewById(R.id.sticker_shop_banner_image_view);
        bannerImageView.setImageBitmap(null);
    }

    private void updateCurrentPage(View pageView, final int position) {
        if (null == pageView) {
            return;
        }

        ImageView bannerImageView = (ImageView) pageView.findViewById(R.id.sticker_shop_banner_image_view);

        // A position past the list end leaves the page with no image and no click handler.
        if (position < mBannerObjectArray.size()) {
            final StickerBannerObject bannerObject = mBannerObjectArray.get(position);
            String urlPath = bannerObject.getImgUrl();
            ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, urlPath, bannerImageView, R.drawable.bg_loadingbanner);
            bannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (null != bannerObject) {
                        // A banner with both an empty click URL and an empty set id does nothing
                        // when tapped.
                        if (Util.isNullOrEmpty(bannerObject.getClickUrl())) {
                            if (!Util.isNullOrEmpty(bannerObject.getSetId())) {
                                Intent intent = new Intent(mContext, StickerShopDetailActivity.class);
                                // The set id travels under the STICKER_SET_ID_KEY extra, so the
                                // detail activity has to read it under that same key.
                                intent.putExtra("STICKER_SET_ID_KEY", bannerObject.getSetId());
                                mContext.startActivity(intent);
                            }
                        } else {
                            //statistics
                            LogObject logObject = new LogObject(23007);
                            if (!Util.isNullOrEmpty(bannerObject.getClickUrl())) {
                                logObject.putParam("url", bannerObject.getClickUrl());
                            }
                            // Event 23007 carries the URL and, when present, the banner id.
                            if (!Util.isNullOrEmpty(bannerObject.getBannerId())) {
                                logObject.putParam("b", bannerObject.getBannerId());
                            }
                            StatisticsFactory.getLoginStatIns().addLogObject(logObject);
                            // Uri.parse accepts any string; which activity opens depends on the
                            // URL's scheme.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerObject.getClickUrl()));
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empties the banners and drops the pager reference without notifying the pager, so pages
     * already shown stay until the next refresh.
     */
    @Override public void clear() {
        mBannerObjectArray.clear();
        mViewPagerWeakReference.clear();
    }
}
