/*
 * Serializable record of one video: URL, timestamp string, duration, title, thumbnail, description
 * and video ID, plus a localId that JSON never fills. It can be built empty, from a title and URL,
 * or from a JSONObject, and its setters return this so calls can chain.
 */
package fentario.mchatcore.model;

import java.io.Serializable;

import org.json.JSONObject;

public class YoutubeVideo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String url;
	private String timestamp;
	private int duration;
	
	private String title;
	private String thumbnail;
	private String description;
	private String videoID;
	
	/**
	 * Stays -1 until setLocalId runs, since no constructor sets it.
	 */
	private int localId = -1;

	
	public YoutubeVideo(){
		
	}
	
	public YoutubeVideo(String title, String url){
		setTitle(title);
		setUrl(url);
	}
	
	/**
	 * optString gives an empty string for a missing key and optInt gives 0 for a missing or
	 * non-numeric duration, so absent fields never throw; the ID is read from the lowercase key
	 * "videoid".
	 */
	public YoutubeVideo(JSONObject jsonObj){
		url = jsonObj.optString("url");
		timestamp = jsonObj.optString("timestamp");
		title = jsonObj.optString("title");
		thumbnail = jsonObj.optString("thumbnail");
		description = jsonObj.optString("description");
		setVideoID(jsonObj.optString("videoid"));
		duration = jsonObj.optInt("duration");
	}
	
	public int getLocalId() {
		return localId;
	}
	public void setLocalId(int localId) {
		this.localId = localId;
	}

	public String getUrl() {
		return url;
	}
	public YoutubeVideo setUrl(String url) {
		this.url = url;
		return this;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public YoutubeVideo setTimestamp(String timestamp) {
		this.timestamp = timestamp;
		return this;
	}
	public int getDuration() {
		return duration;
	}
	public YoutubeVideo setDuration(int duration) {
		this.duration = duration;
		return this;
	}
	public String getTitle() {
		return title;
	}
	public YoutubeVideo setTitle(String title) {
		this.title = title;
		return this;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public YoutubeVideo setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
		return this;
	}
	public String getDescription() {
		return description;
	}
	public YoutubeVideo setDescription(String description) {
		this.description = description;
		return this;
	}

	public String getVideoID() {
		return videoID;
	}

	public YoutubeVideo setVideoID(String videoID) {
		this.videoID = videoID;
		return this;
	}
}
