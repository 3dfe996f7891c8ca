/*
 * Runs a screen for writing a story from text and at most one photo, picking who can see it, and
 * handing the created story back to the caller. onCreateCustom binds the views and listeners and
 * can preload text and a photo path from the intent extras. A photo path from the picker or the
 * extras is kept as a pending result (request code plus path); refreshUI then reads the bitmap
 * size, shows the preview and clears the pending state. Dialog choices and delayed actions come
 * back as message ids through handlerTask. The share menu item is enabled only when there is a
 * photo or trimmed text; sharing calls StoryController, sets the result intent and finishes, while
 * back and home go through cancelCreateStory.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.StorageChecker;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.gallery.PhotoData;
import fentario.mchatcore.model.story.StoryCommentObject;
import fentario.mchatcore.model.story.StoryContentObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.model.story.StoryPrivacySetting;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.adapter.ContextSelectDialogAdapter;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.ui.dialog.ContextSelectDialog;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.ui.view.story.EmojiInputPanelWidget;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * Acts as its own click, long-click and focus listener, and as the ITaskHandler that receives both
 * the dialog selections and the KTask posts made in this class.
 */
public class StoryCreateActivity extends StoryBaseActivity implements View.OnClickListener, ITaskHandler,
        View.OnLongClickListener, View.OnFocusChangeListener {
    private static final String TAG = "Story_StoryCreateActivity";

    public static final int MSG_CREATE_STORY_RESPONSE = 18;
    /**
     * Result-intent key under which onCreateNewStory puts the StoryObject returned by
     * StoryController.
     */
    public static final String CREATE_STORY_RESPONSE_BUNDLE_STR = "CREATE_STORY_RESPONSE_BUNDLE_STR";
    /**
     * Caps only the text preloaded from the intent; typed text is not checked against it here.
     */
    private static final int MAX_CONTENT_LENGTH = 5000;
    /* Extra data keys from caller */
    public static final String KEY_STORY_CREATE_PHOTO_PATH = "KEY_STORY_CREATE_PHOTO_PATH";
    /**
     * Read only when KEY_STORY_CREATE_PHOTO_PATH is also present in the intent.
     */
    public static final String KEY_STORY_CREATE_CONTEXT = "KEY_STORY_CREATE_CONTEXT";
    private static final int MSG_ON_NETWORK_OFFLINE = 2000;
    private static final int MSG_ON_LOGIN_SUCCESSFUL = 2001;
    /**
     * Ids 2002 to 2008 are passed to dialogs or KTask and come back as the id argument of
     * handlerTask.
     */
    private static final int MSG_ON_TAKE_PHOTO = 2002;
    private static final int MSG_ON_CHOOSE_PICTURE = 2003;
    private static final int MSG_QUIT_CREATE_STORY_YES = 2004;
    private static final int MSG_QUIT_CREATE_STORY_NO = 2005;
    private static final int MSG_OPEN_KEYBOARD = 2006;
    private static final int MSG_ON_SELECT_FRIENDS_ONLY = 2007;
    private static final int MSG_ON_SELECT_PUBLIC = 2008;
    /**
     * Request code for the full-screen photo viewer; an OK result from it removes the attached
     * photo.
     */
    private static final int REQUEST_SHOW_PICTURE = 3000;   //remove a picture
    /**
     * -1 means no pending result; refreshUI acts only when this is above -1 and always resets it
     * to -1.
     */
    private int mLastResultRequestCode = -1;
    /**
     * Null or empty means no photo is attached. It decides whether the share item is enabled,
     * whether another photo may be added, and whether cancelling asks for confirmation.
     */
    private String mPicFileName;
    /**
     * Filled from the bitmap size in refreshUI and reset to 0 when the photo is removed; sent to
     * StoryContentObject as is, so a text-only story carries 0 by 0.
     */
    private int mPictureWidth;
    private int mPictureHeight;
    /**
     * Pending photo path, kept until refreshUI validates it or drops it.
     */
    private  String mLastActivityResult;


    /* CHAT TEXT INPUT */
    EditText mEditTextInput = null;
    RelativeLayout mPicShowRelativeLayout = null;
    ImageView mImageViewPicShow = null;
    ImageView mSelectPicImageView = null;
    ImageView mInputWayChangeImageView = null;
    EmojiInputPanelWidget mEmojiInputPanelWidget = null;
    RelativeLayout mInputRelativeLayout = null;
    /**
     * Its mLevel is set to 1 in onCreateCustom and changed only by the privacy dialog through
     * handlerTask.
     */
    StoryPrivacySetting mStoryPrivacySetting = new StoryPrivacySetting();

    View mPrivacyView;
    TextView mTextViewPrivacy;
    TextView mTextViewPrivacyValue;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The right-to-left layout is chosen up front; the same check below also right-aligns the
        // text input.
        setContentView(Configs.IsRTL() ? R.layout.pg_social_story_create_rtl : R.layout.pg_social_story_create);

        // The offline reaction is posted as a KTask, so it runs later on the UI thread, not inside
        // this call.
        if (!NetworkStateManager.isConnected())
            onNetworkOffline();

        mInputRelativeLayout = (RelativeLayout) findViewById(R.id.input_relativelayout);
        mEditTextInput = (EditText) findViewById(R.id.pg_edit_input_content);
        mPicShowRelativeLayout = (RelativeLayout) findViewById(R.id.pg_image_view_layout);
        mImageViewPicShow = (ImageView) findViewById(R.id.pg_image_view);
        mSelectPicImageView = (ImageView) findViewById(R.id.pg_btn_select_picture);
        mInputWayChangeImageView = (ImageView) findViewById(R.id.emoji_button);
        mEmojiInputPanelWidget = (EmojiInputPanelWidget) findViewById(R.id.emoji_input_widget);
        mPrivacyView = findViewById(R.id.privacy_setting);
        mTextViewPrivacy = (TextView) findViewById(R.id.pg_textview_privacy);
        mTextViewPrivacyValue =  (TextView) findViewById(R.id.pg_textview_privacy_value);

        if(Configs.IsRTL())
            mEditTextInput.setGravity(Gravity.RIGHT);

        // Hands the text field to the emoji panel so that chosen emoji go into this input.
        mEmojiInputPanelWidget.setEditTextHandle(mEditTextInput);
        // The preview stays hidden until refreshUI accepts a photo whose size can be read.
        mPicShowRelativeLayout.setVisibility(View.GONE);

        mSelectPicImageView.setOnClickListener(this);
        mInputWayChangeImageView.setOnClickListener(this);
        mEditTextInput.setOnClickListener(this);
        mEditTextInput.setOnLongClickListener(this);
        mPrivacyView.setOnClickListener(this);

        mEditTextInput.setHint(TSLProxy.trans("Share your stories with your friends..."));
        mTextViewPrivacy.setText(TSLProxy.trans("Share to..."));
        // 1 = friends only, 0 = public
        mStoryPrivacySetting.mLevel = 1;
        mTextViewPrivacyValue.setText(TSLProxy.trans(mStoryPrivacySetting.mLevel == 1 ? "Friends Only" : "Public"));
        mEditTextInput.setOnFocusChangeListener(this);

        mImageViewPicShow.setOnClickListener(this);

        mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
        // afterTextChanged1 invalidates the options menu, so onPrepareOptionsMenu rechecks after
        // each edit whether the share item should be enabled.
        mEditTextInput.addTextChangedListener(new EmotionTextWatcher(mEditTextInput) {
            @Override
            public void beforeTextChanged1(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged1(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged1(Editable s) {
                supportInvalidateOptionsMenu();
            }
        });

        // Registered under TAG here and unregistered in onDestroy; the two calls must stay paired.
        registerStoryEvent(TAG);

        Intent intent = getIntent();
        // With a photo path extra, the screen opens already filled in. Without it, the context
        // text is ignored too.
        if(intent.hasExtra(KEY_STORY_CREATE_PHOTO_PATH)) {
            // caller starts activity to create a new Story with the given context and photo path.
            String strPhoto = intent.getStringExtra(KEY_STORY_CREATE_PHOTO_PATH);
            String strContext = intent.getStringExtra(KEY_STORY_CREATE_CONTEXT);
            if(!Util.isNullOrEmpty(strContext)) {
                if (strContext.length() > MAX_CONTENT_LENGTH) {
                    // Keeps MAX_CONTENT_LENGTH minus one characters: a 6000-character text becomes
                    // 4999 characters long.
                    strContext = strContext.substring(0, MAX_CONTENT_LENGTH-1);
                }
                mEditTextInput.setText(strContext);
                mEditTextInput.setSelection(strContext.length());
            }

            // gallery request code
            mLastResultRequestCode = MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW;
            // Stored the way a picker result is stored, so refreshUI checks this file by reading
            // its size before showing it.
            mLastActivityResult = strPhoto;
            refreshUI();
        }
        // The keyboard is opened by a delayed MSG_OPEN_KEYBOARD post (delay 300) instead of
        // directly during creation.
        new KTask(this, MSG_OPEN_KEYBOARD).PostToUI(null, 300);

    }

    @Override
    protected void onDestroy() {
        unRegisterStoryEvent();
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // Hides the soft keyboard whenever the screen goes to the background.
        setKeyboardVisible(false);
        super.onPause();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == mEditTextInput) {
            // A disabled input gets the disabled background whatever its focus is; otherwise focus
            // picks between the focus and normal backgrounds.
            if (v.isEnabled()) {
                if (hasFocus){
                    mInputRelativeLayout.setBackgroundResource(R.drawable.bg_text_view_focus);
                }else{
                    mInputRelativeLayout.setBackgroundResource(R.drawable.bg_text_view_normal);
                }
            } else {
                mInputRelativeLayout.setBackgroundResource(R.drawable.bg_text_view_disable);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Consumes any pending photo result when the activity comes back to the foreground.
        refreshUI();
        super.onRestart();
    }

    private void refreshUI() {
        if(mLastResultRequestCode > -1) {
            if(mLastResultRequestCode == MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW) {
                if(!Util.isNullOrEmpty(mLastActivityResult)) {
                    // The file name, the preview, the stored size and the menu refresh only
                    // happen when the bitmap size can be read.
                    int[] picSize = new int[2];
                    if (BitmapUtil.getBitmapSize(mLastActivityResult, picSize)) {
                        mPicFileName = mLastActivityResult;
                        mPictureWidth = picSize[0];
                        mPictureHeight = picSize[1];
                        //Show the image in the image view.
                        ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, mPicFileName, mImageViewPicShow, 0);
                        mPicShowRelativeLayout.setVisibility(View.VISIBLE);
                        supportInvalidateOptionsMenu();
                    }
                }
            }
            // Reset whether or not the image was accepted, so a file whose size cannot be read is
            // dropped quietly and leaves any earlier photo in place.
            mLastActivityResult = null;
            mLastResultRequestCode = -1;
        }
    }


    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("New Story");
    }

    @Override
    protected boolean onDisconnect(int flags) {
        // Bit value 8 of the flags is the only case handled here; all flags still go on to the
        // base class.
        if ((flags & 8) == 8)
            onNetworkOffline();

        return super.onDisconnect(flags);
    }

    private void onNetworkOffline() {
        new KTask(this, MSG_ON_NETWORK_OFFLINE).PostToUI(null);
    }


    @Override
    protected void onLoginSuccess(boolean bNeedRestart) {
        // Only posts MSG_ON_LOGIN_SUCCESSFUL to the UI thread before the base class handles the
        // login.
        new KTask(this, MSG_ON_LOGIN_SUCCESSFUL).PostToUI(null);
        super.onLoginSuccess(bNeedRestart);
    }


    /**
     * Refuses only when both photo name and text are null or empty. A removed photo leaves the
     * name as "", which counts as empty. On success the StoryObject goes into the result intent
     * with RESULT_OK and the screen finishes.
     */
    public void onCreateNewStory(String fileName, String content) {
        if (Util.isNullOrEmpty(fileName) && Util.isNullOrEmpty(content)) {
            CoreApp.ShowShortNote(TSLProxy.trans("The Story is empty"));
            return;
        }

        StoryContentObject contentObject = new StoryContentObject(fileName, mPictureWidth, mPictureHeight, content);
        StoryObject storyObject = StoryController.getInstance().doCreateStory(contentObject, mStoryPrivacySetting);
        Intent intent = new Intent();
        intent.putExtra(CREATE_STORY_RESPONSE_BUNDLE_STR, storyObject);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pg_btn_select_picture) {
            // Without external storage no picture can be added, and the note asks the user to
            // disconnect USB.
            if (StorageChecker.hasExternalStorage()) {
                // With one photo already attached, an alert shows the one-photo limit instead of
                // the picker dialog.
                if (Util.isNullOrEmpty(mPicFileName)) {
                    ContextMenuDialog take_picture_dialog = new ContextMenuDialog(StoryCreateActivity.this, null);
                    String[] select_items = new String[]{TSLProxy.trans("Take Photo"),
                            TSLProxy.trans("Choose Existing")};
                    // Entries are matched by position: "Take Photo" returns MSG_ON_TAKE_PHOTO and
                    // "Choose Existing" returns MSG_ON_CHOOSE_PICTURE through handlerTask.
                    int ids[] = new int[]{MSG_ON_TAKE_PHOTO, MSG_ON_CHOOSE_PICTURE};
                    take_picture_dialog.Show(this, TSLProxy.trans("Select an action"), select_items, ids);
                } else {
                    CoreApp.ShowAlert(this, "", TSLProxy.trans("You can add up to 1 photo."), null, null);
                }
            } else {
                CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
            }
        } else if (v.getId() == R.id.emoji_button) {
            // The emoji panel and the soft keyboard take turns: opening one closes the other, and
            // the button icon shows which one a tap will bring up.
            if (mEmojiInputPanelWidget.isShowing()) {
                mEmojiInputPanelWidget.hide();
                mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
                setKeyboardVisible(true);
            } else {
                mEmojiInputPanelWidget.show();
                mInputWayChangeImageView.setImageResource(R.drawable.dj_ic_chat_keyboard);
                setKeyboardVisible(false);
            }
        } else if (v.getId() == R.id.pg_edit_input_content) {
            // Tapping the text field closes the emoji panel and resets the button to the smiley
            // icon.
            mEmojiInputPanelWidget.hide();
            mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
        } else if (v.getId() == R.id.pg_image_view) {
            // Opens the attached photo alone in MediaViewActivity. An OK result with
            // REQUEST_SHOW_PICTURE is handled in onActivityResult as removing it.
            ArrayList<MediaViewObject> mediaViews = new ArrayList<MediaViewObject>();
            MediaViewObject object = new MediaViewObject();
            object.setMediaType(1);
            object.setOriginalPath(mPicFileName);
            mediaViews.add(object);
            MediaViewActivity.startMediaViewAcitivityForResult(this, REQUEST_SHOW_PICTURE, 0, mediaViews, 4);
        } else if(v.getId() == R.id.privacy_setting){
            // Node order matches the ids order: first "Friends Only" (level 1), then "Public"
            // (level 0); the current level decides which one is marked.
            ContextSelectDialogAdapter.DataNode[] dataNodes = {
                    new ContextSelectDialogAdapter.DataNode(TSLProxy.trans("Friends Only"), TSLProxy.trans("Only your friends can view your stories"), mStoryPrivacySetting.mLevel == 1),
                    new ContextSelectDialogAdapter.DataNode(TSLProxy.trans("Public"), String.format(TSLProxy.trans("All %s users can view your stories"), Configs.GetAppName()), mStoryPrivacySetting.mLevel == 0)};
            ContextSelectDialog dialog = new ContextSelectDialog(StoryCreateActivity.this, null);
            int ids[] = new int[]{MSG_ON_SELECT_FRIENDS_ONLY, MSG_ON_SELECT_PUBLIC};
            dialog.Show(this, TSLProxy.trans("Select an action"), dataNodes, ids) ;
        }

    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.pg_edit_input_content) {
            mEmojiInputPanelWidget.hide();
            mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
        }
        // Returning false leaves the long press unconsumed, so the field's own long-click handling
        // still runs after the panel is closed.
        return false;
    }

    private void setKeyboardVisible(boolean bVisible) {
        if(bVisible) {
            Util.showSoftKeyboard(this);
        } else {
            // Hiding uses both the utility call and CoreApp.HideSIP with the input's window token.
            Util.hideSoftkeyboard(this);
            CoreApp.HideSIP(mEditTextInput.getWindowToken());
        }
    }

    @Override
    public void handlerTask(int id, int resultCode, int param, Object data) {
        switch (id) {
            case MSG_ON_TAKE_PHOTO:
                setKeyboardVisible(false);
                // Each bound is the larger of the screen size and the avatar width. For example, a
                // screen 720 wide with avatar width 1080 gives 1080, and a screen 1920 high gives
                // 1920. The height is also compared with the avatar width.
                MediaProxyPhoto.captureImage(this,
                        Configs.GetScreenWidth() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenWidth() : Configs.GetProfileAvatarWidth(),
                        Configs.GetScreenHeight() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenHeight() : Configs.GetProfileAvatarWidth(),
                        SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(),
                        Configs.GetMaxProfileAvatarQuality());

                break;
            case MSG_ON_CHOOSE_PICTURE:
                setKeyboardVisible(false);
                MediaProxyPhoto.selectImage(this,
                        Configs.GetScreenWidth() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenWidth() : Configs.GetProfileAvatarWidth(),
                        Configs.GetScreenHeight() > Configs.GetProfileAvatarWidth() ? Configs.GetScreenHeight() : Configs.GetProfileAvatarWidth(),
                        SystemConfigManager.getIns().getConfigGeneralObject().getMaxUploadPhotoSize(),
                        Configs.GetMaxProfileAvatarQuality());

                break;
            // Only the confirm dialog's yes id closes the screen; its no id has no case and
            // changes nothing.
            case MSG_QUIT_CREATE_STORY_YES:
                finish();
                break;
            case MSG_OPEN_KEYBOARD:
                setKeyboardVisible(true);
                break;
            // The label and mLevel are updated together so the dialog's marked entry and the
            // shared setting agree.
            case MSG_ON_SELECT_FRIENDS_ONLY :
                mTextViewPrivacyValue.setText(TSLProxy.trans("Friends Only"));
                mStoryPrivacySetting.mLevel = 1;
                break;
            case MSG_ON_SELECT_PUBLIC :
                mTextViewPrivacyValue.setText(TSLProxy.trans("Public"));
                mStoryPrivacySetting.mLevel = 0;
                break;
            default:
                break;
        }
    }

    @Override
    protected void DealWithStoryCacheLogic(int msg_id, Object value) {
        switch (msg_id) {
            // The value is expected as an array of error code, comment object and target. Here it
            // is only logged, and only the log line differs when the code is the add-comment
            // failure and the target is this activity.
            case MSG_ON_STORY_ADD_COMMENT_FAILURE : {
                    // add comment failure
                    Object[] values = (Object[])value;
                    int err = (Integer)values[0];
                    StoryCommentObject commentObject = (StoryCommentObject)values[1];
                    Object target = values[2];
                    MoLog.d(TAG,"ID_ON_STORY_ADD_COMMENT_FAILURE");
                    if( err == AARequestWrapper.RESPONSE_CODE_ADD_COMMENT_FAILED && target == this ) {
                        MoLog.d(TAG,"the story has been delete and do comment failure");
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored, so cancelling the picker or the viewer leaves the
        // current photo as it was.
        if(resultCode != RESULT_OK)
            return;
        // Recorded even for REQUEST_SHOW_PICTURE; refreshUI then only resets it because it does
        // not match the photo-view code.
        mLastResultRequestCode = requestCode;
        switch(requestCode) {
            case MediaProxyPhoto.REQUEST_CODE_PHOTO_VIEW:
                // The path from the "EXT_PHOTO_PATH" PhotoData extra is only stored here; it is
                // checked and shown later by refreshUI.
                PhotoData photoData = (PhotoData)data.getExtras().getSerializable("EXT_PHOTO_PATH");
                mLastActivityResult = photoData.mPhotoPath;

                break;
            case REQUEST_SHOW_PICTURE:
                // Clears every piece of photo state together and rechecks the share item, which
                // turns off if there is no text.
                mPicFileName = "";
                mPictureWidth = 0;
                mPictureHeight = 0;
                mImageViewPicShow.setImageBitmap(null);
                mPicShowRelativeLayout.setVisibility(View.GONE);
                supportInvalidateOptionsMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open emoji panel and otherwise goes to cancelCreateStory.
        // In both cases the key is consumed.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mEmojiInputPanelWidget.isShowing()) {
                mEmojiInputPanelWidget.hide();
                mInputWayChangeImageView.setImageResource(R.drawable.drawable_ic_chat_smiley_selector);
                return true;
            } else {
                cancelCreateStory();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_story_create, menu);
        // Only the share item's title is set here; whether it is enabled is decided in
        // onPrepareOptionsMenu.
        MenuItem item = menu.findItem(R.id.dj_menu_share);
        item.setTitle(TSLProxy.trans("Share new story"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The text is trimmed, so text made only of spaces counts as empty and keeps sharing
        // disabled.
        String strContentInput = mEditTextInput.getText().toString().trim();
        if (Util.isNullOrEmpty(mPicFileName) && Util.isNullOrEmpty(strContentInput)) {
            menu.findItem(R.id.dj_menu_share).setEnabled(false);
        }else {
            menu.findItem(R.id.dj_menu_share).setEnabled(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dj_menu_share) {
            // do share action

            String strContentInput = mEditTextInput.getText().toString().trim();
            // Shares the trimmed text, together with whatever photo name is currently attached.
            onCreateNewStory(mPicFileName, strContentInput);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            //do back
            cancelCreateStory();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void cancelCreateStory(){
        String strContentInput = mEditTextInput.getText().toString().trim();
        // An empty draft closes at once. Otherwise a ConfirmDialog asks first, and only its yes
        // id, MSG_QUIT_CREATE_STORY_YES, reaching handlerTask closes the screen.
        if(Util.isNullOrEmpty(mPicFileName) && Util.isNullOrEmpty(strContentInput)) {
            this.finish();
        } else {
             ConfirmDialog dialog = new ConfirmDialog(this, MSG_QUIT_CREATE_STORY_YES, MSG_QUIT_CREATE_STORY_NO, 0, MSG_QUIT_CREATE_STORY_NO, null);
            dialog.Show(this, null, TSLProxy.trans("Cancel posting this Story?"), TSLProxy.trans("Yes"), TSLProxy.trans("No"), null);
        }
    }
}
