/*
 * Shows the chat settings screen, which has one toggle for saving camera photos automatically, and
 * picks the RTL layout when Configs asks for it. The toggle starts from the stored setting. Each
 * change is written back to Configs and logged as a statistics event.
 */
package fentario.mchatcore.ui.activity;

import android.os.Bundle;
import android.view.View;

import fentario.mchatcore.Configs;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.widget.CheckBoxExpend;
import fentario.mchatcore.util.TSLProxy;

public class SettingChatActivity extends BaseActivity implements ITaskHandler, CheckBoxExpend.OnCheckedChangeExpendListener{

	/***************************  override methods  ***********************************/
	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		if(Configs.IsRTL()) {
			setContentView(R.layout.pg_setting_chat_rtl);
		} else {
			setContentView(R.layout.pg_setting_chat);
		}
		// The toggle shows the stored auto-save value before this activity becomes its change
		// listener.
		CheckBoxExpend settingPov = (CheckBoxExpend)findViewById(R.id.pg_settings_save_photo);
		settingPov.setTitle(TSLProxy.trans("Save Camera Photo"));
		settingPov.setChecked(Configs.isAutoSavePhotos());
		settingPov.setOnCheckedChangeListener(this);
		
	}

    @Override
    protected void onRestart() {
        super.onRestart();
    }

	/**
	 * No task IDs are handled here; the method is empty.
	 */
	@Override
	public void handlerTask(int taskID, int arg1, int arg2, Object obj) {
		
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Chat Settings");
	}

	@Override
	protected void onActionBarUpButtonClick() {
		finish();
	}

	@Override
	public void onCheckedChanged(CheckBoxExpend checkBoxExpend, boolean isChecked) {
		// The id check makes only the save-photo toggle change the setting; the event records on
		// as 1 or 0.
		if(checkBoxExpend.getId() == R.id.pg_settings_save_photo) {
			Configs.setAutoSavePhotos(isChecked);
			// ID_SETTINGS_AUTO_SAVE_PHOTOS: statistics event for the save camera photo setting
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_SETTINGS_AUTO_SAVE_PHOTOS).putParam("on", isChecked?1:0));
		} 
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}
}
