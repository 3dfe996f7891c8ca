/*
 * Shows a swipeable full-screen viewer for a list of photos and videos passed in through the
 * launching Intent, and changes its chrome and actions according to where it was opened from.
 * onCreate reads the extras, builds a MediaViewAdapter on a HackyViewPager, and then uses the
 * source code in mListFrom to choose the action-bar buttons and the tap behaviour. Dialogs,
 * network requests and delayed jobs all report back as integer messages to handlerTask, which runs
 * on the UI thread. Deleting a public-group gallery item records the item in mPendingDelete until
 * the manager answers, then removes it from the pager and adds its original URL to mDeleteArray.
 * finishMediaView hands that URL list back to the caller as the activity result.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.cache.CacheGallery;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupGalleryManager;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.FeedbackAbuseReportRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.adapter.MediaViewAdapter;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.dialog.AbuseReportDialog;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.ui.view.HackyViewPager;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PublicGroupGalleryMediaViewActivity extends Activity implements ITaskHandler {

    /**
     * Duration in milliseconds of both action-bar slide animations.
     */
    private static final int ANIMATION_DURATION = 250;
    // intent extra parameters
    public static final String EXT_LIST_MEDIA = "EXT_LIST_MEDIA";
    public static final String EXT_LIST_CURRENT = "EXT_LIST_CURRENT";
    public static final String EXT_LIST_FROM = "EXT_LIST_FROM";
    public static final String EXT_RESULT_DELETE_ARRAY = "EXT_RESULT_DELETE_ARRAY";


    /**
     * Source codes passed in EXT_LIST_FROM; initTitle and initLayoutByFromList switch on them, and
     * a value outside 0..5 matches no case, so the inflated layout is left as it is.
     */
    public static final int LIST_FROM_STORY = 0;
    public static final int LIST_FROM_CHAT_GROUP = 1;
    public static final int LIST_FROM_CHAT_PRIVATE = 2;
    public static final int LIST_FROM_PROFILE = 3;
    public static final int LIST_FROM_STORY_CREATE = 4;
    public static final int LIST_FROM_PUBLIC_GROUP_GALLERY = 5;

    /**
     * Request code checked in onActivityResult; an OK result for it closes the viewer.
     */
    private static final int IMGMSG_FORWARD_REQUEST = 0;

    // messages from tasks
    private static final int MSG_CONFORM_DELETE_PHOTO = 2016;
    private static final int MSG_ON_SAVE_TO_PHONE = 2015;
    private static final int MSG_REFRESH_VIEWPAGE = 2014;
    private static final int MSG_ID_REPORT_SUBMIT = 2017;
    private static final int MSG_REPORT_USER_FAILURE = 2018;
    private static final int MSG_REPORT_USER_SUCCESS = 2019;
    private static final int MSG_GO_TO_PRIVACY_SETTING = 2020;
    private static final int MSG_DELETE_GALLERY = 2021;


    /**
     * Title text inside the action bar; updateTitle writes the item title or an "n of m" counter
     * into it.
     */
    private TextView mTextTitle = null;
    private MediaViewAdapter mPagerAdapter = null;
    private FrameLayout mFrameLayout = null;
    private RelativeLayout mActionBar = null;
    /**
     * Original URLs of items deleted from a public-group gallery in this session, returned under
     * EXT_RESULT_DELETE_ARRAY when the viewer closes.
     */
    private ArrayList<String> mDeleteArray = new ArrayList<String>();
    /**
     * Item whose server-side delete is in flight; set on MSG_DELETE_GALLERY and consumed and
     * cleared by doUIDeleteGallery.
     */
    private MediaViewObject mPendingDelete = null;

    /**
     * Index of the page currently shown, kept in step with the pager by onPageSelected and used to
     * pick the item for save, menu and title.
     */
    private int mSelect = -1;
    private int mListFrom = LIST_FROM_STORY;

    private int mStatusHeight;
    /**
     * True while the action bar is slid away; each single tap flips it.
     */
    private boolean mActionBarHide = false;

    /**
     * Page listener that tracks the selected index and resets zoom on the page the user just left.
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Posts the previous index, read before mSelect is overwritten, so 400 ms later
            // MSG_REFRESH_VIEWPAGE resets the zoom of the page scrolled away from. Going from page
            // 2 to page 3 posts 2 and then sets mSelect to 3.
            new KTask(PublicGroupGalleryMediaViewActivity.this, MSG_REFRESH_VIEWPAGE).PostToUI(mSelect, 400L);
            mSelect = arg0;
            updateTitle();
        }

    };

    public static final int PUBLIC_GROUP_GALLERY_REQUEST = 0x1234;

    @Override
    protected void onCreate(Bundle bundle) {
        // Everything below depends on mPagerAdapter, so the adapter is built before initTitle,
        // updateTitle and initLayoutByFromList run.
        super.onCreate(bundle);
        setContentView(R.layout.pg_media_gallery);
        Intent it = getIntent();
        ArrayList<MediaViewObject> imageList = null;
        imageList = it.getParcelableArrayListExtra(EXT_LIST_MEDIA);
        mSelect = it.getIntExtra(EXT_LIST_CURRENT, 0);
        // A missing extra defaults to 0, which is LIST_FROM_STORY.
        mListFrom = it.getIntExtra(EXT_LIST_FROM, 0);
        // The status-bar height is cached for setlayout and for the slide-out distance.
        mStatusHeight = Util.getStatusBarHeight(this);
        mFrameLayout = (FrameLayout) findViewById(R.id.pg_framlayout);
        mActionBar = (RelativeLayout) findViewById(R.id.action_bar_all);
        mTextTitle = (TextView) mActionBar.findViewById(R.id.actionBarTitle);
        HackyViewPager mViewPager = (HackyViewPager) findViewById(R.id.album_photo_viewgroup);
        mPagerAdapter = new MediaViewAdapter(this, imageList);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mSelect);
        initTitle();
        updateTitle();
        initLayoutByFromList();
    }

    /**
     * Chooses the tap behaviour: story mode closes on tap and offers save on long press, and every
     * other known source toggles the action bar on tap.
     */
    private void initLayoutByFromList() {
        switch (mListFrom) {
            case LIST_FROM_STORY:
                setSingleTapToFinish();
                setLongClickToContentAction();
                break;
            case LIST_FROM_PUBLIC_GROUP_GALLERY:
            case LIST_FROM_CHAT_GROUP:
            case LIST_FROM_CHAT_PRIVATE:
            case LIST_FROM_PROFILE:
            case LIST_FROM_STORY_CREATE: {
                setSingleTapToHideActionBar();
                break;
            }
        }
    }

    /**
     * Starts the viewer without waiting for a result, so any deletions recorded in mDeleteArray
     * never reach the caller.
     */
    public static void startMediaViewAcitivity(Context context, int index, ArrayList<MediaViewObject> images, int listFrom) {
        Intent it = new Intent(context, PublicGroupGalleryMediaViewActivity.class);
        it.putExtra(EXT_LIST_CURRENT, index);
        it.putExtra(EXT_LIST_FROM, listFrom);
        it.putParcelableArrayListExtra(EXT_LIST_MEDIA, images);
        context.startActivity(it);
    }

    /**
     * Only launches when context is an Activity, because startActivityForResult needs one; with
     * any other Context nothing is started.
     */
    public static void startMediaViewAcitivityForResult(Context context, int code, int index, ArrayList<MediaViewObject> images, int listFrom) {
        Intent it = new Intent(context, PublicGroupGalleryMediaViewActivity.class);
        it.putExtra(EXT_LIST_CURRENT, index);
        it.putExtra(EXT_LIST_FROM, listFrom);
        it.putParcelableArrayListExtra(EXT_LIST_MEDIA, images);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(it, code);
        }
    }

    /**
     * Tap toggles the action bar; the margins start at -mStatusHeight to match the bar being
     * visible at launch.
     */
    private void setSingleTapToHideActionBar() {
        mPagerAdapter.setViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                // Before the bar slides back in, the window leaves fullscreen and the status-bar
                // offsets are restored, so the bar lands below the status bar.
                if (mActionBarHide) {
                    //Show action bar animation
                    PublicGroupGalleryMediaViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    PublicGroupGalleryMediaViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setlayout(-mStatusHeight);
                    slideInToBottom(mActionBar);
                } else {
                    //Hide action bar animation
                    slideOutToTop(mActionBar);
                }
                mActionBarHide = !mActionBarHide;
            }
        });
        setlayout(-mStatusHeight);
    }

    /**
     * Story mode has no action bar: the window goes fullscreen, the bar is removed, and margins
     * are reset to 0 for a status bar that is not shown.
     */
    private void setSingleTapToFinish() {
        mPagerAdapter.setViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finishMediaView();
            }
        });
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mActionBar.setVisibility(View.GONE);
        setlayout(0);
    }

    /**
     * The long-press menu has one entry; choosing it delivers MSG_ON_SAVE_TO_PHONE to handlerTask,
     * which calls saveToMedia.
     */
    private void setLongClickToContentAction() {
        mPagerAdapter.setLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ContextMenuDialog cmd = new ContextMenuDialog(PublicGroupGalleryMediaViewActivity.this, null);
                cmd.Show(PublicGroupGalleryMediaViewActivity.this, TSLProxy.trans("Select an action"),
                        new String[]{TSLProxy.trans("Save to Phone")},
                        new int[]{MSG_ON_SAVE_TO_PHONE});
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        // The controller is told before super.onStart, while the analytics session opens after it;
        // onStop uses the same order.
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
        super.onStart();
        FlurryAnalytics.startSession(this);
    }

    @Override
    protected void onStop() {
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
        super.onStop();
        FlurryAnalytics.stopSession(this);
    }


    /**
     * Shifts the content and action bar margins for the status bar.
     *
     * @param index 0 for statusbar gone, -mStatusHeight for statusbar show
     */
    private void setlayout(int index) {
        // The two margins always cancel each other: with a 48-pixel status bar and index -48, the
        // frame moves up 48 while the action bar moves down 48.
        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
        linearParams.setMargins(0, index, 0, 0);
        mFrameLayout.setLayoutParams(linearParams);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mActionBar.getLayoutParams();
        params.setMargins(0, -index, 0, 0);
        mActionBar.setLayoutParams(params);
    }

    /**
     * Gives the action bar its dark, half-transparent look and wires the left button to close the
     * viewer.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initTitledefault() {
        mActionBar.setBackgroundResource(R.drawable.bg_titlebar_black);
        // View.setAlpha exists only from API 11, so older devices keep an opaque bar.
        if (Build.VERSION.SDK_INT >= 11) {
            mActionBar.setAlpha(0.5f);
        }
        mTextTitle.setVisibility(View.VISIBLE);
        LinearLayout leftButton = (LinearLayout) mActionBar.findViewById(R.id.actionBarLeftLayout);
        LinearLayout layoutBack = (LinearLayout) mActionBar.findViewById(R.id.actionBarBackLayout);
        // The back click is attached only when both the left and back layouts exist in the
        // inflated bar.
        if (leftButton != null && layoutBack != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishMediaView();
                }
            });
        }
    }

    /**
     * Every exit path (tap, back key, forward result, confirmed delete) goes through here so a
     * public-group gallery caller always gets the delete list, possibly empty.
     */
    private void finishMediaView() {
        if (mListFrom == LIST_FROM_PUBLIC_GROUP_GALLERY) {
            Intent intent = new Intent();
            intent.putExtra(EXT_RESULT_DELETE_ARRAY, mDeleteArray);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here instead of in the default handling so the result Intent is set
        // before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishMediaView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds a download icon that saves the current item; the click listener is on the icon itself,
     * not on the inflated container.
     */
    private void addSaveToActionBar() {
        LinearLayout layoutRight = (LinearLayout) mActionBar.findViewById(R.id.actionBarRightLayout);
        LinearLayout forwardButton = (LinearLayout) CoreApp.Inflate(this, R.layout.action_button);
        ImageView image = (ImageView) forwardButton.findViewById(R.id.action_png);
        image.setImageResource(R.drawable.ic_down);
        layoutRight.addView(forwardButton);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToMedia();
            }
        });
    }

    /**
     * Adds an overflow button whose menu depends on the current item; it does nothing if mSelect
     * has no item.
     */
    private void addMenuToActionBar() {
        LinearLayout layoutRight = (LinearLayout) mActionBar.findViewById(R.id.actionBarRightLayout);
        LinearLayout forwardButton = (LinearLayout) CoreApp.Inflate(this, R.layout.action_button);
        ImageView image = (ImageView) forwardButton.findViewById(R.id.action_png);
        layoutRight.addView(forwardButton);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaViewObject mediaViewObject = mPagerAdapter.getItemData(mSelect);
                if (mediaViewObject != null) {
                    // The framework PopupMenu exists only from API 11, so older devices get the
                    // app's own popup.
                    if (Build.VERSION.SDK_INT >= 11) {
                        showPopupMenu(v, mediaViewObject);
                    } else {
                        showSelfPopupMenu(v, mediaViewObject);
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @TargetApi(11)
    private void showPopupMenu(View v, final MediaViewObject mediaViewObject) {
        PopupMenu popupMenu = new PopupMenu(PublicGroupGalleryMediaViewActivity.this, v);
        popupMenu.getMenuInflater().inflate(R.menu.menu_media_view, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.menu_report).setTitle(TSLProxy.trans("Report"));
        popupMenu.getMenu().findItem(R.id.menu_delete).setTitle(TSLProxy.trans("Delete"));
        // Only group admins and owners see Delete; for the other roles listed it is hidden, and
        // any further role keeps the visibility set in the menu resource.
        switch (mediaViewObject.getRoleInGroup()) {
            case E_ROLE_ADMIN:
            case E_ROLE_OWNER:
                popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(true);
                break;
            case E_NOT_IN_GROUP:
            case E_ROLE_NORMAL_MEMBER:
                popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
                break;
            default:
                break;
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_report) {
                    doReportUser(mediaViewObject);
                } else if (menuItem.getItemId() == R.id.menu_delete) {
                    doDeleteMedia(mediaViewObject);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Items are matched by position, so Report is always 0, and 1 exists only when Delete was
     * added for an admin or owner.
     */
    private void showSelfPopupMenu(View v, final MediaViewObject mediaViewObject) {
        if (mediaViewObject != null) {
            fentario.mchatcore.ui.dialog.PopupMenu popMenu = new fentario.mchatcore.ui.dialog.PopupMenu(PublicGroupGalleryMediaViewActivity.this);
            popMenu.addItem(TSLProxy.trans("Report"));
            switch (mediaViewObject.getRoleInGroup()) {
                case E_ROLE_ADMIN:
                case E_ROLE_OWNER:
                    popMenu.addItem(TSLProxy.trans("Delete"));
                    break;
                default:
                    break;
            }
            popMenu.setOnItemClickListener(new fentario.mchatcore.ui.dialog.PopupMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    switch (position) {
                        case 0:
                            doReportUser(mediaViewObject);
                            break;
                        case 1:
                            doDeleteMedia(mediaViewObject);
                            break;
                        default:
                            break;
                    }
                }
            });
            popMenu.showAsDropDown(v);
        }
    }

    /**
     * Asks for confirmation; the dialog carries the item, and handlerTask receives it back as obj
     * under MSG_DELETE_GALLERY to start the server delete.
     */
    private void doDeleteMedia(MediaViewObject mediaViewObject) {
        if (mediaViewObject != null) {
            new ConfirmDialog(PublicGroupGalleryMediaViewActivity.this, MSG_DELETE_GALLERY, 0, 0, 0, mediaViewObject)
                    .Show(PublicGroupGalleryMediaViewActivity.this, null,
                            TSLProxy.trans("Remove from gallery?"),
                            TSLProxy.trans("OK"),
                            TSLProxy.trans("Cancel"),
                            null);
        }
    }

    /**
     * Opens the reason picker only when online; the chosen reason comes back as
     * MSG_ID_REPORT_SUBMIT with its index in arg1 and the item in obj.
     */
    private void doReportUser(MediaViewObject mediaViewObject) {
        if (checkNetwork())
            AbuseReportDialog.getInstance().report(PublicGroupGalleryMediaViewActivity.this, MSG_ID_REPORT_SUBMIT, new KWeakTask(PublicGroupGalleryMediaViewActivity.this), mediaViewObject);
    }

    /**
     * Delete button used when viewing media from story creation; here the click listener is on the
     * container.
     */
    private void addDeleteToActionBar() {
        LinearLayout layoutRight = (LinearLayout) mActionBar.findViewById(R.id.actionBarRightLayout);
        LinearLayout deleteBtn = (LinearLayout) CoreApp.Inflate(this, R.layout.action_button);
        ImageView image = (ImageView) deleteBtn.findViewById(R.id.action_png);
        image.setImageResource(R.drawable.ic_recycle);
        layoutRight.addView(deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMedia();
            }
        });
    }

    /**
     * A confirmed delete arrives as MSG_CONFORM_DELETE_PHOTO; this activity removes nothing itself
     * and only closes with RESULT_OK.
     */
    private void deleteMedia() {
        new ConfirmDialog(PublicGroupGalleryMediaViewActivity.this, MSG_CONFORM_DELETE_PHOTO, 0, 0, 0, null)
                .Show(PublicGroupGalleryMediaViewActivity.this, "",
                        TSLProxy.trans("Delete this photo?"),
                        TSLProxy.trans("Delete"),
                        TSLProxy.trans("Cancel"),
                        "");
    }

    /**
     * Runs when the gallery delete succeeds; a null mPendingDelete makes the loop a no-op.
     */
    private void doUIDeleteGallery() {
        for (int i = 0; mPendingDelete != null && i < mPagerAdapter.getCount(); i++) {
            MediaViewObject medeiaViewObject = mPagerAdapter.getItemData(i);
            // Items are matched by reference, not equals, so only the exact object held in
            // mPendingDelete is removed, and the search stops at the first match.
            if (medeiaViewObject != null && medeiaViewObject == mPendingDelete) {
                mDeleteArray.add(medeiaViewObject.getOriginalUrl());
                mPagerAdapter.deleteItemData(i);
                break;
            }
        }
        // Cleared even when no page matched, so a later success message cannot remove anything
        // else.
        mPendingDelete = null;
        updateTitle();
    }

    /**
     * Builds the action-bar buttons for each source: public-group gallery gets save and menu, chat
     * and profile get save only, story creation gets delete, and story gets none.
     */
    private void initTitle() {
        switch (mListFrom) {
            case LIST_FROM_STORY:
                break;
            case LIST_FROM_PUBLIC_GROUP_GALLERY: {
                initTitledefault();
                addSaveToActionBar();
                addMenuToActionBar();
                break;
            }
            case LIST_FROM_CHAT_GROUP:
            case LIST_FROM_CHAT_PRIVATE:
            case LIST_FROM_PROFILE: {
                initTitledefault();
                addSaveToActionBar();
                break;
            }
            case LIST_FROM_STORY_CREATE: {
                initTitledefault();
                addDeleteToActionBar();
                break;
            }
        }
    }

    /**
     * Copies the current item to the phone's media store and shows a note; success means
     * CacheGallery.saveToMedia returned a non-empty path.
     */
    private void saveToMedia() {
        MediaViewObject medeiaViewObject = mPagerAdapter.getItemData(mSelect);
        if (medeiaViewObject != null) {
            boolean ret = false;
            // media type 2 is video
            if (medeiaViewObject.getMediaType() == 2) {
                String path = CacheGallery.saveToMedia(medeiaViewObject.getVideoPath());
                ret = !Util.isNullOrEmpty(path);
                if (ret) {
                    CoreApp.ShowShortNote(TSLProxy.trans("Video Saved"));
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("Failed to save"));
                }
            } else {
                // With no local original file but a known URL, the image is read from Universal
                // Image Loader's disk cache under the combined network URL; if it was never
                // cached, the result stays false and "Failed to save" is shown.
                if (Util.isNullOrEmpty(medeiaViewObject.getOriginalPath()) && !Util.isNullOrEmpty(medeiaViewObject.getOriginalUrl())) {
                    // no local file, use the image loader's disk cache
                    String url = ImageLoaderProxy.getInstance().combindUrl(ImageLoaderProxy.TUrlType.ENetUrl, medeiaViewObject.getOriginalUrl());
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    if (file != null) {
                        String path = CacheGallery.saveToMedia(file.getPath());
                        ret = !Util.isNullOrEmpty(path);
                    }
                } else {
                    // This branch also runs when both the local path and the URL are empty,
                    // passing the empty path on to CacheGallery.
                    String path = CacheGallery.saveToMedia(medeiaViewObject.getOriginalPath());
                    ret = !Util.isNullOrEmpty(path);
                }
                if (ret) {
                    CoreApp.ShowShortNote(TSLProxy.trans("Photo Saved"));
                } else {
                    CoreApp.ShowShortNote(TSLProxy.trans("Failed to save"));
                }
            }
        }
    }

    @Override
    public void handlerTask(int msgType, int arg1, int arg2, Object obj) {
        Integer pos = null;
        switch (msgType) {
            case MSG_CONFORM_DELETE_PHOTO:
                // For a public-group gallery source, finishMediaView replaces this bare result
                // with one that carries the delete list.
                setResult(RESULT_OK);
                finishMediaView();
                break;
            case MSG_REFRESH_VIEWPAGE:
                // The posted value is the page index captured in onPageSelected; any other object
                // is ignored.
                pos = (obj instanceof Integer) ? (Integer) obj : null;
                if (pos != null) {
                    mPagerAdapter.rehabilitativeZoomView(pos);
                }
                break;
            case MSG_ON_SAVE_TO_PHONE:
                saveToMedia();
                break;
            case MSG_ID_REPORT_SUBMIT: {
                // The network is checked again because time has passed since the dialog opened;
                // arg1 is the reason index the dialog returned.
                if (checkNetwork() && obj instanceof MediaViewObject) {
                    final MediaViewObject mediaViewObject = (MediaViewObject) obj;
                    final String reason = AbuseReportDialog.getInstance().getReasonIdByIndex(arg1);
                    doReportUser(mediaViewObject.getUserId(), reason);
                }
                break;
            }
            case MSG_REPORT_USER_FAILURE:
                CoreApp.ShowAlert(PublicGroupGalleryMediaViewActivity.this, null, TSLProxy.trans("Failed to report. Please try again."), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null);
                break;
            case MSG_REPORT_USER_SUCCESS: {
                // obj is the reported user id posted by the request's success callback.
                if (obj instanceof Integer) {
                    ReportUserSuccessed((Integer) obj);
                }
                break;
            }
            case MSG_GO_TO_PRIVACY_SETTING: {
                Intent intent = new Intent(this, SettingPrivacyActivity.class);
                startActivity(intent);
                break;
            }
            case MSG_DELETE_GALLERY:
                // The item is stored before the request is sent so that the later success message
                // (22320) knows which page to remove.
                if (obj != null && obj instanceof MediaViewObject) {
                    MediaViewObject mediaViewObject = (MediaViewObject) obj;
                    mPendingDelete = mediaViewObject;
                    // The KWeakTask makes the manager's reply arrive back here as the numeric
                    // result messages handled below.
                    PublicGroupGalleryManager.getInst().handlerOnMediaDelete(new KWeakTask(this), true, mediaViewObject.getGroupId(), mediaViewObject.getOriginalUrl());
                }
                break;
            // gallery delete succeeded
            case 22320:
                doUIDeleteGallery();
                break;
            // gallery delete failed
            case 22321:
                CoreApp.ShowNote(TSLProxy.trans("Oops, request cannot be sent right now. Try again later."));
                break;
            default:
                break;
        }
    }

    /**
     * Logs the successful report with source "profile" and the user id, then thanks the user.
     */
    private void ReportUserSuccessed(final Integer userid) {
        LogObject it = new LogObject(IStatisticsConstant.ID_SOCIAL_REPORT_SUBMIT_OK);
        it.putParam("from", "profile");
        it.putParam("uid", userid.intValue());
        StatisticsFactory.getLoginStatIns().addLogObject(it);
        DialogInterface.OnClickListener ySelected = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The preference defaults to true and is set to false right away, so the
                // privacy-settings hint appears only after the first successful report.
                if (SharedPreferencesFactory.getIsFirstReportFriendSuccess(PublicGroupGalleryMediaViewActivity.this, true)) {
                    SharedPreferencesFactory.setIsFirstReportFriendSuccess(PublicGroupGalleryMediaViewActivity.this, false);

                    // This dialog is tied to MSG_GO_TO_PRIVACY_SETTING, which opens
                    // SettingPrivacyActivity.
                    ConfirmDialog dlg = new ConfirmDialog(PublicGroupGalleryMediaViewActivity.this, MSG_GO_TO_PRIVACY_SETTING, 0, 0, 0, null);
                    dlg.Show(PublicGroupGalleryMediaViewActivity.this, "", TSLProxy.trans("If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."), TSLProxy.trans("Settings"), TSLProxy.trans("OK"), null);
                }
            }
        };

        CoreApp.ShowAlert(PublicGroupGalleryMediaViewActivity.this, null, TSLProxy.trans("Thank you for your report. We will investigate if the user has violated any of our policies."), ySelected, null);
    }

    /**
     * Sends the abuse report; both callbacks go through KTask.PostToUI so their results are
     * handled on the UI thread in handlerTask.
     */
    private void doReportUser(final int userid, String aReason) {
        FeedbackAbuseReportRequest req = new FeedbackAbuseReportRequest(new IRequestHandler() {
            @Override
            public void onSucceeded(int reqId, int reqType, Object obj, AARequestWrapper reqWrapper) {
                new KTask(PublicGroupGalleryMediaViewActivity.this, MSG_REPORT_USER_SUCCESS).PostToUI(userid);
            }

            @Override
            public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper reqWrapper) {
                new KTask(PublicGroupGalleryMediaViewActivity.this, MSG_REPORT_USER_FAILURE).PostToUI(null);
            }
        }, userid, aReason);
        req.send();
    }

    /**
     * Picks the title: a public-group item's own title first, otherwise a counter when there is
     * more than one item. With mSelect 2 and 5 items, the counter reads "3 of 5".
     */
    private void updateTitle() {
        String title = "";
        if (mListFrom == LIST_FROM_PUBLIC_GROUP_GALLERY) {
            MediaViewObject medeiaViewObject = mPagerAdapter.getItemData(mSelect);
            if (medeiaViewObject != null && !Util.isNullOrEmpty(medeiaViewObject.getTitle())) {
                title = medeiaViewObject.getTitle();
            }
        }
        if (Util.isNullOrEmpty(title) && mPagerAdapter.getCount() > 1) {
            title = (mSelect + 1) + " " + TSLProxy.trans("of") + " " + mPagerAdapter.getCount();
        }
        // With a single untitled item the title is empty, and the text view keeps whatever it
        // showed before.
        if (!Util.isNullOrEmpty(title)) {
            mTextTitle.setText(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == IMGMSG_FORWARD_REQUEST && resultCode == RESULT_OK) {
            finishMediaView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        // The adapter is cleared before super.onDestroy; the null check covers a failure before it
        // was created in onCreate.
        if (mPagerAdapter != null) {
            mPagerAdapter.clear();
        }
        super.onDestroy();
    }

    /**
     * Moves the bar up by its own height plus the status bar so it fully clears the top;
     * fill-after keeps it off screen.
     */
    private void slideOutToTop(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -(view.getHeight() + mStatusHeight));

        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setFillAfter(true);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.GONE);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // When the slide starts, the window switches to fullscreen and the margins go back
                // to 0, matching the status bar being hidden.
                PublicGroupGalleryMediaViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                PublicGroupGalleryMediaViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setlayout(0);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Slides the bar down from one bar-height above its place; with fill-after off it stays in its
     * normal laid-out position.
     */
    private void slideInToBottom(View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -view.getHeight(), 0);

        translateAnimation.setDuration(ANIMATION_DURATION);
        translateAnimation.setFillAfter(false);
        view.startAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Returns whether a connection exists; when offline it also shows the network-error dialog, so
     * callers only need to stop.
     */
    private boolean checkNetwork() {
        if (NetworkStateManager.isConnected()) {
            return true;
        } else {
            NetWorkErrorDialog dlg = new NetWorkErrorDialog(PublicGroupGalleryMediaViewActivity.this, false, false);
            dlg.show();
            return false;
        }
    }
}
