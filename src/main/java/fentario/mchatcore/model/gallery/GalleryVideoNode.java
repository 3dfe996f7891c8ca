/*
 * Describes one video by id, file path and date taken, with a link to its album.
 */
package fentario.mchatcore.model.gallery;

import java.io.Serializable;

public class GalleryVideoNode implements Serializable{
	
	private static final long serialVersionUID = 743758287793948256L;
	public long mId;
	public String mDataPath;
	public long mDateTaken;
	public GalleryVideoAlbumNode mGalleryVideoAlbumNode = null;
		
	public GalleryVideoNode(GalleryVideoAlbumNode galleryVideoAlbumNode, long id, String dataPath, long dateTaken) {
		this.mGalleryVideoAlbumNode = galleryVideoAlbumNode;
		this.mId = id;
		this.mDataPath = dataPath;
		this.mDateTaken = dateTaken;
	}
	
	@Override
	public String toString() {
		return "mId = " + mId + "; mDataPath = " + mDataPath + "; mDateTaken = " + mDateTaken;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GalleryVideoNode){
			GalleryVideoNode objValue = (GalleryVideoNode)obj;
			// Unlike the photo node, the owning album is not compared, so the same id, date and
			// path match across albums. This keeps equals consistent with hashCode, which also
			// leaves the album out.
			return (objValue.mId == mId) && (objValue.mDateTaken == mDateTaken) && (objValue.mDataPath.equals(mDataPath));
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int code = 527;
		code = code * 31 + (int)(mId ^ (mId >> 32));
		// The path must be non-null, here and in equals.
		code = code * 31 + mDataPath.hashCode();
		code = code * 31 + (int)(mDateTaken ^ (mDateTaken >> 32));
		return code; 
	}	

}
