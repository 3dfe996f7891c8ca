/*
 * Lets the user pick or receive a local 3gp/mp4 video, choose a time range on a slider, and return
 * the video, a shortened cut of it, or a downscaled transcode to the caller as the activity
 * result. Choose mode opens VideoAlbumChooseActivity and takes its result in onActivityResult;
 * edit mode takes a path from the launching intent; both then go through
 * resetUIByGelleryVideoNode. That method asks VideoTranslateTool for the video info, and the info
 * callback sizes the target resolution and slider limits and requests five strip frames. Slider
 * moves update the cut range and the preview frame, and Send picks between send-as-is, cut and
 * transcode. Every asynchronous operation id is kept in one list so that clearFfmpegTask can
 * cancel them all on destroy or on a new pick.
 */
package fentario.mchatcore.ui.galleryvideo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.CacheChat;
import fentario.mchatcore.cache.CacheTemp;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.model.gallery.GalleryVideoAlbumNode;
import fentario.mchatcore.model.gallery.GalleryVideoNode;
import fentario.mchatcore.model.gallery.VideoData;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.view.VideoSelectView;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.FileUtil.TFileContentType;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.videotranslate.OnListenerGetVideoFrame;
import fentario.mchatcore.util.videotranslate.OnListenerGetVideoInfo;
import fentario.mchatcore.util.videotranslate.OnListenerTranslateOrCut;
import fentario.mchatcore.util.videotranslate.VideoInfo;
import fentario.mchatcore.util.videotranslate.VideoTool;
import fentario.mchatcore.util.videotranslate.VideoTranslateTool;

public class MediaProxyVideoActivity extends BaseActivity implements View.OnClickListener, VideoSelectView.OnVideoTimeSelectChanged, ITaskHandler {
    private static final String    TAG                                   = "VideoEditActivity";
    /**
     * Request code for the album picker; onActivityResult acts only on this code once the result
     * is RESULT_OK.
     */
    private static final int       REQUEST_CODE_VIDEO_CHOOSE             = 1;

    /**
     * Longest selectable length in the time unit used throughout: 120000, which microSecToString
     * renders as 02:00. It is used only when the file is over VIDEO_MAX_SIZE.
     */
    private static final long      VIDEO_MAX_TIME_LEN_IN_MICRO_SEC       = 120 * 1000;

    /**
     * Number of strip frames. It matches the five ImageViews in ViewHold and also serves as the
     * divisor in the preview-refresh test of onVideoTimeSelectChanged.
     */
    private static final int       THUMBNAIL_COUNTER                     = 5;
    /**
     * File-length limit (10485760) compared with FileUtil.getFileLength; a larger file gets a
     * capped selection length and possibly a smaller target resolution.
     */
    private static final int       VIDEO_MAX_SIZE                        = 10 * 1024 * 1024;

    /**
     * Saved-state keys: the flag that tells onCreateCustom it is being restored, plus the path and
     * album node it restores from.
     */
    private static final String KEY_RECYCLE                     = "KEY_RECYCLE";
    private static final String KEY_ORIGINAL_VIDEO_FILE_WAY     = "KEY_ORIGINAL_VIDEO_FILE_WAY";
    private static final String KEY_DEFAULT_ALBUM_NODE_DATA     = "KEY_DEFAULT_ALBUM_NODE_DATA";

    /**
     * Ids passed to the two ConfirmDialog instances and switched on in handlerTask.
     */
    private static final int MSG_CANCEL_SELECT_VIDEO        = 0x2000;
    private static final int MSG_CANCEL_COMPRESS_VIDEO      = 0x2001;

    /**
     * Selects the visible bottom panel (operation buttons or compress progress) and decides what
     * the back key does in tryFinishVideoEdit.
     */
    private enum TCurrentStatus {
        EOperationVideo,
        ECompressVideo;
    }

    /**
     * Set in onCreateCustom from whether the intent carried a file path; decides whether
     * cancelling a compression reopens the picker or finishes.
     */
    private enum TCurrentMode {
        EChooseMode,
        EEditMode;
    }

    /**
     * Holds the views found once in onCreateCustom; the five-slot thumbnail array is indexed 0 to
     * 4 by updateVideoTabThumbnailUI.
     */
    private class ViewHold {
        ImageView   mMainThumbnailImageview;
        TextView    mSelectTimeTextView;
        ImageView[] mThumbnailImageViewArray = new ImageView[5];
        VideoSelectView mVideoSelectView;

        View        mOperationLayout;          // + videoData + button
        TextView    mOriginalVideoTitleTextView;
        TextView    mOriginalVideoDetailTextview;
        TextView    mEditedVideoTitleTextView;
        TextView    mEditedVideoDetailTextView;
        Button      mCancelButton;
        Button      mSendButton;

        View        mCompressLayout;           // compress progress
        TextView    mCompressTitleTextView;
        ProgressBar mCompressedProgressBar;
        TextView    mCompressProgressTitleTextView;
        TextView    mCompressProgressTextTextview;
    }

    private ViewHold mViewHold = new ViewHold();

    private TCurrentStatus mCurrentStatus   = TCurrentStatus.EOperationVideo;
    private TCurrentMode mCurrentMode       = TCurrentMode.EChooseMode;

    /**
     * Both stay null until the video info callback fires, and the slider, preview and send
     * handlers return early while either is null.
     */
    private VideoData mVideoData        = null;
    private VideoInfo mVideoInfo        = null;
    /**
     * Frame files already extracted, keyed by the timestamp the frame callback reports; the main
     * preview reads it before asking for a new frame.
     */
    private HashMap<Long, String> mVideoThumbnailHashMap     = new HashMap<Long, String>();

