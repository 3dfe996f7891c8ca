/*
 * Backs the sticker shop's main list with StickerSetObjects added through add or addAll and
 * removed by clearData or clear; none of these calls notifyDataSetChanged, so the list only
 * refreshes when that is called from outside. Each row shows one of four states, chosen from
 * download status and purchase state: a downloaded icon, a progress bar, a Download button or a
 * price button. Tapping the button either records the set in purchase history and starts its
 * download, or sends a purchase-flow message with the set to the ITaskHandler given at
 * construction. clear also drops the weak reference to the ListView.
 */
package fentario.mchatcore.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IClearable;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.stickershop.StickerDefaultManager;
import fentario.mchatcore.logic.stickershop.StickerDownloadManager;
import fentario.mchatcore.logic.stickershop.StickerShopManager;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;
import fentario.mchatcore.model.sticker.TStickerSetType;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;

public class StickerShopMainAdapter extends BaseAdapter implements IClearable {

    private final String TAG = "StickerShopMainAdapter";
    private ArrayList<StickerSetObject> mStickerSetObjectArray = new ArrayList<>();
    /**
     * Held weakly so that the adapter does not keep the ListView alive.
     */
    private WeakReference<ListView> mListViewWeakReference = null;
    private Context mContext = null;
    private ITaskHandler mTaskHandler;

    /**
     * Message code sent to mTaskHandler together with the tapped StickerSetObject when a paid set
     * is tapped; 0x5000 + 1 equals 20481.
     */
    public static final int MSG_ON_LAUNCH_PURCHASE_FLOW = 0x5000 + 1;

    public StickerShopMainAdapter(Context context, ListView listView, ITaskHandler taskHandler) {
        mContext = context;
        mListViewWeakReference = new WeakReference<>(listView);
        this.mTaskHandler = taskHandler;
    }

    public void add(StickerSetObject stickerSetObject) {
        mStickerSetObjectArray.add(stickerSetObject);
    }

    public void addAll(ArrayList<StickerSetObject> list) {
        mStickerSetObjectArray.addAll(list);
    }

    public ArrayList<StickerSetObject> getData() {
        return mStickerSetObjectArray;
    }

    //--------------------------------------------------------------------------
    // Method for getting items
    //--------------------------------------------------------------------------
    @Override public int getCount() {
        return mStickerSetObjectArray.size();
    }

