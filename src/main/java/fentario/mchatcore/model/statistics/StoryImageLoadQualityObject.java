/*
 * Records the outcome of loading a story image as a quality statistic built on BaseQualityObject.
 * endObjectAndGetMarkString closes a record by choosing the success or failure event and deriving
 * an MD5 mark. updateFinishtoSend then folds records together before sending. changeParamsToJason
 * writes the fields that the JSON constructor reads back, and failed records gather image URLs and
 * reasons in two synchronized lists.
 */
package fentario.mchatcore.model.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryImageLoadQualityObject extends BaseQualityObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled only for failed loads, and a reason is added only when it is non-empty, so this list
	 * and mReasons need not line up index by index.
	 */
	private List<String> mImageUrls = Collections.synchronizedList(new ArrayList<String>());
	private List<String> mReasons = Collections.synchronizedList(new ArrayList<String>());
	
	public StoryImageLoadQualityObject() {
		mCategoryID = CATEGORY_DEFAULT;
	}
	
	/**
	 * Rebuilds a record from JSON using the same keys that changeParamsToJason writes, so a sent
	 * record can be read back.
	 */
	public StoryImageLoadQualityObject(JSONObject json) {
		super(json);
		if (json != null) {
			JSONArray reasonsJsonParam = json.optJSONArray("reasonJson");
			if (reasonsJsonParam != null) {
				for (int i = 0; i < reasonsJsonParam.length(); i++) {
					mReasons.add(reasonsJsonParam.optString(i));
				}
			}
			
			JSONArray imgUrlsParam = json.optJSONArray("imgUrl");
			if (imgUrlsParam != null) {
				for (int i = 0; i < imgUrlsParam.length(); i++) {
					mImageUrls.add(imgUrlsParam.optString(i));
				}
			}
			
			String imgResolution = json.optString("imgResolution");
			if (!Util.isNullOrEmpty(imgResolution)) {
				mParams.put("imgResolution", imgResolution);
			}
		}
	}
	
	@Override
	public String endObjectAndGetMarkString(boolean isSucc) {
		// Returns null without choosing an event when the base refuses to end the record.
		if (!baseEndObject()) {
			return null;
		}
		
		// The event must be set before getMarkString runs, because the mark includes the response
		// code only for failures and is cached once built.
		if (isSucc) {
			mActionID = EVENT_STORY_IMAGE_SUCCESS;
		} else {
			mActionID = EVENT_STORY_IMAGE_FAILED;
		}
		
		return getMarkString();
	}

	@Override
	public String getMarkString() {
		// Built once and then cached. A missing resolution adds the text "null" through string
		// concatenation, and a failure with resolution 720 and response code 404 hashes the base
		// string plus "720404".
		if (Util.isNullOrEmpty(mMarkString)) {
			String hashStrTmp = (String)mParams.get("imgResolution");
			if (mActionID == EVENT_STORY_IMAGE_FAILED) {
				hashStrTmp += mParams.get("responseCode");
			} 
			mMarkString = Util.toPlainMD5(baseHashString()+hashStrTmp);
		}
		return mMarkString;
	}
	
	@Override
	public void updateFinishtoSend(BaseQualityObject curQuality) {
		if (curQuality instanceof StoryImageLoadQualityObject) {
			StoryImageLoadQualityObject imgLoadQtyObject = (StoryImageLoadQualityObject) curQuality;
			mDuration += imgLoadQtyObject.mDuration;
			
			// A record that was never counted adds 1: merging a record with count 0 into one with
			// count 3 gives 4, and merging one with count 2 gives 5.
			if (imgLoadQtyObject.mCount > 0) {
				mCount += imgLoadQtyObject.mCount;
			} else {
				mCount++;
			}
			
			mStartTime = mStartTime>imgLoadQtyObject.mStartTime?imgLoadQtyObject.mStartTime:mStartTime;
			mEndTime = mEndTime>imgLoadQtyObject.mEndTime?mEndTime:imgLoadQtyObject.mEndTime;
			
			// This record's event alone decides whether URLs are gathered. An already merged
			// record brings its whole lists, and a single record brings its own imgUrl parameter
			// and reason.
			if (mActionID == EVENT_STORY_IMAGE_FAILED) {
				if (!imgLoadQtyObject.mImageUrls.isEmpty()) {
					mImageUrls.addAll(imgLoadQtyObject.mImageUrls);
					mReasons.addAll(imgLoadQtyObject.mReasons);
				} else {
					if (imgLoadQtyObject.mParams != null && imgLoadQtyObject.mParams.size() > 0) {
						mImageUrls.add((String)curQuality.mParams.get("imgUrl"));
						String reason = imgLoadQtyObject.getReasonString();
						if (!Util.isNullOrEmpty(reason)) {
							mReasons.add(reason);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void updateFinishtoSend() {
		mCount = 1;
		if (mActionID == EVENT_STORY_IMAGE_FAILED) {
			if (mParams != null && mParams.size() > 0) {
				mImageUrls.add((String)mParams.get("imgUrl"));
				String reason = getReasonString();
				if (!Util.isNullOrEmpty(reason)) {
					mReasons.add(reason);
				}
			}
		}
	}
	
	@Override
	protected JSONObject changeParamsToJason() throws JSONException {
		JSONObject paramObj;
		if (mParams != null && mParams.size() > 0) {
			paramObj = new JSONObject();
			String imgResolution = (String) mParams.get("imgResolution");
			if (!Util.isNullOrEmpty(imgResolution)) {
				paramObj.put("imgResolution" , imgResolution);
			}
			if (mActionID == EVENT_STORY_IMAGE_FAILED) {
				if (mImageUrls.size() > 0) {
					JSONArray imgUrlsParam = new JSONArray();
					// Copies the list before iterating because a synchronized list locks each call
					// separately, and the copy is made in one such call.
					List<String> imgUrlsTmp = new ArrayList<String>(mImageUrls);
					for (String imgUrl: imgUrlsTmp) {
						imgUrlsParam.put(imgUrl);
					}
					paramObj.put("imgUrl", imgUrlsParam);
				}
				
				if (mReasons.size() > 0) {
					JSONArray reasonsJsonParam = new JSONArray();
					List<String> reasonsTmp = new ArrayList<String>(mReasons);
					for (String reason: reasonsTmp) {
						reasonsJsonParam.put(reason);
					}
					paramObj.put("reasonJson", reasonsJsonParam);
				}
			}
		} else {
			paramObj = null;
		}
		return paramObj;
	}
}