    /**
     * Output resolution. It starts equal to the source size, and updateVideoBaseInfo lowers it
     * only when scaling is needed. A difference from the source size is what makes doSendOperation
     * transcode.
     */
    private int mTargetWidth                = 0;
    private int mTargetHeight               = 0;
    /**
     * File length per time unit, used to estimate the size of the selected range and of compressed
     * progress. When the resolution is scaled down it is replaced by VIDEO_MAX_SIZE /
     * VIDEO_MAX_TIME_LEN_IN_MICRO_SEC.
     */
    private double mSizeInMocroSecTimeUnit  = 0;         // unit microSec
    private long mStartTimeInMicroSec       = 0;        // start position in ms
    /**
     * Zero means the range runs to the end of the video; refreshCutTimeBySelectSilder sets zero
     * whenever the right handle is at the far end.
     */
    private long mTimeLimitInMicroSec       = 0;           //time limit in ms

    /**
     * Ids of every asynchronous operation started here: video info, strip frames, preview frames,
     * transcode and cut.
     */
    private ArrayList<Integer> mainThumbnailOperationId = new ArrayList<Integer>();
    /**
     * Id of the latest preview-frame request, so that a newer request can cancel it.
     */
    private Integer mMainFrameOperationId = null;

    /**
     * Path of the source video; saved and restored across recreation together with
     * mDefaultAlbumNode.
     */
    private String mOriginalVideoFileWay    = "";
    private GalleryVideoAlbumNode mDefaultAlbumNode = null;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        // The steps run in this order: bind the views, set the translated labels and listeners,
        // then pick one of three entry paths. A restored instance reloads the saved path, an
        // intent with VIDEO_FILE_WAY_KEY enters edit mode, and any other start opens the picker.
        setContentView(R.layout.pg_video_edit);

        mViewHold.mMainThumbnailImageview       = (ImageView)findViewById(R.id.main_thumbnail_imageview);
        mViewHold.mSelectTimeTextView           = (TextView)findViewById(R.id.select_time_textview);
        mViewHold.mThumbnailImageViewArray[0]   = (ImageView)findViewById(R.id.thumbnail_imageview_1);
        mViewHold.mThumbnailImageViewArray[1]   = (ImageView)findViewById(R.id.thumbnail_imageview_2);
        mViewHold.mThumbnailImageViewArray[2]   = (ImageView)findViewById(R.id.thumbnail_imageview_3);
        mViewHold.mThumbnailImageViewArray[3]   = (ImageView)findViewById(R.id.thumbnail_imageview_4);
        mViewHold.mThumbnailImageViewArray[4]   = (ImageView)findViewById(R.id.thumbnail_imageview_5);
        mViewHold.mVideoSelectView              = (VideoSelectView)findViewById(R.id.video_select_view);

        mViewHold.mOperationLayout              = findViewById(R.id.operation_layout);

        mViewHold.mOriginalVideoTitleTextView   = (TextView)findViewById(R.id.original_video_title_textview);
        mViewHold.mOriginalVideoDetailTextview  = (TextView)findViewById(R.id.original_video_detail_textview);
        mViewHold.mEditedVideoTitleTextView     = (TextView)findViewById(R.id.edited_video_title_textview);
        mViewHold.mEditedVideoDetailTextView    = (TextView)findViewById(R.id.edited_video_detail_textview);
        mViewHold.mCancelButton                 = (Button)findViewById(R.id.cancel_button);
        mViewHold.mSendButton                   = (Button)findViewById(R.id.send_button);

        mViewHold.mCompressLayout               = findViewById(R.id.compress_layout);
        mViewHold.mCompressTitleTextView        = (TextView)findViewById(R.id.compress_title_textview);
        mViewHold.mCompressedProgressBar        = (ProgressBar)findViewById(R.id.compressed_progressbar);
        mViewHold.mCompressProgressTitleTextView= (TextView)findViewById(R.id.compress_progress_title_textview);
        mViewHold.mCompressProgressTextTextview = (TextView)findViewById(R.id.compress_progress_text_textview);

        mViewHold.mOriginalVideoTitleTextView.setText(TSLProxy.trans("Original Video"));
        mViewHold.mEditedVideoTitleTextView.setText(TSLProxy.trans("Edited Video"));
        mViewHold.mCancelButton.setText(TSLProxy.trans("Cancel"));
        mViewHold.mSendButton.setText(TSLProxy.trans("Send"));

        mViewHold.mCompressTitleTextView.setText(TSLProxy.trans("Compressing...Please wait"));
        mViewHold.mCompressProgressTitleTextView.setText(TSLProxy.trans("Compressed Video:"));

        mViewHold.mCancelButton.setOnClickListener(this);
        mViewHold.mSendButton.setOnClickListener(this);
        // Shows the operation panel before any video is loaded, since mCurrentStatus starts as
        // EOperationVideo.
        refreshUIByCurrentStatus();

        mViewHold.mVideoSelectView.setOnVideoTimeSelectChanged(this);