    @Override public Object getItem(int position) {
        return mStickerSetObjectArray.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override public long getItemId(int position) {
        return 0L;
    }

    public void clearData() {
        mStickerSetObjectArray.clear();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A non-null convertView is taken to be a row inflated by this method, whose tag holds its
        // ViewHolder.
        if (convertView == null) {
            //convert view
            int itemLayout = R.layout.item_sticker_shop_main_list;
            if (Configs.IsRTL()) {
                itemLayout = R.layout.item_sticker_shop_main_list_rtl;
            }

            convertView = CoreApp.Inflate(mContext, itemLayout);
            //create holder
            holder = new ViewHolder();
            holder.mStickerSetIconImageView = ((ImageView) convertView.findViewById(R.id.sticker_set_icon));
            holder.mNewImageView = ((ImageView) convertView.findViewById(R.id.new_icon));
            holder.mOperationLayout = (convertView.findViewById(R.id.sticker_set_operation_layout));
            holder.mDownloadedIcon = (ImageView) convertView.findViewById(R.id.sticker_set_downloaded_icon);
            holder.mOperationButton = ((Button) convertView.findViewById(R.id.sticker_set_operation_button));
            holder.mDownloadProgressBar = ((ProgressBar) convertView.findViewById(R.id.sticker_set_download_progress));
            holder.mStickerSetNameTextView = ((TextView) convertView.findViewById(R.id.sticker_set_name));
            holder.mStickerSetDescriptionTextView = ((TextView) convertView.findViewById(R.id.sticker_set_description));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //update single button status
        holder.mOperationButton.setTag(Integer.valueOf(position));
        // Storing the position on the button lets the click handler read the current row, because
        // recycled buttons move between positions and the listener is replaced on every bind. A
        // non-focusable button leaves the list row itself able to take item clicks.
        holder.mOperationButton.setFocusable(false);
        holder.mOperationButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Offline taps only show a translated note and change nothing.
                if (!NetworkStateManager.isConnected()) {
                    String sNote = TSLProxy.trans("No Internet Connection");
                    CoreApp.ShowShortNote(sNote);
                    return;
                }

                int itemPosition = (Integer) view.getTag();
                StickerSetObject item = (StickerSetObject) getItem(itemPosition);
                // Free sets (isFree equal to 1) and purchased sets are added to history and
                // downloaded at once; any other set goes to the purchase flow.
                if (item.getIsFree() == 1 || item.getIsPurchased()) {
                    MoLog.i(TAG, "Item with setId:" + item.getSetId() + " is free or isPurchased, start download...");
                    //check sticker set purchase history
                    StickerShopManager.getIns().addSetObjectToHistoryAsync(null, item, null, true);
                    //start download
                    StickerDownloadManager.getIns().startDownload(item);
                    //statistics
                    String sPurchasePrice = item.getIsPurchased() ? "na" : 1 == item.getIsFree() ? "0" : item.getDisplayPrice();
                    // The logged price is "na" for a purchased set, "0" for a free one and
                    // otherwise the display price; a set that is both purchased and free logs
                    // "na". Event 23008 also carries the set id and the new and GIF flags as 1 or
                    // 0.
                    int isGifFlag = item.getStickerSetType() == TStickerSetType.EGIF ? 1 : 0;
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(23008).putParam("b", item.getSetId()).putParam("p", sPurchasePrice).putParam("n", item.getIsNew() ? 1 : 0).putParam("g", isGifFlag));

                } else {
                    // A paid set with an empty product id does nothing when tapped.
                    if (!item.getProductId().equals("")) {
                        MoLog.i(TAG, "Item with setId:" + item.getSetId() + " is not free, start purchase flow...");
                        // Hands the item to mTaskHandler under MSG_ON_LAUNCH_PURCHASE_FLOW,
                        // leaving the purchase itself to that handler.
                        KTask task = new KTask(mTaskHandler, MSG_ON_LAUNCH_PURCHASE_FLOW);
                        task.PostToUI(item);
                    }
                }
            }
        });

        StickerSetObject item = (StickerSetObject) getItem(position);
        //update ui
        if (item.getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess) {
            holder.mDownloadedIcon.setVisibility(View.VISIBLE);
            holder.mOperationButton.setVisibility(View.GONE);
            holder.mDownloadProgressBar.setVisibility(View.GONE);
        } else if (item.getDownloadStatus() == TStickerDownloadStatus.EDownloading) {
            holder.mDownloadedIcon.setVisibility(View.GONE);
            holder.mOperationButton.setVisibility(View.GONE);
            holder.mDownloadProgressBar.setVisibility(View.VISIBLE);
            holder.mDownloadProgressBar.setMax(100);
            // The downloaded percentage is a fraction scaled to the bar's 0 to 100 range and
            // truncated; for example, 0.456 gives 45.
            int progress = (int) (item.getDownloadedPercentage() * 100);
            holder.mDownloadProgressBar.setProgress(progress);
        } else if (item.getIsPurchased()) {
            holder.mDownloadedIcon.setVisibility(View.GONE);
            holder.mOperationButton.setVisibility(View.VISIBLE);
            holder.mDownloadProgressBar.setVisibility(View.GONE);
            holder.mOperationButton.setText(TSLProxy.trans("Download"));
        } else {
            holder.mDownloadedIcon.setVisibility(View.GONE);
            holder.mOperationButton.setVisibility(View.VISIBLE);
            holder.mDownloadProgressBar.setVisibility(View.GONE);
            holder.mOperationButton.setText(item.getDisplayPrice());
        }
        holder.mNewImageView.setVisibility(item.getIsNew() ? View.VISIBLE : View.GONE);
        holder.mStickerSetNameTextView.setText(item.getSetName());
        if (item.getStickerSetType() == TStickerSetType.EGIF) {
            if (Configs.IsRTL()) {
                holder.mStickerSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.sticker_gif_icon), null, null, null);
            } else {
                holder.mStickerSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.sticker_gif_icon), null);
            }
        } else {
            holder.mStickerSetNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        holder.mStickerSetDescriptionTextView.setText(item.getListDescription());

        String UrlIcon = item.getListIconDisplayURL();
        // As in the purchase history list, default sets load their icon as an asset and all others
        // load from the network.
        ImageLoaderProxy.TUrlType type = StickerDefaultManager.getIns().isDefault(item.getSetId()) ? ImageLoaderProxy.TUrlType.EAssets : ImageLoaderProxy.TUrlType.ENetUrl;
        ImageLoaderProxy.getInstance().displayImage(type, UrlIcon, holder.mStickerSetIconImageView);
        return convertView;
    }

    /**
     * Holds the row views found at inflation so that rebinding a recycled row skips lookups.
     */
    private class ViewHolder {

        private ImageView mStickerSetIconImageView;
        private ImageView mNewImageView;
        private ImageView mDownloadedIcon;
        private View mOperationLayout;
        private ProgressBar mDownloadProgressBar;
        private Button mOperationButton;
        private TextView mStickerSetNameTextView;
        private TextView mStickerSetDescriptionTextView;
        private View mDividerLine;
    }

    /**
     * Empties the data and drops the ListView reference without notifying the list, so the rows
     * still shown remain until the next refresh.
     */
    @Override public void clear() {
        mStickerSetObjectArray.clear();
        mListViewWeakReference.clear();
    }
}
