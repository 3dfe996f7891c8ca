/*
 * Opens a front- or back-facing camera for video capture, picks its focus mode and preview size,
 * and computes the display orientation, the recorder orientation hint and a CamcorderProfile to
 * match. getCameraInstanceForTakeVideo opens the first camera with the requested facing,
 * configures it, and then sets its display orientation through getCameraDisplayOrientation. That
 * method adds per-model corrections on top of the rotation math in getCameraDisplayOrientation_1.
 * getMediaRecordOrientationHint starts from the same display orientation and adds a half turn for
 * the front camera. calCamcorderProfile reads the preview size already set on the camera, so its
 * frame size follows the choice made when the camera was opened.
 */
package fentario.mchatcore.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtil {
	private static final String TAG = "CameraUtil";

	/**
	 * Selects the camera to use; getCurrentCameraId maps ECameBack to id 0 and ECameFront to id 1
	 * when a recording profile is looked up.
	 */
	public enum TCurrentCameraStatus {
		ECameBack, ECameFront
	};

	/**
	 * Opens the camera facing the given direction and configures focus mode, preview size and display orientation.
	 *
	 * @param activity
	 * @param status
	 * @param screenWidth
	 * @param screenHeigth
	 * @return the opened camera, or null if none could be opened
	 */
	// only for back capture or front capture
	@SuppressLint("NewApi")
	public static Camera getCameraInstanceForTakeVideo(Activity activity, TCurrentCameraStatus status, int screenWidth, int screenHeigth) {
		// Stays null when the API level is below 9 or no camera has the requested facing, and in
		// either case the method returns null further down.
		Camera cameraResult = null;
		// After the loop this holds the info of the camera that ended it with break, and it is
		// reused below to set that camera's display orientation.
		Camera.CameraInfo cameraInfo = null;
		// Camera.getNumberOfCameras and Camera.open(int) need API level 9, so on older platforms
		// no camera is opened at all.
		if (Build.VERSION.SDK_INT >= 9) {
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				// The first camera with the requested facing wins, and the break leaves cameraInfo
				// describing that same camera.
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && status == TCurrentCameraStatus.ECameFront) {
					try {
						cameraResult = Camera.open(i);
					} catch (Exception exception) {
						exception.printStackTrace();
						// A failed open returns null at once, without trying another camera of the
						// same facing.
						return null;
					}
					break;
				} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && status == TCurrentCameraStatus.ECameBack) {
					try {
						cameraResult = Camera.open(i);
					} catch (Exception exception) {
						exception.printStackTrace();
						return null;
					}
					break;
				}
			}
		}
		if (cameraResult == null) return null;

		// Any exception while configuring is printed and swallowed, and the camera is still
		// returned with its display orientation set.
		try {
			Camera.Parameters parameters = cameraResult.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}

			List<Camera.Size> supportPreviewSizes = cameraResult.getParameters().getSupportedPreviewSizes();
			List<Camera.Size> supportVideoSizes = null;
			// getSupportedVideoSizes needs API level 11; below that the list stays null,
			// intersectionSizes stays empty, and the fallback branch that scans only preview sizes
			// is used.
			if (Build.VERSION.SDK_INT >= 11) {
				supportVideoSizes = cameraResult.getParameters().getSupportedVideoSizes();
			}
			if (supportPreviewSizes != null) {
				// Sorts by pixel area ascending, e.g. 320x240 (76800) before 640x480 (307200), so
				// the loops below that keep overwriting end on the largest matching size.
				Collections.sort(supportPreviewSizes, new Comparator<Camera.Size>() {
					public int compare(Camera.Size lhs, Camera. Size rhs) {
						if (lhs.width == rhs.width && lhs.height == rhs.height) {
							return 0;
						}
						int m = lhs.width * lhs.height;
						int n = rhs.width * rhs.height;
						return m > n ? 1 : -1;
					}
				});
			}
			if (supportVideoSizes != null) {
				Collections.sort(supportVideoSizes, new Comparator<Camera.Size>() {
					public int compare(Camera.Size lhs, Camera. Size rhs) {
						if (lhs.width == rhs.width && lhs.height == rhs.height) {
							return 0;
						}
						int m = lhs.width * lhs.height;
						int n = rhs.width * rhs.height;
						return m > n ? 1 : -1;
					}
				});
			}

			// find common size
			List<Camera.Size> intersectionSizes = new ArrayList<Camera.Size>();
			// Keeps each preview size that also appears among the video sizes and fits the layout,
			// still in ascending area order.
			if (supportVideoSizes != null && supportPreviewSizes != null) {
				for (Camera.Size size : supportPreviewSizes) {
					boolean contentSize = false;
					for (Camera.Size superSize : supportVideoSizes) {
						if (size.width == superSize.width && size.height == superSize.height) {
							contentSize = true;
							break;
						}
					}
					if (contentSize) {
						// The camera width is checked against the layout height and the camera
						// height against the layout width, so 640x480 fits a layout 480 wide and
						// 800 tall.
						if (size.height <= screenWidth && size.width <= screenHeigth) {
							intersectionSizes.add(size);
						}
					}
				}
			}

			// show support size
			if (supportPreviewSizes != null) {
				// Builds a string only for the debug log below.
				String supportPreviewStr = "";
				for (Camera.Size supportPreviewSize : supportPreviewSizes) {
					supportPreviewStr += "[" + supportPreviewSize.width + ", " + supportPreviewSize.height + "]";
				}
				MoLog.d(TAG, "support prewview sizes: " + supportPreviewStr);

				MoLog.d(TAG, "layout size: width = " + screenWidth + "; height = " + screenHeigth);

				// sizes are sorted small to large, so the largest one fitting the layout wins
				for (Camera.Size previewSize : supportPreviewSizes) {
					// If no size fits, setPreviewSize is never called here and the camera keeps
					// its default preview size.
					if (previewSize.height <= screenWidth && previewSize.width <= screenHeigth) {
						parameters.setPreviewSize(previewSize.width, previewSize.height);
					}
				}
				// prefer a size with a 480 side
				if (intersectionSizes.size() > 0) {
					// The list is ascending and the loop breaks on the first hit, so the smallest
					// common size with a 480 side wins: 640x480 (307200) is taken before 720x480
					// (345600). If no common size has a 480 side, the size chosen by the previous
					// loop stays.
					for (Camera.Size size : intersectionSizes) {
						if (size.width == 480 || size.height == 480) {
							parameters.setPreviewSize(size.width, size.height);
							break;
						}
					}
				} else {
					// Without common sizes this loop has no break, so the largest fitting preview
					// size with a 480 side wins, the opposite of the branch above.
					for (Camera.Size size : supportPreviewSizes) {
						if (size.height <= screenWidth && size.width <= screenHeigth) {
							if (size.height == 480 || size.width == 480) {
								parameters.setPreviewSize(size.width, size.height);
							}
						}
					}
				}

				String manufacturer = android.os.Build.MANUFACTURER;
				String model = android.os.Build.MODEL;
				// For one manufacturer and model pair, the front camera is forced to 1280x720
				// after all the choices above, whether or not that size fits the layout.
				if (manufacturer.toLowerCase().equals("samsung".toLowerCase())
						&& model.toLowerCase().equals("GT-I9505".toLowerCase())) {
					if (status == TCurrentCameraStatus.ECameFront) {
						parameters.setPreviewSize(1280, 720);
					}
				}


				MoLog.d(TAG, "camera prewview size: width = " + parameters.getPreviewSize().width
						+ "; height = " + parameters.getPreviewSize().height);
			}
			// None of the choices above take effect until this call; if it throws, the catch
			// prints the error and the camera keeps its earlier parameters.
			cameraResult.setParameters(parameters);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Runs outside the try, so the orientation is set even when configuring the parameters
		// failed.
		cameraResult.setDisplayOrientation(CameraUtil.getCameraDisplayOrientation(activity, cameraInfo));
		return cameraResult;
	}

	/**
	 * Computes the orientation hint for the media recorder of the camera facing the given direction.
	 *
	 * @param activity
	 * @param status
	 * @return the orientation hint in degrees
	 */
	public static int getMediaRecordOrientationHint(Activity activity, TCurrentCameraStatus status) {
		// If no camera matches, the loop ends without break and camInfo describes the last camera,
		// so the hint is computed for that camera.
		Camera.CameraInfo camInfo = null;
		if (Build.VERSION.SDK_INT >= 9) {
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				camInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, camInfo);
				if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && status == TCurrentCameraStatus.ECameFront) {
					break;
				} else if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && status == TCurrentCameraStatus.ECameBack) {
					break;
				}
			}
		}
		// camInfo is null only below API level 9 or when the device reports zero cameras, and then
		// the hint is 0.
		if (camInfo == null) return 0;
		// Starts from the display orientation, including the per-model corrections made there.
		int result = CameraUtil.getCameraDisplayOrientation(activity, camInfo);
		String MANUFACTURER = android.os.Build.MANUFACTURER;
		String MODEL = android.os.Build.MODEL;
		String RELEASE = android.os.Build.VERSION.RELEASE;
		MoLog.d(TAG, "MANUFACTURER = " + MANUFACTURER + "; GINGERBREAD_MR1 = " + 10
				+ "; MODEL = " + MODEL + "; RELEASE = " + RELEASE);
		// For any status other than ECameBack a half turn is added; adding 360 first keeps the sum
		// positive, e.g. a display orientation of 270 gives (270 + 360 + 180) % 360 = 90.
		if (status != TCurrentCameraStatus.ECameBack) {
			// front camera: rotate by another 180 degrees
			result += 360;
			result += 180;
			result = result % 360;
			// Models whose name contains this string get a further quarter turn, e.g. 90 becomes
			// (90 + 360 + 90) % 360 = 180.
			if (MODEL.toLowerCase().contains("MB861".toLowerCase())) {
				result += 360;
				result += 90;
				result = result % 360;
			}
		}
		return result;
	}

	/**
	 * Display orientation with corrections for specific devices.
	 * 
	 * @param activity
	 * @param camInfo
	 * @return the display orientation in degrees
	 */
	public static int getCameraDisplayOrientation(Activity activity,  Camera.CameraInfo camInfo) {
		// Takes the base angle from the screen rotation and the camera's mounting, then adds 90
		// degrees for listed manufacturer and model pairs, comparing both sides in lower case.
		int result = CameraUtil.getCameraDisplayOrientation_1(activity, camInfo);
		String MANUFACTURER = android.os.Build.MANUFACTURER;
		String MODEL = android.os.Build.MODEL;
		String RELEASE = android.os.Build.VERSION.RELEASE;
		MoLog.d(TAG, "MANUFACTURER = " + MANUFACTURER + "; GINGERBREAD_MR1 = " + 10
				+ "; MODEL = " + MODEL + "; RELEASE = " + RELEASE);

		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			if ((MANUFACTURER.toLowerCase().equals("HTC".toLowerCase()) && MODEL.toLowerCase().equals("HTC Salsa C510e".toLowerCase()))
					|| (MANUFACTURER.toLowerCase().equals("samsung".toLowerCase()) && MODEL.toLowerCase().equals("Galaxy Y Duos".toLowerCase()))
					|| (MANUFACTURER.toLowerCase().equals("LGE".toLowerCase()) && MODEL.toLowerCase().equals("LG-P500".toLowerCase()))) {
				// Worked example: a base of 270 becomes 360, and (360 + 360) % 360 gives 0, so the
				// result stays within 0 to 359.
				result += 90;
				result = (result + 360) % 360;
			}
		}
		// The back-camera list is separate from the front-camera one; two pairs appear in both
		// lists, so both cameras on those models are corrected.
		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			if ((MANUFACTURER.toLowerCase().equals("samsung".toLowerCase()) && MODEL.toLowerCase().equals("Galaxy Y".toLowerCase()))
					|| (MANUFACTURER.toLowerCase().equals("samsung".toLowerCase()) && MODEL.toLowerCase().equals("Galaxy Y Duos".toLowerCase()))
					|| (MANUFACTURER.toLowerCase().equals("LGE".toLowerCase()) && MODEL.toLowerCase().equals("LG-P500".toLowerCase()))
					|| (MANUFACTURER.toLowerCase().equals("samsung".toLowerCase()) && MODEL.toLowerCase().equals("Galaxy Young Pro".toLowerCase()))
					|| (MANUFACTURER.toLowerCase().equals("samsung".toLowerCase()) && MODEL.toLowerCase().equals("GT-S5360".toLowerCase()))
					|| (MANUFACTURER.toLowerCase().equals("samsung".toLowerCase()) && MODEL.toLowerCase().equals("Galaxy Ace 2".toLowerCase()))) {
				result += 90;
				result = (result + 360) % 360;
			}
		}
		return result;
	}

	/**
	 * Display orientation from the screen rotation and the camera's mounting orientation.
	 * 
	 * @param activity
	 * @param camInfo
	 * @return the display orientation in degrees
	 */
	public static int getCameraDisplayOrientation_1(Activity activity,  Camera.CameraInfo camInfo) {
		// Maps the Surface rotation constant to degrees; a value outside the four cases leaves
		// degrees at 0.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's angle is summed and then negated: mounting 270 with rotation 0
			// gives 270, then (360 - 270) % 360 = 90.
			result = (camInfo.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// Adding 360 keeps the difference positive: mounting 90 with rotation 270 gives (90 -
			// 270 + 360) % 360 = 180.
			result = (camInfo.orientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * 
	 * @return true if the device has both a front and a back camera
	 */
	@SuppressLint("NewApi")
	public static boolean isSupportBackAndFontCamera() {
		// True only when the scan finds at least one front camera and at least one back camera,
		// and always false below API level 9.
		boolean result = false;
		boolean isSupportBackCamera = false;
		boolean isSupportFontCamera = false;
		if (Build.VERSION.SDK_INT >= 9) {
			int numberOfCameras = Camera.getNumberOfCameras();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					isSupportFontCamera = true;
				}
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					isSupportBackCamera = true;
				}
			}
		}
		if (isSupportFontCamera && isSupportBackCamera) result = true;
		return result;
	}

	/** Check if the device has the camera hardware or not */
	public static boolean checkCameraHardware(Context context) {
		// Function to check device has camera
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the recording profile for the given camera.
	 * 
	 * @param camera
	 * @param status
	 * @return the profile, or null if none is available
	 */
	@SuppressLint("NewApi")
	public static CamcorderProfile calCamcorderProfile(Camera camera, TCurrentCameraStatus status) {
		CamcorderProfile camcorderProfile = null;

		// Qualities are tried in the fixed order 480P, CIF, QVGA, LOW, HIGH, and the first one
		// available for the mapped camera id is used; if none is available, the result is null.
		if (Build.VERSION.SDK_INT >= 11) {
			if (CamcorderProfile.hasProfile(getCurrentCameraId(status), CamcorderProfile.QUALITY_480P)) {
				camcorderProfile = CamcorderProfile.get(getCurrentCameraId(status), CamcorderProfile.QUALITY_480P);
			} else if (CamcorderProfile.hasProfile(getCurrentCameraId(status), CamcorderProfile.QUALITY_CIF)) {
				camcorderProfile = CamcorderProfile.get(getCurrentCameraId(status), CamcorderProfile.QUALITY_CIF);
			} else if (CamcorderProfile.hasProfile(getCurrentCameraId(status), CamcorderProfile.QUALITY_QVGA)) {
				camcorderProfile = CamcorderProfile.get(getCurrentCameraId(status), CamcorderProfile.QUALITY_QVGA);
			} else if (CamcorderProfile.hasProfile(getCurrentCameraId(status), CamcorderProfile.QUALITY_LOW)) {
				camcorderProfile = CamcorderProfile.get(getCurrentCameraId(status), CamcorderProfile.QUALITY_LOW);
				// The LOW profile's frame is doubled, e.g. 176x144 becomes 352x288, though the
				// size loops below may still overwrite it.
				camcorderProfile.videoFrameHeight *= 2;
				camcorderProfile.videoFrameWidth *= 2;
			} else if (CamcorderProfile.hasProfile(getCurrentCameraId(status), CamcorderProfile.QUALITY_HIGH)) {
				camcorderProfile = CamcorderProfile.get(getCurrentCameraId(status), CamcorderProfile.QUALITY_HIGH);
			} else {
				return null;
			}
			// For one manufacturer and model pair, the frame rate is fixed at 15.
			if (android.os.Build.MANUFACTURER.toLowerCase().equals("samsung".toLowerCase())
					&& android.os.Build.MODEL.toLowerCase().equals("GT-I9152".toLowerCase())) {
				camcorderProfile.videoFrameRate = 15;
			}

			List<Camera.Size> supportVideoSizes = camera.getParameters().getSupportedVideoSizes();

			// Only logged; it does not affect the chosen size.
			Camera.Size preferredVideoSize = camera.getParameters().getPreferredPreviewSizeForVideo();

			Camera.Size previewSize = camera.getParameters().getPreviewSize();

			if (preferredVideoSize != null) {
				MoLog.d(TAG, "preferredPreviewSizeForVideo: width = " + preferredVideoSize.width
						+ "; height = " + preferredVideoSize.height);
			}
			if (supportVideoSizes != null) {
				// Uses the same ascending-area ordering as the preview sizes, so the later
				// overwriting loops end on the largest match.
				Collections.sort(supportVideoSizes, new Comparator<Camera.Size>() {
					public int compare(Camera.Size lhs, Camera.Size rhs) {
						if (lhs.width == rhs.width && lhs.height == rhs.height) {
							return 0;
						}
						int m = lhs.width * lhs.height;
						int n = rhs.width * rhs.height;
						return m > n ? 1 : -1;
					}
				});

				String supportVideoStr = "";
				for (Camera.Size supportVideoSize : supportVideoSizes) {
					supportVideoStr += "[" + supportVideoSize.width + ", " + supportVideoSize.height + "]";
				}
				MoLog.d(TAG, "support video sizes: " + supportVideoStr);

				// sizes are sorted small to large, so the largest one within 480 * 480 wins
				for (Camera.Size cameraSize : supportVideoSizes) {
					if (cameraSize.width <= 480 && cameraSize.height <= 480) {
						camcorderProfile.videoFrameHeight = cameraSize.height;
						camcorderProfile.videoFrameWidth = cameraSize.width;
					}
				}

				// then prefer a size with a 480 side
				for (Camera.Size preViewSize : supportVideoSizes) {
					if (preViewSize.width == 480 || preViewSize.height == 480) {
						camcorderProfile.videoFrameHeight = preViewSize.height;
						camcorderProfile.videoFrameWidth = preViewSize.width;
					}
				}
				// finally use the camera preview size if it is supported
				for (Camera.Size cameraSize : supportVideoSizes) {
					if (cameraSize.width == previewSize.width && cameraSize.height == previewSize.height) {
						camcorderProfile.videoFrameHeight = cameraSize.height;
						camcorderProfile.videoFrameWidth = cameraSize.width;
						break;
					}
				}
			} else {
				MoLog.d(TAG, "if (supportVideoSize == null) { camcorderProfile.videoFrameHeight  = " +
						camcorderProfile.videoFrameHeight + "; camcorderProfile.videoFrameWidth = " +
						camcorderProfile.videoFrameWidth);
				// When there is no separate video size list, the recorded frame simply takes the
				// current preview size.
				previewSize = camera.getParameters().getPreviewSize();
				camcorderProfile.videoFrameHeight = previewSize.height;
				camcorderProfile.videoFrameWidth = previewSize.width;
			}
		} else if (Build.VERSION.SDK_INT < 11 && Build.VERSION.SDK_INT >= 8) {
			camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
			Camera.Size previewSize = camera.getParameters().getPreviewSize();
			camcorderProfile.videoFrameHeight = previewSize.height;
			camcorderProfile.videoFrameWidth = previewSize.width;
		} else if ( Build.VERSION.SDK_INT < 8) {
			return null;
		}

		if (camcorderProfile == null) return null;
		MoLog.d(TAG, "video record videoFrameWidth = " + camcorderProfile.videoFrameWidth
				+ "; videoFrameHeight = " + camcorderProfile.videoFrameHeight
				+ "; videoFrameRate = " + camcorderProfile.videoFrameRate);
		// encode format
		camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
		camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
		if (Build.VERSION.SDK_INT >= 10)
			camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
		else
			camcorderProfile.audioCodec = MediaRecorder.AudioEncoder.DEFAULT;
		return camcorderProfile;
	}

	/**
	 * Returns fixed ids rather than looking cameras up by facing, so the id can differ from the
	 * index opened in getCameraInstanceForTakeVideo.
	 */
	private static int getCurrentCameraId(TCurrentCameraStatus status) {
		int cameraId = 0;
		if (status == TCurrentCameraStatus.ECameBack) {
			cameraId = 0;
		} else if (status == TCurrentCameraStatus.ECameFront) {
			cameraId = 1;
		}
		return cameraId;
	}
}
