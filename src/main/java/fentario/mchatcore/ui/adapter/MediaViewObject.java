/*
 * Parcelable description of one media item for the viewer. It holds the local original, thumbnail
 * and video paths, a remote original URL, the media type and title, and the owner's user id, group
 * id and group role. Getters and setters hold the state, while writeToParcel and CREATOR copy it
 * field by field in one fixed order.
 */
package fentario.mchatcore.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import fentario.mchatcore.model.publicgroup.TRoleInGroup;

public class MediaViewObject implements Parcelable{
	/**
	 * -1 matches neither MEDIA_TYPE_IMAGE nor MEDIA_TYPE_VIDEO until setMediaType is called.
	 */
	private int mMediaType = -1;
	private String mOriginalPath;
	private String mOriginalUrl;
	private String mThumbnailPath;
	private String mVideoPath;
	private String mTitle;
	private int mUserId;
	/**
	 * Must stay non-null, because writeToParcel calls getIntValue on it.
	 */
	private TRoleInGroup mRoleInGroup = TRoleInGroup.E_NOT_IN_GROUP;

	public String getThumbnailPath() {
		return mThumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		mThumbnailPath = thumbnailPath;
	}

	public String getOriginalPath() {
		return mOriginalPath;
	}

	public void setOriginalPath(String originalPath) {
		mOriginalPath = originalPath;
	}

	public String getOriginalUrl() {
		return mOriginalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		mOriginalUrl = originalUrl;
	}

	public int getMediaType() {
		return mMediaType;
	}

	public void setMediaType (int aMediaType) {
		mMediaType = aMediaType;
	}

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public String getVideoPath() {
		return mVideoPath;
	}

	public void setVideoPath(String aVideoPath) {
		mVideoPath = aVideoPath;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String aTitle) {
		mTitle = aTitle;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int userId) {
		mUserId = userId;
	}

	public TRoleInGroup getRoleInGroup() {
		return mRoleInGroup;
	}

	public void setRoleInGroup(TRoleInGroup roleInGroup) {
		this.mRoleInGroup = roleInGroup;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMediaType);
		dest.writeString(mOriginalPath);
		dest.writeString(mOriginalUrl);
		dest.writeString(mThumbnailPath);
		dest.writeString(mVideoPath);
		dest.writeInt(mUserId);
		dest.writeInt(mRoleInGroup.getIntValue());
		dest.writeInt(mGroupId);
		dest.writeString(mTitle);
	}

	public static final Creator<MediaViewObject> CREATOR = new Creator<MediaViewObject>() {

		@Override
		public MediaViewObject createFromParcel(Parcel in) {
			MediaViewObject group = new MediaViewObject();
			group.setMediaType(in.readInt());
			group.setOriginalPath(in.readString());
			group.setOriginalUrl(in.readString());
			group.setThumbnailPath(in.readString());
			group.setVideoPath(in.readString());
			group.setUserId(in.readInt());
			// The role travels as its int value and is rebuilt with TRoleInGroup.parseInt.
			group.setRoleInGroup(TRoleInGroup.parseInt(in.readInt()));
			group.setGroupId(in.readInt());
			group.setTitle(in.readString());
			return group;
		}

		@Override
		public MediaViewObject[] newArray(int size) {
			return new MediaViewObject[size];
		}
	};

	private int mGroupId;

	public int getGroupId() {
		return mGroupId;
	}

	public void setGroupId(int mGroupId) {
		this.mGroupId = mGroupId;
	}
}
