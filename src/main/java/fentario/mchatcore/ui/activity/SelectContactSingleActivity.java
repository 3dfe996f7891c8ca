/*
 * Lets the user pick one contact, from either an indexed contact list or a search list, and then
 * either opens a chat with that contact or, after a confirmation dialog, returns the contact as
 * the activity result. Building the views waits for CoreApp to report ready: the activity
 * registers as a ready listener, and initUI runs from OnSystemReady. Both adapters get the same
 * contact list from ContactsManager in updateContactsList. A friends-update event or onRestart
 * posts MSG_UPDATE_CONTACTS through a KTask, and handlerTask then repeats that refresh. onDestroy
 * unregisters the header and footer events and the ready listener.
 */
package fentario.mchatcore.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.CoreApp;
import fentario.mchatcore.IOnReadyListener;
import fentario.mchatcore.R;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.adapter.SelectContactSearchAdapter;
import fentario.mchatcore.ui.adapter.SelectContactSingleAdapter;
import fentario.mchatcore.ui.dialog.NameCardConformDialog;
import fentario.mchatcore.ui.view.ContactFooterView;
import fentario.mchatcore.ui.view.ContactHeaderView;
import fentario.mchatcore.ui.view.PinyinListViewGroup;
import fentario.mchatcore.ui.view.SearchListView;
import fentario.mchatcore.util.TSLProxy;

public class SelectContactSingleActivity extends BaseActivity implements ITaskHandler, IOnReadyListener {

    /**
     * Intent extra key read in initUI to choose what selecting a contact does; it holds
     * TYPE_FROM_CHAT_SESSION or TYPE_SEND_NAME_CARD.
     */
    public static final String EXT_CONTACT_SELECT_ENTRY_TYPE = "EXT_CONTACT_SELECT_ENTRY_TYPE";
    /**
     * Result extra key under which the chosen MoContact is returned when the entry type is
     * TYPE_SEND_NAME_CARD.
     */
    public final static String MO_CONTACT_DATA = "MO_CONTACT_DATA";
    public static final int TYPE_FROM_CHAT_SESSION = 1;
    public static final int TYPE_SEND_NAME_CARD = 2;
    private static final String EXT_YOUTUBE_SHARE = "EXT_YOUTUBE_SHARE";
    /**
     * Message ids dispatched in handlerTask; this one starts SearchPeopleByPhoneNumberActivity.
     */
    private static final int MSG_ADD_FRIEND_BY_PHONE_NUMBER = 0x2000;
    private static final int MSG_UPDATE_CONTACTS = 0x2001;

    /**
     * Stays TYPE_FROM_CHAT_SESSION until initUI reads the intent, which also falls back to that
     * value when the extra is absent.
     */
    private int entryType = TYPE_FROM_CHAT_SESSION;
    private PinyinListViewGroup mContactSelectListView;
    private SelectContactSingleAdapter mContactSelectAdapter;
    private SearchListView mSingleSearchSelectListView = null;
    private SelectContactSearchAdapter mSelectContactSearchAdapter = null;

    private ContactFooterView mContactFootView = null;
    private ContactHeaderView mContactHeaderView = null;

    /**
     * Which list mode refreshPageShowEffect lays out: the plain selectable list, or the search
     * list with the plain list disabled.
     */
    private enum TCurrentShowType {
        EShowSingleSelect,
        EShowSingleSearchSelect,
    }

    private TCurrentShowType mCurrentShowType = TCurrentShowType.EShowSingleSelect;

    /**
     * Registers before checking IsReady so that the UI is built now if the core is already ready,
     * and otherwise when OnSystemReady is called later.
     */
    protected void onCreateCustom(Bundle savedInstanceState) {
        CoreApp.RegsterOnReady(this);
        if (CoreApp.IsReady()) {
            OnSystemReady();
        }
    }

    @Override
    public void OnSystemReady() {
        initUI();
    }

    @Override
    protected void onDestroy() {
        // These views exist only once initUI has run, which may never happen if the core was not
        // ready before the activity is destroyed.
        if (mContactFootView != null)
            mContactFootView.unRegistEvent();
        if (mContactHeaderView != null) {
            mContactHeaderView.unRegistEvent();
        }
        CoreApp.UnRegsterOnReady(this);
        super.onDestroy();
    }

