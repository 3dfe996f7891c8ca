/*
 * Describes one video album bucket by id, display name and item count, with an optional cover
 * video that equals and hashCode leave out.
 */
package fentario.mchatcore.model.gallery;

import java.io.Serializable;

public class GalleryVideoAlbumNode implements Serializable {
	private static final long serialVersionUID = 3883908526930221030L;

	public long mBucketId = 0;
	public String mBucketDisplayName = "";
	public int mCounter = 0;
	public GalleryVideoNode mCoverGalleryVideoNode = null;
	
	public GalleryVideoAlbumNode(long bucketId, String bucketDisplayName, int counter) {
		this.mBucketId = bucketId;
		this.mBucketDisplayName = bucketDisplayName;
		this.mCounter = counter;
	}
	
	@Override
	public String toString() {
		return "mBucketId = " + mBucketId + "; mBucketDisplayName = " + mBucketDisplayName + "; mCounter = " + mCounter;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GalleryVideoAlbumNode){
			GalleryVideoAlbumNode objValue = (GalleryVideoAlbumNode)obj;
			// The counts must be equal too, so the same bucket seen with a different number of
			// items is a different value.
			return (objValue.mBucketId == mBucketId) && (objValue.mCounter == mCounter) && (objValue.mBucketDisplayName.equals(mBucketDisplayName));
		}
		else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		int code = 527;
		// Folds the 64-bit id into an int by XORing it with itself shifted right 32 bits. The
		// display name must be non-null here and in equals.
		code = code * 31 + (int)(mBucketId ^ (mBucketId >> 32));
		code = code * 31 + mBucketDisplayName.hashCode();
		code = code * 31 + mCounter;
		return code; 
	}	

}
