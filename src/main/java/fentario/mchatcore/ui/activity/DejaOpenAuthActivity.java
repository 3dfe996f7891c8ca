package fentario.mchatcore.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoListView;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.oauth.OauthProxy;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

/**
 * For app's request to the authorization of Deja Open
 *
 */
public class DejaOpenAuthActivity extends BaseActivity implements View.OnClickListener, ITaskHandler, IOnReadyListener{
	/**
	 * Flow: wait for CoreApp to be ready, fetch the scope list (RESPONSE_GET_SCOPE_INFO_SUCCESS), then the client info
	 * (RESPONSE_GET_CLIENT_INFO_SUCCESS), then show the confirm page. OK requests authorization, and RESPONSE_AUTH_SUCCESS returns the code as
	 * "ClientCode".
	 */
	private static final String TAG = DejaOpenAuthActivity.class.getSimpleName();
	
	private String mClientId ;
	private String mScopeStr ;
	
	private OauthProxy mOauth;
	
	private ProgressDialog fPgDialog = null;

	private List<String> mScopeListStr;
	private ImageView mAppIcon;
	
	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		// if not given client id then finish immediately
		Intent i = getIntent();
		MoLog.i(TAG, "onCreateCustom" + i.toString());
		// A missing or empty "clientid" finishes at once. "scope" is optional and may stay null.
		if(i.hasExtra("clientid")){
			mClientId = i.getStringExtra("clientid");
			if(Util.isNullOrEmpty(mClientId)){
				finish();
				return;
			}else{
				if(i.hasExtra("scope"))
					mScopeStr = i.getStringExtra("scope");
				// This progress dialog cannot be cancelled. It stays until releasePgDialog runs on
				// RESPONSE_GET_CLIENT_INFO_SUCCESS, on a failure code, or in onDestroy.
				fPgDialog = ProgressDialog.show(this, "", TSLProxy.trans("Waiting..."), true, false);
                //wait for system ready

                CoreApp.RegsterOnReady(this);
				// mOauth must exist before the direct OnSystemReady call below, which uses it.
				mOauth=  new OauthProxy(this);

                //proceed now if the system is already ready
                if(CoreApp.IsReady()){
                    OnSystemReady();
                }
			}
		}else{
			finish();
			return;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		MoLog.i(TAG, "onNewIntent " + intent.toString() + " mClientId " + mClientId);
		if(mOauth != null && !Util.isNullOrEmpty(mClientId)){
			//start getting scope list.
			mOauth.getScopeInfo(mScopeStr);
		}else{
			releasePgDialog();
			//stop this activity if the params are not available
			finish();
		}
        // The want-to-oauth flag is cleared on every new intent, whichever branch ran.
        Configs.setWantToOauth(false);
	}

	@Override
	protected void onDestroy() {
		CoreApp.UnRegsterOnReady(this);
		// The flag is also cleared here, so it never outlives this screen.
		Configs.setWantToOauth(false);
		releasePgDialog();
		super.onDestroy();
	}
	private void releasePgDialog(){
		if(fPgDialog != null){
			fPgDialog.dismiss();
			fPgDialog = null;
		}
	}
	private void changeToConfirm(){
		setContentView(R.layout.open_auth);
		Button btnCancel = (Button)findViewById(R.id.verify_cancel);
		btnCancel.setOnClickListener(this);
		btnCancel.setText(TSLProxy.trans("Cancel"));

		Button btnOk = (Button)findViewById(R.id.verify_ok);
		btnOk.setOnClickListener(this);
		btnOk.setText(TSLProxy.trans("Ok"));
		
        TextView title = (TextView)findViewById(R.id.scopeinfo_title);
        title.setText(TSLProxy.trans("This app will get the following authorizations:"));
        
		mAppIcon = (ImageView)findViewById(R.id.app_icon);
		MoListView lst = (MoListView)findViewById(R.id.scope_info_list);
		lst.setIsRTL(Configs.IsRTL());
		lst.setDivider(null);
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,R.layout.item_scope_list,R.id.scope_item, mScopeListStr);
		lst.setAdapter(mAdapter);
	}
	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Verify App");
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.verify_cancel){
			finish();
		}else if(id == R.id.verify_ok){
			mOauth.requestAuth(mClientId);
		}
	}
	@Override
	public void handlerTask(int taskId, int arg1, int arg2, Object data) {
		switch(taskId){
		// client info received
		case OauthProxy.RESPONSE_GET_CLIENT_INFO_SUCCESS:
			changeToConfirm();
			// changeToConfirm must run first. It sets the layout that assigns mAppIcon and holds
			// the title and description views looked up below.
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mOauth.getAppIcon(), mAppIcon,R.drawable.dj_activities_default_picture);
			
            TextView title = (TextView)findViewById(R.id.app_title);
            title.setText(mOauth.getAppTitle());
            
            TextView description = (TextView)findViewById(R.id.app_description);
            description.setText(mOauth.getAppDescription());
            
			releasePgDialog();
			break;
		// failures
		case OauthProxy.RESPONSE_GET_CLIENT_INFO_FAILED:
		case OauthProxy.RESPONSE_AUTH_FAILED:
		case OauthProxy.RESPONSE_GET_SCOPE_INFO_FAILED:
			releasePgDialog();
			finish();
			break;
		// authorization granted
		case OauthProxy.RESPONSE_AUTH_SUCCESS:
			// The progress dialog was already released on RESPONSE_GET_CLIENT_INFO_SUCCESS. Any dialog still open is released
			// in onDestroy.
			Intent intent = new Intent();
			intent.putExtra("ClientCode", mOauth.getAppAuthCode());
			setResult(RESULT_OK, intent);
			finish();
			break;
		// scope list received
		case OauthProxy.RESPONSE_GET_SCOPE_INFO_SUCCESS:
			// The scope list is stored before the client-info request, so changeToConfirm (run on
			// RESPONSE_GET_CLIENT_INFO_SUCCESS) can build its adapter from it.
			mScopeListStr = (ArrayList<String>)data;
			mOauth.getClientInfoRequest(this.mClientId);
			break;
		default:
			break;
		}
		
	}

	private void responseWithActionView() {
		Uri uri = Uri.parse("sdksample:");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra("ClientCode", mOauth.getAppAuthCode());
		startActivity(intent);
		finish();
	}
	@Override
	public void OnSystemReady() {
		if(Configs.IsAutoLoginEnabled()){
			//start getting scope list.
			mOauth.getScopeInfo(mScopeStr);
		}
		else{
	
			// Without auto login, this sets the flag and opens phone registration. This screen
			// stays open behind it with the progress dialog showing.
			Configs.setWantToOauth(true);
			Intent intent = new Intent(this, RegByPhoneNumActivity.class);
			startActivity(intent);
		}
		
	}

}
