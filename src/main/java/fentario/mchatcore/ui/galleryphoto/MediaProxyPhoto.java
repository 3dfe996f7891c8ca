/*
 * Static launchers that start the photo activities through startActivityForResult, encoding the
 * requested operation and its output limits as Intent extras under GalleryPhotoConst keys. Shorter
 * overloads fill in defaults: the request code becomes REQUEST_CODE_PHOTO_VIEW, or
 * REQUEST_CODE_PHOTO_MULTI_VIEW for multi-select, and bounds, size and quality come from Configs.
 * Each call then reaches a full overload that builds the Intent. Single-image operations go to
 * MediaProxyPhotoActivity with an EXT_PHOTO_ACTION operation type, and multi-select goes to
 * MediaProxyPhotoMultiActivity with a maximum count. The result comes back to the caller's
 * onActivityResult under the request code used.
 */
package fentario.mchatcore.ui.galleryphoto;

import android.app.Activity;
import android.content.Intent;

import fentario.mchatcore.Configs;
import fentario.mchatcore.model.gallery.GalleryPhotoAlbumNode;
import fentario.mchatcore.util.Util;

public class MediaProxyPhoto {
    /**
     * These request code values are all distinct, so onActivityResult can tell which launch
     * returned.
     */
    public static final int REQUEST_CODE_PHOTO_VIEW = 0x2000;
    public static final int REQUEST_CODE_SELECT_NAME_CARD = 0x0010;
    public static final int REQUEST_CODE_PHOTO_MULTI_VIEW = 0x2500;

    public static final int REQUEST_CODE_GET_MY_LOCATION = 10;
    public static final int REQUEST_CODE_SELECT_YOUTUBE = 11;
    public static final int REQUEST_CODE_VIDEO_CHOOSE_EXISTING = 12;
    public static final int REQUEST_CODE_VIDEO_TAKE = 13;

    public static void captureImage(final Activity activity) {
        captureImage(activity,REQUEST_CODE_PHOTO_VIEW);
    }

    /**
     * The defaults come from Configs: the send width is used for both output dimensions, together
     * with the configured file-size and quality caps.
     */
    public static void captureImage(final Activity activity,final int requestCode) {
        int outX = Configs.GetSendImgWidth();
        int outY = Configs.GetSendImgWidth();
        int maxSize = Configs.GetMaxSendImgFileSize();
        int maxQuality = Configs.GetMaxSendImgQuality();
        captureImage(activity, requestCode, outX, outY, maxSize, maxQuality);
    }

    public static void captureImage(Activity activity, int outX, int outY, int maxSize, int maxQuality) {
        captureImage(activity,REQUEST_CODE_PHOTO_VIEW,outX,outY,maxSize,maxQuality);
    }

