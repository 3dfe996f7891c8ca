/*
 * Describes one photo by id, file path, date taken and owning album, with a selection flag that
 * equals and hashCode ignore.
 */
package fentario.mchatcore.model.gallery;

import java.io.Serializable;

public class GalleryPhotoNode implements Serializable{
	
	private static final String TAG = "PhotoNode";
	
	private static final long serialVersionUID = -4538027884149268379L;
	public long mId;
	public String mDataPath;
	public long mDateTaken;
	public GalleryPhotoAlbumNode mGalleryPhotoAlbumNode = null;
	public boolean mIsSelected = false;
		
	public GalleryPhotoNode(GalleryPhotoAlbumNode photoAlbumNode, long id, String dataPath, long dateTaken) {
		this.mGalleryPhotoAlbumNode = photoAlbumNode;
		this.mId = id;
		this.mDataPath = dataPath;
		this.mDateTaken = dateTaken;
	}
	
	@Override
	public String toString() {
		return "mId = " + mId + "; mDataPath = " + mDataPath + "; DateTaken = " + mDateTaken;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GalleryPhotoNode){
			GalleryPhotoNode objValue = (GalleryPhotoNode)obj;
			// Compares the owning album too, so two photos with the same id and path in different
			// albums are unequal. Path and album must be non-null, since both are dereferenced
			// here and in hashCode.
			return (objValue.mId == mId) && (objValue.mDateTaken == mDateTaken) && (objValue.mDataPath.equals(mDataPath)) && (objValue.mGalleryPhotoAlbumNode.equals(mGalleryPhotoAlbumNode));
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int code = 527;
		// Folds id and date taken from long to int the same way the album node folds its id.
		code = code * 31 + (int)(mId ^ (mId >> 32));
		code = code * 31 + mDataPath.hashCode();
		code = code * 31 + (int)(mDateTaken ^ (mDateTaken >> 32));
		code = code * 31 + mGalleryPhotoAlbumNode.hashCode();
		return code; 
	}	

}
