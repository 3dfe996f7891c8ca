/*
 * Carries an image path with its pixel width and height and an optional gallery node, and measures
 * the file when only a path is given.
 */
package fentario.mchatcore.model.gallery;

import java.io.Serializable;

import fentario.mchatcore.util.BitmapUtil;

/**
 * 图片基础数据
 * 包括图片路径、尺寸、长宽等。
 */
public class PhotoData implements Serializable {

    private static final long serialVersionUID = -2606534695971467186L;
    public String mPhotoPath = "";
    public int mImageWidth = 0;
    public int mImageHeight = 0;
    public GalleryPhotoNode mGalleryPhotoNode = null;

    public PhotoData()
    {
    }

    /**
     * BitmapUtil fills size with width, then height; if it reports failure, both stay 0.
     */
    public PhotoData(String photoPath)
    {
        mPhotoPath = photoPath;
        int[] size = new int[2];
        if(BitmapUtil.getBitmapSize(photoPath, size)){
            mImageWidth = size[0];
            mImageHeight = size[1];
        }
    }
    
    public PhotoData(String photoPath, int imageWidth, int imageHeight)
    {
        mPhotoPath = photoPath;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    /**
     * Applies only an array of exactly two entries, width then height; null or any other length
     * leaves the size unchanged.
     */
    public void setImageSize(int[] imageSize){
        if (imageSize != null && imageSize.length == 2) {
            mImageWidth = imageSize[0];
            mImageHeight = imageSize[1];
            return;
        }
    }

    public void setGalleryPhotoNode(GalleryPhotoNode photoNode){
        this.mGalleryPhotoNode = photoNode;
    }

    public boolean equals(Object obj) {
        if(obj instanceof PhotoData){
            PhotoData objValue = (PhotoData)obj;
            // The gallery node comparison handles null, but the path must be non-null, since it is
            // dereferenced here and in hashCode.
            return (objValue.mImageWidth == mImageWidth) && (objValue.mImageHeight == mImageHeight) && (objValue.mPhotoPath.equals(mPhotoPath))
                && (objValue.mGalleryPhotoNode == null ? mGalleryPhotoNode == null : objValue.mGalleryPhotoNode.equals(mGalleryPhotoNode));
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        int code = 527;
        code = code * 31 + mPhotoPath.hashCode();
        code = code * 31 + (mGalleryPhotoNode == null ? 0 : mGalleryPhotoNode.hashCode());
        code = code * 31 + mImageWidth;
        code = code * 31 + mImageHeight;
        return code;
    }
}