    void initUI() {
        this.setContentView(R.layout.pg_contact_select);
        entryType = getIntent().getIntExtra(EXT_CONTACT_SELECT_ENTRY_TYPE, TYPE_FROM_CHAT_SESSION);

        mContactSelectListView = (PinyinListViewGroup) this.findViewById(R.id.pg_contact_select_result);
        mContactSelectListView.setCacheColorHint(android.R.color.transparent);
        mContactSelectListView.setScrollingCacheEnabled(false);

        mContactHeaderView = (ContactHeaderView) findViewById(R.id.contact_header_view);
        mContactHeaderView.registEvent(ContactHeaderView.TContactAccessType.ESingleChatSelect);

        // The footer is created in code rather than from the layout; its events are registered
        // here and unregistered in onDestroy.
        mContactFootView = new ContactFooterView(SelectContactSingleActivity.this);
        mContactFootView.registEvent();
        mContactSelectListView.addFooterView(mContactFootView);

        View blankView = findViewById(R.id.empty_view);
        TextView blankText = (TextView) findViewById(R.id.blank_view_text);
        blankText.setText(TSLProxy.trans("No Result Found."));
        // The blank view with the translated "No Result Found." text is shown when the adapter has
        // no rows.
        mContactSelectListView.setEmptyView(blankView);
        mContactSelectAdapter = new SelectContactSingleAdapter(this);
        mContactSelectListView.setAdapter(mContactSelectAdapter);
        mContactSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The adapter maps the clicked position to a contact; positions that yield null
                // are ignored.
                MoContact monet = mContactSelectAdapter.getItemData(arg2);
                if (monet != null) {
                    dealWithSelectMoContact(monet);
                }
            }
        });

        // The search list hands the row's data object straight to onItemClick, where it is cast to
        // MoContact without a null check.
        mSingleSearchSelectListView = (SearchListView) findViewById(R.id.singleselect_listview);
        mSingleSearchSelectListView.setItemsCanFocus(false);
        mSingleSearchSelectListView.setOnSearchListViewListener(new SearchListView.OnSearchListViewListener() {
            @Override
            public void onItemClick(Object data) {
                MoContact monetFriend = (MoContact) data;
                dealWithSelectMoContact(monetFriend);
            }

            @Override
            public void onClickFadeView() {
            }
        });

        mSingleSearchSelectListView.resetEmptyStr(TSLProxy.trans("No Result Found."));

        mSelectContactSearchAdapter = new SelectContactSearchAdapter(this);
        mSingleSearchSelectListView.setAdapter(mSelectContactSearchAdapter);

        // The mode is applied first, and then both adapters are filled; this first fill is the one
        // the null guard in updateContactsList lets through.
        refreshPageShowEffect();
        updateContactsList();
    }

    @Override
    public ArrayList<Integer> getEventArrayList() {
        // Subscribes to ID_ON_CONTACTS_FRIENDS_UPDATE; the case in onNotify must use the same id or updates are
        // never seen.
        ArrayList<Integer> eventArr = super.getEventArrayList();
        eventArr.add(EventType.ID_ON_CONTACTS_FRIENDS_UPDATE);
        return eventArr;
    }

    @Override
    public void onNotify(Object fromObject, int event, Object... data) {
        switch (event) {
            case EventType.ID_ON_CONTACTS_FRIENDS_UPDATE:
                // The refresh is posted as a task instead of run here; handlerTask then calls
                // updateContactsList under MSG_UPDATE_CONTACTS.
                KTask task = new KTask(this, MSG_UPDATE_CONTACTS);
                task.PostToUI(null);
                break;

            default:
                super.onNotify(fromObject, event, data);
                break;
        }
    }

    @Override
    protected String getMainTitle() {
        return TSLProxy.trans("Select Contacts");
    }

    @Override
    protected View getCustomTitle() {
        return null;
    }

    @Override
    public void handlerTask(int msgId, int arg1, int arg2, Object obj) {
        switch (msgId) {
            case MSG_ADD_FRIEND_BY_PHONE_NUMBER:
                Intent intent = new Intent(this, SearchPeopleByPhoneNumberActivity.class);
                startActivity(intent);
                break;
            case MSG_UPDATE_CONTACTS:
                updateContactsList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        // Refreshes contacts whenever the activity comes back from being stopped, because they may
        // have changed meanwhile.
        KTask task = new KTask(this, MSG_UPDATE_CONTACTS);
        task.PostToUI(null);
        super.onRestart();
    }

    private void updateContactsList() {
        // Views and adapters exist only after initUI; initUI refreshes the list itself.
        if (mSelectContactSearchAdapter == null) {
            return;
        }
        ArrayList<MoContact> AllContacts = ContactsManager.getIns().getMoContacts();

        // Both adapters receive the same list instance, so the plain list and the search list show
        // the same contacts.
        mContactSelectAdapter.setData(AllContacts);
        mContactSelectAdapter.notifyDataSetChanged();

        mSelectContactSearchAdapter.setData(AllContacts);
        mSelectContactSearchAdapter.notifyDataSetChanged();
        // The footer total comes from the adapter's getRealDataCounter, not from the size of
        // AllContacts.
        mContactFootView.setTotalContacts(mContactSelectAdapter.getRealDataCounter());
    }

    @Override
    protected void onPause() {
        dismissLoadingBar();
        super.onPause();
    }

    private void dealWithSelectMoContact(MoContact moContact) {
        switch (entryType) {
            // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already in the task and clears the
            // activities above it; finish() removes this picker from the back stack.
            case TYPE_FROM_CHAT_SESSION:
                Intent intent = new Intent(this, ChatActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("EXT_SESSION_NAME", moContact.getName());
                intent.putExtra("EXT_CHAT_MONET_ID", moContact.getMonetPeer().getMonetId());
                startActivity(intent);
                finish();
                break;
            // Nothing is returned until the dialog's onOk fires; it then sets RESULT_OK with the
            // contact under MO_CONTACT_DATA and finishes. Any other entry type does nothing on
            // selection.
            case TYPE_SEND_NAME_CARD:
                NameCardConformDialog dialog = new NameCardConformDialog(this, moContact,
                        new NameCardConformDialog.OnNameCardConformDialogListener() {
                            @Override
                            public void onOk(MoContact moContact) {
                                Intent backIntent = new Intent();
                                backIntent.putExtra(MO_CONTACT_DATA, moContact);
                                setResult(RESULT_OK, backIntent);
                                finish();
                            }
                        });

                dialog.show();
                break;
        }
    }

    /**
     * Search mode keeps the plain list visible but disabled while the search list is active;
     * select mode turns the search off and enables the plain list.
     */
    private void refreshPageShowEffect() {
        if (this.mCurrentShowType == TCurrentShowType.EShowSingleSelect) {
            mSingleSearchSelectListView.setSearchStatus(false);
            mContactSelectListView.setVisibility(View.VISIBLE);
            mContactSelectListView.setEnabled(true);
        } else if (this.mCurrentShowType == TCurrentShowType.EShowSingleSearchSelect) {
            mContactSelectListView.setVisibility(View.VISIBLE);
            mSingleSearchSelectListView.setSearchStatus(true);
            mContactSelectListView.setEnabled(false);
        }
    }
}
