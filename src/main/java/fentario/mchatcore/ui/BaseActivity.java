/*
 * Base screen for the app's activities. It builds the action bar from subclass title hooks and
 * keeps a static pointer to the started activity. It listens for app events: disconnect, login
 * success and network change for its whole life, and update notices only while started. A loading
 * dialog is reused across showLoadingBar calls. Lifecycle callbacks also drive session analytics,
 * update and crash checks, and the running-task controller.
 */
package fentario.mchatcore.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.SwitchRunningTaskController;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.FlurryAnalytics;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.net.monet.MonetService;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.Util;

public abstract class BaseActivity extends AppCompatActivity implements FentarioObserver {
	/**
	 * Created on first show and reused by later calls. It is reset to null only when
	 * dismissLoadingBar finds it showing.
	 */
	protected ProgressDialog mLoadingBar;

	protected abstract void onCreateCustom(Bundle savedInstanceState);
	protected abstract String getMainTitle();
	/**
	 * When this returns a view, it replaces the text title. UpdateActionBar calls it twice and
	 * installs the view from the second call.
	 */
	protected abstract View getCustomTitle();
	protected boolean hasCustomTitle() {
		return true;
	}
	protected String getSubTitle() {
		return null;
	}
	protected int getSubTitleDrawableId(){
		return 0;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The reflection tweak runs before subclass setup, so its ViewConfiguration change is in
		// place when the menu is built.
		getOverflowMenu();
		AutoEventRegistration.registerEvent(this);
		onCreateCustom(savedInstanceState);
		// Runs after onCreateCustom, so the title hooks can use state the subclass set up there.
		UpdateActionBar();

		CoreApp.getInst().checkForUpdates();
	}

	/**
	 * Finds the ViewConfiguration field by a case-insensitive name match and forces it to false on
	 * this context's instance, so a permanent menu key is not reported. If no field matches,
	 * nothing changes; access errors are printed and ignored.
	 */
	private void getOverflowMenu() {
	    
		Field field = getDeclaredFieldIngoreCase(ViewConfiguration.class, "sHasPermanentMenuKey");
		if(field == null)
			return;
		
		ViewConfiguration config = ViewConfiguration.get(this);
		field.setAccessible(true);
		try {
			field.setBoolean(config, false);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}    
	}
	
    /**
     * Scans only the fields declared on cls itself, not its superclasses, and returns the first
     * name match or null.
     */
    private Field getDeclaredFieldIngoreCase(Class<?> cls, String fieldName) {
        for (Field declaredField : cls.getDeclaredFields()) {
            if (declaredField.getName().equalsIgnoreCase(fieldName)) {
                return declaredField;
            }
        }
        return null;
    }
	
	@Override
	protected void onStart() {
		// The activity being started becomes the current instance. A newly started activity's
		// onStart runs before the previous activity's onStop.
		gCurrInstance = this;
		CoreApp.getInst().resumePopupDialog();
		SystemConfigManager.getIns().checkIfShowUpdateVersionDialog(this);
		// ID_ON_UPDATE_VERSION is not in getEventArrayList, so its case in onNotify only fires between onStart
		// and onStop.
		AutoEventRegistration.registerEvent(EventType.ID_ON_UPDATE_VERSION, this);
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStart(this);
		super.onStart();
		FlurryAnalytics.startSession(this);
	}

	@Override
	protected void onRestart() {
		// Refreshes the title on return from the stopped state, so changes made while stopped are
		// shown.
		UpdateActionBar();
		super.onRestart();
	}

