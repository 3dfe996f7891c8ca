/*
 * Shows a swipeable full-screen gallery of the MediaViewObject items passed in the launching
 * Intent. The action bar and tap behaviour are chosen by the EXT_LIST_FROM source code. onCreate
 * reads the extras and builds the MediaViewAdapter, then initTitle and initLayoutByFromList add
 * action-bar buttons and tap or long-press listeners to that adapter, so the adapter must exist
 * first. Dialog choices and delayed tasks come back through handlerTask under the MSG_ constants:
 * saving the current item, confirming deletion, or resetting zoom on a page that was swiped away.
 * mSelect is the shared current index, read by the title, the save path and the zoom reset.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.cache.CacheGallery;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.imageloader.ImageLoaderProxy.TUrlType;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.adapter.MediaViewAdapter;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.view.HackyViewPager;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaViewActivity extends Activity implements ITaskHandler
{
    /**
     * Intent extra keys for the Parcelable media list, the index to open at, and the LIST_FROM_
     * source code; both static starters fill all three.
     */
    public static final String EXT_LIST_MEDIA = "EXT_LIST_MEDIA";
    public static final String EXT_LIST_CURRENT = "EXT_LIST_CURRENT";
    public static final String EXT_LIST_FROM = "EXT_LIST_FROM";
    /**
     * When a child activity started with this request code returns RESULT_OK, onActivityResult
     * finishes this viewer as well.
     */
    private static final int IMGMSG_FORWARD_REQUEST = 0;

    private TextView mTextTitle = null;

    private MediaViewAdapter mPagerAdapter = null;

    private FrameLayout mFrameLayout = null;

    private RelativeLayout mActionBar = null;

    /**
     * Source codes read from EXT_LIST_FROM. initTitle and initLayoutByFromList switch on them, and
     * a value with no case there, such as LIST_FROM_PUBLIC_GROUP_GALLERY, gets neither action-bar
     * buttons nor a tap listener from those switches.
     */
    public static final int LIST_FROM_STORY = 0;
    public static final int LIST_FROM_CHAT_GROUP = 1;
    public static final int LIST_FROM_CHAT_PRIVATE = 2;
    public static final int LIST_FROM_PROFILE = 3;
    public static final int LIST_FROM_STORY_CREATE = 4;
    public static final int LIST_FROM_PUBLIC_GROUP_GALLERY = 5; // from public group gallery

    /**
     * Index of the page on screen; it is -1 only until onCreate reads EXT_LIST_CURRENT, which
     * defaults to 0.
     */
    private int mSelect = -1;
    private int mListFrom = LIST_FROM_STORY;
    /**
     * True while the action bar is slid out. It is flipped after every tap in
     * setSingleTapToHideActionBar, and since it starts false the first tap hides the bar.
     */
    private boolean mActionBarHide = false;
    /**
     * what codes handled by handlerTask: the zoom reset posted by a delayed KTask, the save item
     * of the long-press menu, and the delete confirmation.
     */
    private static final int MSG_REFRESH_VIEWPAGE = 2014;
    private static final int MSG_ON_SAVE_TO_PHONE = 2015;
    private static final int MSG_CONFORM_DELETE_PHOTO = 2016;

    private static final int ANIMATION_DURATION = 250;

    /**
     * Status bar height in pixels, used for the layout offsets and to slide the action bar fully
     * past the status bar.
     */
    private int mStatusHeight;

    /**
     * Slides the view from one own height above its place down to its place. Fill-after is off
     * because the view ends at its real position, and it is made visible at once so the slide is
     * drawn.
     */
    private void slideInToBottom(final View view)
    {
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(view.getHeight()),
                Animation.ABSOLUTE, 0);
        ta.setDuration(ANIMATION_DURATION);
        ta.setFillAfter(false);
        view.startAnimation(ta);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the view up by its height plus the status bar height, e.g. a 144 px bar with a 72 px
     * status bar ends at -216; fill-after holds that end position.
     */
    private void slideOutToTop(final View view)
    {
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -(view.getHeight()+mStatusHeight));
        ta.setDuration(ANIMATION_DURATION);
        ta.setFillAfter(true);
        view.startAnimation(ta);
        view.setVisibility(View.GONE);
        // When the slide begins, the window switches to fullscreen and setlayout(0) removes the
        // status-bar offsets that setSingleTapToHideActionBar applied.
        ta.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                MediaViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                MediaViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                setlayout(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {

            }
        });
    }

    /**
     * The view lookups and the adapter must be ready before initTitle and initLayoutByFromList,
     * which use mActionBar, mTextTitle and mPagerAdapter. The page listener is attached before the
     * adapter and starting item are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pg_media_gallery);

        Intent intent = getIntent();
        // A missing list extra yields null, which is handed to the adapter as is.
        ArrayList<MediaViewObject> data = intent.getParcelableArrayListExtra(EXT_LIST_MEDIA);
        mSelect = intent.getIntExtra(EXT_LIST_CURRENT, 0);
        mListFrom = intent.getIntExtra(EXT_LIST_FROM, LIST_FROM_STORY);

        mStatusHeight = Util.getStatusBarHeight(this);
        mFrameLayout = (FrameLayout) findViewById(R.id.pg_framlayout);
        mActionBar = (RelativeLayout) findViewById(R.id.action_bar_all);
        mTextTitle = (TextView) mActionBar.findViewById(R.id.actionBarTitle);
        HackyViewPager mPager = (HackyViewPager) findViewById(R.id.album_photo_viewgroup);
        mPagerAdapter = new MediaViewAdapter(this, data);
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        mPager.setAdapter(mPagerAdapter);
        // ViewPager clamps an out-of-range starting index to the adapter's bounds.
        mPager.setCurrentItem(mSelect);
        initTitle();
        // The title needs the adapter count, e.g. opening item 0 of 5 shows "1 of 5".
        updateTitle();
        initLayoutByFromList();
    }

    /**
     * Stories close on tap and offer saving on long press. The story-creator, chat and profile
     * sources instead toggle the action bar on tap.
     */
    private void initLayoutByFromList()
    {
        switch (mListFrom)
        {
            case LIST_FROM_STORY:
                setSingleTapToFinish();
                setLongClickToContentAction();
                break;
            case LIST_FROM_STORY_CREATE:
                setSingleTapToHideActionBar();
                break;
            case LIST_FROM_CHAT_GROUP:
            case LIST_FROM_CHAT_PRIVATE:
                setSingleTapToHideActionBar();
                break;
            case LIST_FROM_PROFILE:
                setSingleTapToHideActionBar();
                break;
        }
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        // Posts MSG_REFRESH_VIEWPAGE with mSelect before overwriting it, so the task carries the
        // page being left. handlerTask then resets that page's zoom after the 400 delay, and the
        // title shows the new index.
        @Override
        public void onPageSelected(int position)
        {
            // reset the zoom of the previously shown page
            new KTask(MediaViewActivity.this,MSG_REFRESH_VIEWPAGE).PostToUI(mSelect,400);
            mSelect = position;
            updateTitle();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }
    };

    /**
     * Launches without expecting a result. nSelected becomes the pager's starting page and
     * nListFrom picks the layout.
     */
    public static void startMediaViewAcitivity(Context context, int nSelected, ArrayList<MediaViewObject> aData, int nListFrom)
    {
        Intent mIntent = new Intent(context, MediaViewActivity.class);
        mIntent.putExtra(EXT_LIST_CURRENT, nSelected);
        mIntent.putExtra(EXT_LIST_FROM, nListFrom);
        mIntent.putParcelableArrayListExtra(EXT_LIST_MEDIA, aData);
        context.startActivity(mIntent);
    }

    /**
     * Uses the same extras as startMediaViewAcitivity, but only an Activity context can start for
     * a result; any other Context launches nothing. The delete confirmation reports RESULT_OK to
     * this request.
     */
    public static void startMediaViewAcitivityForResult(Context acitivty, int request, int nSelected, ArrayList<MediaViewObject> aData, int nlistFrom)
    {
        Intent mIntent = new Intent(acitivty, MediaViewActivity.class);
        mIntent.putExtra(EXT_LIST_CURRENT, nSelected);
        mIntent.putExtra(EXT_LIST_FROM, nlistFrom);
        mIntent.putParcelableArrayListExtra(EXT_LIST_MEDIA, aData);
        if (acitivty instanceof Activity)
        {
            ((Activity) acitivty).startActivityForResult(mIntent, request);
        }
    }

    /**
     * Installs the hide/show toggle and starts in the non-fullscreen layout.
     * setlayout(-mStatusHeight) shifts the pager frame up and the action bar down, e.g. 72 px
     * gives margins -72 and +72.
     */
    private void setSingleTapToHideActionBar()
    {
        mPagerAdapter.setViewTapListener(new PhotoViewAttacher.OnViewTapListener()
        {
            @Override
            public void onViewTap(View arg0, float arg1, float arg2)

            {
                // To show the bar: leave fullscreen and restore the status-bar offsets, then slide
                // the bar in. To hide it, slideOutToTop switches to fullscreen when its animation
                // starts.
                if(mActionBarHide)
                {
                    MediaViewActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    MediaViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setlayout(-mStatusHeight);
                    slideInToBottom(mActionBar);
                }
                else
                {
                    slideOutToTop(mActionBar);
                }
                mActionBarHide = !mActionBarHide;
            }
        });
        setlayout(-mStatusHeight);
    }

    /**
     * tap anywhere on image the finish activity
     */
    private void setSingleTapToFinish()
    {
        mPagerAdapter.setViewTapListener(new PhotoViewAttacher.OnViewTapListener()
        {
            @Override
            public void onViewTap(View arg0, float arg1, float arg2)
            {
                finish();
            }
        });
        // Story viewing has no action bar, so the window goes fullscreen with zero offsets.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        mActionBar.setVisibility(View.GONE);
        setlayout(0);
    }

    /**
     * set long click action: save to phone
     */
    private void setLongClickToContentAction()
    {
        mPagerAdapter.setLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // The single menu item carries MSG_ON_SAVE_TO_PHONE, which handlerTask turns into
                // saveToMedia. Returning true consumes the long press.
                ContextMenuDialog menuDialog = new ContextMenuDialog(MediaViewActivity.this, null);
                menuDialog.Show(MediaViewActivity.this, TSLProxy.trans("Select an action"),
                        new String[]{TSLProxy.trans("Save to Phone")},
                        new int[]{MSG_ON_SAVE_TO_PHONE});
                return true;
            }
        });
    }

    /**
     * The task controller is told of the start before super.onStart, and of the stop before
     * super.onStop. The analytics session starts and stops after those super calls.
     */
    @Override
    protected void onStart()
    {
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
        super.onStart();
        FlurryAnalytics.startSession(this);
    }

    @Override
    protected void onStop()
    {
        SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
        super.onStop();
        FlurryAnalytics.stopSession(this);
    }

    /**
     * Sets the frame's top margin to marginTop and the action bar's top margin to its negation,
     * e.g. -72 gives -72 and +72, while 0 resets both. Both views need FrameLayout parameters for
     * these casts.
     */
    private void setlayout(int marginTop)
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFrameLayout.getLayoutParams();
        lp.setMargins(0, marginTop, 0, 0);
        mFrameLayout.setLayoutParams(lp);
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mActionBar.getLayoutParams();
        lp2.setMargins(0, -marginTop, 0, 0);
        mActionBar.setLayoutParams(lp2);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initTitledefault()
    {
        mActionBar.setBackgroundResource(R.drawable.bg_titlebar_black);
        if(Build.VERSION.SDK_INT >= 11)
        {
            mActionBar.setAlpha(0.5f);
        }
        mTextTitle.setVisibility(View.VISIBLE);
        LinearLayout left_l = (LinearLayout) mActionBar.findViewById(R.id.actionBarLeftLayout);
        LinearLayout left_r = (LinearLayout) mActionBar.findViewById(R.id.actionBarBackLayout);
        if (left_l != null && left_r != null)
        {
            left_l.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
    }

    /**
     * Appends an inflated download button to the bar's right side. The click listener sits on the
     * icon ImageView, unlike addDeleteToActionBar, which binds the whole inflated button.
     */
    private void addSaveToActionBar()
    {
        LinearLayout right = (LinearLayout) mActionBar.findViewById(R.id.actionBarRightLayout);
        LinearLayout mSaved_mini = (LinearLayout) CoreApp.Inflate(this, R.layout.action_button);
        final ImageView head_g = (ImageView) mSaved_mini.findViewById(R.id.action_png);
        head_g.setImageResource(R.drawable.ic_down);
        right.addView(mSaved_mini);
        head_g.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveToMedia();
            }
        });
    }

    /**
     * Recycle-bin button whose click listener is on the inflated container rather than on the
     * icon.
     */
    private void addDeleteToActionBar()
    {
        LinearLayout right = (LinearLayout) mActionBar.findViewById(R.id.actionBarRightLayout);
        LinearLayout mSaved_mini = (LinearLayout) CoreApp.Inflate(this, R.layout.action_button);
        final ImageView head_g = (ImageView) mSaved_mini.findViewById(R.id.action_png);
        head_g.setImageResource(R.drawable.ic_recycle);
        right.addView(mSaved_mini);
        mSaved_mini.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                deleteMedia();
            }
        });
    }

    /**
     * Only asks for confirmation. On confirm, handlerTask sets RESULT_OK and finishes; nothing is
     * deleted here, so the result code is the only outcome reported to the caller.
     */
    private void deleteMedia()
    {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, MSG_CONFORM_DELETE_PHOTO, 0, 0, 0, null);
        confirmDialog.Show(this, "", TSLProxy.trans("Delete this photo?"), TSLProxy.trans("Delete"),
                TSLProxy.trans("Cancel"), "");
    }

    /**
     * Builds the action bar per source: stories keep it bare because setSingleTapToFinish hides
     * it, the story creator gets delete, and chat and profile get save.
     */
    private void initTitle()
    {
        switch (mListFrom)
        {
            case LIST_FROM_STORY:
                break;
            case LIST_FROM_STORY_CREATE:
                initTitledefault();
                addDeleteToActionBar();
                break;
            case LIST_FROM_CHAT_GROUP:
            case LIST_FROM_CHAT_PRIVATE:
                initTitledefault();
                addSaveToActionBar();
                break;
            case LIST_FROM_PROFILE:
                initTitledefault();
                addSaveToActionBar();
                break;
        }
    }

    /**
     * Saves the item at mSelect through CacheGallery. A non-empty returned path counts as success,
     * and a note is shown either way. A null item does nothing.
     */
    private void saveToMedia()
    {
        MediaViewObject data = mPagerAdapter.getItemData(mSelect);
        if (data != null)
        {
            // media type 2 is video
            if (data.getMediaType() == 2)
            {
                String path = CacheGallery.saveToMedia(data.getVideoPath());
                if (!Util.isNullOrEmpty(path))
                {
                    CoreApp.ShowShortNote(TSLProxy.trans("Video Saved"));
                } else
                {
                    CoreApp.ShowShortNote(TSLProxy.trans("Failed to save"));
                }
            } else
            {
                boolean success = true;
                // An image with no local original but with a remote URL is saved from the image
                // loader's disk cache, keyed by that URL combined as ENetUrl. If the file is not
                // in the cache, the save fails without any download. Otherwise the local original
                // path is used.
                if (Util.isNullOrEmpty(data.getOriginalPath()) && !Util.isNullOrEmpty(data.getOriginalUrl()))
                {
                    String url = ImageLoaderProxy.getInstance().combindUrl(TUrlType.ENetUrl, data.getOriginalUrl());
                    File file = ImageLoader.getInstance().getDiskCache().get(url);
                    if (file == null)
                    {
                        success = false;
                    }else
                    {
                        success = !Util.isNullOrEmpty(CacheGallery.saveToMedia(file.getPath()));
                    }
                }else
                {
                    success = !Util.isNullOrEmpty(CacheGallery.saveToMedia(data.getOriginalPath()));
                }
                if(success)
                {
                    CoreApp.ShowShortNote(TSLProxy.trans("Photo Saved"));
                }else
                {
                    CoreApp.ShowShortNote(TSLProxy.trans("Failed to save"));
                }
            }
        }
    }

    /**
     * The title is 1-based: mSelect 2 of 10 items reads "3 of 10", with "of" translated. One item
     * or none leaves the title blank.
     */
    private void updateTitle()
    {
        String title = "";
        if (mPagerAdapter.getCount() > 1)
        {
            title = mSelect + 1 + " "
                    + TSLProxy.trans("of") + " "
                    + mPagerAdapter.getCount();
        }
        if (mTextTitle != null)
        {
            mTextTitle.setText(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == IMGMSG_FORWARD_REQUEST && resultCode == Activity.RESULT_OK)
        {
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy()
    {
        // The null check covers an activity destroyed before onCreate created the adapter; clear
        // lets the adapter release its content.
        if (mPagerAdapter != null)
        {
            mPagerAdapter.clear();
        }
        super.onDestroy();
    }

    @Override
    public void handlerTask(int what, int arg1, int arg2, Object obj)
    {
        // Central dispatch for dialog and KTask callbacks. MSG_REFRESH_VIEWPAGE acts only on an
        // Integer page index and ignores any other payload.
        switch (what)
        {
            case MSG_ON_SAVE_TO_PHONE:
                saveToMedia();
                break;
            case MSG_CONFORM_DELETE_PHOTO:
                setResult(Activity.RESULT_OK);
                this.finish();
                break;
            case MSG_REFRESH_VIEWPAGE:
                Integer images = null;
                if(obj instanceof Integer)
                {
                    images = (Integer) obj;
                }
                if(images!=null)
                {
                    mPagerAdapter.rehabilitativeZoomView(images);
                }
                break;
        }
    }
}
