/*
 * Shows a single-choice report dialog whose options are the abuse value list from system config,
 * and maps the picked option back to an id from the abuse key list. getReasonIdByIndex reads the
 * key list at the index picked from the value list, so the two lists pair up by position.
 */
package fentario.mchatcore.ui.dialog;

import android.content.Context;

import java.util.ArrayList;

import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.util.TSLProxy;

public class AbuseReportDialog {
	private static final int MSG_ID_REPORT_CANCEL	 			= -1;
	private static AbuseReportDialog _instance = null;

	public static AbuseReportDialog getInstance() {
		if (_instance == null){
			_instance = new AbuseReportDialog();
		}
		return _instance;
	}
	
	private AbuseReportDialog(){};
	
	/**
	 * Returns false without showing anything when either list is null or empty, and true once the
	 * dialog is shown. The ok and cancel message ids are passed in the same order as the Submit
	 * and Cancel labels, and the -1 cancel id is fixed.
	 */
	public boolean report(Context context,int msgIdOk,BaseTask taskHandler, Object sendData) {
		
		ArrayList<String> keyList = SystemConfigManager.getIns().getConfigAbuseObject().getAbuseKeyList();
		ArrayList<String> valueList = SystemConfigManager.getIns().getConfigAbuseObject().getAbuseValueList();
		if( valueList == null || keyList == null || valueList.size() <= 0 || keyList.size() <= 0){
			return false;
		}
		String[] list = new String[valueList.size()];
		for(int i = 0;i < valueList.size(); i++){
			list[i] = valueList.get(i);
		}
		SingleChoiceDialog dlg = new SingleChoiceDialog(sendData);
		dlg.show(taskHandler, new int[]{msgIdOk,MSG_ID_REPORT_CANCEL}, context, TSLProxy.trans("Report for"),list, TSLProxy.trans("Submit"),  TSLProxy.trans("Cancel"));
		return true;
	}

	/**
	 * Reads the key list from config again on each call; an index outside it throws
	 * IndexOutOfBoundsException.
	 */
	public String getReasonIdByIndex(int selectedIndex) {
		ArrayList<String> keyList = SystemConfigManager.getIns().getConfigAbuseObject().getAbuseKeyList();
		return keyList.get(selectedIndex);
	}
}
