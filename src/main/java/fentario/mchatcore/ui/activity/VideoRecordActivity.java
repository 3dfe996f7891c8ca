/*
 * Runs a full-screen camera screen that records one short video, shows its thumbnail and length,
 * and returns the file paths and length to the caller through setResult. Every step goes through
 * the mTCurrentRecordStatus state machine: ECreate, then EReadyToRecord while previewing,
 * ERecording, ETrancoding while the thumbnail and video info are gathered, and ERecordSuccess.
 * Clicks, lifecycle callbacks, recorder info events and delayed KTask posts all send message codes
 * to handlerTask, which changes the state and then calls refreshViewShow to rebuild every
 * visibility from that state. The camera opens lazily: a one-shot pre-draw listener passes the
 * measured container size to CameraPreview, and its OnCameraCreated callback sizes the widgets and
 * starts the preview. ShakeEngineer supplies the device orientation, which picks the timer label,
 * rotates the switch-camera button and adjusts the recorder's orientation hint.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.view.CameraPreview;
import fentario.mchatcore.util.BitmapUtil;
import fentario.mchatcore.util.CameraUtil;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.ShakeEngineer;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.VideoPlay;
import fentario.mchatcore.util.videotranslate.OnListenerGetVideoInfo;
import fentario.mchatcore.util.videotranslate.VideoInfo;
import fentario.mchatcore.util.videotranslate.VideoTool;
import fentario.mchatcore.util.videotranslate.VideoTranslateTool;

public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, ITaskHandler,
        ShakeEngineer.ShakeListener {
    /**
     * Intent extra key for the thumbnail path that the use button returns with RESULT_OK.
     */
    public static final String KEY_DESTINATION_VIDEO_THUMB_FILE_WAY = "KEY_DESTINATION_VIDEO_THUMB_FILE_WAY";

    /**
     * Intent extra key for the recorded video path returned to the caller.
     */
    public static final String KEY_DESTINATION_VIDEO_FILE_WAY = "KEY_DESTINATION_VIDEO_FILE_WAY";

    /**
     * Intent extra key for the length value taken from VideoInfo.mTimeLenInMicroSec.
     */
    public static final String KEY_DESTINATION_VIDEO_TIME_LEN_IN_MICRO_SEC = "KEY_DESTINATION_VIDEO_TIME_LEN_IN_MICRO_SEC";

    private static final String TAG = "VideoRecordActivity";

    /**
     * Passed to MediaRecorder.setMaxDuration, which takes milliseconds, so 60 * 1000 = 60000 ms
     * caps a recording at one minute.
     */
    private static final int D_MAX_RECORD_LENGTH = 60 * 1000;

    /**
     * Written as true by onSaveInstanceState; onCreateCustom restores the fields below only when
     * this flag is present.
     */
    private static final String KEY_IS_RECYLE = "KEY_IS_RECYLE";

    /**
     * Holds the enum name from toString(), which valueOf in onCreateCustom turns back into the
     * same constant.
     */
    private static final String KEY_TCURRENT_RECORD_STATUS = "KEY_TCURRENT_RECORD_STATUS";

    private static final String KEY_DEST_VIDEO_TIMELEN_IN_MICROSEC = "KEY_DEST_VIDEO_TIMELEN_IN_MICROSEC";

    private static final String KEY_DEST_VIDEO_FILE = "KEY_DEST_VIDEO_FILE";

    private static final String KEY_DEST_VIDEO_THUMBNAIL_FILE = "KEY_DEST_VIDEO_THUMBNAIL_FILE";

    /**
     * The saved preview size is taken from the thumbnail layout and applied to both the preview
     * and the thumbnail image when the activity is restored.
     */
    private static final String KEY_PREVIEW_WIDGET_WIDTH = "KEY_PREVIEW_WIDGET_WIDTH";

    private static final String KEY_PREVIEW_WIDGET_HEIGHT = "KEY_PREVIEW_WIDGET_HEIGHT";

    /**
     * Message codes for handlerTask; some are called directly, and
     * MSG_ENABLE_VIDEO_STOP_OPERATION_DELAY is also posted later through KTask.
     */
    private static final int MSG_COMPRESS_VIDEO_SUCCESS = 0x1000;

    /**
     * Handled by restarting the preview and nothing else.
     */
    private static final int MSG_COMPRESS_VIDEO_CANCEL = 0x1001;

    private static final int MSG_START_PREVIEW = 0x1002;

    private static final int MSG_STOP_PREVIEW = 0x1003;

    private static final int MSG_START_RECORD = 0x1004;

    private static final int MSG_STOP_RECORD = 0x1005;

    private static final int MSG_STOP_RECORD_AND_TRANSCODE = 0x1006;

    private static final int MSG_TRANSFER_CAMERA = 0x1007;

    /**
     * Re-enables the capture button; it is posted 500 ms after a capture click and 1500 ms after a
     * recording rejected as too short.
     */
    private static final int MSG_ENABLE_VIDEO_STOP_OPERATION_DELAY = 0x1008;

    /**
     * Camera container; its measured width and height size the preview and also gate the preview
     * restart in onResume.
     */
    private RelativeLayout mVideoContentLayout = null;

    private RelativeLayout mPreViewLayout;

    private RelativeLayout mOpeTakeSuccessLayout;

    private RelativeLayout mVideoThumbnailLayout;

    /**
     * Switch-camera button; shown only in EReadyToRecord on devices with both cameras, and rotated
     * to match the device orientation.
     */
    private RelativeLayout mTranslateCameraImageView;

    /**
     * Output path of the current MediaRecorder session; a new random name is chosen each time
     * prepareVideoRecorder runs.
     */
    private String mSourceVideoFile = null;

    /**
     * The result paths are filled only by the startTranscode callback or by restoring saved state,
     * so they stay null until a recording finishes.
     */
    private String mDestVideoFile = null;

    private String mDestVideoThumbnailFile = null;

    private long mDestVideoTimeLenInMicroSec = 0;

    private CameraPreview mPreview;

    /**
     * Whole seconds recorded so far; reset to 0 when recording starts and raised once a second on
     * the UI thread, and stopVideoRecord treats 0 as too short.
     */
    private int mStartRecordTime = 0;

    /**
     * Non-null only from a successful prepareVideoRecorder until stopVideoRecord or a failed
     * prepare releases it.
     */
    private MediaRecorder mMediaRecorder;

    /**
     * Selects the camera for preview init, the camcorder profile, the orientation hint and the
     * thumbnail rotation; MSG_TRANSFER_CAMERA toggles it.
     */
    public CameraUtil.TCurrentCameraStatus mTCurrentCameraStatus = CameraUtil.TCurrentCameraStatus.ECameBack;

    /**
     * Recording lifecycle; ETrancoding covers the time between stopping the recorder and getting
     * the video info.
     */
    private enum TCurrentRecordStatus {
        ECreate, EReadyToRecord, ERecording, ETrancoding, ERecordSuccess,
    }

    /**
     * ECreate keeps onResume from starting a preview before the camera callback has run.
     */
    private TCurrentRecordStatus mTCurrentRecordStatus = TCurrentRecordStatus.ECreate;

    /**
     * Last orientation reported by ShakeEngineer; EPortrait until the first report arrives.
     */
    private ShakeEngineer.TOrientationType mTOrientationType = ShakeEngineer.TOrientationType.EPortrait;

    /**
     * Created in onCreateCustom, started in onStart and stopped in onStop.
     */
    private ShakeEngineer mDejaShake = null;

    /**
     * True unless the activity is restored with a finished recording, which needs no camera.
     */
    boolean mIsCreateCamera = false;

    /**
     * No custom title view; onCreateCustom removes the title bar and runs full screen.
     */
    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected String getMainTitle() {
        return null;
    }

    /**
     * Sets up the window, restores any saved state and defers camera opening to the pre-draw
     * listener.
     */
    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pg_video_record);
        // Without camera hardware the activity shows a toast and finishes, so no views are bound
        // and no listeners are registered.
        if (CameraUtil.checkCameraHardware(this)) {
            initUi();
            if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_IS_RECYLE)) {
                // Restores the state saved before the activity was recreated, for example
                // EReadyToRecord or ERecordSuccess.
                mTCurrentRecordStatus = TCurrentRecordStatus.valueOf(savedInstanceState.getString(KEY_TCURRENT_RECORD_STATUS));
                mDestVideoTimeLenInMicroSec = savedInstanceState.getLong(KEY_DEST_VIDEO_TIMELEN_IN_MICROSEC);
                mDestVideoFile = savedInstanceState.getString(KEY_DEST_VIDEO_FILE);
                mDestVideoThumbnailFile = savedInstanceState.getString(KEY_DEST_VIDEO_THUMBNAIL_FILE);
                // These sizes come from the thumbnail layout at save time; applying them now gives
                // the widgets their earlier size before the camera callback recomputes it.
                int previewWidgetWidth = savedInstanceState.getInt(KEY_PREVIEW_WIDGET_WIDTH);
                int previewWidgetHeight = savedInstanceState.getInt(KEY_PREVIEW_WIDGET_HEIGHT);
                {/*preview Widget*/
                    ViewGroup.LayoutParams layoutParams = mPreview.getLayoutParams();
                    layoutParams.width = previewWidgetWidth;
                    layoutParams.height = previewWidgetHeight;
                    mPreview.setLayoutParams(layoutParams);
                }/*preview Widget*/

                {/*thumbnail Widget*/
                    ImageView videoThumbnailImageView =
                            (ImageView)mVideoThumbnailLayout.findViewById(R.id.video_thumbnail_imageview);
                    ViewGroup.LayoutParams layoutParams = videoThumbnailImageView.getLayoutParams();
                    layoutParams.width = previewWidgetWidth;
                    layoutParams.height = previewWidgetHeight;
                    videoThumbnailImageView.setLayoutParams(layoutParams);
                }/*thumbnail Widget*/
                // A finished recording goes straight back to the success screen with its
                // thumbnail, and the camera callback will not start a preview in this state.
                if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecordSuccess) {
                    handlerTask(MSG_COMPRESS_VIDEO_SUCCESS, 0, 0, null);
                    mIsCreateCamera = false;
                } else {
                    mIsCreateCamera = true;
                }
            } else {
                mIsCreateCamera = true;
            }
            // The container has no size yet in onCreate, so preview setup waits for the first draw
            // pass.
            mVideoContentLayout.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
            // This activity receives the orientation callbacks below.
            mDejaShake = new ShakeEngineer(this, this);
        } else {
            Toast.makeText(this, "No camera!", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shake events are ignored; only orientation reports are used.
     */
    @Override
    public void onShake() {
    }

    /**
     * Hides all four timer labels, then shows only the one for the new orientation while
     * recording; when ready to record, it turns the switch-camera button instead.
     */
    @Override
    public void onOrientationChanged(ShakeEngineer.TOrientationType orientationType) {
        MoLog.d(TAG, "public void onOrientationChanged(TOrientationType orientationType) = " + orientationType.toString());
        mTOrientationType = orientationType;
        findViewById(R.id.video_record_time_landscapeleft).setVisibility(View.GONE);
        findViewById(R.id.video_record_time_landscaperight).setVisibility(View.GONE);
        findViewById(R.id.video_record_time_portrait).setVisibility(View.GONE);
        findViewById(R.id.video_record_time_upsidedown).setVisibility(View.GONE);
        if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
            switch (mTOrientationType) {
                case ELandscapeLeft:
                    findViewById(R.id.video_record_time_landscapeleft).setVisibility(View.VISIBLE);
                    break;
                case ELandscapeRight:
                    findViewById(R.id.video_record_time_landscaperight).setVisibility(View.VISIBLE);
                    break;
                case EPortrait:
                    findViewById(R.id.video_record_time_portrait).setVisibility(View.VISIBLE);
                    break;
                case EUpsideDown:
                    findViewById(R.id.video_record_time_upsidedown).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else if (mTCurrentRecordStatus == TCurrentRecordStatus.EReadyToRecord) {
            // A zero duration with fill-after applies the rotation at once and holds it.
            rotationTranslateCameraWidget(0, mTOrientationType.getRotationDegree()
                    , 0);
        }
    }

    /**
     * Rotates the switch-camera button about its own center; the listener does nothing and the
     * method always returns true.
     */
    private boolean rotationTranslateCameraWidget(float fromDegrees, float toDegrees, long durationMillis) {
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees
                , Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(durationMillis);
        // Without fill-after the view would return to 0 degrees as soon as the animation ended.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mTranslateCameraImageView.startAnimation(rotateAnimation);
        return true;
    }

    /**
     * Starts orientation tracking; a device without the sensor only logs the failure, and the
     * screen works in portrait terms.
     */
    @Override
    protected void onStart() {
        MoLog.d(TAG, "protected void onStart() {");
        super.onStart();
        try {
            mDejaShake.start(ShakeEngineer.TShakeType.EShakeDistance1000);
        } catch (Exception e) {
            MoLog.d(TAG,
                    TSLProxy.trans("Oops! Your phone does not support shaking sensor."));
        }
    }

    @Override
    protected void onStop() {
        MoLog.d(TAG, "protected void onStop() {");
        super.onStop();
        mDejaShake.stop();
    }

    /**
     * Releases the camera before the activity leaves the foreground, saving an ongoing recording
     * first.
     */
    @Override
    protected void onPause() {
        MoLog.d(TAG, "protected void onPause() {");
        MoLog.d(TAG, "protected void onPause() { begin");
        // The listener is not added back in onResume; after the first draw it only returns true
        // anyway.
        mVideoContentLayout.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        if (mTCurrentRecordStatus == TCurrentRecordStatus.EReadyToRecord) {
            handlerTask(MSG_STOP_PREVIEW, 0, 0, null);
        } else if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
            // Stopping a recording either moves to ETrancoding and releases the camera, or, when
            // the clip is too short, returns to EReadyToRecord with the preview still open.
            handlerTask(MSG_STOP_RECORD_AND_TRANSCODE, 0, 0, null);
            // Covers the too-short case: the preview is still running there and has to be released
            // as well.
            if (mTCurrentRecordStatus == TCurrentRecordStatus.EReadyToRecord) {
                handlerTask(MSG_STOP_PREVIEW, 0, 0, null);
            }
        }
        MoLog.d(TAG, "protected void onPause() { end");
        // Clears the keep-screen status that MSG_START_PREVIEW turns on.
        setKeepScreenStatus(false);
        super.onPause();
    }

    /**
     * Restarts the preview after a pause only in EReadyToRecord or ERecording and only once the
     * container has been measured; on first launch the state is ECreate, so the camera callback
     * starts the preview instead.
     */
    @Override
    protected void onResume() {
        MoLog.d(TAG, "protected void onResume() {");
        MoLog.d(TAG, "protected void onResume() { begin");
        if (mTCurrentRecordStatus != TCurrentRecordStatus.ERecordSuccess
                && mTCurrentRecordStatus != TCurrentRecordStatus.ETrancoding
                && mTCurrentRecordStatus != TCurrentRecordStatus.ECreate
                && mVideoContentLayout.getWidth() > 0
                && mVideoContentLayout.getHeight() > 0) {
            handlerTask(MSG_START_PREVIEW, 0, 0, null);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        MoLog.d(TAG, "protected void onDestroy() {");
        super.onDestroy();
    }

    /**
     * Only logs the new orientation; the layout orientation is not acted on here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MoLog.d(TAG, "public void onConfigurationChanged(Configuration newConfig) { newConfig.orientation = " + newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            MoLog.d(TAG, "if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            MoLog.d(TAG, "if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)");
        } else if (newConfig.orientation == Configuration.ORIENTATION_SQUARE) {
            MoLog.d(TAG, "if (newConfig.orientation == Configuration.ORIENTATION_SQUARE)");
        } else if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
            MoLog.d(TAG, "if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED)");
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binds the views and click listeners; the first refreshViewShow runs in ECreate, which hides
     * the capture button, thumbnail, switch button and result buttons and leaves only the preview
     * layout visible.
     */
    private void initUi() {
        mOpeTakeSuccessLayout = (RelativeLayout) findViewById(R.id.button_take_success_ope_layout);
        findViewById(R.id.button_capture).setOnClickListener(this);
        findViewById(R.id.button_retake).setOnClickListener(this);
        findViewById(R.id.button_use).setOnClickListener(this);

        mVideoContentLayout = (RelativeLayout)findViewById(R.id.video_content_layout);
        mPreViewLayout = (RelativeLayout)mVideoContentLayout.findViewById(R.id.preview_layout);
        mPreview = (CameraPreview)mPreViewLayout.findViewById(R.id.camera_surface_view);

        mVideoThumbnailLayout = (RelativeLayout)mVideoContentLayout.findViewById(R.id.video_show_layout);
        mVideoThumbnailLayout.setOnClickListener(this);

        mTranslateCameraImageView = (RelativeLayout)mVideoContentLayout.findViewById(R.id.translate_camera_imageview_layout);
        mTranslateCameraImageView.setOnClickListener(this);

        refreshViewShow();
    }

    /**
     * Saves the state, the result paths and the displayed size so onCreateCustom can rebuild the
     * same screen.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_IS_RECYLE, true);
        outState.putString(KEY_TCURRENT_RECORD_STATUS, mTCurrentRecordStatus.toString());
        outState.putLong(KEY_DEST_VIDEO_TIMELEN_IN_MICROSEC, mDestVideoTimeLenInMicroSec);
        outState.putString(KEY_DEST_VIDEO_FILE, mDestVideoFile);
        outState.putString(KEY_DEST_VIDEO_THUMBNAIL_FILE, mDestVideoThumbnailFile);

        outState.putInt(KEY_PREVIEW_WIDGET_WIDTH, mVideoThumbnailLayout.getWidth());
        outState.putInt(KEY_PREVIEW_WIDGET_HEIGHT, mVideoThumbnailLayout.getHeight());
    }

    /**
     * Restoring happens in onCreateCustom; this only calls the base class.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * On the first pre-draw it starts the preview setup with the measured container size and
     * returns false to cancel that frame, so the next frame draws with the new layout; later
     * passes return true.
     */
    ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (!mIsInitPreviewUI) {
                mIsInitPreviewUI = true;
                mPreview.initUi(VideoRecordActivity.this, mTCurrentCameraStatus,
                        mVideoContentLayout.getWidth(), mVideoContentLayout.getHeight(),
                        mOnCameraCreated);
                return false;
            } else {
                return true;
            }
        }
    };

    /**
     * Set once by the pre-draw listener; nothing in this class clears it.
     */
    boolean mIsInitPreviewUI = false;

    /**
     * Runs when CameraPreview has a camera; when isResetPreviewSize is true it scales the preview
     * to fit the container and starts the preview.
     */
    CameraPreview.OnCameraCreated mOnCameraCreated = new CameraPreview.OnCameraCreated() {
        @Override
        public void callback(CameraPreview videoRecordPreview, Camera camera, boolean isResetPreviewSize) {
            MoLog.d(TAG, "callback(CameraPreview videoRecordPreview, Camera camera, boolean isResetPreviewSize) " +
                    "isResetPreviewSize = " + isResetPreviewSize);
            if (isResetPreviewSize) {
                {/*init preview Widget*/
                    int previewWidth;
                    int previewHeight;
                    if (camera != null) {
                        Camera.Size pictureSize = camera.getParameters().getPreviewSize();
                        previewWidth = pictureSize.width;
                        previewHeight = pictureSize.height;
                    } else {
                        // Without a camera the container size is used with its dimensions swapped,
                        // so both ratios come out as 1 and the widget fills the container exactly.
                        previewWidth = mVideoContentLayout.getHeight();
                        previewHeight = mVideoContentLayout.getWidth();
                        CoreApp.ShowShortNote(TSLProxy.trans("Fail to connect to camera service"));
                    }
                    double previewWidgetWidth = mVideoContentLayout.getWidth();
                    // Scale-to-fit with the aspect kept: for a 1080x1700 container and a 1280x720
                    // preview, the ratios are 1080/720 = 1.5 and 1700/1280 = 1.328125, and the
                    // smaller one wins.
                    double cropWHProportion = previewWidgetWidth / previewHeight;
                    double previewWidgetHeight = mVideoContentLayout.getHeight();
                    double preToWidgetHProportion = previewWidgetHeight / previewWidth;
                    cropWHProportion = (preToWidgetHProportion < cropWHProportion)
                            ? preToWidgetHProportion : cropWHProportion;
                    // Compound assignment on an int truncates, so 1280 * 1.328125 gives 1700 and
                    // 720 * 1.328125 gives 956.
                    previewWidth *= cropWHProportion;
                    previewHeight *= cropWHProportion;
                    // the camera preview size is landscape, the widget is portrait
                    previewWidgetWidth = previewHeight;
                    previewWidgetHeight = previewWidth;

                    MoLog.d(TAG, "preview Widget Size width = " + (int)previewWidgetWidth + "; height = " + (int)previewWidgetHeight);
                    {/*preview Widget*/
                        ViewGroup.LayoutParams layoutParams = mPreview.getLayoutParams();
                        layoutParams.width = (int)previewWidgetWidth;
                        layoutParams.height = (int)previewWidgetHeight;
                        mPreview.setLayoutParams(layoutParams);
                    }/*preview Widget*/

                    {/*thumbnail Widget*/
                        // The thumbnail gets the same box as the preview so the finished clip
                        // shows at the size it was framed in.
                        ImageView videoThumbnailImageView =
                                (ImageView)mVideoThumbnailLayout.findViewById(R.id.video_thumbnail_imageview);
                        ViewGroup.LayoutParams layoutParams = videoThumbnailImageView.getLayoutParams();
                        layoutParams.width = (int)previewWidgetWidth;
                        layoutParams.height = (int)previewWidgetHeight;
                        videoThumbnailImageView.setLayoutParams(layoutParams);
                    }/*thumbnail Widget*/
                }/*init preview Widget*/


                // After transcoding or a finished recording the camera stays closed so the
                // thumbnail screen is not replaced by a live preview.
                if (mTCurrentRecordStatus != TCurrentRecordStatus.ERecordSuccess
                        && mTCurrentRecordStatus != TCurrentRecordStatus.ETrancoding) {
                    handlerTask(MSG_START_PREVIEW, 0, 0, null);
                }
            }
        }
    };

    /**
     * point of MSG_ENABLE_VIDEO_STOP_OPERATION_DELAY task.
     */
    private KTask mDelayEnableCaptureButtonTask = null;

    /**
     * Routes taps; the capture button both starts and stops recording depending on the state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_capture) {
            // Debounce: the button is disabled at once and re-enabled by a KTask 500 ms later, and
            // any pending task is removed first so only one re-enable is queued.
            if (findViewById(R.id.button_capture).isEnabled()) {
                findViewById(R.id.button_capture).setEnabled(false);
                if (mDelayEnableCaptureButtonTask != null) {
                    mDelayEnableCaptureButtonTask.RemoveFromUI();
                    mDelayEnableCaptureButtonTask = null;
                }
                mDelayEnableCaptureButtonTask = new KTask(this, MSG_ENABLE_VIDEO_STOP_OPERATION_DELAY);
                mDelayEnableCaptureButtonTask.PostToUI(null, 500);
                if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
                    handlerTask(MSG_STOP_RECORD_AND_TRANSCODE, 0, 0, null);
                } else if (mTCurrentRecordStatus == TCurrentRecordStatus.EReadyToRecord) {
                    // Starting a new clip discards the result files of the previous one.
                    FileUtil.deleteFileOrFolder(mDestVideoFile);
                    FileUtil.deleteFileOrFolder(mDestVideoThumbnailFile);
                    refreshViewShow();
                    handlerTask(MSG_START_RECORD, 0, 0, null);
                } else {
                    refreshViewShow();
                }
            }
        } else if (id == R.id.button_retake) {
            // Retake discards the current result and goes back to the live preview.
            FileUtil.deleteFileOrFolder(mDestVideoFile);
            FileUtil.deleteFileOrFolder(mDestVideoThumbnailFile);
            refreshViewShow();
            handlerTask(MSG_START_PREVIEW, 0, 0, null);
        } else if (id == R.id.button_use) {
            // Hands the result to the caller and closes; the values are those set by
            // startTranscode's callback.
            Intent intent = new Intent();
            intent.putExtra(KEY_DESTINATION_VIDEO_FILE_WAY, mDestVideoFile);
            intent.putExtra(KEY_DESTINATION_VIDEO_THUMB_FILE_WAY, mDestVideoThumbnailFile);
            intent.putExtra(KEY_DESTINATION_VIDEO_TIME_LEN_IN_MICRO_SEC, mDestVideoTimeLenInMicroSec);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.video_show_layout) {
            // Tapping the thumbnail plays the recorded file.
            VideoPlay.playLocalVideo(this, mDestVideoFile);
        } else if (id == R.id.translate_camera_imageview_layout) {
            handlerTask(MSG_TRANSFER_CAMERA, 0, 0, null);
        }
    }

    /**
     * Created on the UI thread during construction, so runnables posted from the Timer thread run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Ticks once a second while recording; replaced by startToRecord and cancelled by stopTimer.
     */
    private Timer mTimer = null;

    /**
     * Central dispatcher for all message codes, called directly and from KTask; several cases call
     * it again to chain steps.
     */
    @SuppressLint("NewApi")
    @Override
    public void handlerTask(int what, int arg1, int arg2, Object object) {
        switch (what) {
            case MSG_COMPRESS_VIDEO_CANCEL:
                // Treats a cancelled compression as a return to the live preview.
                handlerTask(MSG_START_PREVIEW, arg1, arg2, null);
                break;
            case MSG_COMPRESS_VIDEO_SUCCESS:
                setKeepScreenStatus(false);
                // Stops keeping the screen on and switches to the thumbnail and the use and retake
                // buttons.
                mTCurrentRecordStatus = TCurrentRecordStatus.ERecordSuccess;
                refreshViewShow();
                break;
            case MSG_START_PREVIEW:
                // The state moves to EReadyToRecord before refreshViewShow so the capture and
                // switch buttons appear.
                setKeepScreenStatus(true);
                mTCurrentRecordStatus = TCurrentRecordStatus.EReadyToRecord;
                refreshViewShow();
                mPreview.startPreview();
                break;
            case MSG_STOP_PREVIEW:
                // Frees the camera so other apps can use it while this screen is paused or showing
                // a result.
                mPreview.stopPreview();
                mPreview.releaseCamera();
                break;
            case MSG_START_RECORD:
                MoLog.d(TAG, "MSG_START_RECORD mTCurrentRecordStatus " + mTCurrentRecordStatus);
                // A repeated start while already recording is ignored.
                if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) return;
                // From ECreate or another state, the preview is started first, which also sets
                // EReadyToRecord.
                if (mTCurrentRecordStatus != TCurrentRecordStatus.EReadyToRecord) {
                    handlerTask(MSG_START_PREVIEW, arg1, arg2, null);
                }
                // If no camera is open or prepare fails, nothing starts and the state stays
                // EReadyToRecord.
                if (prepareVideoRecorder()) {
                    try {
                        mMediaRecorder.start();
                    } catch (Exception e) {
                        // Releases the recorder and locks the camera again; stop() is skipped
                        // because the state is not yet ERecording.
                        stopVideoRecord();
                        CoreApp.ShowShortNote("Video record fail!");
                        break;
                    }
                    // The counter is reset before the timer starts, and the first tick comes 1000
                    // ms later, after the state has become ERecording.
                    mStartRecordTime = 0;
                    startToRecord();
                    mTCurrentRecordStatus = TCurrentRecordStatus.ERecording;
                    refreshViewShow();
                }
                break;
            case MSG_STOP_RECORD:
                // A failed or too-short stop leaves an unusable file, so the source is deleted;
                // the state returns to ready without a redraw.
                if (!stopVideoRecord()) {
                    FileUtil.deleteFileOrFolder(mSourceVideoFile);
                }
                mTCurrentRecordStatus = TCurrentRecordStatus.EReadyToRecord;
                break;
            case MSG_STOP_RECORD_AND_TRANSCODE:
                // On a good stop the camera is released and the recording moves on to thumbnail
                // and info gathering.
                if (stopVideoRecord()) {
                    handlerTask(MSG_STOP_PREVIEW, arg1, arg2, null);
                    mTCurrentRecordStatus = TCurrentRecordStatus.ETrancoding;
                    startTranscode(mSourceVideoFile);
                } else {
                    // Too short (no timer tick yet) or stop() threw: the file is deleted, the user
                    // is told, and the capture button stays disabled for 1500 ms.
                    FileUtil.deleteFileOrFolder(mSourceVideoFile);
                    CoreApp.ShowShortNote(TSLProxy.trans("Video is too short!"));
                    mTCurrentRecordStatus = TCurrentRecordStatus.EReadyToRecord;
                    refreshViewShow();

                    findViewById(R.id.button_capture).setEnabled(false);
                    if (mDelayEnableCaptureButtonTask != null) {
                        mDelayEnableCaptureButtonTask.RemoveFromUI();
                        mDelayEnableCaptureButtonTask = null;
                    }

                    mDelayEnableCaptureButtonTask = new KTask(this, MSG_ENABLE_VIDEO_STOP_OPERATION_DELAY);
                    mDelayEnableCaptureButtonTask.PostToUI(null, 1500);
                }
                break;
            case MSG_ENABLE_VIDEO_STOP_OPERATION_DELAY:
                findViewById(R.id.button_capture).setEnabled(true);
                break;
            case MSG_TRANSFER_CAMERA:
                // Switching cameras is allowed only while previewing and not recording; the toggle
                // flips between back and front.
                if (mTCurrentRecordStatus != TCurrentRecordStatus.EReadyToRecord) break;
                if (mTCurrentCameraStatus == CameraUtil.TCurrentCameraStatus.ECameBack) {
                    mTCurrentCameraStatus = CameraUtil.TCurrentCameraStatus.ECameFront;
                } else if (mTCurrentCameraStatus == CameraUtil.TCurrentCameraStatus.ECameFront) {
                    mTCurrentCameraStatus = CameraUtil.TCurrentCameraStatus.ECameBack;
                }
                mPreview.resetCameraStatus(mTCurrentCameraStatus);
                break;
            default:
                break;
        }
    }

    /**
     * @return true if success.
     */
    private boolean stopVideoRecord() {
        boolean result = true;
        {//record time
            // mStartRecordTime still 0 means less than about one second was recorded, which
            // MediaRecorder.stop often rejects by throwing.
            if (mStartRecordTime <= 0) {
                result = false;
            }
        }
        stopTimer();
        // stop() is called only on a running recorder; on the start-failure path the state is not
        // ERecording, so it is skipped.
        if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
            if (mMediaRecorder != null) {
                try{
                    mMediaRecorder.stop();
                }catch (Exception e){
                    result = false;
                }
            }
        }
        if (mMediaRecorder != null) {
            mMediaRecorder.reset(); // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            // Takes the camera back from MediaRecorder after prepareVideoRecorder unlocked it, so
            // the preview can use it again.
            if (mPreview.getCamera() != null) {
                mPreview.getCamera().lock();
            }           // take camera access back from MediaRecorder
        }
        return result;
    }

    /**
     * Errors are only logged; recording state is not changed here.
     */
    private MediaRecorder.OnErrorListener mMediaRecordOnErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            MoLog.d(TAG, "mMediaRecordOnErrorListener: what = " + what + "; extra = " + extra);
        }
    };

    /**
     * When the 60000 ms duration cap or a size limit is hit, the recording is stopped and sent on
     * like a manual stop, and an alert explains why.
     */
    private MediaRecorder.OnInfoListener mMediaRecordOnInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            MoLog.d(TAG, "mMediaRecordOnErrorListener: what = " + what + "; extra = " + extra);
            switch (what) {
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    handlerTask(MSG_STOP_RECORD_AND_TRANSCODE, 0, 0, null);
                    CoreApp.ShowAlert(VideoRecordActivity.this, TSLProxy.trans("Video Recording Stopped"),
                            TSLProxy.trans("The maximum recording length has been reached."), null, null);
                    break;
            }
        }
    };

    /**
     * initialize video recorder
     * @return true if the MediaRecorder has been prepared.
     */
    private boolean prepareVideoRecorder() {
        // No open camera means no recording; the caller then leaves the state as it was.
        if (mPreview.getCamera() == null) return false;
        // The profile is chosen by CameraUtil for the active camera and sets the format, encoders
        // and size in one call.
        CamcorderProfile best = CameraUtil.calCamcorderProfile(mPreview.getCamera(), mTCurrentCameraStatus);

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera
        if (mPreview.getCamera() != null) {
            // The camera must be unlocked for MediaRecorder to use it; it is locked again in
            // stopVideoRecord or when prepare fails.
            mPreview.getCamera().unlock();
            mMediaRecorder.setCamera(mPreview.getCamera());
        }

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        mMediaRecorder.setProfile(best);

        // Step 4: Set the maximum duration
        mMediaRecorder.setMaxDuration(D_MAX_RECORD_LENGTH);
        mMediaRecorder.setOnErrorListener(mMediaRecordOnErrorListener);
        mMediaRecorder.setOnInfoListener(mMediaRecordOnInfoListener);

        // Step 5: Set the output file
        mSourceVideoFile = CacheChat.getChatDataWriteFileWay(FileUtil.getFileRandomName(), FileUtil.TFileContentType.EVideo_mp4);
        mMediaRecorder.setOutputFile(mSourceVideoFile);

        // Step 6: Set the preview output
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        try {
            // compensate the camera orientation hint by the current device orientation
            int orientationHint = CameraUtil.getMediaRecordOrientationHint(this, mTCurrentCameraStatus);
            // Subtracts the device rotation and wraps into 0..359: a hint of 90 at rotation 90
            // gives 0, and at rotation 270 gives -180 + 360 = 180.
            orientationHint = orientationHint - (int)mTOrientationType.getRotationDegree();
            orientationHint = (orientationHint + 360) % 360;
            mMediaRecorder.setOrientationHint(orientationHint);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Step 7: Prepare configured MediaRecorder
        try {
            // On failure the recorder is released and nulled and the camera relocked, so the
            // method returns false and nothing is left holding the camera.
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            MoLog.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            mMediaRecorder.reset(); // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            if (mPreview.getCamera() != null) {
                mPreview.getCamera().lock();
            }           // take camera access back from MediaRecorder
        } catch (IOException e) {
            MoLog.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            mMediaRecorder.reset(); // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            if (mPreview.getCamera() != null) {
                mPreview.getCamera().lock();
            }           // take camera access back from MediaRecorder
        }
        return mMediaRecorder != null;
    }

    /**
     * Starts the one-second counter on a Timer thread, first cancelling any earlier timer so ticks
     * are not counted twice.
     */
    private void startToRecord() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                // Ticks are dropped unless recording, and the increment itself runs on the UI
                // thread through the handler.
                if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mStartRecordTime += 1;
                            refreshViewShow();
                        }
                    });
                }
            }
        }, 1000, 1000);
    }

    /**
     * Cancels the tick timer; calling it with no timer does nothing.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * refresh ui show of preview layout, thumbnail layout, operation layout and translate button layout.
     */
    private void refreshViewShow() {
        String totalRecordTime = "";
        {//record time
            {
                TextView landscapeLeftTextView = (TextView)findViewById(R.id.video_record_time_landscapeleft);
                TextView landscapeRightTextView = (TextView)findViewById(R.id.video_record_time_landscaperight);
                TextView portraitTextView = (TextView)findViewById(R.id.video_record_time_portrait);
                TextView upsideDownTextView = (TextView)findViewById(R.id.video_record_time_upsidedown);

                landscapeLeftTextView.setVisibility(View.GONE);
                landscapeRightTextView.setVisibility(View.GONE);
                portraitTextView.setVisibility(View.GONE);
                upsideDownTextView.setVisibility(View.GONE);

                if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
                    // Turns whole seconds into mm:ss; 75 gives 0 hours, 1 minute and 15 seconds,
                    // shown as "01:15", and the hour part is not printed.
                    int hours = mStartRecordTime / 3600;
                    int minute = (mStartRecordTime - hours * 60 * 60)/ 60;
                    int seconds = mStartRecordTime % 60;
                    totalRecordTime = String.format("%02d:%02d",minute, seconds);

                    landscapeLeftTextView.setText(totalRecordTime);
                    landscapeRightTextView.setText(totalRecordTime);
                    portraitTextView.setText(totalRecordTime);
                    upsideDownTextView.setText(totalRecordTime);

                    if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
                        switch (mTOrientationType) {
                            case ELandscapeLeft:
                                landscapeLeftTextView.setVisibility(View.VISIBLE);
                                break;
                            case ELandscapeRight:
                                landscapeRightTextView.setVisibility(View.VISIBLE);
                                break;
                            case EPortrait:
                                portraitTextView.setVisibility(View.VISIBLE);
                                break;
                            case EUpsideDown:
                                upsideDownTextView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
        {//ope layout show
            // The retake and use buttons show only for a finished recording.
            mOpeTakeSuccessLayout.setVisibility(
                    mTCurrentRecordStatus == TCurrentRecordStatus.ERecordSuccess
                            ?View.VISIBLE:View.GONE);
            // While recording, the capture button shows the done icon and a tap stops the
            // recording; otherwise it shows the start icon.
            if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording) {
                ((ImageButton)findViewById(R.id.button_capture)).setImageResource(R.drawable.ic_video_done);
            } else {
                ((ImageButton)findViewById(R.id.button_capture)).setImageResource(R.drawable.ic_video_start);
            }

            // The capture button exists only while previewing or recording; in ECreate,
            // ETrancoding and ERecordSuccess it is hidden.
            if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecording
                    || mTCurrentRecordStatus == TCurrentRecordStatus.EReadyToRecord) {
                findViewById(R.id.button_capture).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.button_capture).setVisibility(View.GONE);
            }
        }/*ope layout show*/

        {/*preview Layout*/
            mPreViewLayout.setVisibility(
                    mTCurrentRecordStatus != TCurrentRecordStatus.ERecordSuccess ? View.VISIBLE : View.GONE);
        }/*preview Layout*/

        /*thumbnail*/
        mVideoThumbnailLayout.setVisibility(
                mTCurrentRecordStatus == TCurrentRecordStatus.ERecordSuccess ? View.VISIBLE : View.GONE);
        if (mTCurrentRecordStatus == TCurrentRecordStatus.ERecordSuccess) {
            ImageView videoThumbnailImageView =
                    (ImageView)mVideoThumbnailLayout.findViewById(R.id.video_thumbnail_imageview);
            // If no bitmap loads, the box keeps its size and setImageBitmap(null) leaves the image
            // empty.
            Bitmap bitmap = BitmapUtil.loadBitmap(mDestVideoThumbnailFile, 400);
            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                ViewGroup.LayoutParams layoutParams = videoThumbnailImageView.getLayoutParams();
                // Keeps the bitmap's aspect at the current width: a 956-wide box and a 300x400
                // bitmap give 956 * 400 / 300 = 1274.
                layoutParams.height = (int)((layoutParams.width * (double)bitmapHeight) / bitmapWidth);
                videoThumbnailImageView.setLayoutParams(layoutParams);
            }
            videoThumbnailImageView.setImageBitmap(bitmap);
            TextView totalTimeTextView = (TextView)mVideoThumbnailLayout.findViewById(R.id.video_record_total_time);
            // Divides by 1000, then splits into minutes and seconds: 75000 gives 75, so 1 and 15,
            // shown as "01:15".
            long mine = mDestVideoTimeLenInMicroSec / 1000 / 60;
            long seconds = mDestVideoTimeLenInMicroSec / 1000 % 60;
            totalRecordTime = String.format("%02d:%02d", mine, seconds);
            totalTimeTextView.setText(totalRecordTime);
        }/*thumbnail*/

        {/*translate Camera button*/
            /* show translateCamera button only when ready to record
             * and support phone camera faced front and back */
            if (mTCurrentRecordStatus == TCurrentRecordStatus.EReadyToRecord
                    && CameraUtil.isSupportBackAndFontCamera()) {
                mTranslateCameraImageView.setVisibility(View.VISIBLE);
                rotationTranslateCameraWidget(0, mTOrientationType.getRotationDegree()
                        , 0);
            } else {
                mTranslateCameraImageView.clearAnimation();
                mTranslateCameraImageView.setVisibility(View.GONE);
            }
        }/*translate Camera button*/
    }

    /**
     * Writes a JPEG thumbnail with the same base name as the recording, then reads the video info
     * in the background; when it arrives, the recorded file itself becomes the result and the
     * success screen is shown.
     */
    private void startTranscode(final String orignalVideoFile) {
        MoLog.d(TAG, "record video file len = " + FileUtil.getFileLength(orignalVideoFile));
        final String videoThumbnailFile =
                CacheChat.getChatDataWriteFileWay(FileUtil.getFileNameWithoutSuffix(orignalVideoFile)
                        , FileUtil.TFileContentType.EImage_jpeg);
        /* generate video thumbnail */
        VideoTool.getVideoThumbnail(this, orignalVideoFile, videoThumbnailFile
                , VideoTool.getRotateDegrees(mTCurrentCameraStatus == CameraUtil.TCurrentCameraStatus.ECameBack));

        /* prepare destination transcode info */
        VideoTranslateTool.getIns().getVideoInfoAsync(orignalVideoFile, new OnListenerGetVideoInfo() {
            @Override
            public void onListenerGetVideoInfo(String videoFile, VideoInfo info) {
                MoLog.d(TAG, "video info = " + info.toString());
                // The result fields are set before the success message so that refreshViewShow
                // reads the new thumbnail path and length.
                mDestVideoTimeLenInMicroSec = info.mTimeLenInMicroSec;
                mDestVideoFile = orignalVideoFile;
                mDestVideoThumbnailFile = videoThumbnailFile;
                handlerTask(MSG_COMPRESS_VIDEO_SUCCESS, 0, 0, null);
            }
        }, true);
    }
}
