/*
 * Carries a video path, a thumbnail path with the thumbnail's pixel size, and a duration value.
 * The thumbnail constructors and setThumbnailPath measure the thumbnail file, while the other
 * setters change only their own field.
 */
package fentario.mchatcore.model.gallery;

import java.io.Serializable;

import fentario.mchatcore.util.BitmapUtil;

/**
 * 视频基础数据
 * 包括视频路径、缩略图路径、尺寸、长宽、视频时长等。
 */
public class VideoData implements Serializable {
	
	private static final long serialVersionUID = -4691138565148413627L;
	public String mVideoPath = "";
	public String mThumbnailPath = "";
	
	public int mThumbnailWidth = 0;
	public int mThumbnailHeight = 0;
	public long mVideoDestTimeLenInmicroSec = 0;
	
	public VideoData()
    {
    }

    public VideoData(String videoPath)
    {
    	mVideoPath = videoPath;
    }
    
    /**
     * Private, so outside code gets thumbnail measuring only through the three-argument
     * constructor or setThumbnailPath.
     */
    private VideoData(String videoPath, String thumbnailPath)
    {
    	mVideoPath = videoPath;
    	mThumbnailPath = thumbnailPath;
    	int[] size = new int[2];
        // Size comes back as width, then height; on failure the thumbnail size stays 0.
        if(BitmapUtil.getBitmapSize(mThumbnailPath, size)){
        	mThumbnailWidth = size[0];
        	mThumbnailHeight = size[1];
        }
    }
    
    public VideoData(String videoPath, String thumbnailPath, long videoTimeLenInMicroSec)
    {
    	mVideoPath = videoPath;
    	mThumbnailPath = thumbnailPath;
    	mVideoDestTimeLenInmicroSec = videoTimeLenInMicroSec;
    	int[] size = new int[2];
        if(BitmapUtil.getBitmapSize(mThumbnailPath, size)){
        	mThumbnailWidth = size[0];
        	mThumbnailHeight = size[1];
        }
    }
    
    public void setVideoPath(String videoPath){
    	this.mVideoPath = videoPath;
    }
    
    /**
     * Measures the new thumbnail. If that fails, the previous width and height are kept, not
     * reset, so they may still describe the old file.
     */
    public void setThumbnailPath(String thumbailPath){
    	this.mThumbnailPath = thumbailPath;
    	int[] size = new int[2];
        if(BitmapUtil.getBitmapSize(mThumbnailPath, size)){
        	mThumbnailWidth = size[0];
        	mThumbnailHeight = size[1];
        }
    }

    public void setVideoLenInMicroSec(long videoTimeLenInMicroSec){
    	this.mVideoDestTimeLenInmicroSec = videoTimeLenInMicroSec;
    }
    
    public boolean equals(Object obj) {
        if(obj instanceof VideoData){
            VideoData objValue = (VideoData)obj;
            // All five fields take part, so both paths must be non-null; the same fields feed
            // hashCode.
            return (objValue.mThumbnailWidth == mThumbnailWidth) && (objValue.mThumbnailHeight == mThumbnailHeight) && 
            	(objValue.mVideoDestTimeLenInmicroSec == mVideoDestTimeLenInmicroSec) && 
            	(objValue.mVideoPath.equals(mVideoPath)) && (objValue.mThumbnailPath.equals(mThumbnailPath));
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        int code = 527;
        code = code * 31 + mVideoPath.hashCode();
        code = code * 31 + mThumbnailPath.hashCode();
        code = code * 31 + mThumbnailWidth;
        code = code * 31 + mThumbnailHeight;
        // Folds the 64-bit duration into an int by XORing it with itself shifted right 32 bits.
        code = code * 31 + (int)(mVideoDestTimeLenInmicroSec ^ (mVideoDestTimeLenInmicroSec >> 32));
        return code;
    }
}