	@Override
	protected void onPause() {
		Util.hideSoftkeyboard(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		CoreApp.getInst().checkForCrashes(this);
	}
	@Override
	protected void onStop() {
		// Cleared only if still ours: the next activity may already have replaced it in its
		// onStart, and this must not wipe that.
		if (gCurrInstance == this) {
			gCurrInstance = null;
		}
		AutoEventRegistration.unregisterEvent(EventType.ID_ON_UPDATE_VERSION, this);
		SwitchRunningTaskController.getInstance().checkStatusOnActivityStop(this);
		super.onStop();
		FlurryAnalytics.stopSession(this);
	}

	public void UpdateActionBar() {
		// Without a support action bar nothing is done, not even updateActionBarCustom.
		if (getSupportActionBar() == null) {
			return;
		}

		if (getCustomTitle() != null) {
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setCustomView(getCustomTitle());
		} else {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			// Emotion images are sized at 22 dp converted to pixels and truncated. For example,
			// density 1.5 gives 33 and density 2.0 gives 44.
			CharSequence title = EmotionUtil.ReplaceTextEmotion(getMainTitle(), (int)(Configs.GetScreenDensity() * 22.0F));
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setSubtitle(getSubTitle());
		}
		
		// The hook runs after both the custom-view path and the text-title path.
		updateActionBarCustom();
	}

	protected void updateActionBarCustom(){}

	protected void setActionBarIcon(Bitmap icon) {
		if (getSupportActionBar() != null) {
			BitmapDrawable bitmapDraw = new BitmapDrawable(this.getResources(), icon);
			getSupportActionBar().setIcon(bitmapDraw);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button runs onActionBarUpButtonClick, which finishes the activity by default. The
		// item still goes to super, and super's result is returned.
		if (item.getItemId() == android.R.id.home) {
			onActionBarUpButtonClick();
		}
		return super.onOptionsItemSelected(item);
	}

	//--------- STATIC functions ---------------
	protected static BaseActivity gCurrInstance;
	
	public static LinearLayout createRightButtons(BaseActivity activity, int[] ids, String[] titles, int[] drawableResIDs, ITaskHandler handler) {
        return null;
    }

	protected LinearLayout createActionButtonWithBitmap(Bitmap bitmap) {
		return null;
	}

	/**
	 * Rebuilds the action bar of the current started activity; does nothing when none is started.
	 */
	public static void UpdateCurrentActionBar(boolean doClearHistoryFlag) {
		if (gCurrInstance != null) {
			gCurrInstance.UpdateActionBar();
		}
	}
	public static void UpdateCurrentActionBar() {
		UpdateCurrentActionBar(false);
	}
	
	protected void onActionBarUpButtonClick() {
		this.finish();
	}

	public void showLoadingBar(String aTitle) {
		showLoadingBar(aTitle, ProgressDialog.STYLE_SPINNER, false, false);
	}

	/**
	 * The dialog is cancelable and the listener is attached after the dialog is shown.
	 */
	public void showLoadingBar(String aTitle, DialogInterface.OnCancelListener listener) {
		showLoadingBar(aTitle, ProgressDialog.STYLE_SPINNER, false, true);
		mLoadingBar.setOnCancelListener(listener);
	}

	/**
	 * A null or empty title shows as an empty message. In this version BACK and MENU are
	 * swallowed, so those keys never close the dialog.
	 */
	public void showLoadingBar(String aTitle, boolean aCancelable) {
		if(Util.isNullOrEmpty(aTitle)) {
			aTitle = "";
		}
		if (mLoadingBar == null) {
			mLoadingBar = new ProgressDialog(this);

		}
		mLoadingBar.getWindow().setGravity(Gravity.CENTER);
		mLoadingBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mLoadingBar.setMessage(aTitle);
		mLoadingBar.setIndeterminate(false);
		mLoadingBar.setCancelable(aCancelable);
		// Replaces any key listener left on the reused dialog by an earlier show.
		mLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// disable key event
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU){
					return true;
				}else{
					return false;
				}
			}
		});
		mLoadingBar.show();
	}

	public void showLoadingBar(String aTitle, int progressStyle, boolean isIndeterminate, boolean aCancelable) {
		if(Util.isNullOrEmpty(aTitle)) {
			aTitle = "";
		}
		if (mLoadingBar == null) {
			mLoadingBar = new ProgressDialog(this);

		}
		mLoadingBar.getWindow().setGravity(Gravity.CENTER);
		mLoadingBar.setProgressStyle(progressStyle);
		mLoadingBar.setMessage(aTitle);
		mLoadingBar.setIndeterminate(isIndeterminate);
		mLoadingBar.setCancelable(aCancelable);
		mLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// disable key event
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissLoadingBar();
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_MENU) {
					return true;
				} else {
					return false;
				}
			}
		});
		mLoadingBar.show();
	}

	public void dismissLoadingBar() {
		// A dialog that exists but is not showing keeps its reference and is reused by the next
		// show.
		if (mLoadingBar != null && mLoadingBar.isShowing()) {
			mLoadingBar.dismiss();
			mLoadingBar = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the subscriptions registered in onCreate; the update-version one was already
		// removed in onStop.
		AutoEventRegistration.unregisterEvent(this);
		super.onDestroy();
	}

	protected boolean onDisconnect(int exitCause) {
		// True when the DIS_CONNECT_LOGOUT or DIS_CONNECT_BEEN_KICKED bit is set, e.g. flags 6
		// gives true and flags 1 gives false.
		boolean fFromUser = (MonetService.DIS_CONNECT_LOGOUT == (exitCause & MonetService.DIS_CONNECT_LOGOUT));
		boolean fFromOtherDevice = (MonetService.DIS_CONNECT_BEEN_KICKED == (exitCause & MonetService.DIS_CONNECT_BEEN_KICKED));
		return fFromUser||fFromOtherDevice;
	}

	/**
	 * Hook for subclasses. isUserChange is the Boolean carried in the login-success event.
	 */
	protected void onLoginSuccess(boolean isUserChange) {

	}

	/**
	 * These three events stay subscribed for the activity's whole life. args[0] must be an Integer
	 * for ID_ON_DISCONNECT and a Boolean for ID_ON_LOGIN_SUCCESS, or the cast throws.
	 */
	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventLst = new ArrayList<Integer>();
		eventLst.add(EventType.ID_ON_DISCONNECT);
		eventLst.add(EventType.ID_ON_LOGIN_SUCCESS);
		eventLst.add(EventType.ID_ON_NETWORK_STATE_CHANGE);
		return eventLst;
	}

	@Override
	public void onNotify(Object source, int eventId, Object... args) {
		switch(eventId) {
		case EventType.ID_ON_NETWORK_STATE_CHANGE:
			// A network change acts only when the network is now connected; losing the connection
			// does nothing here.
			if(NetworkStateManager.isConnected()) {
				onNetworkResume();
			}
			break;
		case EventType.ID_ON_DISCONNECT:
			// Finishes the screen only when onDisconnect returns true, which by default means a
			// logout or a kick.
			if(onDisconnect((Integer)args[0]))
				this.finish();
			break;
		case EventType.ID_ON_UPDATE_VERSION:
			SystemConfigManager.getIns().checkIfShowUpdateVersionDialog(this);
			break;
		case EventType.ID_ON_LOGIN_SUCCESS:
			// Last case, so the missing break does not fall into anything.
			onLoginSuccess((Boolean) args[0]);
		}
	}
	
	protected void onNetworkResume(){
		
	}
	protected void onTitleClick(){
	    
	}
	
	protected void setActionBarVisibility(boolean isShow) {
		if (!isShow) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();
		}
	}

	protected void setStatusBarVisible(boolean isShow) {
		if (!isShow) {
			// Each branch clears the opposing flag before adding its own, so only one of the two
			// fullscreen flags is set.
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		}
	}
	
	public void setKeepScreenStatus(boolean status){
		if(status){
			// The screen stays on only while this window shows and the flag is set.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
