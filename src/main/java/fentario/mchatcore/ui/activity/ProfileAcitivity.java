/*
 * Shows one user's profile page and runs the actions offered on it: messaging, adding or accepting
 * a friend, blocking, unblocking, reporting, and opening their stories or membership page.
 * onCreateCustom resolves mPeer from the intent, from local contacts or from a server fetch, and
 * initUI redraws every view from mPeer and the local block list, with updateOperationUi choosing
 * which action button appears. The block, unblock and report requests answer by posting KTask
 * messages into handlerTask, which updates local block or contact state and then redraws.
 * Profile-change events reaching onNotify replace mPeer when the id matches and post the same
 * redraw.
 */
package fentario.mchatcore.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.SharedPreferencesFactory;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.AddFriendManager;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.ContactsManagerEx;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.story.StoryObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.BlockBlockUsersRequest;
import fentario.mchatcore.net.http.fun.BlockUnblockUsersRequest;
import fentario.mchatcore.net.http.fun.FeedbackAbuseReportRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.task.KWeakTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.EmotionTextWatcher;
import fentario.mchatcore.ui.IProfileActivity;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.dialog.AbuseReportDialog;
import fentario.mchatcore.ui.dialog.ConfirmDialog;
import fentario.mchatcore.ui.dialog.NetWorkErrorDialog;
import fentario.mchatcore.util.EmotionUtil;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class ProfileAcitivity extends BaseActivity implements View.OnClickListener, ITaskHandler, IProfileActivity {
	/**
	 * Private message ids posted through KTask or handed to ConfirmDialog; each returns as the
	 * taskId of handlerTask, where it shares one switch with the FriendRequestManager and
	 * ContactsManager result ids.
	 */
	private final static int MSG_EDIT_REMRKNAME_OK = 2000;
	private final static int MSG_EDIT_REMRKNAME_CANCEL = 2001;
	private final static int MSG_VIEW_PROFILE = 2002;
	private final static int MSG_CONFOR_BLOCK_USER = 2003;
	private final static int MSG_ID_VIEW_EDIT = 2004;
	private final static int MSG_ID_VIEW_DELTE = 2005;
	private final static int MSG_ID_DO_BLOCK = 2006;
	private final static int MSG_ID_DO_UNBLOCK = 2007;
	private final static int MSG_ID_DO_REPORT = 2008;
	private final static int MSG_ID_REPORT_SUBMIT = 2009;
	private final static int MSG_REFRESH_VIEW = 2010;
	private final static int MSG_BLOCK_USER_RESULT = 2011;
	private final static int MSG_BLOCK_USER_SUCCESS = 2012;
	private final static int MSG_REPORT_USER_SUCCESS = 2013;
	private final static int MSG_REPORT_USER_FAILURE = 2014;
	private final static int MSG_GOTO_PRIVACY_SETTING = 2015;
	private final static int MSG_UNBLOCK_USER_RESULT = 2016;
	private final static int MSG_CLEAR_AND_HIDE_PIC = 2017;

	/**
	 * The profile being shown. It is null only while onCreateCustom waits for a fetch by id, and
	 * onClick ignores taps in that state. onStart, onNotify and handlerTask may swap in a newer
	 * copy, always with the same id once one is set.
	 */
	protected MonetPeer2 mPeer;

	/**
	 * Caller tag from EXT_FROM, empty by default. It is compared against "story_other.avatar",
	 * "random_chat_profile" and the "public_group" prefix, and is added to statistics logs when
	 * non-empty.
	 */
	protected String mActivityFrom = "";
	/**
	 * Group id from EXT_GROUP_ID; -1 means none and keeps group_id out of the block and report
	 * logs.
	 */
	protected int mFromGroupId = -1;
	private ViewHolder mViewHolder = new ViewHolder();
	/**
	 * Created by doEditNameOperation and read back in the MSG_EDIT_REMRKNAME_OK case, so that case
	 * relies on the name dialog having been opened first.
	 */
	private EditText mEditText;
	/**
	 * The EXT_ACTION_TYPE value; it picks how the peer is loaded in onCreateCustom and which
	 * result code finishThisPage returns.
	 */
	private int mActionType;

	/**
	 * Shared by the three story slots. A slot turns visible only when its image finishes loading
	 * and is hidden on failure or cancel, so a slot whose photo never arrives stays out of the
	 * row.
	 */
	private ImageLoadingListener mStroriesListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (view != null) {
				if (view.getVisibility() != View.GONE) {
					view.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (view != null) {
				if (view.getVisibility() != View.VISIBLE) {
					view.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (view != null) {
				if (view.getVisibility() != View.GONE) {
					view.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Holds the views looked up once in onCreateCustom, so initUI and updateOperationUi can redraw
	 * repeatedly without searching the layout again.
	 */
	public class ViewHolder {
		protected ImageView mVipMarkIconImageView;
		private TextView mUnblockButton;
		private ImageView mAvatarImageView;
		private TextView mNameTextView;
		private TextView mGenderAgeTextView;
		private TextView mMessageButton;
		private TextView mAddButton;
		private TextView mAcceptButton;
		private TextView mOperationTipTextView;

		private View mStatusGroupLayout;
		private View mStatusItemLayout;
		private TextView mStatusTitleTextView;
		private TextView mStatusContentTextView;

		private View mStoryGroupLayout;
		private View mStoryItemLayout;
		private TextView mMyStoryTextView;
		/**
		 * Three fixed story thumbnails, filled in the order 0, 1, 2 by the story callback in
		 * initUI; every loop bound there comes from this length.
		 */
		private ImageView[] mStoryPictrues = new ImageView[3];

		private View mPinGroupLayout;
		private View mPinItemLayout;
	}

	@Override
	protected void onCreateCustom(Bundle savedInstanceState) {
		// Both layouts must carry the same view ids, since every lookup below is shared between
		// them.
		setContentView(Configs.IsRTL() ? R.layout.pg_profile_rtl : R.layout.pg_profile);
		mViewHolder.mAvatarImageView = (ImageView) findViewById(R.id.avatar);
		mViewHolder.mAvatarImageView.setOnClickListener(this);

		mViewHolder.mVipMarkIconImageView = (ImageView) findViewById(R.id.avatar_vip_icon);

		mViewHolder.mNameTextView = (TextView) findViewById(R.id.name);
		mViewHolder.mGenderAgeTextView = (TextView) findViewById(R.id.gender_age);

		mViewHolder.mMessageButton = (TextView) findViewById(R.id.pg_profile_send_message);
		mViewHolder.mMessageButton.setText(TSLProxy.trans("Message"));
		mViewHolder.mMessageButton.setOnClickListener(this);
		mViewHolder.mUnblockButton = (TextView) findViewById(R.id.pg_profile_unblock);
		mViewHolder.mUnblockButton.setText(TSLProxy.trans("Unblock"));
		mViewHolder.mUnblockButton.setOnClickListener(this);
		mViewHolder.mAddButton = (TextView) findViewById(R.id.pg_profile_add);
		mViewHolder.mAddButton.setText(TSLProxy.trans("Add"));
		mViewHolder.mAddButton.setOnClickListener(this);
		mViewHolder.mAcceptButton = (TextView) findViewById(R.id.pg_profile_accept);
		mViewHolder.mAcceptButton.setText(TSLProxy.trans("Accept"));
		mViewHolder.mAcceptButton.setOnClickListener(this);

		mViewHolder.mOperationTipTextView = (TextView) findViewById(R.id.operation_tip_textview);

		mViewHolder.mStatusGroupLayout = findViewById(R.id.status_group_layout);
		mViewHolder.mStatusItemLayout = findViewById(R.id.status_item);
		mViewHolder.mStatusTitleTextView = (TextView) mViewHolder.mStatusItemLayout.findViewById(R.id.text_main);
		mViewHolder.mStatusContentTextView = (TextView) mViewHolder.mStatusItemLayout.findViewById(R.id.text_sub);
		// The status row reuses a generic item whose subtitle holds the tagline; initUI hides the
		// whole group when there is no tagline.
		mViewHolder.mStatusContentTextView.setVisibility(View.VISIBLE);
		mViewHolder.mStatusTitleTextView.setText(TSLProxy.trans("Status"));

		mViewHolder.mStoryGroupLayout = findViewById(R.id.stories_group_layout);
		mViewHolder.mStoryItemLayout = findViewById(R.id.stories_item);
		mViewHolder.mMyStoryTextView = (TextView) findViewById(R.id.stories_label);
		mViewHolder.mMyStoryTextView.setText(TSLProxy.trans("Stories"));
		mViewHolder.mStoryPictrues[0] = (ImageView) findViewById(R.id.picture1);
		mViewHolder.mStoryPictrues[1] = (ImageView) findViewById(R.id.picture2);
		mViewHolder.mStoryPictrues[2] = (ImageView) findViewById(R.id.picture3);
		mViewHolder.mStoryItemLayout.setOnClickListener(this);

		mViewHolder.mPinGroupLayout = findViewById(R.id.pin_group_layout);
		mViewHolder.mPinItemLayout = findViewById(R.id.pin_item);
		mViewHolder.mPinItemLayout.setOnClickListener(this);

		// ACTION_FROM_FRIEND resolves the peer from the local contact list by id. The other ACTION_FROM_* types take the
		// serialized peer from the intent and fall back to the id only when it is absent. Any
		// other type leaves peer_id at -1 and closes the page.
		int peer_id = -1;
		Intent it = getIntent();
		// Extras are read only when present, so the defaults "" and -1 remain otherwise.
		if (it.hasExtra("EXT_FROM")) {
			mActivityFrom = it.getStringExtra("EXT_FROM");
		}
		if (it.hasExtra("EXT_GROUP_ID")) {
			mFromGroupId = it.getIntExtra("EXT_GROUP_ID", -1);
		}
		// With no type given, the caller is treated as ACTION_FROM_FRIEND.
		mActionType = it.getIntExtra("EXT_ACTION_TYPE", ACTION_FROM_FRIEND);
		if (mActionType == ACTION_FROM_FRIEND) {
			peer_id = it.getIntExtra("EXT_PEER_ID", -1);
			// An id not found in local contacts leaves mPeer null, so the fetch-by-id path below
			// takes over; a missing id stays -1 and the page closes.
			mPeer = ContactsManager.getIns().getMonetPeer(peer_id);
		} else if (mActionType == ACTION_FROM_BLOCK || mActionType == ACTION_FROM_STRANGER
				|| mActionType == ACTION_FROM_FRIEND_REQUEST || mActionType == ACTION_FROM_PUBLIC_GROUP_REQUEST) {
			mPeer = (MonetPeer2) it.getSerializableExtra("EXT_PEER_OBJECT");
			if (mPeer == null) {
				peer_id = it.getIntExtra("EXT_PEER_ID", -1);
			}
		}

		if (mPeer == null) {
			if (peer_id == -1) {
				finish();
			} else {
				// Only an id is known. The page stays blank behind the loading bar until MSG_GET_PROFILE_RESULT_SUCCESS or
				// MSG_GET_PROFILE_RESULT_FAILED arrives in handlerTask.
				showLoadingBar(null);
				ContactsManagerEx.getIns().getProfileFromServerAsync(new KWeakTask(this), peer_id, true, true);
			}
		} else {
			// A peer who is not a friend from my side may be out of date, so a fresh copy is
			// fetched while the passed copy is drawn at once; handlerTask adopts the result only
			// if its id matches.
			if (!mPeer.isFriendFromMySide()) {
				ContactsManagerEx.getIns().getProfileFromServerAsync(new KWeakTask(this), mPeer.getMonetId(), true, true);
			}
			initUI();
		}
	}

	@Override
	protected void onStart() {
		// Each time the page returns to the front, the peer is re-read from local contacts,
		// keeping the current object when the id is not a contact, and the page is redrawn.
		if (mPeer != null) {
			MonetPeer2 peer = ContactsManager.getIns().getMonetPeer(mPeer.getMonetId());
			if (peer != null) {
				mPeer = peer;
			}
			initUI();
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Stops a pending avatar load so the loader does not write into this page's view after it
		// is gone.
		ImageLoaderProxy.getInstance().cancelImageLoad(mViewHolder.mAvatarImageView);
		super.onDestroy();
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> eventArrayList = super.getEventArrayList();
		// Subscribe to ID_ON_PROFILE_CHANGED, the contact update handled in onNotify.
		eventArrayList.add(EventType.ID_ON_PROFILE_CHANGED);
		return eventArrayList;
	}

	@Override
	protected View getCustomTitle() {
		return null;
	}

	@Override
	protected String getMainTitle() {
		return TSLProxy.trans("Profile");
	}

	@Override
	public void onClick(View v) {
		if (mPeer == null) {
			return;
		}
		if (v.getId() == R.id.pg_profile_send_message) {
			// The chat tap is logged only when the caller named its origin.
			if (!Util.isNullOrEmpty(mActivityFrom)) {
				LogObject logObj = new LogObject(IStatisticsConstant.ID_PROFILE_CHAT).putParam("from",
						mActivityFrom);
				logObj.putParam("uid", mPeer.getMonetId());
				StatisticsFactory.getLoginStatIns().addLogObject(logObj);
			}
			doStartChatOperation();
		} else if (v.getId() == R.id.avatar) {
			String url = mPeer.getAvatarUrl();
			// An empty avatar URL opens nothing; otherwise the full-size URL is shown as a single
			// item at position 0 in MediaViewActivity.
			if (!Util.isNullOrEmpty(url)) {
				ArrayList<MediaViewObject> data = new ArrayList<>();
				MediaViewObject item = new MediaViewObject();
				item.setMediaType(1);
				item.setOriginalUrl(MonetPeerBuild.getFullAvatarUrl(url));
				data.add(item);
				MediaViewActivity.startMediaViewAcitivity(ProfileAcitivity.this, 0, data, 3);
			}
		} else if (v.getId() == R.id.pg_profile_unblock) {
			LogObject logObj = new LogObject(IStatisticsConstant.ID_OTHERS_PROFILE_UNBLOCK).putParam("uid",
					mPeer.getMonetId());
			StatisticsFactory.getLoginStatIns().addLogObject(logObj);
			doUnBlockOperation();
		} else if (v.getId() == R.id.pg_profile_add) {
			doAddOperation();
		} else if (v.getId() == R.id.pg_profile_accept) {
			LogObject logObj = new LogObject(IStatisticsConstant.ID_OTHERS_PROFILE_ACCEPT).putParam("uid",
					mPeer.getMonetId());
			StatisticsFactory.getLoginStatIns().addLogObject(logObj);
			// The loading bar stays until MSG_REPLY_FRS_FROM_SERVER_SUCCESS or
			// MSG_REPLY_FRS_FROM_SERVER_FAILURE reaches handlerTask.
			showLoadingBar(null);
			FriendRequestManager.getIns().doReplyFriendRequestAsync(this, mPeer.getMonetId(),
					FriendRequest.TAcceptType.E_ACCEPT, true);
		}

		// A second if chain. The stories and PIN rows never match the ids tested above, so at most
		// one branch runs per tap.
		if (v.getId() == R.id.stories_item) {
			// When this page was opened from another user's story avatar, finishing goes back
			// instead of opening another StoryOtherUserActivity on top.
			if (mActivityFrom != null && mActivityFrom.equals("story_other.avatar")) {
				finish();
			} else {
				Intent iStory = new Intent(CoreApp.getInst(), StoryOtherUserActivity.class);
				iStory.putExtra("STORY_OTHER_USER_ID_KEY", mPeer.getMonetId());
				iStory.putExtra("STORY_OTHER_USER_NAME_KEY", mPeer.getName());
				startActivity(iStory);
				LogObject logObj = new LogObject(IStatisticsConstant.ID_OTHERS_PROFILE_STORIES).putParam("uid",
						mPeer.getMonetId());
				StatisticsFactory.getLoginStatIns().addLogObject(logObj);
			}
		} else if (v.getId() == R.id.pin_item) {
			// One's own profile opens the membership page; anyone else opens a comparison for
			// their id.
			if (mPeer.isMySelf()) {
				MyMemberShipActivity.startmyMemberShipWebView(this);
				LogObject logObj = new LogObject(IStatisticsConstant.ID_VIP_ME_CLICK);
				StatisticsFactory.getLoginStatIns().addLogObject(logObj);
			} else {
				OtherMemberShipActivity.startOtherMemberShipCompare(this, mPeer.getMonetId());
				LogObject logObj = new LogObject(IStatisticsConstant.ID_VIP_PROFILE_CLICK);
				StatisticsFactory.getLoginStatIns().addLogObject(logObj);
			}
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onNotify(Object sender, int eventID, Object... params) {
		switch (eventID) {
			case EventType.ID_ON_PROFILE_CHANGED:
				if (mPeer != null) {
					// params[0] and params[1] are two lists of changed peers. Both are scanned,
					// and a match by id in either replaces mPeer and posts a redraw. With a match
					// in both, mPeer ends as the copy from params[1] and two redraws are posted.
					List<MonetPeer2> infos = (List<MonetPeer2>) params[0];
					List<MonetPeer2> updates = (List<MonetPeer2>) params[1];
					boolean bfound = false;
					if (infos != null) {
						if (infos.size() > 0) {
							for (MonetPeer2 p : infos) {
								if (mPeer.getMonetId() == p.getMonetId()) {
									mPeer = p;
									bfound = true;
									break;
								}
							}
							if (bfound) {
								new KTask(this, MSG_REFRESH_VIEW).PostToUI(null);
							}
						}
					}
					if (updates != null) {
						if (updates.size() > 0) {
							bfound = false;
							for (MonetPeer2 p : updates) {
								if (mPeer.getMonetId() == p.getMonetId()) {
									mPeer = p;
									bfound = true;
									break;
								}
							}
							if (bfound) {
								new KTask(this, MSG_REFRESH_VIEW).PostToUI(null);
							}
						}
					}
				}
				break;
			default:
				super.onNotify(sender, eventID, params);
				break;
		}
	}

	@Override
	public void handlerTask(int taskId, int arg1, int arg2, Object o) {
		switch (taskId) {
		case MSG_EDIT_REMRKNAME_OK:
			// A name that trims to empty, such as three spaces, is refused with a note; otherwise
			// a copy of mPeer with the new remark name is saved through ContactsManager.
			String newname = mEditText.getText().toString().trim();
			if (newname.length() > 0) {
				MonetPeerBuild pf = new MonetPeerBuild(mPeer);
				pf.setRemarkName(newname);
				ContactsManager.getIns().updateLocalProfileAsync(pf, true);
			} else {
				CoreApp.ShowShortNote(TSLProxy.trans("Invalid name, please try again"));
			}
			break;
		case MSG_EDIT_REMRKNAME_CANCEL:
			break;
		case FriendRequestManager.MSG_REPLY_FRS_FROM_SERVER_SUCCESS:
			dismissLoadingBar();
			CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s has been added to your Contacts"), mPeer.getName()));
			break;
		case FriendRequestManager.MSG_REPLY_FRS_FROM_SERVER_FAILURE:
			dismissLoadingBar();
			String prompt = TSLProxy.trans("Failed to add friend. Please try again later.");
			DialogInterface.OnClickListener clk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};
			CoreApp.ShowAlert(this, null, prompt, clk, null);
			break;
		case ContactsManager.MSG_ADD_FRIEND_SUCCESS:
			dismissLoadingBar();
			// o is an Object[] of {uid, friendship flags}. If the flags already make this peer a
			// friend from my side, the add is complete. Any other result counts as a pending
			// request: it is recorded with AddFriendManager, so the redraw posted below shows the
			// sent-request tip.
			Object[] objs = (Object[]) o;
			int uid = (Integer) objs[0];
			int friendships = (Integer) objs[1];
			if (mPeer.getMonetId() == uid && TMonetPeerFriendShip.isFriendFromMySide(friendships)) {
				CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s has been added to your Contacts"), mPeer.getName()));
			} else {
				AddFriendManager.getIns().addFriendHarass(mPeer.getMonetId());
				CoreApp.ShowShortNote(TSLProxy.trans("Request Sent"));
				new KTask(this, MSG_REFRESH_VIEW).PostToUI(null);
			}
			break;
		case ContactsManager.MSG_ADD_FRIEND_FAILURE:
			dismissLoadingBar();
			prompt = TSLProxy.trans("Failed to add friend. Please try again later.");
			clk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};
			CoreApp.ShowAlert(this, null, prompt, clk, null);
			break;
		case ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS:
			// Four outcomes: both null closes the page; a result for mPeer's id, or any result
			// while mPeer is null, is adopted and drawn; a result for a different id is dropped; a
			// null result with mPeer set leaves the page as it is.
			MonetPeer2 userPeer = (MonetPeer2) o;
			dismissLoadingBar();
			if (userPeer != null || mPeer != null) {
				if (userPeer != null) {
					if (mPeer == null || mPeer.getMonetId() == userPeer.getMonetId()) {
						mPeer = userPeer;
						initUI();
					}
				}
			} else {
				finish();
			}
			break;
		case ContactsManager.MSG_GET_PROFILE_RESULT_FAILED:
			// A failed fetch keeps a peer that is already drawn; only a page with nothing to show
			// is closed.
			if (mPeer == null) {
				dismissLoadingBar();
				finish();
			}
			break;
		case MSG_CONFOR_BLOCK_USER:
			doAddBlockOperation();
			break;
		case MSG_REFRESH_VIEW:
			initUI();
			break;
		case MSG_BLOCK_USER_RESULT:
			dismissLoadingBar();
			// A non-null payload means the block request succeeded. The local block list is
			// updated before initUI so the redraw shows the blocked state, and pressing OK on the
			// alert moves on to MSG_BLOCK_USER_SUCCESS.
			if (o != null) {
				LogObject logObj = new LogObject(IStatisticsConstant.ID_SOCIAL_BLOCK_OK).putParam("from", "profile");
				logObj.putParam("uid", mPeer.getMonetId());
				StatisticsFactory.getLoginStatIns().addLogObject(logObj);

				BlockManager.getIns().block(mPeer.getMonetId());
				initUI();

				prompt = String.format(TSLProxy.trans("[%s] is blocked."),
						ContactsManager.getIns().getDisplayName(mPeer.getMonetId(), mPeer.getName()));
				clk = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						new KTask(ProfileAcitivity.this, MSG_BLOCK_USER_SUCCESS).PostToUI(null);
					}
				};
				CoreApp.ShowAlert(this, null, prompt, clk, null);
			} else {
				prompt = TSLProxy.trans("Failed to block. Please try again.");
				clk = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				};
				CoreApp.ShowAlert(this, null, prompt, clk, null);
			}
			// Redraws after either outcome; after a success this repeats the pass made above on
			// the same state.
			initUI();
			break;
		case MSG_BLOCK_USER_SUCCESS:
			// The privacy hint appears only while the stored first-block flag is still true, and
			// it clears that flag. When the caller is random_chat_profile, the page instead
			// finishes with result code 1. Later blocks from other callers do nothing more.
			if (SharedPreferencesFactory.getIsFirstBlockFriendSuccess(this, true)
					&& !mActivityFrom.equals("random_chat_profile")) {
				SharedPreferencesFactory.setIsFirstBlockFriendSuccess(this, false);
				ConfirmDialog mConfirmDialog = new ConfirmDialog(this, MSG_GOTO_PRIVACY_SETTING,
						0, 0, 0, null);
				mConfirmDialog.Show(this, "", TSLProxy.trans(
						"If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."),
						TSLProxy.trans("Settings"), TSLProxy.trans("OK"), null);
			} else if (mActivityFrom.equals("random_chat_profile")) {
				setResult(1);
				finish();
			}
			break;
		case MSG_REPORT_USER_SUCCESS:
			dismissLoadingBar();
			LogObject logObj = new LogObject(IStatisticsConstant.ID_SOCIAL_REPORT_SUBMIT_OK).putParam("from",
					"profile");
			logObj.putParam("uid", mPeer.getMonetId());
			StatisticsFactory.getLoginStatIns().addLogObject(logObj);
			prompt = TSLProxy.trans(
					"Thank you for your report. We will investigate if the user has violated any of our policies.");
			clk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Same one-time privacy hint as for blocking, keyed on its own first-report
					// flag and shown only after OK is pressed.
					if (SharedPreferencesFactory.getIsFirstReportFriendSuccess(ProfileAcitivity.this, true)) {
						SharedPreferencesFactory.setIsFirstReportFriendSuccess(ProfileAcitivity.this, false);
						ConfirmDialog mConfirmDialog = new ConfirmDialog(ProfileAcitivity.this,
								MSG_GOTO_PRIVACY_SETTING, 0, 0, 0, null);
						mConfirmDialog.Show(ProfileAcitivity.this, "", TSLProxy.trans(
								"If you don't want to be disturbed by strangers, go to Me->Settings->Privacy to hide from strangers."),
								TSLProxy.trans("Settings"), TSLProxy.trans("OK"), null);
					}
				}
			};
			CoreApp.ShowAlert(this, null, prompt, clk, null);
			break;
		case MSG_REPORT_USER_FAILURE:
			dismissLoadingBar();
			prompt = TSLProxy.trans("Failed to report. Please try again.");
			clk = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};
			CoreApp.ShowAlert(this, null, prompt, clk, null);
			break;
		case MSG_GOTO_PRIVACY_SETTING:
			startActivity(new Intent(this, SettingPrivacyActivity.class));
			break;
		case MSG_UNBLOCK_USER_RESULT:
			dismissLoadingBar();
			// A non-null payload means the unblock succeeded. The local block list is updated
			// before initUI so the buttons switch back. Only the failure is logged to statistics.
			if (o != null) {
				BlockManager.getIns().unblock(mPeer.getMonetId());
				prompt = String.format(TSLProxy.trans("%s is unblocked"), ContactsManager.getIns()
						.getDisplayName(mPeer.getMonetId(), mPeer.getName()));
				CoreApp.ShowShortNote(prompt);
			} else {
				logObj = new LogObject(IStatisticsConstant.ID_SOCIAL_UNBLOCK_FAILED).putParam("from", "profile");
				logObj.putParam("uid", mPeer.getMonetId());
				StatisticsFactory.getLoginStatIns().addLogObject(logObj);
				prompt = String.format(TSLProxy.trans("Failed to unblock %s"), ContactsManager.getIns()
						.getDisplayName(mPeer.getMonetId(), mPeer.getName()));
				CoreApp.ShowShortNote(prompt);
			}
			initUI();
			break;
		case MSG_CLEAR_AND_HIDE_PIC:
			// arg1 is a slot index; values outside 0..2 are ignored.
			if (arg1 > -1 && mViewHolder.mStoryPictrues != null && mViewHolder.mStoryPictrues.length > arg1) {
				mViewHolder.mStoryPictrues[arg1].setImageDrawable(null);
				mViewHolder.mStoryPictrues[arg1].setVisibility(View.GONE);
			}
			break;
			case MSG_ID_REPORT_SUBMIT: {
				// arg1 is the index chosen in AbuseReportDialog, turned into a reason id. The
				// report is logged before the network check, so it is counted even when no request
				// goes out.
				String reason = AbuseReportDialog.getInstance().getReasonIdByIndex(arg1);

				LogObject logObject = new LogObject(IStatisticsConstant.ID_REPORT).putParam("target_id", mPeer.getMonetId());
				if (!Util.isNullOrEmpty(mActivityFrom)) {
					logObject.putParam("from", mActivityFrom);
				}
				if (mFromGroupId != -1) {
					logObject.putParam("group_id", mFromGroupId);
				}
				if (!Util.isNullOrEmpty(reason)) {
					logObject.putParam("reason", reason);
				}
				StatisticsFactory.getLoginStatIns().addLogObject(logObject);

				// When offline, checkNetwork shows its dialog and neither the loading bar nor the
				// request starts.
				if (checkNetwork()) {
					showLoadingBar(null);
					new FeedbackAbuseReportRequest(new IRequestHandler() {
						@Override
						public void onSucceeded(int reqId, int reqType, Object rtnObj, AARequestWrapper aaRequestWrapper) {
							new KTask(ProfileAcitivity.this, MSG_REPORT_USER_SUCCESS).PostToUI(null);
						}

						@Override
						public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper aaRequestWrapper) {
							new KTask(ProfileAcitivity.this, MSG_REPORT_USER_FAILURE).PostToUI(null);
						}
					}, mPeer.getMonetId(), reason).send();
				}

			}
				break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Like the contact list: nothing for oneself or the helper, and Block only while not blocked.
		if (mPeer != null && !mPeer.isMySelf() && !mPeer.isMyHelper()) {
			getMenuInflater().inflate(R.menu.menu_profile, menu);
			menu.findItem(R.id.dj_menu_block).setVisible(!BlockManager.getIns().isBlocked(mPeer.getMonetId()));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Block asks for confirmation first; the ConfirmDialog posts MSG_CONFOR_BLOCK_USER, which
		// runs doAddBlockOperation.
		if (item.getItemId() == R.id.dj_menu_block) {
			new ConfirmDialog(this, MSG_CONFOR_BLOCK_USER, 0, 0, 0, null).Show(this, "",
					String.format(TSLProxy.trans("Block [%s]?"), ContactsManager.getIns().getDisplayName(mPeer.getMonetId(), mPeer.getName())),
					TSLProxy.trans("Block"), TSLProxy.trans("Cancel"), null);
			return true;
		} else if (item.getItemId() == R.id.dj_menu_report) {
			doReportOperation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finishThisPage so the caller gets a result carrying the current peer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishThisPage();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Redraws the page from mPeer and local block state. It runs on create, on each onStart and
	 * after action results, so each step must be safe to repeat. Every call also starts a new
	 * story fetch whose callback fills the thumbnails, and it ends with updateOperationUi and a
	 * menu rebuild.
	 */
	private void initUI() {
		String url = mPeer.getAvatarUrl();
		// Cancelling first keeps an earlier load from replacing the default picture. A blocked
		// user always shows the default, even with a real URL.
		if (Util.isNullOrEmpty(url) || url.endsWith("unknown.png") || BlockManager.getIns().isBlocked(mPeer.getMonetId())) {
			ImageLoaderProxy.getInstance().cancelImageLoad(mViewHolder.mAvatarImageView);
			mViewHolder.mAvatarImageView.setImageResource(R.drawable.dj_default_profile_picture);
		} else {
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, url, mViewHolder.mAvatarImageView,
					R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}

		mViewHolder.mNameTextView.setText(ContactsManager.getIns().getDisplayName(mPeer.getMonetId(), mPeer.getName()));
		EmotionUtil.ReplaceEmotion(mViewHolder.mNameTextView);

		// The helper account shows no content section.
		if (!mPeer.isMyHelper()) {
			findViewById(R.id.sp_pg_profile_content_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.sp_pg_profile_content_layout).setVisibility(View.GONE);
		}

		// gender + age
		if (mPeer.getBirthday() != 0) {
			// A birthday of 0 means none is set, so only the gender icon is used. Otherwise the
			// age sits on a gender badge chosen by digit count: age 99 gets the age2 background,
			// 100 the age3 one. An unknown gender keeps the old background but still shows the
			// age.
			int age = mPeer.getAge();
			switch (mPeer.getGender()) {
			case EGENDER_FEMALE:
				if (age > 99) {
					mViewHolder.mGenderAgeTextView.setBackgroundResource(R.drawable.bg_profile_female_age3);
				} else {
					mViewHolder.mGenderAgeTextView.setBackgroundResource(R.drawable.bg_profile_female_age2);
				}
				break;
			case EGENDER_MALE:
				if (age > 99) {
					mViewHolder.mGenderAgeTextView.setBackgroundResource(R.drawable.bg_profile_male_age3);
				} else {
					mViewHolder.mGenderAgeTextView.setBackgroundResource(R.drawable.bg_profile_male_age2);
				}
				break;
			default:
				break;
			}
			mViewHolder.mGenderAgeTextView.setText(String.valueOf(age));
		} else {
			switch (mPeer.getGender()) {
			case EGENDER_FEMALE:
				mViewHolder.mGenderAgeTextView.setBackgroundResource(R.drawable.ic_female);
				break;
			case EGENDER_MALE:
				mViewHolder.mGenderAgeTextView.setBackgroundResource(R.drawable.ic_male);
				break;
			default:
				break;

			}
		}

		// PIN
        ((TextView) mViewHolder.mPinItemLayout.findViewById(R.id.pin_title)).setText(TSLProxy.trans("PIN"));
        ((TextView) mViewHolder.mPinItemLayout.findViewById(R.id.pin_content)).setText(mPeer.getPIN());

		// Only E_DEFAULT_MEMBERSHIP shows the VIP mark and retitles the row VIP PIN. The title is
		// reset to PIN just above on every pass, so losing membership reverts it.
		switch (mPeer.getMemberShipMark()) {
		case E_NOT_SUPPORT_MEMBERSHIP:
			if(mViewHolder.mVipMarkIconImageView != null) {
				mViewHolder.mVipMarkIconImageView.setVisibility(View.GONE);
			}
			break;
		case E_NOT_MEMBERSHIP:
			if(mViewHolder.mVipMarkIconImageView != null) {
				mViewHolder.mVipMarkIconImageView.setVisibility(View.GONE);
			}
			break;
		case E_DEFAULT_MEMBERSHIP:
			if(mViewHolder.mVipMarkIconImageView != null) {
				mViewHolder.mVipMarkIconImageView.setVisibility(View.VISIBLE);
			}
			((TextView) mViewHolder.mPinItemLayout.findViewById(R.id.pin_title)).setText(TSLProxy.trans("VIP PIN"));
			break;
		}

		// The PIN row reacts to taps only when Configs.getSupportMemberShip() returns 1.
		if (Configs.getSupportMemberShip() == 1) {
			mViewHolder.mPinItemLayout.setClickable(true);
		} else {
			mViewHolder.mPinItemLayout.setClickable(false);
		}

		if (mViewHolder.mStatusContentTextView != null) {
			if (!Util.isNullOrEmpty(mPeer.getTagLine())) {
				mViewHolder.mStatusContentTextView.setText(mPeer.getTagLine());
				EmotionUtil.ReplaceEmotion(mViewHolder.mStatusContentTextView);
				mViewHolder.mStatusGroupLayout.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.mStatusGroupLayout.setVisibility(View.GONE);
			}
		}

		// The stories group shows only for unblocked friends from my side, yet the fetch below is
		// issued in every case.
		if (!BlockManager.getIns().isBlocked(mPeer.getMonetId()) && mPeer.isFriendFromMySide()) {
			mViewHolder.mStoryGroupLayout.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mStoryGroupLayout.setVisibility(View.GONE);
		}

		StoryController.getInstance().doGetUserStoryAsync(new ITaskHandler() {
			@Override
			public void handlerTask(int taskId, int arg1, int arg2, Object o) {
				switch (taskId) {
				// MSG_STORY_GET_OTHER_SUCCESS carries objs[0] as the user id and objs[1] as the story list. Each slot is
				// shown or hidden by mStroriesListener when its load ends.
				case StoryController.MSG_STORY_GET_OTHER_SUCCESS:
					// Photos from each story are taken from the last to the first, stories without
					// photos are skipped, and the outer loop stops once all three slots are taken.
					Object[] objs = (Object[]) o;
					int user_id = (Integer) objs[0];
					@SuppressWarnings("unchecked")
					ArrayList<StoryObject> stories = (ArrayList<StoryObject>) objs[1];
					int imageViewIndex = mViewHolder.mStoryPictrues.length - 1;

					// fill the picture slots with the newest photos first
					for (StoryObject story : stories) {
						if (story.mStoryContentObject.mPhotos.size() > 0) {
							for (int i = story.mStoryContentObject.mPhotos.size() - 1; i >= 0; i--) {
								if (imageViewIndex >= 0) {
									ImageView iv = mViewHolder.mStoryPictrues[mViewHolder.mStoryPictrues.length - 1 - imageViewIndex];
									// A recorded local file path is preferred over the network
									// thumbnail.
									if (!Util.isNullOrEmpty(story.mStoryContentObject.mPhotos.get(i).mLocalWay)) {
										ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.EFile,
												story.mStoryContentObject.mPhotos.get(i).mLocalWay, iv, 0, mStroriesListener, Bitmap.Config.ARGB_8888);
									} else {
										ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl,
												story.mStoryContentObject.mPhotos.get(i).getSmallSquareUrl(), iv, 0, mStroriesListener, Bitmap.Config.ARGB_8888);
									}
									imageViewIndex--;
								} else {
									break;
								}
							}
							if (imageViewIndex < 0) {
								break;
							}
						}
					}
					// Clears the slots after the last one filled. With two photos placed,
					// imageViewIndex is 0, so k starts at 2 and only slot 2 is blanked; with three
					// it is -1 and nothing is cleared; with none it is 2 and all three are.
					for (int k = mViewHolder.mStoryPictrues.length - 1 - imageViewIndex; k < mViewHolder.mStoryPictrues.length; k++) {
						ImageLoaderProxy.getInstance().cancelImageLoad(mViewHolder.mStoryPictrues[k]);
						mViewHolder.mStoryPictrues[k].setImageDrawable(null);
						mViewHolder.mStoryPictrues[k].setVisibility(View.GONE);
					}
				break;
			case StoryController.MSG_STORY_GET_OTHER_FAILED:
					objs = (Object[]) o;
					user_id = (Integer) objs[0];
					break;
				default:
					break;
				}
			}
		}, mPeer.getMonetId(), "");

		updateOperationUi();

		// Rebuilds the options menu so the Block item follows the new block state.
		supportInvalidateOptionsMenu();
	}

	/**
	 * Shows at most one of Unblock, Message, Add and Accept, checked in order: one's own profile
	 * shows none; the helper gets Message even when blocked; a blocked user gets Unblock; a friend
	 * from my side gets Message; a peer with a pending incoming request gets Accept; anyone else
	 * gets Add.
	 */
	private void updateOperationUi() {
		if (!mPeer.isMySelf()) {
			if (mPeer.isMyHelper()) {
				mViewHolder.mUnblockButton.setVisibility(View.GONE);
				mViewHolder.mMessageButton.setVisibility(View.VISIBLE);
				mViewHolder.mAddButton.setVisibility(View.GONE);
				mViewHolder.mAcceptButton.setVisibility(View.GONE);
			} else if (BlockManager.getIns().isBlocked(mPeer.getMonetId())) {
				mViewHolder.mUnblockButton.setVisibility(View.VISIBLE);
				mViewHolder.mMessageButton.setVisibility(View.GONE);
				mViewHolder.mAddButton.setVisibility(View.GONE);
				mViewHolder.mAcceptButton.setVisibility(View.GONE);
			} else {
				if (mPeer.isFriendFromMySide() && !mPeer.isMyHelper()) {  // friend
					mViewHolder.mUnblockButton.setVisibility(View.GONE);
					mViewHolder.mMessageButton.setVisibility(View.VISIBLE);
					mViewHolder.mAddButton.setVisibility(View.GONE);
					mViewHolder.mAcceptButton.setVisibility(View.GONE);
				} else if (FriendRequestManager.getIns().isFriendRequestByMonetId(mPeer.getMonetId())) { // get request
					// Accept button
					mViewHolder.mUnblockButton.setVisibility(View.GONE);
					mViewHolder.mMessageButton.setVisibility(View.GONE);
					mViewHolder.mAddButton.setVisibility(View.GONE);
					mViewHolder.mAcceptButton.setVisibility(View.VISIBLE);
				} else { // add friend
					mViewHolder.mUnblockButton.setVisibility(View.GONE);
					mViewHolder.mMessageButton.setVisibility(View.GONE);
					mViewHolder.mAddButton.setVisibility(View.VISIBLE);
					mViewHolder.mAcceptButton.setVisibility(View.GONE);
				}
			}
		} else {
			mViewHolder.mUnblockButton.setVisibility(View.GONE);
			mViewHolder.mMessageButton.setVisibility(View.GONE);
			mViewHolder.mAddButton.setVisibility(View.GONE);
			mViewHolder.mAcceptButton.setVisibility(View.GONE);
		}

		// The blocked notice takes priority. Otherwise the sent-request notice shows while a
		// request was sent and the peer is not yet a friend from my side, or is the helper; in
		// every other case the tip is hidden and emptied.
		if (BlockManager.getIns().isBlocked(mPeer.getMonetId())) {
			mViewHolder.mOperationTipTextView.setVisibility(View.VISIBLE);
			mViewHolder.mOperationTipTextView.setText(TSLProxy.trans("This user has been blocked"));
		} else {
			if ((AddFriendManager.getIns().isHasSendFriendRequest(mPeer.getMonetId()) && (!mPeer.isFriendFromMySide() || mPeer.isMyHelper()))) {
				mViewHolder.mOperationTipTextView.setVisibility(View.VISIBLE);
				mViewHolder.mOperationTipTextView.setText(TSLProxy.trans("Friend request has been sent to this user"));
			} else {
				mViewHolder.mOperationTipTextView.setVisibility(View.GONE);
				mViewHolder.mOperationTipTextView.setText("");
			}
		}
	}

	/**
	 * Returns false and shows a network error dialog when offline, so callers skip their request.
	 */
	private boolean checkNetwork() {
		if (NetworkStateManager.isConnected()) {
			return true;
		} else {
			NetWorkErrorDialog networkErrorDialog = new NetWorkErrorDialog(this, false, false);
			networkErrorDialog.show();
			return false;
		}
	}

	/**
	 * Logs the block, then sends the request. Both callbacks post MSG_BLOCK_USER_RESULT, and
	 * failure passes null, which is how handlerTask tells them apart; a success that returned a
	 * null rtnObj would be shown as a failure.
	 */
	private void doAddBlockOperation() {
		if (checkNetwork()) {
			showLoadingBar(null);

			// report statistics
			LogObject logObject = new LogObject(IStatisticsConstant.ID_BLOCK).putParam(
					"target_id", mPeer.getMonetId());
			if (!Util.isNullOrEmpty(mActivityFrom)) {
				logObject.putParam("from", mActivityFrom);
			}

			if (mFromGroupId != -1) {
				logObject.putParam("group_id", mFromGroupId);
			}

			StatisticsFactory.getLoginStatIns().addLogObject(logObject);

			new BlockBlockUsersRequest(new IRequestHandler() {
				@Override
				public void onSucceeded(int reqId, int reqType, Object rtnObj, AARequestWrapper aaRequestWrapper) {
					new KTask(ProfileAcitivity.this, MSG_BLOCK_USER_RESULT).PostToUI(rtnObj);
				}

				@Override
				public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper aaRequestWrapper) {
					new KTask(ProfileAcitivity.this, MSG_BLOCK_USER_RESULT).PostToUI(null);
				}
			}, mPeer.getMonetId()).send();
		}
	}

	/**
	 * Same pattern as blocking, through MSG_UNBLOCK_USER_RESULT, with null meaning failure.
	 */
	private void doUnBlockOperation() {
		showLoadingBar(null);
		new BlockUnblockUsersRequest(new IRequestHandler() {
			@Override
			public void onSucceeded(int reqId, int reqType, Object rtnObj, AARequestWrapper aaRequestWrapper) {
				new KTask(ProfileAcitivity.this, MSG_UNBLOCK_USER_RESULT).PostToUI(rtnObj);
			}

			@Override
			public void onFailed(int reqId, int reqType, int responseCode, AARequestWrapper aaRequestWrapper) {
				new KTask(ProfileAcitivity.this, MSG_UNBLOCK_USER_RESULT).PostToUI(null);
			}
		}, mPeer.getMonetId()).send();
	}

	private void doStartChatOperation() {
		Intent it = new Intent(ProfileAcitivity.this, ChatActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing ChatActivity in the task is brought forward
		// with the activities above it removed, and receives these extras through onNewIntent
		// instead of being recreated.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		it.putExtra("EXT_SESSION_NAME", ContactsManager.getIns().getDisplayName(mPeer.getMonetId(), mPeer.getName()));
		it.putExtra("EXT_CHAT_MONET_ID", mPeer.getMonetId());
		startActivity(it);
	}

	/**
	 * Prefills the field with the shown name and puts the cursor at its end. The dialog is given
	 * MSG_EDIT_REMRKNAME_OK and MSG_EDIT_REMRKNAME_CANCEL; handlerTask reads mEditText for the
	 * first and ignores the second.
	 */
	private void doEditNameOperation() {
		mEditText = new EditText(this);
		mEditText.addTextChangedListener(new EmotionTextWatcher(mEditText) {
            @Override
            public void afterTextChanged1(Editable editable) {}
            @Override
            public void beforeTextChanged1(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged1(CharSequence charSequence, int i, int i1, int i2) {}
        });
		mEditText.setText(mViewHolder.mNameTextView.getText());
		mEditText.setSelection(mEditText.getText().toString().length());
		ConfirmDialog mConfirmDialog = new ConfirmDialog(this, MSG_EDIT_REMRKNAME_OK, MSG_EDIT_REMRKNAME_CANCEL, 0,
				MSG_EDIT_REMRKNAME_CANCEL, null);
		mConfirmDialog.Show(this, TSLProxy.trans("Name"), mEditText, TSLProxy.trans("OK"),
				TSLProxy.trans("Cancel"), null);
	}

	private void doReportOperation() {
		if (checkNetwork()) {
			// The chosen reason returns as MSG_ID_REPORT_SUBMIT, with its index in arg1.
			AbuseReportDialog.getInstance().report(ProfileAcitivity.this, MSG_ID_REPORT_SUBMIT, new KWeakTask(this), null);
		}
	}

    /**
     * A peer who already counts me as a friend is added directly. Otherwise, a peer whose friend
     * request setting is on needs FriendVerificationActivity, which gets the same caller tag, the
     * peer and the group id; anyone else is added directly. addFromPGRoom is 1 when the caller tag
     * starts with public_group.
     */
    private void doAddOperation() {
        int addFromPGRoom = 0;
        if (mActivityFrom.startsWith("public_group")) {
            addFromPGRoom = 1;
        }

        boolean bAutoAdd = mPeer.isFriendFromOppSide();
        if (bAutoAdd) {
            showLoadingBar(null);
            // Direct adds come back as MSG_ADD_FRIEND_SUCCESS or MSG_ADD_FRIEND_FAILURE in
            // handlerTask, and both cases dismiss this loading bar.
            ContactsManager.getIns().addFriend(this, mPeer.getMonetId(), "", true, addFromPGRoom);
        } else {
            boolean isSetting = mPeer.getFriendRequestSetting();
            if (isSetting) {
                Intent it = new Intent(this, FriendVerificationActivity.class);
                it.putExtra("EXT_FROM", mActivityFrom);
                it.putExtra("EXT_PEER_OBJECT", mPeer);
                if (getIntent().hasExtra("EXT_GROUP_ID")) {
                    it.putExtra("EXT_GROUP_ID", mFromGroupId);
                }
                startActivity(it);
            } else {
                showLoadingBar(null);
                ContactsManager.getIns().addFriend(this, mPeer.getMonetId(), "", true, addFromPGRoom);
            }
        }
    }

	private void finishThisPage() {
		Intent data = new Intent();
		// The current peer goes back to the caller so it sees any change made on this page.
		data.putExtra("EXT_MONET_PEER", mPeer);
		// For ACTION_FROM_FRIEND_REQUEST, the result code tells the caller whether the user ended up blocked:
		// RESULT_OK when blocked, RESULT_CANCELED otherwise. Every other type returns RESULT_OK.
		if (mActionType == ACTION_FROM_FRIEND_REQUEST) {
			if (BlockManager.getIns().isBlocked(mPeer.getMonetId())) {
				setResult(Activity.RESULT_OK, data);
			} else {
				setResult(Activity.RESULT_CANCELED, data);
			}
		} else {
			setResult(Activity.RESULT_OK, data);
		}
		this.finish();
	}
}
