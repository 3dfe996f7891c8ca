/*
 * Holds the body of a story: shout face and smiley ids, text, a list of photos and an optional
 * location. doParse fills it from server JSON, and parseTLVField and getTLVShorts convert it to
 * and from tag-length-value bytes. In the TLV form all photos share one PHOTOS value that packs
 * each photo's own TLV group behind a length prefix. The coordinates and location text count only
 * while mIsHasLocation is true, and both forms keep that flag apart from the numbers.
 */
package fentario.mchatcore.model.story;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import fentario.mchatcore.util.Util;
import fentario.mchatcore.util.tlv.BytesReader;
import fentario.mchatcore.util.tlv.BytesWriter;
import fentario.mchatcore.util.tlv.ITLVEntry;
import fentario.mchatcore.util.tlv.ITLVParser;
import fentario.mchatcore.util.tlv.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryContentObject implements Serializable,
		ITLVParser {
	/**
	 * Tag bytes must be the same in parseTLVField and getTLVShorts.
	 */
	private static final byte TAG_STORY_CONTENT_SHOUT_FACE_ID = 0x01;
	private static final byte TAG_STORY_CONTENT_SHOUT_SMILEY_ID = 0x02;
	private static final byte TAG_STORY_CONTENT_TEXT = 0x03;
	private static final byte TAG_STORY_CONTENT_PHOTOS = 0x04;
	private static final byte TAG_STORY_CONTENT_IS_HAS_LOCATION = 0x05;
	private static final byte TAG_STORY_CONTENT_LATITUDE = 0x06;
	private static final byte TAG_STORY_CONTENT_LONGITUDE = 0x07;
	private static final byte TAG_STORY_CONTENT_LOCATION= 0x08;

	private static final long serialVersionUID = -7399705526826377994L;

	public String mShoutFaceId = "";
	public String mShoutSmileyId = "";
	/**
	 * Null by default; doParse sets "" when the key is missing, and getTLVShorts writes null as an
	 * empty value.
	 */
	public String mText = null;
	public ArrayList<StoryPhotoNode> mPhotos = new ArrayList<StoryPhotoNode>();
	/**
	 * Latitude, longitude and location text are meaningful only while this is true; otherwise they
	 * hold 0.0 and "".
	 */
	public boolean mIsHasLocation = false;
	public double mLatitude = 0.0;
	public double mLongitude = 0.0;
	public String mLocation = "";
	
	/**
	 * A photo is added only when key is non-null and non-empty; otherwise the content holds text
	 * alone.
	 */
	private StoryContentObject(int width, int height, String key, String text) {
		if (!Util.isNullOrEmpty(key)) {
			mPhotos.add(new StoryPhotoNode(key, width, height));
		}
		mText = text;
	}
	
	/**
	 * Same empty-key rule as the private constructor, but it calls the StoryPhotoNode constructor
	 * that takes width and height before the key.
	 */
	public StoryContentObject(String key, int width, int height,        String text) {
		if (!Util.isNullOrEmpty(key)) {
			mPhotos.add(new StoryPhotoNode(width, height, key));
		}
		mText = text;
	}
	
	public StoryContentObject() {
	}
	
	
	/**
	 * Builds content from server JSON; missing string keys become "" through optString.
	 */
	public static StoryContentObject doParse(JSONObject json) {
		StoryContentObject content = new StoryContentObject();
		content.mShoutFaceId     = json.optString("shoutFaceId");
		content.mShoutSmileyId   = json.optString("shoutSmileyId");
		content.mText            = json.optString("text");
		
		// Location needs all three keys; coordinates without a "location" key leave the story
		// without a location.
		if(json.has("latitude") && json.has("longitude") && json.has("location")){
			content.mIsHasLocation = true;
			
			String latitude = json.optString("latitude");
			String longitude = json.optString("longitude");
	
			try{
				// Example: latitude "12.5" and longitude "abc" set mLatitude to 12.5, then fail on
				// the longitude, so the catch clears the flag while mLatitude keeps 12.5 and
				// mLongitude stays 0.0.
				content.mLatitude = Double.parseDouble(latitude);
				content.mLongitude = Double.parseDouble(longitude);
				
				content.mLocation = json.optString("location");
			}catch(Exception e){
				// unparsable coordinates: treat the story as having no location
				content.mIsHasLocation = false;
			}
		}else{
			content.mIsHasLocation = false;
		}
		
	
		JSONArray photosJson = null;
		try {
			// A missing or non-array "photos" key throws here and leaves mPhotos empty.
			photosJson = json.getJSONArray("photos");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (photosJson != null) {
			for (int i = 0; i < photosJson.length(); i++) {
				 try {
					// Elements that are not objects are skipped; a missing url, width or height
					// becomes "", 0 or 0.
					JSONObject photoObject = photosJson.getJSONObject(i);
					
					String url = photoObject.optString("url");
					int height = photoObject.optInt("height");
					int width = photoObject.optInt("width");
					
					StoryPhotoNode node = new StoryPhotoNode(url, width, height);
					content.mPhotos.add(node);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return content;
	}

	@Override
	public void parseTLVField(byte tag, byte[] bVals) {
		switch (tag) {
		case TAG_STORY_CONTENT_SHOUT_FACE_ID:
			mShoutFaceId = Util.FromUTF8(bVals);
			break;
		case TAG_STORY_CONTENT_SHOUT_SMILEY_ID:
			mShoutSmileyId = Util.FromUTF8(bVals);
			break;
		case TAG_STORY_CONTENT_TEXT:
			mText = Util.FromUTF8(bVals);
			break;
		case TAG_STORY_CONTENT_PHOTOS: {
			// Photos are appended, so parsing into content that already has photos keeps the old
			// ones; an empty value adds none.
			if (bVals.length > 0) {
				// each photo is a length-prefixed TLV group
				BytesReader reader = new BytesReader(bVals);
				try {
					// Reads length-prefixed chunks until the buffer is used up; a null or
					// zero-length chunk adds no photo.
					while (reader.position() < reader.counter()) {
						byte[] nodeBytes = reader.readIntByte();
						if (nodeBytes != null && nodeBytes.length > 0) {
							StoryPhotoNode photoNode = new StoryPhotoNode();
							BytesReader nodeReader = new BytesReader(nodeBytes);
							try {
								// A node whose group fails to parse is still added below with the
								// fields read before the failure; an exception from the outer
								// reader ends the loop but keeps the photos already added.
								Util.ParseTLVShort(nodeReader, photoNode);
							} catch (ParseException e) {
								e.printStackTrace();
							} finally {
								nodeReader.finish();
							}
							mPhotos.add(photoNode);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
      
      	   }
			break;
			
		case TAG_STORY_CONTENT_IS_HAS_LOCATION:	
			// Only the int 1 means true, matching the 1 or 0 that getTLVShorts writes.
			mIsHasLocation = Util.toInt(bVals)==1;
			break;
		case TAG_STORY_CONTENT_LATITUDE:	
			mLatitude = Util.toDouble(bVals);
			break;
		case TAG_STORY_CONTENT_LONGITUDE:
			mLongitude = Util.toDouble(bVals);
			break;
		case TAG_STORY_CONTENT_LOCATION:
			mLocation = Util.FromUTF8(bVals);
			break;
		default:
			break;
		}
	}

	/**
	 * Emits all eight fields in tag order, reading from self when GetValue runs; the coordinates
	 * and location text are written even while mIsHasLocation is false.
	 */
	protected void getTLVShorts(ArrayList<ITLVEntry> entries) {
		final StoryContentObject self = this;
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(self.mShoutFaceId);
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_SHOUT_FACE_ID;
			}
		});
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(self.mShoutSmileyId);
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_SHOUT_SMILEY_ID;
			}
		});
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				if (self.mText == null)
					return new byte[] {};
				return Util.toBytes(self.mText);
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_TEXT;
			}
		});
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				// Each photo's entries go into their own writer first, and the finished group is
				// then appended with writeIntBytes, the length-prefixed form that readIntByte
				// splits apart in parseTLVField; photo order is kept.
				byte[] value = null;
				BytesWriter bWriter = new BytesWriter();
				try {
					for (StoryPhotoNode node : self.mPhotos) {
						ArrayList<ITLVEntry> nodeEntries = new ArrayList<ITLVEntry>();
						node.getTLVShorts(nodeEntries);
						BytesWriter nodeWriter = new BytesWriter();
						
						byte[] nodeBytes = null;
						try {
							Util.WriteTLVShortGroup(nodeWriter, nodeEntries);
							nodeBytes = nodeWriter.toByteArray();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							nodeWriter.finish();
						}
						bWriter.writeIntBytes(nodeBytes);
						
					}

					value = bWriter.toByteArray();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						bWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return value;
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_PHOTOS;
			}

		});
		
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(self.mIsHasLocation? 1:0);
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_IS_HAS_LOCATION;
			}
		});
		
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(self.mLatitude);
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_LATITUDE;
			}
		});
		
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(self.mLongitude);
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_LONGITUDE;
			}
		});
		
		entries.add(new ITLVEntry() {
			@Override
			public byte[] GetValue() {
				return Util.toBytes(self.mLocation);
			}

			@Override
			public byte GetTag() {
				return TAG_STORY_CONTENT_LOCATION;
			}
		});
		
		
	}
}
