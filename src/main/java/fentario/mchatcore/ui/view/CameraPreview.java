package fentario.mchatcore.ui.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import fentario.mchatcore.util.CameraUtil;
import fentario.mchatcore.util.MoLog;

/**
 * Camera preview surface of the video recorder. It owns the opened camera: initUi and
 * resetCameraStatus open it and report it through OnCameraCreated (null when no camera could be
 * opened); startPreview reopens it after releaseCamera. A preview asked for before the surface
 * exists starts once the surface is created.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private Camera mCamera = null;
    private Activity mActivity = null;
    private CameraUtil.TCurrentCameraStatus mCameraStatus = CameraUtil.TCurrentCameraStatus.ECameBack;
    private int mContainerWidth = 0;
    private int mContainerHeight = 0;
    private OnCameraCreated mOnCameraCreated = null;

    private boolean mIsSurfaceReady = false;
    private boolean mIsPreviewWanted = false;
    private boolean mIsPreviewing = false;

    public CameraPreview(Context context) {
        super(context);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        getHolder().addCallback(this);
        // Needed before Android 3.0 for a camera preview; ignored later.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Opens the camera facing the given way, with a preview size that fits the container, and
     * reports it to the callback.
     */
    public void initUi(Activity activity, CameraUtil.TCurrentCameraStatus status, int containerWidth,
            int containerHeight, OnCameraCreated onCameraCreated) {
        mActivity = activity;
        mCameraStatus = status;
        mContainerWidth = containerWidth;
        mContainerHeight = containerHeight;
        mOnCameraCreated = onCameraCreated;
        openCamera();
        if (mOnCameraCreated != null) {
            mOnCameraCreated.callback(this, mCamera, true);
        }
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void startPreview() {
        mIsPreviewWanted = true;
        if (mCamera == null) {
            openCamera();
        }
        startPreviewIfReady();
    }

    public void stopPreview() {
        mIsPreviewWanted = false;
        if (mCamera != null && mIsPreviewing) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                MoLog.e(TAG, "stopPreview " + e.toString());
            }
        }
        mIsPreviewing = false;
    }

    public void releaseCamera() {
        if (mCamera != null) {
            if (mIsPreviewing) {
                stopPreview();
            }
            mCamera.release();
            mCamera = null;
        }
        mIsPreviewing = false;
    }

    /**
     * Switches to the other camera: the current one is released, the new one opened and reported
     * to the callback, which resizes this view and starts the preview again.
     */
    public void resetCameraStatus(CameraUtil.TCurrentCameraStatus status) {
        boolean wasPreviewWanted = mIsPreviewWanted;
        releaseCamera();
        mIsPreviewWanted = wasPreviewWanted;
        mCameraStatus = status;
        openCamera();
        if (mOnCameraCreated != null) {
            mOnCameraCreated.callback(this, mCamera, true);
        }
    }

    private void openCamera() {
        if (mActivity == null) {
            return;
        }
        mCamera = CameraUtil.getCameraInstanceForTakeVideo(mActivity, mCameraStatus, mContainerWidth, mContainerHeight);
        if (mCamera == null) {
            MoLog.e(TAG, "openCamera failed for " + mCameraStatus);
        }
    }

    private void startPreviewIfReady() {
        if (mCamera == null || !mIsSurfaceReady || !mIsPreviewWanted || mIsPreviewing) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            mCamera.startPreview();
            mIsPreviewing = true;
        } catch (IOException e) {
            MoLog.e(TAG, "startPreview " + e.toString());
        } catch (RuntimeException e) {
            MoLog.e(TAG, "startPreview " + e.toString());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceReady = true;
        startPreviewIfReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A resized surface needs the preview restarted on it.
        if (mIsPreviewing && mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                MoLog.e(TAG, "surfaceChanged " + e.toString());
            }
            mIsPreviewing = false;
        }
        startPreviewIfReady();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsSurfaceReady = false;
        if (mCamera != null && mIsPreviewing) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                MoLog.e(TAG, "surfaceDestroyed " + e.toString());
            }
        }
        mIsPreviewing = false;
    }

    public interface OnCameraCreated {
        /**
         * @param camera             the opened camera, or null when it could not be opened
         * @param isResetPreviewSize true when the view size must be worked out again for this camera
         */
        void callback(CameraPreview cameraPreview, Camera camera, boolean isResetPreviewSize);
    }
}
