/*
 * Lets the user edit a YoutubeSearchSetting that arrives in the launching intent and hands it back
 * as the activity result. onCreateCustom reads the setting and closes at once if it is missing. It
 * then fills four title/value text-view pairs from the four sign types' static titles and the
 * setting's current values. Clicking a value view opens a ContextMenuDialog with that type's
 * options; the chosen key is written into the setting and the view is refreshed. finish() returns
 * the changed setting with RESULT_OK, so edits reach the caller only when the activity closes.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fentario.mchatcore.R;
import fentario.mchatcore.model.YoutubeSearchSetting;
import fentario.mchatcore.model.YoutubeSearchSetting.TCaptionSign;
import fentario.mchatcore.model.YoutubeSearchSetting.TDurationSign;
import fentario.mchatcore.model.YoutubeSearchSetting.TOrderBySign;
import fentario.mchatcore.model.YoutubeSearchSetting.TTimeSign;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.dialog.ContextMenuDialog;
import fentario.mchatcore.util.TSLProxy;

public class SearchYoutubeConditionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The same key is used for the incoming extra and for the extra put into the result intent in
	 * finish().
	 */
	public static final String YOUTUBE_SEARCH_SETTING_KEY = "YOUTUBE_SEARCH_SETTING_KEY";
	public static final int MSG_YOUTUBE_SEARCH_SETTING=7;
	
	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Search Options");
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
	
	/**
	 * The setting being edited in place. It is null until onCreateCustom reads it and stays null
	 * if the extra was absent, in which case finish() sets no result.
	 */
	YoutubeSearchSetting mYoutubeSearchSetting=null;
	
	TextView mSortByTitleTextView=null;
	TextView mSortByContentTextView=null;
	TextView mUploadDateTitleTextView=null;
	TextView mUploadDateContentTextView=null;
	TextView mDurationTitleTextView=null;
	TextView mDurationContentTextView=null;
	TextView mFeaturesTitleTextView=null;
	TextView mFeaturesContentTextView=null;
	
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) { 
		setContentView(R.layout.pg_search_youtube_condition);
		
		Intent theIntent=getIntent();
		mYoutubeSearchSetting=(YoutubeSearchSetting)(theIntent
				.getSerializableExtra(SearchYoutubeConditionActivity.YOUTUBE_SEARCH_SETTING_KEY));
		// With no setting there is nothing to show or edit. Returning right after finish() stops
		// the view lookups and dereferences below from running.
		if(mYoutubeSearchSetting==null){
			this.finish();
			return;
		}
		
		mSortByTitleTextView=(TextView)(findViewById(R.id.search_youtube_sort_by_title));
		mSortByContentTextView=(TextView)(findViewById(R.id.search_youtube_sort_by));
		mUploadDateTitleTextView=(TextView)(findViewById(R.id.search_youtube_upload_date_title));
		mUploadDateContentTextView=(TextView)(findViewById(R.id.search_youtube_upload_date));
		mDurationTitleTextView=(TextView)(findViewById(R.id.search_youtube_duration_title));
		mDurationContentTextView=(TextView)(findViewById(R.id.search_youtube_duration));
		mFeaturesTitleTextView=(TextView)(findViewById(R.id.search_youtube_features_title));
		mFeaturesContentTextView=(TextView)(findViewById(R.id.search_youtube_features));
		
		// Each row pairs a label taken from the sign type itself with the setting's current choice
		// for that type, rendered through toUIString.
		mSortByTitleTextView.setText(TOrderBySign.getTitleStr());
		mUploadDateTitleTextView.setText(TTimeSign.getTitleStr());
		mDurationTitleTextView.setText(TDurationSign.getTitleStr());
		mFeaturesTitleTextView.setText(TCaptionSign.getTitleStr());
		
		mSortByContentTextView.setText(mYoutubeSearchSetting.mOrderBySign.toUIString());
		mUploadDateContentTextView.setText(mYoutubeSearchSetting.mTimeSign.toUIString());
		mDurationContentTextView.setText(mYoutubeSearchSetting.mDurationSign.toUIString());
		mFeaturesContentTextView.setText(mYoutubeSearchSetting.mCaptionSign.toUIString());
		
		// Only the value views get the click listener, and onClick tests exactly these four ids.
		mSortByContentTextView.setOnClickListener(this);
		mUploadDateContentTextView.setOnClickListener(this);
		mDurationContentTextView.setOnClickListener(this);
		mFeaturesContentTextView.setOnClickListener(this);
	}
	@Override
	public void finish() {
		// The edited setting goes back to the search (result MSG_YOUTUBE_SEARCH_SETTING).
		if (mYoutubeSearchSetting != null)
			setResult(RESULT_OK, new Intent().putExtra(YOUTUBE_SEARCH_SETTING_KEY, mYoutubeSearchSetting));
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int clickId=v.getId();
		if(clickId==R.id.search_youtube_sort_by){
			// The dialog gets the labels and the int codes of the same sign type. handlerTask maps
			// its key back through that type's mapIntToValue, so the code array and the mapping
			// must agree.
			ContextMenuDialog mDialog=new ContextMenuDialog(new ITaskHandler(){
				@Override
				public void handlerTask(int key, int msgId, int retCode, Object object) {
					// The setting object is mutated directly; the caller sees the change only
					// after finish() copies it into the result intent.
					mYoutubeSearchSetting.mOrderBySign=TOrderBySign.mapIntToValue(key);
					mSortByContentTextView.setText(mYoutubeSearchSetting.mOrderBySign.toUIString());
				}},null);
			mDialog.Show(SearchYoutubeConditionActivity.this, TSLProxy.trans("Select an action"),
					TOrderBySign.itemsToStrArray(), TOrderBySign.itemsToIntArray());
		}
		else if(clickId==R.id.search_youtube_upload_date){
			ContextMenuDialog mDialog=new ContextMenuDialog(new ITaskHandler(){
				@Override
				public void handlerTask(int key, int msgId, int retCode, Object object) {
					// Same pattern as the sort row, for the upload-time sign.
					mYoutubeSearchSetting.mTimeSign=TTimeSign.mapIntToValue(key);
					mUploadDateContentTextView.setText(mYoutubeSearchSetting.mTimeSign.toUIString());
				}},null);
			mDialog.Show(SearchYoutubeConditionActivity.this, TSLProxy.trans("Select an action"),
					TTimeSign.itemsToStrArray(), TTimeSign.itemsToIntArray());
		}
		else if(clickId==R.id.search_youtube_duration){
			ContextMenuDialog mDialog=new ContextMenuDialog(new ITaskHandler(){
				@Override
				public void handlerTask(int key, int msgId, int retCode, Object object) {
					// Same pattern for the duration sign.
					mYoutubeSearchSetting.mDurationSign=TDurationSign.mapIntToValue(key);
					mDurationContentTextView.setText(mYoutubeSearchSetting.mDurationSign.toUIString());
				}},null);
			mDialog.Show(SearchYoutubeConditionActivity.this, TSLProxy.trans("Select an action"),
					TDurationSign.itemsToStrArray(), TDurationSign.itemsToIntArray());
		}
		else if(clickId==R.id.search_youtube_features){
			ContextMenuDialog mDialog=new ContextMenuDialog(new ITaskHandler(){
				@Override
				public void handlerTask(int key, int msgId, int retCode, Object object) {
					// Same pattern for the caption sign, shown under the features row.
					mYoutubeSearchSetting.mCaptionSign=TCaptionSign.mapIntToValue(key);
					mFeaturesContentTextView.setText(mYoutubeSearchSetting.mCaptionSign.toUIString());
				}},null);
			mDialog.Show(SearchYoutubeConditionActivity.this, TSLProxy.trans("Select an action"),
					TCaptionSign.itemsToStrArray(), TCaptionSign.itemsToIntArray());
		}
	}

}
