/*
 * Describes one photo album bucket by id, display name and item count, with an optional cover
 * photo; equals and hashCode use only id, count and name.
 */
package fentario.mchatcore.model.gallery;

import java.io.Serializable;

public class GalleryPhotoAlbumNode implements Serializable {
	
	private static final String TAG = "PhotoAlbumNode";
	private static final long serialVersionUID = 930934060341060054L;

	public long mBucketId = 0;
	public String mBucketDisplayName = "";
	public int mCounter = 0;
	public GalleryPhotoNode mCoverGalleryPhotoNode = null;
	
	public GalleryPhotoAlbumNode(long bucketId, String bucketDisplayName, int counter) {
		this.mBucketId = bucketId;
		this.mBucketDisplayName = bucketDisplayName;
		this.mCounter = counter;
	}
	
	@Override
	public String toString() {
		return "BucketId = " + mBucketId + "; BucketDisplayName = " + mBucketDisplayName + "; mCounter = " + mCounter;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GalleryPhotoAlbumNode){
			GalleryPhotoAlbumNode objValue = (GalleryPhotoAlbumNode)obj;
			return (objValue.mBucketId == mBucketId) && (objValue.mCounter == mCounter) && (objValue.mBucketDisplayName.equals(mBucketDisplayName));
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int code = 527;
		// Folds the 64-bit id into an int by XORing it with itself shifted right 32 bits and
		// keeping the low half. The display name must be non-null, since it is dereferenced here
		// and in equals.
		code = code * 31 + (int)(mBucketId ^ (mBucketId >> 32));
		code = code * 31 + mBucketDisplayName.hashCode();
		code = code * 31 + mCounter;
		return code; 
	}	

}
