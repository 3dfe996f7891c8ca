/*
 * A screen for picking up to ten interests from the config list. Each choice shows in three
 * places: as a selected tag in the grid (mTagAdapter), as a chip in the search edit text, and as a
 * filtered-out entry in the search list (mSearchTagsAdapter). mChosenTags is the id list that
 * every handler keeps in step with those views. Saving sends the ids as a JSON array in a profile
 * request, and the reply is matched by mLastReqId on the HTTP thread. The reply is then posted to
 * the UI thread, where handlerTask returns the ids to the caller.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.contact.MonetPeerBuild;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;
import fentario.mchatcore.net.http.fun.ProfileSetProfileRequest;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.TagsAdapter;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView;
import fentario.mchatcore.ui.view.ChatCafeSpanEditTextView.Interest;
import fentario.mchatcore.ui.view.InterestsSearchListView;
import fentario.mchatcore.ui.view.InterestsTagsLayout;
import fentario.mchatcore.ui.view.TagItemLayout;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

import org.json.JSONArray;
import org.json.JSONException;

public class ChooseInterestsActivity extends BaseActivity implements IRequestHandler, ITaskHandler {
    /**
     * what codes handled by handlerTask; success and confirm-dialog both dismiss the loading bar
     * and leave with the current selection.
     */
    private final static int MSG_SET_STATUS_SUCCESSFUL = 2000;
    private final static int MSG_SET_STATUS_FAIL = 2001;
    private final static int MSG_CONFORM_DIALOG_POSITIVE = 2002;
    /**
     * Key used both for the incoming initial id list and for the id list returned with RESULT_OK.
     */
    public final static String EXT_INTERESTS = "EXT_INTERESTS";
    private InterestsTagsLayout mInterestsTagsList;
    private TextView mHint;
    private InterestsSearchListView mSearchListView;
    private TagsAdapter mTagAdapter;

    private TagsAdapter mSearchTagsAdapter;
    /**
     * Chosen interest ids in the order they were added; replaced by the caller's list when
     * EXT_INTERESTS is present.
     */
    private ArrayList<Integer> mChosenTags = new ArrayList<Integer>();
    private ArrayList<Integer> mOldChosenTags; // initial selection, used to skip saving when nothing changed
    private ChatCafeSpanEditTextView mSpanEditText = null;

    /**
     * -1 means no save is pending; each reply handler resets it so a repeated callback for the
     * same tag is ignored.
     */
    private int mLastReqId = -1;

    @Override
    protected void onCreateCustom(Bundle savedInstanceState) {
        setContentView(Configs.IsRTL() ? R.layout.chatcafe_choose_interests_rtl : R.layout.chatcafe_choose_interests);

        initUI();
    }

    ArrayList<Interest> mInterestData = new ArrayList<Interest>();

    private void initUI() {
        mHint = (TextView) findViewById(R.id.interests_hint);
        mHint.setText(TSLProxy.trans("Choose your favourite 10 interests below:"));
        mInterestsTagsList = (InterestsTagsLayout) findViewById(R.id.interests_list);

        mSpanEditText = (ChatCafeSpanEditTextView) findViewById(R.id.search_interest_edittext);
        // Enter adds the search match only when the adapter reports exactly one result; otherwise
        // returning false lets the key reach the edit text.
        mSpanEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Interest interest = mSearchTagsAdapter.getUniqueSearchResult();
                    if (interest != null) {
                        addInterest(interest, true);
                        return true;
                    }
                }
                return false;
            }
        });
        mSpanEditText.setOnKeywordChanged(new ChatCafeSpanEditTextView.OnKeywordChanged() {
            @Override
            public void chnged(final String all) {
                // The filter hides interests already shown as chips, so the search list offers
                // only ones not yet chosen.
                mSearchListView.setFilterKey(all.trim(), new TagsAdapter.OnInterestAppendFilterListener() {
                    @Override
                    public boolean onFilter(Interest interest) {
                        boolean result = false;
                        if (interest != null) {
                            result = !mSpanEditText.getInterestIdArray().contains(interest.mInterestId);
                        }
                        return result;
                    }
                });

                // Only non-blank search text is logged, so clearing the field records nothing.
                if (!Util.isNullOrEmpty(all.trim())) {
                    StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_INTERESTS_SEARCH).putParam("text", all.trim()));
                }
            }

        });
        mSpanEditText.setOnFocusChangeListener(mEditTextInputFocusChanged);

        mSpanEditText.setOnClickListener(mEditTextInputOnClickListener);
        mSpanEditText.setHint(TSLProxy.trans("Search"));
        // Removing a chip from the edit text must also deselect the grid tag and drop the id.
        // Integer.valueOf makes remove() match by value: with ids [12, 3], remove(3) would drop
        // the item at index 3 instead.
        mSpanEditText.setOnDeleteItemCallback(new ChatCafeSpanEditTextView.OnDeleteItemCallback() {
            @Override
            public void delete(int itemId) {
                mTagAdapter.deSelect(itemId);
                mChosenTags.remove(Integer.valueOf(itemId));
            }
        });
        mSearchListView = (InterestsSearchListView) findViewById(R.id.singleselect_listview);
        mSearchListView.setItemsCanFocus(false);
        mSearchListView.setOnSearchListViewListener(new InterestsSearchListView.OnSearchListViewListener() {

            @Override
            public void onClickFadeView() {
                // Tapping the faded area leaves search mode, hides the keyboard and refreshes the
                // menu.
                mCurrentShowType = TCurrentShowType.EShowMultiSelect;
                refreshPageShowEffect();
                Util.hideSoftkeyboard(ChooseInterestsActivity.this);
                supportInvalidateOptionsMenu();
            }
        });

        mSearchTagsAdapter = new TagsAdapter(this, mOnSearchTagSelectListener);
        mSearchListView.setAdapter(mSearchTagsAdapter);

        if (getIntent().hasExtra(EXT_INTERESTS)) {
            mChosenTags = getIntent().getIntegerArrayListExtra(EXT_INTERESTS);
            // The baseline copy is made only for a non-empty incoming list, so with no starting
            // interests the unchanged check in startSaving is skipped.
            if (mChosenTags != null && mChosenTags.size() > 0) {
                mOldChosenTags = new ArrayList<Integer>();
                mOldChosenTags.addAll(mChosenTags);
            }
        }
        // A JSON error is only printed; the screen still opens with whatever was built before it.
        try {
            initTagList();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        refreshPageShowEffect();
    }

    /**
     * Loads the config interests, fills both adapters from the same mInterestData list, then marks
     * the incoming ids as chosen. On a null or empty config list it returns before any adapter is
     * given data.
     */
    private void initTagList() throws JSONException {
        List<Interest> jsonArray = SystemConfigManager.getIns().getConfigRandomChatObject().getInterestArray();
        if (Util.isNullOrEmpty(jsonArray)) {
            return;
        }

        // Selection flags are cleared first so only ids in mChosenTags end up marked.
        for (Interest interest : jsonArray) {
            interest.mIsSelect = false;
        }

        mInterestData.addAll(jsonArray);

        mTagAdapter = new TagsAdapter(this, mOnTagSelectlistener);
        mTagAdapter.setData(mInterestData);
        mTagAdapter.showAllData();
        mInterestsTagsList.setAdapter(mTagAdapter);

        mSearchTagsAdapter.setData(mInterestData);

        // Each chosen id is matched against the config list. An id that is missing there stays in
        // mChosenTags but gets no chip: with chosen [3, 7] and config holding only 3, one chip
        // shows and the list is still [3, 7].
        for (Integer id : mChosenTags) {
            int InterestId = id;
            for (Interest tagInterest : mInterestData) {
                if (tagInterest.mInterestId == InterestId) {
                    mSpanEditText.addSpan(tagInterest);
                    // Updates without notifying, so that the single refresh below redraws the grid
                    // once.
                    mTagAdapter.updateWithOutNotify(tagInterest.mInterestId, true);
                }
            }
        }
        mTagAdapter.refresh();
    }

    /**
     * Grid listener: swap true asks to select, false to deselect. The return value tells the tag
     * whether it may change state.
     */
    private TagItemLayout.OnTagSelectListener mOnTagSelectlistener = new TagItemLayout.OnTagSelectListener() {
        @Override
        public boolean onSelect(Interest tagInterest, boolean swap) {
            if (swap) {
                // Selecting goes through the ten-item cap and is refused once ten ids are held;
                // deselecting below is always allowed.
                boolean nIsShow = addInterest(tagInterest, true);
                if (nIsShow) {
                    mTagAdapter.updateWithNotify(tagInterest.mInterestId, swap);
                }
                return nIsShow;
            } else {
                mTagAdapter.updateWithNotify(tagInterest.mInterestId, swap);
                // Deselecting removes the chip and the id (by value) along with the grid state.
                mSpanEditText.deleteItem(tagInterest.mInterestId);
                mChosenTags.remove(Integer.valueOf(tagInterest.mInterestId));
                return true;
            }
        }
    };

    /**
     * add interest both in edittext and listview
     *
     * @param tagInterest
     * @param updateData:whether updateData to update tagAdapter in edittext's delete listener,need false.
     * @return if slectable return true or false
     */

    private boolean addInterest(Interest tagInterest, boolean updateData) {
        // Hard cap of 10. The 11th attempt logs ID_RANDOM_CHAT_EDIT_PROFILE_INTERESRS_EXCEED_LIMIT, shows a toast and returns false
        // without changing any state.
        if (mChosenTags.size() < 10) {
            // The chip is added and the grid tag marked before the id is appended, so the size
            // check above counts ids chosen before this one.
            mSpanEditText.addSpan(tagInterest);

            if (updateData) {
                mTagAdapter.updateWithNotify(tagInterest.mInterestId, true);
            } else {
                mTagAdapter.updateWithOutNotify(tagInterest.mInterestId, true);
            }
            mChosenTags.add(tagInterest.mInterestId);
            return true;
        } else {
            StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_RANDOM_CHAT_EDIT_PROFILE_INTERESRS_EXCEED_LIMIT));
            Toast.makeText(ChooseInterestsActivity.this, TSLProxy.trans("You've already selected 10 interests."), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Search-list listener: only selection is handled; a deselect request returns false and leaves
     * the row unchanged.
     */
    private TagItemLayout.OnTagSelectListener mOnSearchTagSelectListener = new TagItemLayout.OnTagSelectListener() {
        @Override
        public boolean onSelect(Interest tagInterest, boolean swap) {
            boolean nIsShow = false;

            if (swap) {
                nIsShow = addInterest(tagInterest, true);
                if (nIsShow) {
                    mSearchTagsAdapter.updateWithNotify(tagInterest.mInterestId, swap);
                }
            }
            return nIsShow;
        }
    };

    /**
     * EShowMultiSelect is the tag grid with the search list closed; EShowSingleSelect opens the
     * search list.
     */
    private TCurrentShowType mCurrentShowType = TCurrentShowType.EShowMultiSelect;

    private void refreshPageShowEffect() {
        if (mCurrentShowType == TCurrentShowType.EShowMultiSelect) {
            mSearchListView.setSearchStatus(false);
        } else if (mCurrentShowType == TCurrentShowType.EShowSingleSelect) {
            mSearchListView.setSearchStatus(true);
        }
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Interests");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    /**
     * Order matters: an unchanged selection finishes with no result set, an empty selection stops
     * with a toast, and only then is the request built. The comparison is order-sensitive, so [1,
     * 2] against [2, 1] counts as a change and is saved.
     */
    private void startSaving() throws JSONException {
        if (mOldChosenTags != null && mChosenTags != null) {
            if (mOldChosenTags.equals(mChosenTags)) {
                finish();
                return;
            }
        }
        if (mChosenTags.size() == 0) {
            Toast.makeText(this, TSLProxy.trans("Please select at least one interest."), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingBar(TSLProxy.trans("Saving..."));

        // The builder starts from the user's current local profile, and only the interests are
        // replaced.
        MonetPeer2 model = ContactsManager.getIns().getMonetPeer(Configs.GetUserId());
        MonetPeerBuild build = new MonetPeerBuild(model);
        JSONArray tempArray = new JSONArray();
        for (Integer id : mChosenTags) {
            tempArray.put(id.intValue());
        }
        // Ids are sent as a JSON array string; chosen 4 and 9 become "[4,9]".
        build.setInterests(tempArray.toString());
        ProfileSetProfileRequest request = new ProfileSetProfileRequest(this, build);
        // Timeout is 20 * 1000 ms = 20 s. The id links the later callback to this request; it is
        // kept before sending, as the reply is matched to it on the HTTP thread.
        mLastReqId = request.fReqId;
        request.send(20 * 1000L);
    }

    /**
     * Clicking the edit text and focusing it both switch to search mode, show the keyboard and
     * refresh the menu.
     */
    private View.OnClickListener mEditTextInputOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mCurrentShowType = TCurrentShowType.EShowSingleSelect;
            refreshPageShowEffect();
            Util.showSoftKeyboard(ChooseInterestsActivity.this);
            mSpanEditText.requestFocus();
            supportInvalidateOptionsMenu();
        }
    };

    private View.OnFocusChangeListener mEditTextInputFocusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                mCurrentShowType = TCurrentShowType.EShowSingleSelect;
                refreshPageShowEffect();
                Util.showSoftKeyboard(ChooseInterestsActivity.this);
                mSpanEditText.requestFocus();
                supportInvalidateOptionsMenu();
            }
        }
    };

    /**
     * Returns the current id list with RESULT_OK and closes the screen.
     */
    private void leaveThisPage() {
        Intent data = new Intent();
        data.putIntegerArrayListExtra(EXT_INTERESTS, mChosenTags);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        menu.findItem(R.id.dj_menu_save).setTitle(TSLProxy.trans("Save"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.dj_menu_save) {
            try {
                startSaving();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open search list and consumes the key. Otherwise it returns the
        // current selection without sending a save.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mSearchListView.getIsOpen()) {
                mCurrentShowType = TCurrentShowType.EShowMultiSelect;
                refreshPageShowEffect();
                supportInvalidateOptionsMenu();
                return true;
            }
            leaveThisPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the HTTP callback path. Only the reply whose tag equals the pending id is handled.
     * The sent builder refreshes the local profile cache, and the UI work is posted through KTask.
     */
    @Override
    public void onSucceeded(int tag, int arg1, Object arg2, AARequestWrapper requestWrapper) {
        if (mLastReqId == tag) {
            mLastReqId = -1;

            ProfileSetProfileRequest request = (ProfileSetProfileRequest) requestWrapper;
            ContactsManager.getIns().updateLocalProfileAsync(request.mMonetPeerBuild, true);
            new KTask(this, MSG_SET_STATUS_SUCCESSFUL).PostToUI(null);
        }
    }

    @Override
    public void onFailed(int tag, int arg1, int arg2, AARequestWrapper requestWrapper) {
        // A failure matching the pending id is posted to the UI thread, where the screen stays
        // open for another try.
        if (mLastReqId == tag) {
            mLastReqId = -1;
            new KTask(this, MSG_SET_STATUS_FAIL).PostToUI(null);
        }
    }

    /**
     * Runs on the UI thread via KTask, so it may touch the loading bar and finish the activity.
     */
    @Override
    public void handlerTask(final int what, int arg1, int arg2, Object obj) {

        switch (what) {

            case MSG_SET_STATUS_SUCCESSFUL:
                dismissLoadingBar();
                leaveThisPage();
                break;

            case MSG_SET_STATUS_FAIL:
                StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_ME_STATUS_CHANGE_FAILED));
                dismissLoadingBar();
                CoreApp.ShowShortNote(TSLProxy.trans("Failed to save. Please try again later."));
                break;

            case MSG_CONFORM_DIALOG_POSITIVE:
                dismissLoadingBar();
                leaveThisPage();
                break;
        }
    }

    private enum TCurrentShowType {
        EShowMultiSelect, EShowSingleSelect
    }
}