        // On restore mCurrentMode is not set here, so it keeps its EChooseMode default.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_RECYCLE)) {
            // recycle status
            mOriginalVideoFileWay = savedInstanceState.getString(KEY_ORIGINAL_VIDEO_FILE_WAY);
            mDefaultAlbumNode = (GalleryVideoAlbumNode) savedInstanceState.getSerializable(KEY_DEFAULT_ALBUM_NODE_DATA);
            resetUIByGelleryVideoNode(mOriginalVideoFileWay, mDefaultAlbumNode);
        } else {
            if (getIntent().hasExtra("VIDEO_FILE_WAY_KEY")) {
                // Enter edit mode
                mCurrentMode = TCurrentMode.EEditMode;
                mOriginalVideoFileWay = getIntent().getStringExtra("VIDEO_FILE_WAY_KEY");
                // In edit mode mDefaultAlbumNode is still null, so the result later carries a null
                // album node.
                resetUIByGelleryVideoNode(mOriginalVideoFileWay, mDefaultAlbumNode);
            } else {
                mCurrentMode = TCurrentMode.EChooseMode;
                mDefaultAlbumNode = (GalleryVideoAlbumNode) getIntent().getSerializableExtra("ALBUM_NODE_DATA_KEY");
                chooseVideoFromSystem();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The flag lets onCreateCustom tell a restored instance from a fresh start, where it would
        // otherwise reopen the picker.
        outState.putBoolean(KEY_RECYCLE, true);
        outState.putSerializable(KEY_DEFAULT_ALBUM_NODE_DATA, mDefaultAlbumNode);
        outState.putSerializable(KEY_ORIGINAL_VIDEO_FILE_WAY, mOriginalVideoFileWay);
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Edit Video");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Cancels all pending video operations before teardown, so their callbacks are not left
        // running against this destroyed activity.
        mViewHold.mVideoSelectView.clear();
        clearFfmpegTask();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including the user backing out of the picker, closes
        // this screen as well.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        if (requestCode == REQUEST_CODE_VIDEO_CHOOSE) {
            // Cancels operations still running for a previously loaded video before the new one is
            // loaded.
            clearFfmpegTask();
            GalleryVideoNode videoNode = (GalleryVideoNode) data.getSerializableExtra("VIDEO_NODE_KEY");
            // The thumbnail serves only as a readability check: a null bitmap is treated as a
            // corrupted video, and the alert's button finishes the activity.
            Bitmap b = ThumbnailUtils.createVideoThumbnail(videoNode.mDataPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (b == null) {
                mViewHold.mSelectTimeTextView.setText("00:00-00:00");
                mViewHold.mOriginalVideoDetailTextview.setText("");
                mViewHold.mEditedVideoDetailTextView.setText("");
                CoreApp.ShowAlert(MediaProxyVideoActivity.this, null, TSLProxy.trans("Video is corrupted"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
                return;
            } else {
                // The probe bitmap is not displayed, so it is recycled at once.
                b.recycle();
            }
            resetUIByGelleryVideoNode(videoNode.mDataPath, videoNode.mGalleryVideoAlbumNode);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            cancelChooseVideo();
        } else if (id == R.id.send_button) {
            doSendOperation();
        }
    }

    @Override
    public void onVideoTimeSelectChanged(int leftPos, int rightPos, int totalPos) {
        // Updates the cut range first, because the next test reads the mStartTimeInMicroSec value
        // it computes.
        refreshCutTimeBySelectSilder(leftPos, rightPos, totalPos);

        // The preview frame is refreshed only when the new start time is a multiple of 5, so most
        // slider steps leave the preview unchanged.
        if (mStartTimeInMicroSec % THUMBNAIL_COUNTER == 0) {
            setMainThumbnailFileByTimeInMicroSec(mStartTimeInMicroSec);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to a confirm dialog that depends on the current status, so
        // it never closes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tryFinishVideoEdit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handlerTask(int id, int arg1, int arg2, Object obj) {
        // Receives the ids that the two confirm dialogs were built with.
        switch (id) {
            case MSG_CANCEL_SELECT_VIDEO:
                finish();
                break;
            // In choose mode this cancels the running operation and reopens the picker. In edit
            // mode the operation is cancelled in onDestroy.
            case MSG_CANCEL_COMPRESS_VIDEO:
                switch (mCurrentMode) {
                    case EChooseMode:
                        clearFfmpegTask();
                        chooseVideoFromSystem();
                        break;
                    case EEditMode:
                        finish();
                        break;
                }

                break;
        }
    }

    private void clearFfmpegTask() {
        // Cancels every tracked operation, including finished ones, and then empties the list so
        // ids are not cancelled twice.
        for (int operationId : mainThumbnailOperationId) {
            VideoTranslateTool.getIns().cancelOperation(operationId);
        }
        mainThumbnailOperationId.clear();
    }

    private void chooseVideoFromSystem() {
        // Drops the current video's data and cached frames so that no slider or send handler acts
        // on the old video while the picker is open.
        this.mVideoData         = null;
        this.mVideoInfo         = null;
        mVideoThumbnailHashMap.clear();

        Intent intent           = new Intent(this, VideoAlbumChooseActivity.class);
        // Passes the remembered album node so the picker can start from it.
        intent.putExtra("ALBUM_NODE_DATA_KEY", mDefaultAlbumNode);
        startActivityForResult(intent, REQUEST_CODE_VIDEO_CHOOSE);
    }

    /**
     * Resets the panels, the slider, the images and the labels to their empty state, then
     * validates the path and starts the asynchronous info lookup. The slider stays disabled until
     * updateVideoBaseInfo enables it, so no range can be picked before the video length is known.
     */
    private void resetUIByGelleryVideoNode(String originalVideoFileWay, GalleryVideoAlbumNode albumNode) {
        mCurrentStatus = TCurrentStatus.EOperationVideo;
        refreshUIByCurrentStatus();
        mViewHold.mVideoSelectView.setMaxSelectLen(100, 100);
        mViewHold.mVideoSelectView.setSelectEnable(false);

        mViewHold.mMainThumbnailImageview.setImageResource(R.drawable.bg_videotrack_landscape);
        mViewHold.mSelectTimeTextView.setText("00:00-00:00");
        mViewHold.mThumbnailImageViewArray[0].setImageResource(R.drawable.bg_videotrack_landscape);
        mViewHold.mThumbnailImageViewArray[1].setImageResource(R.drawable.bg_videotrack_landscape);
        mViewHold.mThumbnailImageViewArray[2].setImageResource(R.drawable.bg_videotrack_landscape);
        mViewHold.mThumbnailImageViewArray[3].setImageResource(R.drawable.bg_videotrack_landscape);
        mViewHold.mThumbnailImageViewArray[4].setImageResource(R.drawable.bg_videotrack_landscape);
        mViewHold.mOriginalVideoDetailTextview.setText("");
        mViewHold.mEditedVideoDetailTextView.setText("");

        mOriginalVideoFileWay = originalVideoFileWay;
        mDefaultAlbumNode     = albumNode;

        // An empty path and a format other than 3gp or mp4 both show a short note and close the
        // screen.
        if (Util.isNullOrEmpty(mOriginalVideoFileWay)) {
            CoreApp.ShowShortNote(TSLProxy.trans("Can not find video file"));
            finish();
            return;
        }

        TFileContentType fileContentType = FileUtil.getFileContentType(mOriginalVideoFileWay);
        if (fileContentType != TFileContentType.EVideo_3gp && fileContentType != TFileContentType.EVideo_mp4) {
            CoreApp.ShowShortNote(TSLProxy.trans("This video format is not supported"));
            finish();
            return;
        }

        int operationId = VideoTranslateTool.getIns().getVideoInfoAsync(mOriginalVideoFileWay, new OnListenerGetVideoInfo() {
            @Override
            public void onListenerGetVideoInfo(String videoFile, VideoInfo videoInfo) {
                // Runs when the info arrives. It builds mVideoData, validates it and sets sizing
                // in updateVideoBaseInfo, and only then requests the strip frames, which need
                // mVideoInfo's length.
                mVideoData = new VideoData(videoFile);
                mVideoInfo = videoInfo;
                mVideoData.setVideoLenInMicroSec(mVideoInfo.mTimeLenInMicroSec);

                boolean isLegal = updateVideoBaseInfo();
                if (!isLegal) {
                    finish();
                    return;
                }

                updateVideoTabThumbnailUI();
            }
        }, true);
        // Tracked so that onDestroy or a new pick can cancel a lookup that is still running.
        mainThumbnailOperationId.add(operationId);
    }

    /**
     * Returns false only for a file length of zero or less. Otherwise it sets the target
     * resolution, the length-per-time-unit rate and the slider limits, fills the original-video
     * label and enables the slider.
     */
    private boolean updateVideoBaseInfo() {
        long videSize           = FileUtil.getFileLength(mVideoData.mVideoPath);
        long timeLenInMicroSec  = mVideoInfo.mTimeLenInMicroSec;
        int width               = mVideoInfo.mWidth;
        int height              = mVideoInfo.mHeight;

        boolean needCompression = false;
        mTargetWidth            = width;
        mTargetHeight           = height;

        if (videSize <= 0) {
            CoreApp.ShowShortNote(TSLProxy.trans("Video is too short!"));
            return false;
        }

        // Example: a 20971520-length file of 60000 units gives about 349.5 per unit.
        mSizeInMocroSecTimeUnit = videSize / (1.0 * timeLenInMicroSec);
        // A file within VIDEO_MAX_SIZE allows the whole length to be selected, with no resizing.
        if (videSize > VIDEO_MAX_SIZE) {
            needCompression = true;
        } else {
            mViewHold.mVideoSelectView.setMaxSelectLen(timeLenInMicroSec, timeLenInMicroSec);
        }

        if (needCompression) {
            // Scaling happens only when a full-length (120000-unit) selection at the current rate
            // would reach the limit. A 12582912-length file of 300000 units projects to about
            // 5033165, so it keeps its resolution and only gets a capped selection.
            if (mSizeInMocroSecTimeUnit * VIDEO_MAX_TIME_LEN_IN_MICRO_SEC >= VIDEO_MAX_SIZE) {
                // Continuing the example, 349.5 × 120000 / 10485760 gives a rate of 4.
                double rate = mSizeInMocroSecTimeUnit * VIDEO_MAX_TIME_LEN_IN_MICRO_SEC / (double) VIDEO_MAX_SIZE;
                // The pixel area is divided by the rate, and the new width keeps the aspect ratio.
                // For 1280x720 the area is 921600 / 4 = 230400, the width is sqrt(230400 × 1280 /
                // 720) = 640 and the height is 720 × 640 / 1280 = 360.
                double targetArea = ((double) width * height) / rate;
                double targetWidth = Math.sqrt(targetArea * width / height);
                mTargetWidth = (int) targetWidth;
                mTargetHeight = (int) (height * targetWidth / width);
                // Odd dimensions are rounded down to even ones; 641x361 would become 640x360.
                mTargetWidth = mTargetWidth % 2 != 0 ? (mTargetWidth - 1) : mTargetWidth;
                mTargetHeight = mTargetHeight % 2 != 0 ? (mTargetHeight - 1) : mTargetHeight;
                // After scaling, the size estimate assumes the output fills the limit exactly over
                // the maximum length, about 87.4 per unit.
                mSizeInMocroSecTimeUnit = VIDEO_MAX_SIZE / (double) VIDEO_MAX_TIME_LEN_IN_MICRO_SEC;
            }

            // The first argument caps the selectable span and the second is the full track; a
            // 300000-unit video gets a 120000-unit window.
            if (timeLenInMicroSec > VIDEO_MAX_TIME_LEN_IN_MICRO_SEC) {
                mViewHold.mVideoSelectView.setMaxSelectLen(VIDEO_MAX_TIME_LEN_IN_MICRO_SEC, timeLenInMicroSec);
            } else {
                mViewHold.mVideoSelectView.setMaxSelectLen(timeLenInMicroSec, timeLenInMicroSec);
            }
        }

        String timeLenStr = microSecToString(mVideoInfo.mTimeLenInMicroSec);
        mViewHold.mOriginalVideoDetailTextview.setText(mVideoInfo.mWidth + "x" + mVideoInfo.mHeight + ", " + timeLenStr + ","
                + " " + FileUtil.getFileLengthStr(mVideoData.mVideoPath));
        mViewHold.mVideoSelectView.setSelectEnable(true);
        return true;
    }

    private void refreshUIByCurrentStatus() {
        // Exactly one of the two panels is visible at a time.
        switch (mCurrentStatus) {
            case EOperationVideo:
                mViewHold.mOperationLayout.setVisibility(View.VISIBLE);
                mViewHold.mCompressLayout.setVisibility(View.GONE);
                break;
            case ECompressVideo:
                mViewHold.mOperationLayout.setVisibility(View.GONE);
                mViewHold.mCompressLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Maps the slider positions to times in proportion to the video length, then updates the range
     * label and the edited-video estimate. Example: with totalPos 100, left 20, right 50 and
     * length 60000, the start is 12000, the end 30000 and the limit 18000, and the label reads
     * 00:12-00:30.
     */
    private void refreshCutTimeBySelectSilder(int leftPos, int rightPos, int totalPos) {
        if (mVideoData == null || mVideoInfo == null) {
            return;
        }
        //ratio of current number against max number
        mStartTimeInMicroSec    = (int) ((leftPos / (double) totalPos) * (int) mVideoInfo.mTimeLenInMicroSec);
        long endPositionInMicro = (int) ((rightPos/ (double) totalPos) * (int) mVideoInfo.mTimeLenInMicroSec);
        // When the right handle sits at the far end, the limit is stored as zero, which means "to
        // the end". When the start is also zero, doSendOperation treats the range as the whole
        // video.
        if (rightPos == totalPos) {
            mTimeLimitInMicroSec = 0;
        } else {
            mTimeLimitInMicroSec = (int) (((rightPos - leftPos)/ (double) totalPos) * (int) mVideoInfo.mTimeLenInMicroSec);
        }
        String startTimeStr     = microSecToString(mStartTimeInMicroSec);
        String endTimeStr       = microSecToString(endPositionInMicro);
        mViewHold.mSelectTimeTextView.setText(String.format("%s-%s", startTimeStr, endTimeStr));

        // The length is computed from end minus start instead of mTimeLimitInMicroSec, so the
        // label is still correct when the limit is zero.
        long timeLimitInMicroSec = endPositionInMicro -  mStartTimeInMicroSec;
        String timeLenStr = microSecToString(timeLimitInMicroSec);
        mViewHold.mEditedVideoDetailTextView.setText(mTargetWidth + "x" + mTargetHeight + ", " + timeLenStr + ", " + FileUtil.toFileLengthStr((long) (timeLimitInMicroSec * mSizeInMocroSecTimeUnit)));
    }

    /**
     * A timestamp already in the map is shown from that file straight away. Otherwise a frame is
     * extracted to a new temp file, and the view's tag records which file is wanted, so a late
     * callback for an older request does not replace a newer preview.
     */
    private void setMainThumbnailFileByTimeInMicroSec(long timeInMicroSec) {
        if (mVideoData == null || mVideoInfo == null) {
            return;
        }

        if (mVideoThumbnailHashMap.containsKey(timeInMicroSec)) {
            String thumbnailWayName     = mVideoThumbnailHashMap.get(timeInMicroSec);
            mViewHold.mMainThumbnailImageview.setTag(thumbnailWayName);
            ImageLoaderProxy.getInstance().displayImageWithNoClear(ImageLoaderProxy.TUrlType.EFile, thumbnailWayName, mViewHold.mMainThumbnailImageview);
        } else {
            // Cancels the earlier preview request, so only the latest preview request stays in
            // flight.
            if (mMainFrameOperationId != null) {
                VideoTranslateTool.getIns().cancelOperation(mMainFrameOperationId);
                // Also removed from the tracking list, since this id has just been cancelled.
                mainThumbnailOperationId.remove(mMainFrameOperationId);
            }

            String thumbnailWayName     = CacheTemp.getChatDataWriteFileWay(FileUtil.getFileRandomName(), TFileContentType.EImage_jpeg);
            mViewHold.mMainThumbnailImageview.setTag(thumbnailWayName);

            int operationId =  VideoTranslateTool.getIns().getVideoFrameAsync(mVideoData.mVideoPath, thumbnailWayName, timeInMicroSec, "", new OnListenerGetVideoFrame() {
                @Override
                public void onListenerGetVideoFrame(String videoFile, String thumbnailWayName, long timeInMicroSec, String extraData) {
                    mVideoThumbnailHashMap.put(timeInMicroSec, thumbnailWayName);
                    // The frame is still cached, but it is shown only if it is the file most
                    // recently requested for the main view.
                    if (thumbnailWayName.equals(mViewHold.mMainThumbnailImageview.getTag())) {
                        ImageLoaderProxy.getInstance().displayImageWithNoClear(ImageLoaderProxy.TUrlType.EFile, thumbnailWayName, mViewHold.mMainThumbnailImageview);
                    }
                }
            }, true);

            mMainFrameOperationId = operationId;
            mainThumbnailOperationId.add(operationId);
        }
    }

    /**
     * Requests five frames at 0, 1, 2, 3 and 4 times length/5; for a length of 60000 these are 0,
     * 12000, 24000, 36000 and 48000. Each frame goes into its own strip slot and into the
     * timestamp map, where the main preview can reuse it.
     */
    private void updateVideoTabThumbnailUI() {
        // get thumbnail for 5 frame
        double interval = mVideoInfo.mTimeLenInMicroSec / (double) THUMBNAIL_COUNTER;
        {
            String thumbnailWayName     = CacheTemp.getChatDataWriteFileWay(FileUtil.getFileRandomName(), TFileContentType.EImage_jpeg);
            long timeInMicroSec         = (long) (0 * interval);
            // The clamp to the video length has no effect for the first slot, since its time is 0.
            timeInMicroSec              = timeInMicroSec > mVideoInfo.mTimeLenInMicroSec ? mVideoInfo.mTimeLenInMicroSec : timeInMicroSec;

            int operationId =  VideoTranslateTool.getIns().getVideoFrameAsync(mVideoData.mVideoPath, thumbnailWayName, timeInMicroSec, "", new OnListenerGetVideoFrame() {
                @Override
                public void onListenerGetVideoFrame(String videoFile, String thumbnailWayName, long timeInMicroSec, String extraData) {
                    mVideoThumbnailHashMap.put(timeInMicroSec, thumbnailWayName);
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, thumbnailWayName , mViewHold.mThumbnailImageViewArray[0], R.drawable.bg_videotrack_landscape);
                }
            }, true);
            mainThumbnailOperationId.add(operationId);
        }

        {
            String thumbnailWayName     = CacheTemp.getChatDataWriteFileWay(FileUtil.getFileRandomName(), TFileContentType.EImage_jpeg);
            long timeInMicroSec         = (long) (1 * interval);
            timeInMicroSec              = timeInMicroSec > mVideoInfo.mTimeLenInMicroSec ? mVideoInfo.mTimeLenInMicroSec : timeInMicroSec;

            int operationId =  VideoTranslateTool.getIns().getVideoFrameAsync(mVideoData.mVideoPath, thumbnailWayName, timeInMicroSec, "", new OnListenerGetVideoFrame() {
                @Override
                public void onListenerGetVideoFrame(String videoFile, String thumbnailWayName, long timeInMicroSec, String extraData) {
                    mVideoThumbnailHashMap.put(timeInMicroSec, thumbnailWayName);
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, thumbnailWayName , mViewHold.mThumbnailImageViewArray[1], R.drawable.bg_videotrack_landscape);
                }
            }, true);
            mainThumbnailOperationId.add(operationId);
        }

        {
            String thumbnailWayName     = CacheTemp.getChatDataWriteFileWay(FileUtil.getFileRandomName(), TFileContentType.EImage_jpeg);
            long timeInMicroSec         = (long) (2 * interval);
            timeInMicroSec              = timeInMicroSec > mVideoInfo.mTimeLenInMicroSec ? mVideoInfo.mTimeLenInMicroSec : timeInMicroSec;

            int operationId =  VideoTranslateTool.getIns().getVideoFrameAsync(mVideoData.mVideoPath, thumbnailWayName, timeInMicroSec, "", new OnListenerGetVideoFrame() {
                @Override
                public void onListenerGetVideoFrame(String videoFile, String thumbnailWayName, long timeInMicroSec, String extraData) {
                    mVideoThumbnailHashMap.put(timeInMicroSec, thumbnailWayName);
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, thumbnailWayName , mViewHold.mThumbnailImageViewArray[2], R.drawable.bg_videotrack_landscape);
                }
            }, true);
            mainThumbnailOperationId.add(operationId);
        }

        {
            String thumbnailWayName     = CacheTemp.getChatDataWriteFileWay(FileUtil.getFileRandomName(), TFileContentType.EImage_jpeg);
            long timeInMicroSec         = (long) (3 * interval);
            timeInMicroSec              = timeInMicroSec > mVideoInfo.mTimeLenInMicroSec ? mVideoInfo.mTimeLenInMicroSec : timeInMicroSec;

            int operationId =  VideoTranslateTool.getIns().getVideoFrameAsync(mVideoData.mVideoPath, thumbnailWayName, timeInMicroSec, "", new OnListenerGetVideoFrame() {
                @Override
                public void onListenerGetVideoFrame(String videoFile, String thumbnailWayName, long timeInMicroSec, String extraData) {
                    mVideoThumbnailHashMap.put(timeInMicroSec, thumbnailWayName);
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, thumbnailWayName , mViewHold.mThumbnailImageViewArray[3], R.drawable.bg_videotrack_landscape);
                }
            }, true);
            mainThumbnailOperationId.add(operationId);
        }

        {
            String thumbnailWayName     = CacheTemp.getChatDataWriteFileWay(FileUtil.getFileRandomName(), TFileContentType.EImage_jpeg);
            long timeInMicroSec         = (long) (4 * interval);
            // For the last slot the time is 4/5 of the length, so it is also never above it.
            timeInMicroSec              = timeInMicroSec > mVideoInfo.mTimeLenInMicroSec ? mVideoInfo.mTimeLenInMicroSec : timeInMicroSec;

            int operationId =  VideoTranslateTool.getIns().getVideoFrameAsync(mVideoData.mVideoPath, thumbnailWayName, timeInMicroSec, "", new OnListenerGetVideoFrame() {
                @Override
                public void onListenerGetVideoFrame(String videoFile, String thumbnailWayName, long timeInMicroSec, String extraData) {
                    mVideoThumbnailHashMap.put(timeInMicroSec, thumbnailWayName);
                    ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile, thumbnailWayName , mViewHold.mThumbnailImageViewArray[4], R.drawable.bg_videotrack_landscape);
                }
            }, true);
            mainThumbnailOperationId.add(operationId);
        }
    }

    /**
     * Chooses one of three paths. A target size that differs from the source size means
     * transcoding. A full range (start and limit both zero) means returning the source file
     * directly. Anything else means cutting without re-encoding. Only the direct path finishes
     * synchronously.
     */
    private void doSendOperation() {
        if (mVideoData == null || mVideoInfo == null) {
            return;
        }
        if (mTargetWidth != mVideoInfo.mWidth || mTargetHeight != mVideoInfo.mHeight) {
            //trans code
            mCurrentStatus = TCurrentStatus.ECompressVideo;
            refreshUIByCurrentStatus();
            doTransCodeVideo();
        } else if (mStartTimeInMicroSec == 0 && mTimeLimitInMicroSec == 0) {
            //send directly
            VideoData videoData = mVideoData;
            // The thumbnail for the direct path is named after the source file's base name and
            // placed in the chat cache; frame 0 is written into it.
            String thumbnailFile = CacheChat.getChatDataWriteFileWay(FileUtil.getFileNameWithoutSuffix(videoData.mVideoPath), TFileContentType.EImage_jpeg);
            VideoTool.getVideoThumbnail(this, videoData.mVideoPath, thumbnailFile, 0);
            videoData.setThumbnailPath(thumbnailFile);
            videoData.setVideoLenInMicroSec(mVideoInfo.mTimeLenInMicroSec);
            // Passes false, since the returned file is the unmodified source.
            doOnVideoEditSuccess(videoData, mDefaultAlbumNode, false);
        } else {
            //cut video
            mCurrentStatus = TCurrentStatus.ECompressVideo;
            refreshUIByCurrentStatus();
            doCutVideo();
        }
    }

    private void doTransCodeVideo() {
        // A zero limit means the output runs from the start to the end, so the expected length is
        // the video length minus the start.
        if (mTimeLimitInMicroSec == 0) {
            updateCompressProgress(0, mVideoInfo.mTimeLenInMicroSec - mStartTimeInMicroSec);
        } else {
            updateCompressProgress(0, mTimeLimitInMicroSec);
        }
        // The slider is locked so the range cannot change while the job runs on it.
        mViewHold.mVideoSelectView.setSelectEnable(false);

        String fileRandomName = FileUtil.getFileRandomName();
        // The output video and its thumbnail share one random base name and differ only by content
        // type.
        final String targetVideoFile = CacheChat.getChatDataWriteFileWay(fileRandomName, TFileContentType.EVideo_mp4);
        final String thumbnailFile = CacheChat.getChatDataWriteFileWay(fileRandomName, TFileContentType.EImage_jpeg);
        String size = mTargetWidth + "x" + mTargetHeight;
        int operationId = VideoTranslateTool.getIns().startTranslateAsync(mVideoData.mVideoPath, targetVideoFile, mStartTimeInMicroSec, mTimeLimitInMicroSec, size,
            true, new OnListenerTranslateOrCut() {
            @Override
            public void onListenerTranslateOrCut(boolean isOver, boolean isCanceled, long sizeInMicroSec, long timeLimitInMirco, long durationTime) {
                MoLog.d(TAG, "encodeStepCallBack:  isOver = " + isOver + "; isCanceled = " + isCanceled + "; currentSizeInMicroSec = " + sizeInMicroSec + "; limitTimeLenInMicroSec = " + timeLimitInMirco + "; totalTimeLen = " + durationTime + "; targetVideoFile = " + targetVideoFile + "; thumbnailFile = " + thumbnailFile);
                // Progress calls arrive with isOver false. The final call either deletes both
                // output paths when cancelled, or writes the thumbnail, builds the result
                // VideoData with the reported length and finishes with the result.
                if (isOver) {
                    if (isCanceled) {
                        FileUtil.deleteFileOrFolder(targetVideoFile);
                        FileUtil.deleteFileOrFolder(thumbnailFile);
                    } else {
                        updateCompressProgress(sizeInMicroSec, timeLimitInMirco);
                        VideoTool.getVideoThumbnail(MediaProxyVideoActivity.this, targetVideoFile, thumbnailFile, 0);

                        VideoData videoData = new VideoData();
                        videoData.setVideoPath(targetVideoFile);
                        videoData.setThumbnailPath(thumbnailFile);
                        videoData.setVideoLenInMicroSec(timeLimitInMirco);
                        doOnVideoEditSuccess(videoData, mDefaultAlbumNode, true);
                    }
                } else {
                    updateCompressProgress(sizeInMicroSec, timeLimitInMirco);
                }
            }
        }, true);

        // Tracked so that the cancel-compress dialog in choose mode, or onDestroy, can stop the
        // transcode.
        mainThumbnailOperationId.add(operationId);
    }

    /**
     * Same flow as doTransCodeVideo, but it calls startCutVideoAsync with only the start and the
     * limit, with no size string, so the resolution stays the same.
     */
    private void doCutVideo() {
        if (mTimeLimitInMicroSec == 0) {
            updateCompressProgress(0, mVideoInfo.mTimeLenInMicroSec - mStartTimeInMicroSec);
        } else {
            updateCompressProgress(0, mTimeLimitInMicroSec);
        }
        mViewHold.mVideoSelectView.setSelectEnable(false);

        String fileRandomName = FileUtil.getFileRandomName();
        final String targetVideoFile = CacheChat.getChatDataWriteFileWay(fileRandomName, TFileContentType.EVideo_mp4);
        final String thumbnailFile = CacheChat.getChatDataWriteFileWay(fileRandomName, TFileContentType.EImage_jpeg);
        int operationId = VideoTranslateTool.getIns().startCutVideoAsync(mVideoData.mVideoPath, targetVideoFile, mStartTimeInMicroSec, mTimeLimitInMicroSec, new OnListenerTranslateOrCut() {
            @Override
            public void onListenerTranslateOrCut(boolean isOver, boolean isCanceled, long sizeInMicroSec, long timeLimitInMirco, long durationTime) {
                MoLog.d(TAG, "encodeStepCallBack:  isOver = " + isOver + "; isCanceled = " + isCanceled + "; currentSizeInMicroSec = " + sizeInMicroSec + "; limitTimeLenInMicroSec = " + timeLimitInMirco + "; totalTimeLen = " + durationTime + "; targetVideoFile = " + targetVideoFile + "; thumbnailFile = " + thumbnailFile);
                // A cancelled cut deletes both prepared output paths; a completed one makes its
                // thumbnail from frame 0 of the cut file.
                if (isOver) {
                    if (isCanceled) {
                        FileUtil.deleteFileOrFolder(targetVideoFile);
                        FileUtil.deleteFileOrFolder(thumbnailFile);
                    } else {
                        updateCompressProgress(sizeInMicroSec, timeLimitInMirco);
                        VideoTool.getVideoThumbnail(MediaProxyVideoActivity.this, targetVideoFile, thumbnailFile, 0);

                        VideoData videoData = new VideoData();
                        videoData.setVideoPath(targetVideoFile);
                        videoData.setThumbnailPath(thumbnailFile);
                        videoData.setVideoLenInMicroSec(timeLimitInMirco);
                        doOnVideoEditSuccess(videoData, mDefaultAlbumNode, true);
                    }
                } else {
                    updateCompressProgress(sizeInMicroSec, timeLimitInMirco);
                }
            }
        }, true);

        // Tracked so it can be cancelled like the other operations.
        mainThumbnailOperationId.add(operationId);
    }

    /**
     * The percentage is current over expected length: 30000 of 60000 gives 50. The size text is
     * the estimate current × mSizeInMocroSecTimeUnit, not the real file length.
     */
    private void updateCompressProgress(long currentSizeInMicroSec, long timeLimitInMirco) {
        int progress = (int) (currentSizeInMicroSec / (double) timeLimitInMirco * 100);
        mViewHold.mCompressedProgressBar.setMax(100);
        mViewHold.mCompressedProgressBar.setProgress(progress);

        String timeLenStr = microSecToString(currentSizeInMicroSec);
        mViewHold.mCompressProgressTextTextview.setText(mTargetWidth + "x" + mTargetHeight + ", " + timeLenStr + ", " + FileUtil.toFileLengthStr((long) (currentSizeInMicroSec * mSizeInMocroSecTimeUnit)));
    }

    /**
     * Returns RESULT_OK with the video data, the album node and whether a new file was produced,
     * then closes. The flag is true for both transcode and cut, and false for direct send.
     */
    private void doOnVideoEditSuccess(VideoData videoData, GalleryVideoAlbumNode defaultAlbumNode, boolean hasTranscodeVideo) {
        Intent intent = new Intent();
        intent.putExtra("VIDEO_DATA_KEY", videoData);
        intent.putExtra("ALBUM_NODE_DATA_KEY", defaultAlbumNode);
        intent.putExtra("VIDEO_DATA_HAS_TRANSCODE_KEY", hasTranscodeVideo);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void tryFinishVideoEdit() {
        // During compression, back offers to abandon the job; otherwise it offers to cancel
        // sending altogether.
        switch (mCurrentStatus) {
            case ECompressVideo:
                cancelVideoCompress();
                break;
            case EOperationVideo:
                cancelChooseVideo();
                break;
        }
    }

    private void cancelChooseVideo() {
        // Confirms with MSG_CANCEL_SELECT_VIDEO, which handlerTask maps to finish.
        new ConfirmDialog(MediaProxyVideoActivity.this, MSG_CANCEL_SELECT_VIDEO, 0, 0, 0, null).Show(MediaProxyVideoActivity.this,
                TSLProxy.trans("Cancel video sending?"),
                "",
                TSLProxy.trans("Yes"),
                TSLProxy.trans("No"), null);
    }

    private void cancelVideoCompress() {
        // Confirms with MSG_CANCEL_COMPRESS_VIDEO, which handlerTask handles according to
        // mCurrentMode.
        new ConfirmDialog(MediaProxyVideoActivity.this, MSG_CANCEL_COMPRESS_VIDEO, 0, 0, 0, null).Show(MediaProxyVideoActivity.this,
                TSLProxy.trans("Cancel editing and select another video?"),
                "",
                TSLProxy.trans("Yes"),
                TSLProxy.trans("No"), null);
    }

    private String microSecToString(long microSec) {
        // Divides by 1000 and formats the quotient as seconds, so 120000 becomes 120 seconds,
        // shown as 02:00.
        return secToString((int) (microSec / 1000));
    }

    /**
     * Hours appear only when non-zero. Example: 3725 gives 5 seconds, 62 total minutes, 2 minutes
     * and 1 hour, shown as 1:02:05; 125 gives 02:05.
     */
    private String secToString(int sec) {
        int andSec   = sec % 60;
        int hourSec  = (sec - andSec) / 60;
        int minutes  = (hourSec % 60);
        int hour     = (sec - andSec - minutes * 60) / 60 / 60;
        return (hour > 0 ? String.format("%d:%02d:%02d", hour, minutes, andSec) : String.format("%02d:%02d", minutes, andSec));
    }
}
