/*
 * Lets the user set a chat's wallpaper from a built-in library, a camera shot or an existing
 * image. onCreateCustom resolves the chat session from one of three intent extras and wires three
 * option rows. onClick starts either the library screen or a capture/pick-and-crop flow that
 * writes to the session's wallpaper file. onActivityResult stores the choice on the session
 * through ChatSessionManager, logs a statistics event and finishes with RESULT_OK. mChatSession is
 * shared by all three steps.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.MoScrollView;

import java.io.File;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.cache.StorageChecker;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.chatsession.ChatSessionBase;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.chatsession.ChatSessionPrivate;
import fentario.mchatcore.model.chatsession.ChatSessionRandomChat;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.galleryphoto.MediaProxyPhoto;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class WallpaperActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The request codes tell the flows apart in onActivityResult, where both crop codes share the
	 * file-based branch.
	 */
	private static final int REQUEST_CODE_CROP_WALLPAPPER_CAMERA = 0x0001;
	private static final int REQUEST_CODE_CROP_WALLPAPPER_EXISTING = 0x0002;
	private static final int REQUEST_CODE_SOFT_WALLPAPPER_LIBRARY = 0x0003;
	
	private ChatSessionBase mChatSession = null;
	
	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Wallpaper Library");
	}
	
	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		setContentView(Configs.IsRTL()? R.layout.pg_wallpaper_rtl : R.layout.pg_wallpaper);
		((MoScrollView)findViewById(R.id.scroll_view)).setIsRTL(Configs.IsRTL());
		Bundle bundle = getIntent().getExtras();
		// Extras are checked in the order private, group, public group, and only the first key
		// present is used.
		if (null != bundle) {
			if (bundle.containsKey("EXT_CHAT_MONET_ID")) {
				int monetId = bundle.getInt("EXT_CHAT_MONET_ID");
				mChatSession = ChatSessionManager.getInst().getChatSessionPrivate(monetId);
			}else if (bundle.containsKey("EXT_CHAT_GROUP_ID")) {
				long groupId = bundle.getLong("EXT_CHAT_GROUP_ID");
				mChatSession = ChatSessionManager.getInst().getChatSessionGroup(groupId);
			}else if (bundle.containsKey("EXT_CHAT_PUBLIC_GROUP_ID")) {
				int pgId = bundle.getInt("EXT_CHAT_PUBLIC_GROUP_ID");
				mChatSession = ChatSessionManager.getInst().getChatSessionPublicGroup(pgId);
			}
		}
		// finish() closes the activity only after this callback returns, so the row setup below
		// still runs in this call.
		if (null == mChatSession) {
			finish();
		}

		View wallpaperItem = findViewById(R.id.library);
		TextView textView = (TextView) wallpaperItem.findViewById(R.id.text_main);
		textView.setText(TSLProxy.trans("Wallpaper Library"));
		wallpaperItem.setOnClickListener(this);

		wallpaperItem = findViewById(R.id.take_photo);
		textView = (TextView) wallpaperItem.findViewById(R.id.text_main);
		textView.setText(TSLProxy.trans("Take Photo"));
		wallpaperItem.setOnClickListener(this);
		
		wallpaperItem = findViewById(R.id.choose);
		textView = (TextView) wallpaperItem.findViewById(R.id.text_main);
		textView.setText(TSLProxy.trans("Choose Existing"));
		wallpaperItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int cropWidth;
		int cropHeight;
		if (R.id.library == v.getId()) {
			// Enter selecting wallpaper page.
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_CHAT_INFO_CHAT_WALLPAPER_WALLPAPER_LIBRARY));
			Intent intent = new Intent(this, WallpaperLibraryActivity.class);
			// Passes the session's current wallpaper id so the library screen can flag it as the
			// default entry.
			intent.putExtra(WallpaperLibraryActivity.D_DEFAULT_WALLPAPER_RES_ID, mChatSession.getWallpaperResId());
			startActivityForResult(intent, REQUEST_CODE_SOFT_WALLPAPPER_LIBRARY);
		} else if (R.id.take_photo == v.getId()) {
			// Both photo flows write the cropped image to storage. When external storage is
			// unavailable, a note asks the user to disconnect USB and no flow starts.
			if (!StorageChecker.hasExternalStorage()) {
				CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
				return;
			}
			int statusBarHeight = Util.getStatusBarHeight(this);
			cropWidth = Configs.GetScreenWidth();
			// The height is the screen height minus the status bar and 48dp in pixels. For
			// example, on a 1080x1920 screen at density 3 with a 72px status bar:
			// 1920-72-144=1704.
			cropHeight = (int)(Configs.GetScreenHeight() - statusBarHeight - 48.0f * Configs.GetScreenDensity());
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_CHAT_INFO_CHAT_WALLPAPER_LIBRARY_CAMERA));
			// Both sizes are halved by the shift (1080>>1=540, 1704>>1=852 in the example above).
			// The crop output goes to the session's wallpaper file path, which onActivityResult
			// checks later.
			MediaProxyPhoto.captureImageWithCut(this, REQUEST_CODE_CROP_WALLPAPPER_CAMERA, cropWidth >> 1, cropHeight >> 1, 0, 0, mChatSession.getWallpaperFileSaveFile(), false);
		} else if (R.id.choose == v.getId()) {
			if (!StorageChecker.hasExternalStorage()) {
				CoreApp.ShowShortNote(TSLProxy.trans("Please disconnect USB connection in order to use this feature"));
				return;
			}
			int statusBarHeight = Util.getStatusBarHeight(this);
			cropWidth = Configs.GetScreenWidth();
			cropHeight = (int)(Configs.GetScreenHeight() - statusBarHeight - 48.0f * Configs.GetScreenDensity());
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_CHAT_CHAT_INFO_CHAT_WALLPAPER_ALBUM));
			MediaProxyPhoto.selectImageWithCut(this, REQUEST_CODE_CROP_WALLPAPPER_EXISTING, cropWidth >> 1, cropHeight >> 1, 0, 0, mChatSession.getWallpaperFileSaveFile(), false);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves the wallpaper unchanged and keeps this screen open.
		if (resultCode != RESULT_OK) {
			return;
		}

		LogObject logObject = new LogObject(IStatisticsConstant.ID_WALLPAPER_LOCAL);
		
		String selectedResId;
		switch (requestCode) {
		case REQUEST_CODE_CROP_WALLPAPPER_CAMERA:
		case REQUEST_CODE_CROP_WALLPAPPER_EXISTING:
			File file = new File(mChatSession.getWallpaperFileSaveFile());
			// Success for the crop flows is judged by the file existing at the session's path, not
			// by the returned intent. If the file is missing, nothing is stored or logged and the
			// activity stays open.
			if (file.exists()) {
				if (requestCode == REQUEST_CODE_CROP_WALLPAPPER_CAMERA) {
					logObject.putParam("source", "camera");
				} else {
					logObject.putParam("source", "album");
				}
				// Adds a session-specific id to the log: group id for group chats, target id for
				// private and random chats; other session types add none.
				switch (mChatSession.getSessionType()) {
				case SESSION_TYPE_GROUP_CHAT:
					logObject.putParam("group_id",((ChatSessionGroup)mChatSession).getGroupId());
					break;
				case SESSION_TYPE_MO_CHAT:
					logObject.putParam("target_id",((ChatSessionPrivate)mChatSession).getMonetId());
					break;
				case SESSION_TYPE_RANDOM_CHAT:
					logObject.putParam("target_id",((ChatSessionRandomChat)mChatSession).getMonetId());
					break;
				default:
					break;
				}
				// Stores an empty resource name for the session. The library branch instead clears
				// the local wallpaper and stores the chosen id.
				ChatSessionManager.getInst().handleOnSetWallpaperResName(mChatSession,"");
				StatisticsFactory.getLoginStatIns().addLogObject(logObject);
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQUEST_CODE_SOFT_WALLPAPPER_LIBRARY:
			// WallpaperLibraryActivity sets this extra every time it returns RESULT_OK.
			selectedResId = data.getStringExtra(WallpaperLibraryActivity.D_WALLPAPER_SELECTED_RES_ID);
			logObject.putParam("pic_id",selectedResId);
			logObject.putParam("source","library");
			switch (mChatSession.getSessionType()) {
			case SESSION_TYPE_GROUP_CHAT:
				logObject.putParam("group_id",((ChatSessionGroup)mChatSession).getGroupId());
				break;
			case SESSION_TYPE_MO_CHAT:
				logObject.putParam("target_id",((ChatSessionPrivate)mChatSession).getMonetId());
				break;
			case SESSION_TYPE_RANDOM_CHAT:
				logObject.putParam("target_id",((ChatSessionRandomChat)mChatSession).getMonetId());
				break;
			default:
				break;
			}
			// clearLocalWallpaper runs before the library id is stored on the session.
			ChatSessionManager.getInst().clearLocalWallpaper(mChatSession);
			ChatSessionManager.getInst().handleOnSetWallpaperResName(mChatSession, selectedResId);
			StatisticsFactory.getLoginStatIns().addLogObject(logObject);
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Runs the base up-button handling and then finishes without setting a result.
	 */
	@Override
	protected void onActionBarUpButtonClick() {
		super.onActionBarUpButtonClick();
        finish();
	}
}
