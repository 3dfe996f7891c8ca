/*
 * Shows one chat user's profile, either the signed-in user or another peer, and lets the signed-in
 * user edit their own status, interests and occupation or send a friend action to someone else.
 * onCreateCustom registers for system readiness, and OnSystemReady then inflates the layout, binds
 * the views and calls initProfileInfo. initProfileInfo takes the peer from the intent and fills
 * every panel and the bottom buttons; onStart runs it again once the views exist. Editors open
 * through startActivityForResult and their results come back through onActivityResult. Friend
 * operations finish asynchronously in handlerTask, which can refresh the view or close the screen.
 */
package fentario.mchatcore.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.imageloader.ImageLoaderProxy;
import fentario.mchatcore.logic.friend.AddFriendManager;
import fentario.mchatcore.logic.friend.BlockManager;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.friend.FriendRequestManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.FriendRequest;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.contact.TMonetPeerFriendShip;
import fentario.mchatcore.model.contact.TMonetPeerGender;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.MediaViewObject;
import fentario.mchatcore.ui.adapter.OccupationAdapter;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click listener, readiness listener and task handler, so every view callback and
 * async result lands in this one activity.
 */
public class ChatCafeProfileActivity extends BaseActivity implements View.OnClickListener, IOnReadyListener, ITaskHandler
{
    /**
     * Request codes for the interest and occupation choosers; onActivityResult matches on them
     * together with EditStatusActivity.REQUEST_CODE_EDIT_STATUS.
     */
    public static final int REQUEST_CODE_CHOOSE_INTERESTS = 6512;
    public static final int REQUEST_CODE_CHOOSE_OCCUPATION = 6513;
    /**
     * Boolean extra; when true, the screen shows a Done menu item that gates entry to random-chat
     * matching.
     */
    public static final String EXT_FROM_FIRST = "EXT_FROM_FIRST";

    /**
     * Current interest ids; onClick sends them to the chooser, updateInterests replaces them, and
     * checkInfomation tests that there is at least one.
     */
    private ArrayList<Integer> mInterestsIds = new ArrayList<>();
    /**
     * Zero means no occupation is chosen; onClick only preselects positive ids.
     */
    private int mOccupationId = 0;
    private boolean mIsNeedToEditProfile = false;
    
    // Main pannel
    private TextView mNameTextView, mGenderAgeTextView;
    protected MonetPeer2 mPeer;
    protected int mMonetId;
    /**
     * Defaults to an empty string, so startsWith in doAddOperation still works when no EXT_FROM
     * extra was given.
     */
    protected String mActivityFrom="";
    private ImageView mAvatarImageView;
    private ImageView mVipMarkIconImageView;//the mark of vip
    private RelativeLayout	myGenderAgeLayout;
    
    // Sub pannel
    private TextView mStatus, mStatusSub, mInterest, mOccupation, mOccupationSub;
    private ChatCafeSpanEditTextView mInterestsIdTags;
    private View mEditProfileView, mEditStatusView, mEditInterestsView, mEditOccupationView;
    
    private TextView mMessageButton;
    private TextView mAddButton;
    private TextView mAcceptButton;
    private TextView mUnblockButton;
    