    /**
     * Full capture overload, using the TAKE_SNAPSHOT operation; unlike the cut variants it adds no
     * target file and no rotation flag.
     */
    public static void captureImage(final Activity activity,final int requestCode, final int outX, final int outY, final int maxSize, final int maxQuality) {
        Intent intent = new Intent(activity, MediaProxyPhotoActivity.class);
        intent.putExtra(GalleryPhotoConst .EXT_PHOTO_ACTION, MediaProxyPhotoActivity.TCurrentOperationType.TAKE_SNAPSHOT.getIntValue());
        intent.putExtra(GalleryPhotoConst .EXT_PHOTO_OUT_X, outX);
        intent.putExtra(GalleryPhotoConst .EXT_PHOTO_OUT_Y, outY);
        intent.putExtra(GalleryPhotoConst .EXT_PHOTO_MAX_SIZE, maxSize);
        intent.putExtra(GalleryPhotoConst .EXT_PHOTO_MAX_QUALITY, maxQuality);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Uses the default request code and hands the single outSize on to the square-crop overload.
     */
    public static void captureImageWithCut(final Activity activity, final int outSize, final int maxSize, final int maxQuality) {
        captureImageWithCut(activity,REQUEST_CODE_PHOTO_VIEW,outSize,maxSize,maxQuality);
    }

    // Square crop: the same size is used for both output dimensions.
    public static void captureImageWithCut(final Activity activity, final int requestCode,final int outSize, final int maxSize, final int maxQuality) {
        // Passes an empty target file and rotation off, so the full overload writes no target-path
        // extra.
        captureImageWithCut(activity, requestCode, outSize, outSize, maxSize,maxQuality,"",false);
    }

    /**
     * Full capture-and-crop overload, using the TAKE_SNAPSHOT_WITH_CUT operation; outX and outY
     * may differ here.
     */
    public static void captureImageWithCut(final Activity activity, final int requestCode,final int outX, final int outY, final int maxSize,final int maxQuality,String target_file,boolean isSupportRotating) {
        Intent intent = new Intent(activity, MediaProxyPhotoActivity.class);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_ACTION, MediaProxyPhotoActivity.TCurrentOperationType.TAKE_SNAPSHOT_WITH_CUT.getIntValue());
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_X, outX);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_Y, outY);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_SIZE, maxSize);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_QUALITY, maxQuality);
        // The target path is written only when Util.isNullOrEmpty is false for it; otherwise the
        // extra is left out entirely.
        if(!Util.isNullOrEmpty(target_file)){
            intent.putExtra(GalleryPhotoConst.EXT_PHOTO_DEAL_WITH_TARGET_FILE,target_file);
        }
        intent.putExtra(GalleryPhotoConst.EXT_IS_SUPPORT_ROTATING, isSupportRotating);//支持图片旋转功能
        activity.startActivityForResult(intent, requestCode);
    }

    public static void selectImage(Activity activity) {
        selectImage(activity,REQUEST_CODE_PHOTO_VIEW);
    }

    /**
     * Same defaults as captureImage: the send width is used for both dimensions, and the size and
     * quality caps come from Configs.
     */
    public static void selectImage(Activity activity,int requestCode) {
        int outX = Configs.GetSendImgWidth();
        int outY = Configs.GetSendImgWidth();
        int maxSize = Configs.GetMaxSendImgFileSize();
        int maxQuality = Configs.GetMaxSendImgQuality();
        selectImage(activity,requestCode,outX, outY, maxSize, maxQuality);
    }

    public static void selectImage(Activity activity, int outX, int outY, int maxSize, int maxQuality) {
        selectImage(activity,REQUEST_CODE_PHOTO_VIEW,outX,outY,maxSize,maxQuality);
    }

    /**
     * Full single-selection overload, using the SELECT_IMAGE operation, with no crop, target file
     * or rotation flag.
     */
    public static void selectImage(final Activity activity,final int requestCode, final int outX, final int outY, final int maxSize, final int maxQuality) {
        Intent intent = new Intent(activity, MediaProxyPhotoActivity.class);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_ACTION, MediaProxyPhotoActivity.TCurrentOperationType.SELECT_IMAGE.getIntValue());
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_X, outX);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_Y, outY);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_SIZE, maxSize);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_QUALITY, maxQuality);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Defaults the request code to REQUEST_CODE_PHOTO_MULTI_VIEW rather than
     * REQUEST_CODE_PHOTO_VIEW.
     */
    public static void selectMultiImage(final Activity activity,int countMulti,GalleryPhotoAlbumNode lastAlbumNode) {
        selectMultiImage(activity,REQUEST_CODE_PHOTO_MULTI_VIEW,countMulti,lastAlbumNode);
    }

    public static void selectMultiImage(final Activity activity,int requestCode, int countMulti,GalleryPhotoAlbumNode lastAlbumNode) {
        int outX = Configs.GetSendImgWidth();
        int outY = Configs.GetSendImgWidth();
        int maxSize = Configs.GetMaxSendImgFileSize();
        int maxQuality = Configs.GetMaxSendImgQuality();
        selectMultiImage(activity,requestCode,outX,outY,maxSize,maxQuality,countMulti,lastAlbumNode);

    }

    /**
     * Private overload taking explicit bounds with the multi-select request code.
     */
    private static void selectMultiImage(final Activity activity,int outX, int outY, int maxSize, int maxQuality,int countMulti,GalleryPhotoAlbumNode lastAlbumNode) {
        selectMultiImage(activity,REQUEST_CODE_PHOTO_MULTI_VIEW,outX,outY,maxSize,maxQuality,countMulti,lastAlbumNode);
    }

    /**
     * Multi-select opens MediaProxyPhotoMultiActivity and sends no EXT_PHOTO_ACTION; countMulti
     * travels as EXT_MAX_PHOTO_COUNTER. lastAlbumNode is optional, and it is written only when not
     * null. Passing it to putExtra requires GalleryPhotoAlbumNode to be Parcelable or
     * Serializable.
     */
    public static void selectMultiImage(final Activity activity,int requestCode, int outX, int outY, int maxSize, int maxQuality,int countMulti,GalleryPhotoAlbumNode lastAlbumNode) {
        Intent intent = new Intent(activity, MediaProxyPhotoMultiActivity.class);
        intent.putExtra(GalleryPhotoConst.EXT_MAX_PHOTO_COUNTER, countMulti);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_X, outX);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_Y, outY);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_SIZE, maxSize);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_QUALITY, maxQuality);
        if(null!=lastAlbumNode){
            intent.putExtra(GalleryPhotoConst.EXT_LAST_ALBUM_NODE, lastAlbumNode);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the default request code with caller-chosen crop bounds.
     */
    public static void selectImageWithCut(final Activity activity, final int outX, final int outY, final int maxSize,final int maxQuality) {
        selectImageWithCut(activity,REQUEST_CODE_PHOTO_VIEW,outX,outY,maxSize,maxQuality);
    }

    public static void selectImageWithCut(final Activity activity, final int requestCode,
                                          final int outX, final int outY,
                                          final int maxSize,final int maxQuality) {
        // Passes an empty file and rotation off, matching captureImageWithCut's shorter form.
        selectImageWithCut(activity,requestCode,outX,outY,maxSize,maxQuality,"",false);
    }

    /**
     * Full select-and-crop overload, using the SELECT_IMAGE_WITH_CUT operation; it writes the same
     * optional target path and the rotation flag as the capture-and-crop launcher.
     */
    public static void selectImageWithCut(final Activity activity, final int requestCode,
                                          final int outX, final int outY,
                                          final int maxSize,final int maxQuality,String file, boolean isSupportRotating) {
        Intent intent = new Intent(activity, MediaProxyPhotoActivity.class);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_ACTION, MediaProxyPhotoActivity.TCurrentOperationType.SELECT_IMAGE_WITH_CUT.getIntValue());
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_X, outX);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_Y, outY);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_SIZE, maxSize);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_QUALITY, maxQuality);
        if(!Util.isNullOrEmpty(file)){
            intent.putExtra(GalleryPhotoConst.EXT_PHOTO_DEAL_WITH_TARGET_FILE,file);
        }
        intent.putExtra(GalleryPhotoConst.EXT_IS_SUPPORT_ROTATING, isSupportRotating);//支持图片旋转功能
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Private form that uses REQUEST_CODE_PHOTO_VIEW.
     */
    private static void delaWithImageWithCut(final Activity activity, final String dealWithFile, final int outX, final int outY, final int maxSize,final int maxQuality) {
        delaWithImageWithCut(activity,REQUEST_CODE_PHOTO_VIEW,dealWithFile,outX,outY,maxSize,maxQuality);
    }

    public static void delaWithImageWithCut(final Activity activity, final int requestCode, final String dealWithFile,
                                            final int outX, final int outY, final int maxSize,final int maxQuality) {
        // An empty target file means the full overload skips the target-path extra.
        delaWithImageWithCut(activity,requestCode,dealWithFile,outX,outY,maxSize,maxQuality,"");
    }

    /**
     * Crops an existing file instead of capturing or picking one, using the
     * DEAL_WITH_IMAGE_WITH_CUT operation. dealWithFile is always written as the source path, while
     * targetFile is optional; no rotation flag is sent.
     */
    public static void delaWithImageWithCut(final Activity activity, final int requestCode, final String dealWithFile,
                                            final int outX, final int outY, final int maxSize,final int maxQuality,String targetFile) {
        Intent intent = new Intent(activity, MediaProxyPhotoActivity.class);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_ACTION, MediaProxyPhotoActivity.TCurrentOperationType.DEAL_WITH_IMAGE_WITH_CUT.getIntValue());
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_DEAL_WITH_FILE, dealWithFile);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_X, outX);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_OUT_Y, outY);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_SIZE, maxSize);
        intent.putExtra(GalleryPhotoConst.EXT_PHOTO_MAX_QUALITY, maxQuality);
        if(!Util.isNullOrEmpty(targetFile)){
            intent.putExtra(GalleryPhotoConst.EXT_PHOTO_DEAL_WITH_TARGET_FILE, targetFile);
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