    /**
     * Posted through KTask from the add-friend success path so that handlerTask reloads the
     * profile on the UI thread.
     */
    private static final int MSG_REFRESH_VIEW = 1;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) 
    {
        // Registers first, so OnSystemReady can still run later if the core is not ready yet.
        CoreApp.RegsterOnReady(this);
        
        // Get isNeedToeditProfile
        if (getIntent().hasExtra(EXT_FROM_FIRST))
        {
        	// Read only when the extra is present; otherwise the flag keeps its false default.
        	mIsNeedToEditProfile = getIntent().getBooleanExtra(EXT_FROM_FIRST, false);
        }
        
        Intent intent = getIntent();
        if(intent.hasExtra("EXT_FROM"))
        {
        	mActivityFrom = intent.getStringExtra("EXT_FROM");
        }
        
        // If the core is already up, the UI is built right away; otherwise building is left to the
        // OnSystemReady callback from the registration above.
        if (CoreApp.IsReady()) OnSystemReady();
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
	public void OnSystemReady() 
    {
        // Init UI
    	setContentView(Configs.IsRTL()?R.layout.chat_cafe_profile_rtl:R.layout.chat_cafe_profile);
    	
		// Main pannel
		mEditProfileView = findViewById(R.id.edit_profile_layout);
		mEditStatusView = findViewById(R.id.sp_chatcafe_profile_status);
		mEditInterestsView = findViewById(R.id.sp_chatcafe_profile_interests);
		mEditOccupationView = findViewById(R.id.sp_chatcafe_profile_occupation);
		
		// These listeners are set for every profile; initProfileInfo removes them again when the
		// peer is not the signed-in user.
		mEditProfileView.setOnClickListener(this);
		mEditStatusView.setOnClickListener(this);
		mEditInterestsView.setOnClickListener(this);
		mEditOccupationView.setOnClickListener(this);
		
		mInterestsIdTags = (ChatCafeSpanEditTextView)findViewById(R.id.interests_tags);
		// The tag view is not focusable, so a tap acts as a click that opens the chooser rather
		// than a text edit.
		mInterestsIdTags.setFocusable(false);
		mInterestsIdTags.setOnClickListener(this);
		// Copies the touch state onto the interests row so the whole row shows as pressed;
		// returning false lets the click still reach onClick.
		mInterestsIdTags.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					mEditInterestsView.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					mEditInterestsView.setPressed(false);
					break;
				default:
					break;
				}
				return false;
			}
		});
		
		// Sub pannel
		mStatus = (TextView)findViewById(R.id.status_text_main);
		mStatusSub = (TextView)findViewById(R.id.status_text_sub);
		mInterest = (TextView)findViewById(R.id.interests_text_main);
		mOccupation = (TextView)findViewById(R.id.occupation_text_main);
		mOccupationSub = (TextView)findViewById(R.id.occupation_text_sub);
		
		mGenderAgeTextView = (TextView)findViewById(R.id.my_age);
		mNameTextView = (TextView)findViewById(R.id.name);
		mAvatarImageView = (ImageView)findViewById(R.id.avatar);
		mVipMarkIconImageView = (ImageView)findViewById(R.id.avatar_vip_icon);
		myGenderAgeLayout = (RelativeLayout)findViewById(R.id.my_gender_age_layout);
		
		// Bottom pannel
		mMessageButton = (TextView)findViewById(R.id.pg_profile_send_message);
		mMessageButton.setText(TSLProxy.trans("Message"));
		mMessageButton.setOnClickListener(this);
		mUnblockButton = (TextView)findViewById(R.id.pg_profile_unblock);
		mUnblockButton.setText(TSLProxy.trans("Unblock"));
		mUnblockButton.setOnClickListener(this);
		mAddButton = (TextView)findViewById(R.id.pg_profile_add);
		mAddButton.setText(TSLProxy.trans("Add"));
		mAddButton.setOnClickListener(this);
		mAcceptButton = (TextView)findViewById(R.id.pg_profile_accept);
		mAcceptButton.setText(TSLProxy.trans("Accept"));
		mAcceptButton.setOnClickListener(this);
		
		// Runs once the views are bound; onStart calls it again on later starts.
		initProfileInfo();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // mStatus is only non-null after OnSystemReady has bound the views, so this guard stops
        // initProfileInfo from touching unbound views. It reloads the peer each time the screen
        // becomes visible again, for example after EditProfileActivitySP closes.
        if (mStatus != null) initProfileInfo();
    }

	private void initProfileInfo()
	{
		mStatus.setText(TSLProxy.trans("Status"));
        mInterest.setText(TSLProxy.trans("Interests"));
        mOccupation.setText(TSLProxy.trans("Occupation"));
		Intent intent = getIntent();
		// -1 marks a missing EXT_PEER_ID extra; in that case the peer must come as a serialized
		// object, or the screen closes.
		mMonetId = getIntent().getIntExtra("EXT_PEER_ID", -1);
		if (mMonetId == -1)
		{
			mPeer = (MonetPeer2) intent.getSerializableExtra("EXT_PEER_OBJECT");
			if (mPeer == null)
			{
				finish();
				return;
			}
		}
		else
		{
			// With an id, the peer comes from ContactsManager and not from the intent.
			mPeer = ContactsManager.getIns().getMonetPeer(mMonetId);
		}
		// Normalises mMonetId from the peer itself, so both input paths end with the same id.
		mMonetId = mPeer.getMonetId();
		
		// check if it is myself
        if (mMonetId != Configs.GetUserId())
		{
			mEditInterestsView.setOnClickListener(null);
			mInterestsIdTags.setOnClickListener(null);
			mEditOccupationView.setOnClickListener(null);
			mEditProfileView.setOnClickListener(null);
			mEditStatusView.setOnClickListener(null);
			
			mEditInterestsView.setEnabled(false);
			mInterestsIdTags.setEnabled(false);
			mEditOccupationView.setEnabled(false);
			mEditProfileView.setEnabled(false);
			mEditStatusView.setEnabled(false);
		}
        
        // check avatar
        if (Util.isNullOrEmpty(mPeer.getAvatarUrl()))
		{
			// An empty avatar URL shows the bundled default picture; the same drawable is also the
			// placeholder while a network image loads.
			ImageLoaderProxy.getInstance().displayDrawable(R.drawable.dj_default_profile_picture, mAvatarImageView);
		}
		else
		{
			ImageLoaderProxy.getInstance().displayImage(ImageLoaderProxy.TUrlType.ENetUrl, mPeer.getAvatarUrl(), mAvatarImageView, R.drawable.dj_default_profile_picture, null, Bitmap.Config.ARGB_8888);
		}
        
		// Set Name
        if (!Util.isNullOrEmpty(mPeer.getName()))
		{
        	mNameTextView.setText(mPeer.getName());
		}
        
        // status
        if (!Util.isNullOrEmpty(mPeer.getTagLine()))
		{
        	mStatusSub.setText(mPeer.getTagLine());
		}
        else
        {
    		// An empty status becomes a prompt for the signed-in user and hides the row for
    		// everyone else.
    		if (mPeer.isMySelf())
            {
            	mStatusSub.setText(TSLProxy.trans("What's on your mind?"));
            }
    		else
    		{
    			mEditStatusView.setVisibility(View.GONE);
    		}
            
        }
        
        // check membershipMark
		switch (mPeer.getMemberShipMark())
		{
		case E_NOT_SUPPORT_MEMBERSHIP:
			// Each check is needed because findViewById returns null when the inflated layout has
			// no view with that id.
			if(mVipMarkIconImageView!=null)
			{
				mVipMarkIconImageView.setVisibility(View.GONE);
			}
			break;
		case E_NOT_MEMBERSHIP:
			if(mVipMarkIconImageView!=null)
			{
				mVipMarkIconImageView.setVisibility(View.GONE);
			}
			break;
		case E_DEFAULT_MEMBERSHIP:
			if(mVipMarkIconImageView!=null)
			{
				mVipMarkIconImageView.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		
		// set age and birthday background
		if(mPeer.getBirthday() == 0)
		{
			mGenderAgeTextView.setText(" -");
		}
		else
		{
			mGenderAgeTextView.setText(""+mPeer.getAge());
		}
		
		// Only female and male change the badge background; any other gender value keeps the
		// layout's default.
		if (mPeer.getGender() == TMonetPeerGender.EGENDER_FEMALE) 
		{
			myGenderAgeLayout.setBackgroundDrawable(getResources().getDrawable(		R.drawable.bg_profile_female_age2));
		}else if (mPeer.getGender() == TMonetPeerGender.EGENDER_MALE) 
		{
			myGenderAgeLayout.setBackgroundDrawable(getResources().getDrawable(			R.drawable.bg_profile_male_age2));
		}
		
        // Interests
        if (!Util.isNullOrEmpty(mPeer.getInterests()))
        {
			try
			{
				mInterestsIdTags.setText("");
				// Interests are stored as a JSON array of ints, e.g. "[3,7]" parses into the list
				// [3, 7].
				JSONArray interestsArray = new JSONArray(mPeer.getInterests());
				// This local list, not the field, collects the parsed ids; updateInterests then
				// copies them into the field.
				ArrayList<Integer> mInterestsIds = new ArrayList<Integer>();
				for(int i=0; i<interestsArray.length(); ++i)
	                mInterestsIds.add(interestsArray.getInt(i));

				// An empty array such as "[]" hides the row for other users; for the signed-in
				// user, updateInterests shows the choose prompt.
				if (mInterestsIds.size() == 0 && !mPeer.isMySelf())
				{
					mEditInterestsView.setVisibility(View.GONE);
				}
				else
	            {
	            	updateInterests(mInterestsIds);
	            }
			}
			catch (JSONException e)
			{
				// A parse failure leaves the tag view holding the empty text set above.
				e.printStackTrace();
			}
        }
        else
        {
	        if (mPeer.isMySelf())
	        {
        		mInterestsIdTags.setTextColor(getResources().getColor(R.color.DesColor));
                mInterestsIdTags.setText(TSLProxy.trans("Please choose your interests."));
	        }
	        else
	        {
	        	mEditInterestsView.setVisibility(View.GONE);
            }
        }
        
        
        // Occupation
        if(mPeer.getOccupation() != 0)
        {
			mOccupationId = mPeer.getOccupation();
            updateOccupation(mPeer.getOccupation());
        }
        else
        {
        	if (mPeer.isMySelf())
			{
            	mOccupationSub.setText(TSLProxy.trans("Please select your occupation."));
            }
            else
            {
            	mEditOccupationView.setVisibility(View.GONE);
            }
        }
        
        // Operation Ui
        updateOperationUi();
	}
	
    @Override
    protected String getMainTitle()
    {
        return TSLProxy.trans("Profile");
    }

    @Override
    protected View getCustomTitle()
    {
        return null;
    }

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Status editing needs a connection; offline, only a note is shown and no editor opens.
		if (id == R.id.sp_chatcafe_profile_status)
		{
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_STATUS));
            // edit status
            if(NetworkStateManager.isConnected())
            {
	            Intent intent = new Intent(this, EditStatusActivity.class);
	            // The current tagline is passed under the same EXT_TEXT key that onActivityResult
	            // reads back.
	            intent.putExtra("EXT_TEXT", mPeer.getTagLine());
	            startActivityForResult(intent, EditStatusActivity.REQUEST_CODE_EDIT_STATUS);
            }
            else
            {
            	CoreApp.ShowShortNote(TSLProxy.trans("No Internet Connection"));
            }
		}
		else if (id == R.id.interests_tags || id == R.id.sp_chatcafe_profile_interests)
		{
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_INTERESTS));
            // choose interests
            Intent chooseIntent = new Intent(this, ChooseInterestsActivity.class);
            if (mInterestsIds != null)
            {
                chooseIntent.putIntegerArrayListExtra("EXT_INTERESTS", mInterestsIds);
            }
            startActivityForResult(chooseIntent, REQUEST_CODE_CHOOSE_INTERESTS);
		}
		else if (id == R.id.sp_chatcafe_profile_occupation)
		{
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_OCCUPATION));
            // choose occcupation
            Intent chooseIntent2 = new Intent(this, ChooseOccupationActivity.class);
			// Only a positive id is sent, so with no occupation the chooser opens with nothing
			// preselected.
			if (mOccupationId > 0)
			{
				chooseIntent2.putExtra("EXT_OCCUPATION", mOccupationId);
			}
            startActivityForResult(chooseIntent2, REQUEST_CODE_CHOOSE_OCCUPATION);
		}
		else if (id == R.id.edit_profile_layout)
		{
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_PROFILE));
            Intent intent = new Intent(this, EditProfileActivitySP.class);
            // Opened without a result code; changes made there show up when onStart reloads the
            // profile.
            startActivity(intent);
		}
		else if (id == R.id.pg_profile_add)
		{
			doAddOperation();
		}
		else if (id == R.id.pg_profile_accept)
		{
			// Logs the accept with the peer's uid, then shows a loading bar that stays up until
			// handlerTask gets a MSG_REPLY_FRS_FROM_SERVER success or failure.
			StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_OTHERS_PROFILE_ACCEPT).putParam("uid", mPeer.getMonetId()));
			showLoadingBar(null);
			FriendRequestManager.getIns().doReplyFriendRequestAsync(this, mPeer.getMonetId(), FriendRequest.TAcceptType.E_ACCEPT, true);
		}
		else if (id == R.id.avatar)
		{
			String tUrl = mPeer.getAvatarUrl();
			// Opens the media viewer only when an avatar URL exists, passing a one-item list built
			// from the full-size avatar URL.
			if(!Util.isNullOrEmpty(tUrl))
			{
				ArrayList<MediaViewObject> cArray = new ArrayList<MediaViewObject>();
				MediaViewObject cObject = new MediaViewObject();
				cObject.setMediaType(1);
				cObject.setOriginalUrl(MonetPeerBuild.getFullAvatarUrl(tUrl));
				cArray.add(cObject);
				MediaViewActivity.startMediaViewAcitivity(this, 0, cArray, 3);
			}
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are applied; cancelled editors and unknown codes go to the
        // superclass. Each case reads the same extra key that onClick sent.
        if(resultCode == Activity.RESULT_OK)
        {
            switch(requestCode)
            {
            case EditStatusActivity.REQUEST_CODE_EDIT_STATUS:
                updateStatus(data.getExtras().getString("EXT_TEXT"));
                break;
            case REQUEST_CODE_CHOOSE_INTERESTS:
                updateInterests(data.getExtras().getIntegerArrayList("EXT_INTERESTS"));
                break;
            case REQUEST_CODE_CHOOSE_OCCUPATION:
                updateOccupation(data.getExtras().getInt("EXT_OCCUPATION"));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void updateStatus(String status)
    {
        // Finds the sub text inside the status row; this is the same view that initProfileInfo
        // writes as mStatusSub.
        TextView tv =  (TextView)mEditStatusView.findViewById(R.id.status_text_sub);
        tv.setText(status);
    }
    
    private void updateOccupation(int occupationId)
    {   
        // The id is stored before the lookup, so the next chooser launch preselects it even when
        // the config has no matching entry and the text stays unchanged.
        mOccupationId = occupationId;
        OccupationAdapter.Occupation od =SystemConfigManager.getIns().getConfigRandomChatObject().getOccupationById(occupationId);
        if (null!=od)
        {
			TextView tv =  (TextView)mEditOccupationView.findViewById(R.id.occupation_text_sub);
			tv.setText(od.occupation);
        }
    }
    
    private void updateInterests(ArrayList<Integer> interestsList)
    {
        // Clears existing spans first, so repeated calls replace the tags instead of adding to
        // them.
        mInterestsIdTags.deleteAll();
        if (mInterestsIds != null)
        {
            mInterestsIds.clear();
        }
        else
        {
            mInterestsIds = new ArrayList<Integer>();
        }
        // Copies the list into the field, which the chooser launch and checkInfomation both depend
        // on.
        mInterestsIds.addAll( interestsList);

        if (mInterestsIds.size() <= 0)
        {
        	// An empty selection falls back to the prompt in the description colour.
        	mInterestsIdTags.setTextColor(getResources().getColor(R.color.DesColor));
            mInterestsIdTags.setText(TSLProxy.trans("Please choose your interests."));
        }
        else
        {
        	// Makes the row visible again, because initProfileInfo may have hidden it.
        	mEditInterestsView.setVisibility(View.VISIBLE);
            HashMap<Integer, ChatCafeSpanEditTextView.Interest> interestsMap = SystemConfigManager.getIns().getConfigRandomChatObject().getInterestMap();
            for(int interestId : interestsList)
            {
                // Each id is looked up in the config's interest map and added as one span.
                mInterestsIdTags.addSpan(interestsMap.get(interestId));
            }
        }
    }
    
    private boolean checkInfomation()
    {
        // The profile counts as complete only when at least one interest is chosen; status and
        // occupation are not checked.
        if (mInterestsIds == null || mInterestsIds.size() < 1)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // On the first visit the profile is completed here before the first match.
        if (mIsNeedToEditProfile)
        {
            getMenuInflater().inflate(R.menu.menu_save, menu);
            menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans("Done"));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.dj_menu_save)
        {
            if (checkInfomation())
            {
                // Goes on to random-chat matching and finishes this screen, so Back does not
                // return to it.
                startActivity(new Intent(this, RandomChatMatchActivity.class));
                finish();
            }
            else
            {
                // With no interests, the Done item is consumed but the screen stays open and the
                // prompt switches to the hint colour.
                showHint();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showHint()
    {
    	// Same prompt text as updateInterests, but in the hint colour to mark the missing
    	// interests.
    	mInterestsIdTags.setTextColor(getResources().getColor(R.color.hintTextColor));
        mInterestsIdTags.setText(TSLProxy.trans("Please choose your interests."));
    }
	
	private void updateOperationUi()
	{
		// The Message button stays hidden in every branch below, because none of them sets it back
		// to visible.
		mMessageButton.setVisibility(View.GONE);
		// Branches are tested in order: self, helper, blocked, already a friend, incoming request,
		// anyone else. A blocked peer shows only Unblock even if a request is pending.
		if(!mPeer.isMySelf())
		{
        	if(mPeer.isMyHelper())
        	{
        		mUnblockButton.setVisibility(View.GONE);
        		mAddButton.setVisibility(View.GONE);
        		mAcceptButton.setVisibility(View.GONE);
        	}
        	else if(BlockManager.getIns().isBlocked(mPeer.getMonetId()))
        	{
        		mUnblockButton.setVisibility(View.VISIBLE);
        		mMessageButton.setVisibility(View.GONE);
        		mAddButton.setVisibility(View.GONE);
        		mAcceptButton.setVisibility(View.GONE);
        	}
        	else if(mPeer.isFriendFromMySide() && !mPeer.isMyHelper()) // have been friend
            {
        		mUnblockButton.setVisibility(View.GONE);
        		mAddButton.setVisibility(View.GONE);
        		mAcceptButton.setVisibility(View.GONE);
            }
            else if(FriendRequestManager.getIns().isFriendRequestByMonetId(mPeer.getMonetId())) // you receive request
            {
        		mUnblockButton.setVisibility(View.GONE);
            	mMessageButton.setVisibility(View.GONE);
        		mAddButton.setVisibility(View.GONE);
        		mAcceptButton.setVisibility(View.VISIBLE);
            }
            else
            {
        		mUnblockButton.setVisibility(View.GONE);
        		mMessageButton.setVisibility(View.GONE);
        		// The fallback for a non-friend with no request: only Add is shown.
        		mAddButton.setVisibility(View.VISIBLE);
        		mAcceptButton.setVisibility(View.GONE);
            }
		}
        else
        {
        	mUnblockButton.setVisibility(View.GONE);
    		mMessageButton.setVisibility(View.GONE);
    		mAddButton.setVisibility(View.GONE);
    		mAcceptButton.setVisibility(View.GONE);
        }
	}
	
    @Override
    public void handlerTask(int what, int arg1, int arg2, Object Data)
    {
        switch (what)
        {
    		case MSG_REFRESH_VIEW:
    			// Refresh profile
    			initProfileInfo();
    			break;
        case ContactsManager.MSG_GET_PROFILE_RESULT_SUCCESS:
        	MonetPeer2 tPeerObject = (MonetPeer2) Data;
			dismissLoadingBar();
			// The screen closes only when there is neither a fetched peer nor an existing one.
			if (tPeerObject == null && mPeer == null)finish();
			else if(tPeerObject != null)
			{
				// A result is applied only when there is no peer yet or the ids match, so a
				// profile fetched for another user cannot replace this one.
				if( mPeer==null || (mPeer.getMonetId() == tPeerObject.getMonetId()) )
				{
					mPeer = tPeerObject;
		            initProfileInfo();
				}
			}
        	break;
        	
        case ContactsManager.MSG_GET_PROFILE_RESULT_FAILED:
        	// A failed fetch closes the screen only when there is nothing to show; an existing
        	// peer stays displayed.
        	if(mPeer == null)
        	{
				dismissLoadingBar();
				finish();
        	}
        	break;
        	
        case ContactsManager.MSG_ADD_FRIEND_FAILURE:
			dismissLoadingBar();
			CoreApp.ShowAlert(
					this,
					null,
					TSLProxy.trans("Failed to add friend. Please try again later."),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}, null);
        	break;
        	
        case ContactsManager.MSG_ADD_FRIEND_SUCCESS:
        	dismissLoadingBar();
        	// Data is an Object array of {uid, friendship}.
        	Object[] commonData = (Object[])Data;
        	int tUId = (Integer)commonData[0];
        	int tFriendShip = (Integer)commonData[1];
        	// If the reply is for another uid, or the friendship is not yet from my side, it is
        	// treated as a request sent: it is recorded with AddFriendManager, and the view
        	// refreshes through MSG_REFRESH_VIEW. Otherwise the peer counts as added.
        	if(mPeer.getMonetId() != tUId 
				||!TMonetPeerFriendShip.isFriendFromMySide(tFriendShip) )
        	{
        		AddFriendManager.getIns().addFriendHarass(mPeer.getMonetId());
            	CoreApp.ShowShortNote(TSLProxy.trans("Request Sent"));
				new KTask(this, MSG_REFRESH_VIEW).PostToUI(null);
        	}
        	else
        	{
        		CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s has been added to your Contacts"), mPeer.getName()));
        	}
        	break;
        	
        case FriendRequestManager.MSG_REPLY_FRS_FROM_SERVER_SUCCESS:
        	dismissLoadingBar();
        	// The reply comes from the Accept button path; the peer's name fills the %s
        	// placeholder.
        	CoreApp.ShowShortNote(String.format(TSLProxy.trans("%s has been added to your Contacts"), mPeer.getName()));
			break;
			
        case FriendRequestManager.MSG_REPLY_FRS_FROM_SERVER_FAILURE:
        	dismissLoadingBar();
			// Shows the same alert as a failed add; the empty button listener only dismisses the
			// dialog.
			CoreApp.ShowAlert(
					this,
					null,
					TSLProxy.trans("Failed to add friend. Please try again later."),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}, null);
			
    	default:
    		break;
        }
    }
    
    private void doAddOperation()
    {	
		// 1 when the screen was opened from an origin starting with "public_group", e.g.
		// "public_group_chat" gives 1 and an empty origin gives 0.
		final int isPublicGroup = mActivityFrom.startsWith("public_group") ? 1 : 0;
		// If the other side has already added me, the add request goes straight to ContactsManager
		// without verification.
		if(mPeer.isFriendFromOppSide())
		{
			showLoadingBar(null);
			ContactsManager.getIns().addFriend(this, mPeer.getMonetId(), "", true, isPublicGroup);
		}
		else
		{
			// A peer whose request setting is on gets the verification screen, which receives the
			// origin and the whole peer object; otherwise the add is sent directly and its result
			// arrives in handlerTask.
			if(mPeer.getFriendRequestSetting())
			{
				Intent intent = new Intent(this, FriendVerificationActivity.class);
				intent.putExtra("EXT_FROM", mActivityFrom);
				intent.putExtra("EXT_PEER_OBJECT",mPeer);
				startActivity(intent);
			}
			else
			{
				showLoadingBar(null);
				ContactsManager.getIns().addFriend(this, mPeer.getMonetId(), "", true, isPublicGroup);
			}
		}
    }

}
