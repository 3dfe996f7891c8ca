/*
 * Launches SelectContactMultiActivity in one of four selection modes and reads those modes back
 * out of an Intent or a saved-state Bundle. Each launcher works out which member ids are fixed and
 * how many more contacts may be picked, then writes them as extras under the private keys below.
 * The activity can rebuild its state object with parseDataFromIntent. saveInstance and
 * restoreInstance round-trip the same keys through a Bundle. Writers and readers share the keys,
 * so each key's value type must agree on both sides: the group-add holder id is a long, and the
 * public-group holder ids are read back as int.
 */
package fentario.mchatcore.ui.selectmulticontact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.logic.chatsession.ChatSessionManager;
import fentario.mchatcore.logic.network.NetworkStateManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.systemconfig.SystemConfigManager;
import fentario.mchatcore.model.chatsession.ChatSessionGroup;
import fentario.mchatcore.model.contact.MonetPeer2;
import fentario.mchatcore.model.publicgroup.MoPublicGroup;
import fentario.mchatcore.model.publicgroup.MoPublicGroupContact;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.ui.BaseActivity;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;
import fentario.mchatcore.util.TSLProxy;
import fentario.mchatcore.util.Util;

public class SelectContactMultiFactory {
    /**
     * These keys serve both as Intent extra names and as Bundle keys for saved state, so renaming
     * one changes both paths at once.
     */
    private static final String EXT_SELECT_TYPE = "EXT_SELECT_TYPE";
    private static final String EXT_GROUP_HOLDER_ID = "EXT_GROUP_HOLDER_ID";
    private static final String EXT_FIXED_ID_LIST = "EXT_FIXED_ID_LIST";
    private static final String EXT_SELECT_MAX_NUMBER = "EXT_SELECT_MAX_NUMBER";
    /**
     * None of the launch methods writes this key; only saveInstance does. On a fresh launch the
     * parsed selected list is therefore null.
     */
    private static final String EXT_SELECTED_USER_ID_ARRAY = "EXT_SELECTED_USER_ID_ARRAY";
    private static final String EXT_STATISTICS_FROM = "EXT_STATISTICS_FROM";

    /**
     * Request code that doGroupAdd and doPublicGroupAdd pass to startActivityForResult, so the
     * result delivered to the calling activity carries this value.
     */
    public static final int SELECT_CONTACT_MULTI_SUCCESS = 28752;
    public static final String SELECT_CONTACT_MULTI_RESULT="SELECT_CONTACT_MULTI_RESULT";

    /**
     * Passes null so that the current user is the only fixed member.
     */
    public static void doGroupCreate(Context c, String from) {
        doGroupCreate(c, from, null);
    }

    /**
     * A non-null list passed in is changed in place, because the current user's id is appended to
     * it. The caller's list therefore also gains that id.
     */
    public static void doGroupCreate(Context c, String from, ArrayList<Integer> fixedIdArrayList) {
        if (fixedIdArrayList == null) {
            fixedIdArrayList = new ArrayList<Integer>();
        }

        // Adding the current user only when absent keeps that id from being counted twice against
        // the member limit.
        if (!fixedIdArrayList.contains(Configs.GetUserId())) {
            fixedIdArrayList.add(Configs.GetUserId());
        }

        // The remaining slots are the configured upper limit minus the fixed members; for example,
        // a limit of 50 with fixed ids {me, 17} gives 48. Nothing clamps the result, so it is zero
        // or negative once the fixed list reaches the limit.
        int maxSelect = SystemConfigManager.getIns().getConfigGeneralObject().getGroupMemberUpperLimit() - fixedIdArrayList.size();

        Intent intent = new Intent(c, SelectContactMultiActivity.class);
        intent.putExtra(EXT_SELECT_TYPE, TCurrentSelectType.ESelectForGroupCreate.getIntValue());
        // When from is null or empty the extra is left out, and the parse side then falls back to
        // "".
        if (!Util.isNullOrEmpty(from)) {
            intent.putExtra(EXT_STATISTICS_FROM, from);
        }

        intent.putIntegerArrayListExtra(EXT_FIXED_ID_LIST, fixedIdArrayList);
        intent.putExtra(EXT_SELECT_MAX_NUMBER, maxSelect);
        c.startActivity(intent);
    }

    /**
     * Looks up the existing group by holderId. If no group is found, the fixed list stays empty
     * and maxSelect stays 0, yet the activity is still launched.
     */
    public static void doGroupAdd(Activity a, String from, long holderId) {
        ArrayList<Integer> fixedIdArrayList = new ArrayList<Integer>();

        int maxSelect = 0;
        ChatSessionGroup holder = ChatSessionManager.getInst().getChatSessionGroup(holderId);
        if (holder != null) {
            MonetPeer2[] members = holder.getGroupMembers();
            if (members != null) {
                for (MonetPeer2 peer : members) {
                    // De-duplicating means a peer listed twice in the members array takes only one
                    // slot in the limit calculation below.
                    if (!fixedIdArrayList.contains(peer.getMonetId())) {
                        fixedIdArrayList.add(Integer.valueOf(peer.getMonetId()));
                    }
                }
            }

            // For example, a group limit of 100 with 3 distinct members leaves 97 selectable.
            maxSelect = holder.getGroupMemberLimit() - fixedIdArrayList.size();
        }

        Intent intent = new Intent(a, SelectContactMultiActivity.class);
        intent.putExtra(EXT_SELECT_TYPE, TCurrentSelectType.ESelectForGroupAdd.getIntValue());
        // Stored as a long; parseDataFromIntent and restoreInstance read this mode's holder id
        // with the long getters to match.
        intent.putExtra(EXT_GROUP_HOLDER_ID, holderId);
        if (!Util.isNullOrEmpty(from)) {
            intent.putExtra(EXT_STATISTICS_FROM, from);
        }

        intent.putIntegerArrayListExtra(EXT_FIXED_ID_LIST, fixedIdArrayList);
        intent.putExtra(EXT_SELECT_MAX_NUMBER, maxSelect);
        a.startActivityForResult(intent, SELECT_CONTACT_MULTI_SUCCESS);
    }

    /**
     * Does nothing for a null group. When offline it only shows an alert. When online it shows a
     * loading bar (on a BaseActivity only), fetches the member list asynchronously, and launches
     * the picker from inside the callback, so the launch happens after this method has returned.
     */
    public static void doPublicGroupAdd(final Activity a, final String from, final MoPublicGroup publicGroup) {
        if (publicGroup == null) {
            return;
        }

        if (NetworkStateManager.isConnected()) {
            if (a instanceof BaseActivity) {
                ((BaseActivity) a).showLoadingBar("");
            }
            // The BaseTask's Run is the completion callback. The fetched members reach it through
            // data, and localRetCode reports the outcome.
            PublicGroupManager.getInst().handlerOnPublicGroupGetMembersFromServerAsync(new BaseTask() {
                @Override
                public void Run(int localRetCode, int retCode, int param1, Object data) {
                    // MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS: member list fetched successfully
                    if (localRetCode == PublicGroupManager.MSG_PUBLIC_GROUP_GET_MEMBERS_SUCCESS && data != null) {
                        // On the success code, data is cast unchecked to a list of
                        // MoPublicGroupContact.
                        ArrayList<MoPublicGroupContact> memberList = (ArrayList<MoPublicGroupContact>) data;
                        ArrayList<Integer> fixedIdArrayList = new ArrayList<Integer>();

                        if (memberList != null && memberList.size() > 0) {
                            for (MoPublicGroupContact member : memberList) {
                                // Entries with no peer are skipped, and repeated ids are kept
                                // once, so the fixed list holds only distinct ids.
                                if (member.getMonetPeer() != null && !fixedIdArrayList.contains(member.getMonetPeer().getMonetId())) {
                                    fixedIdArrayList.add(Integer.valueOf(member.getMonetPeer().getMonetId()));
                                }
                            }
                        }

                        // The remaining slots come from the group object's own counts, not from
                        // the size of the fetched list. For example, a maximum of 500 with 120
                        // current members gives 380.
                        int maxSelect = publicGroup.getMaxMemberNumber() - publicGroup.getCurrentMemberNum();

                        Intent intent = new Intent(a, SelectContactMultiActivity.class);
                        intent.putExtra(EXT_SELECT_MAX_NUMBER, maxSelect);
                        intent.putExtra(EXT_SELECT_TYPE, TCurrentSelectType.ESelectForPublicGroupAdd.getIntValue());
                        // For this mode the parse and restore paths read the holder id with the
                        // int getters.
                        intent.putExtra(EXT_GROUP_HOLDER_ID, publicGroup.getGroupId());
                        if (!Util.isNullOrEmpty(from)) {
                            intent.putExtra(EXT_STATISTICS_FROM, from);
                        }
                        intent.putIntegerArrayListExtra(EXT_FIXED_ID_LIST, fixedIdArrayList);
                        a.startActivityForResult(intent, SELECT_CONTACT_MULTI_SUCCESS);

                        // The loading bar is dismissed only after the picker has been started.
                        if (a instanceof BaseActivity) {
                            ((BaseActivity) a).dismissLoadingBar();
                        }
                    } else {
                        // Every outcome other than success with non-null data comes here, and it
                        // shows the same connection alert as the offline branch.
                        if (a instanceof BaseActivity) {
                            ((BaseActivity) a).dismissLoadingBar();
                        }
                        CoreApp.ShowAlert(a, null, TSLProxy.trans("No Internet Connection"), null, null);
                    }
                }
            }, publicGroup.getGroupId(), true);
        } else {
            // No loading bar was shown on this path, so there is none to dismiss.
            CoreApp.ShowAlert(a, null, TSLProxy.trans("No Internet Connection"), null, null);
        }
    }

    /**
     * Returns at once for a null group. No fixed id list is written, so the parsed
     * fixedIdArrayList for this mode is null. The calling activity is finished right after the
     * picker starts, which takes it off the back stack.
     */
    public static void doPublicGroupCreate(Activity a, String from, MoPublicGroup publicGroup) {
        if (publicGroup == null) {
            return;
        }

        // The same calculation as in doPublicGroupAdd: the group's maximum minus its current
        // member count, with no clamp.
        int maxSelect = publicGroup.getMaxMemberNumber() - publicGroup.getCurrentMemberNum();

        Intent intent = new Intent(a, SelectContactMultiActivity.class);
        intent.putExtra(EXT_SELECT_TYPE, TCurrentSelectType.ESelectForPublicGroupCreate.getIntValue());
        intent.putExtra(EXT_GROUP_HOLDER_ID, publicGroup.getGroupId());
        if (!Util.isNullOrEmpty(from)) {
            intent.putExtra(EXT_STATISTICS_FROM, from);
        }
        intent.putExtra(EXT_SELECT_MAX_NUMBER, maxSelect);
        a.startActivity(intent);
        a.finish();
    }

    /**
     * Returns null when the Intent has no select-type extra, and it expects a non-null Intent.
     * parseIntValue maps any unrecognised type code to ESelectForGroupCreate, so such an Intent is
     * parsed as a group create.
     */
    public static SelectContactMultiDataBase parseDataFromIntent(Intent intent) {
        if (intent.hasExtra(EXT_SELECT_TYPE)) {
            TCurrentSelectType selectType = TCurrentSelectType.parseIntValue(intent.getIntExtra(EXT_SELECT_TYPE, 0));

            switch (selectType) {
                case ESelectForGroupCreate: {
                    // In every branch a missing extra gets a default: from becomes "", the fixed
                    // and selected lists become null, and maxSelect becomes 0.
                    String from = intent.hasExtra(EXT_STATISTICS_FROM) ? intent.getStringExtra(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = intent.hasExtra(EXT_FIXED_ID_LIST) ? intent.getIntegerArrayListExtra(EXT_FIXED_ID_LIST) : null;
                    
                    int maxSelect = intent.hasExtra(EXT_SELECT_MAX_NUMBER) ? intent.getIntExtra(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = intent.hasExtra(EXT_SELECTED_USER_ID_ARRAY) ? intent.getIntegerArrayListExtra(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataGroupCreate(from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }

                case ESelectForGroupAdd: {
                    // Read as a long to match the long that doGroupAdd puts. Reading it with
                    // getIntExtra would miss the value and return the default.
                    long holderId = intent.hasExtra(EXT_GROUP_HOLDER_ID) ? intent.getLongExtra(EXT_GROUP_HOLDER_ID, 0) : 0;

                    String from = intent.hasExtra(EXT_STATISTICS_FROM) ? intent.getStringExtra(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = intent.hasExtra(EXT_FIXED_ID_LIST) ? intent.getIntegerArrayListExtra(EXT_FIXED_ID_LIST) : null;

                    int maxSelect = intent.hasExtra(EXT_SELECT_MAX_NUMBER) ? intent.getIntExtra(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = intent.hasExtra(EXT_SELECTED_USER_ID_ARRAY) ? intent.getIntegerArrayListExtra(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataGroupAdd(holderId, from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }

                case ESelectForPublicGroupAdd: {
                    // The public-group modes read the holder id as an int, unlike the group-add
                    // branch.
                    int holderId = intent.hasExtra(EXT_GROUP_HOLDER_ID) ? intent.getIntExtra(EXT_GROUP_HOLDER_ID, 0) : 0;

                    String from = intent.hasExtra(EXT_STATISTICS_FROM) ? intent.getStringExtra(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = intent.hasExtra(EXT_FIXED_ID_LIST) ? intent.getIntegerArrayListExtra(EXT_FIXED_ID_LIST) : null;

                    int maxSelect = intent.hasExtra(EXT_SELECT_MAX_NUMBER) ? intent.getIntExtra(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = intent.hasExtra(EXT_SELECTED_USER_ID_ARRAY) ? intent.getIntegerArrayListExtra(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataPublicGroupAdd(holderId, from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }

                case ESelectForPublicGroupCreate: {
                    int holderId = intent.hasExtra(EXT_GROUP_HOLDER_ID) ? intent.getIntExtra(EXT_GROUP_HOLDER_ID, 0) : 0;

                    String from = intent.hasExtra(EXT_STATISTICS_FROM) ? intent.getStringExtra(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = intent.hasExtra(EXT_FIXED_ID_LIST) ? intent.getIntegerArrayListExtra(EXT_FIXED_ID_LIST) : null;

                    int maxSelect = intent.hasExtra(EXT_SELECT_MAX_NUMBER) ? intent.getIntExtra(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = intent.hasExtra(EXT_SELECTED_USER_ID_ARRAY) ? intent.getIntegerArrayListExtra(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataPublicGroupCreate(holderId, from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }
                default:
                    return null;
            }
        }

        return null;
    }

    /**
     * Mirrors parseDataFromIntent over a Bundle that must be non-null, and applies the same
     * per-key defaults. Because saveInstance writes from even when it is null, a restored from can
     * be null rather than "".
     */
    public static SelectContactMultiDataBase restoreInstance(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(EXT_SELECT_TYPE)) {
            TCurrentSelectType selectType = TCurrentSelectType.parseIntValue(savedInstanceState.getInt(EXT_SELECT_TYPE, 0));

            switch (selectType) {
                case ESelectForGroupCreate: {
                    String from = savedInstanceState.containsKey(EXT_STATISTICS_FROM) ? savedInstanceState.getString(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = savedInstanceState.containsKey(EXT_FIXED_ID_LIST) ? savedInstanceState.getIntegerArrayList(EXT_FIXED_ID_LIST) : null;

                    int maxSelect = savedInstanceState.containsKey(EXT_SELECT_MAX_NUMBER) ? savedInstanceState.getInt(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = savedInstanceState.containsKey(EXT_SELECTED_USER_ID_ARRAY) ? savedInstanceState.getIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataGroupCreate(from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }

                case ESelectForGroupAdd: {
                    // The long getter pairs with saveInstance's putLong for this mode.
                    long holderId = savedInstanceState.containsKey(EXT_GROUP_HOLDER_ID) ? savedInstanceState.getLong(EXT_GROUP_HOLDER_ID, 0) : 0;

                    String from = savedInstanceState.containsKey(EXT_STATISTICS_FROM) ? savedInstanceState.getString(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = savedInstanceState.containsKey(EXT_FIXED_ID_LIST) ? savedInstanceState.getIntegerArrayList(EXT_FIXED_ID_LIST) : null;

                    int maxSelect = savedInstanceState.containsKey(EXT_SELECT_MAX_NUMBER) ? savedInstanceState.getInt(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = savedInstanceState.containsKey(EXT_SELECTED_USER_ID_ARRAY) ? savedInstanceState.getIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataGroupAdd(holderId, from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }

                case ESelectForPublicGroupAdd: {
                    int holderId = savedInstanceState.containsKey(EXT_GROUP_HOLDER_ID) ? savedInstanceState.getInt(EXT_GROUP_HOLDER_ID, 0) : 0;

                    String from = savedInstanceState.containsKey(EXT_STATISTICS_FROM) ? savedInstanceState.getString(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = savedInstanceState.containsKey(EXT_FIXED_ID_LIST) ? savedInstanceState.getIntegerArrayList(EXT_FIXED_ID_LIST) : null;

                    int maxSelect = savedInstanceState.containsKey(EXT_SELECT_MAX_NUMBER) ? savedInstanceState.getInt(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = savedInstanceState.containsKey(EXT_SELECTED_USER_ID_ARRAY) ? savedInstanceState.getIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataPublicGroupAdd(holderId, from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }

                case ESelectForPublicGroupCreate: {
                    int holderId = savedInstanceState.containsKey(EXT_GROUP_HOLDER_ID) ? savedInstanceState.getInt(EXT_GROUP_HOLDER_ID, 0) : 0;

                    String from = savedInstanceState.containsKey(EXT_STATISTICS_FROM) ? savedInstanceState.getString(EXT_STATISTICS_FROM) : "";

                    ArrayList<Integer> fixedIdArrayList = savedInstanceState.containsKey(EXT_FIXED_ID_LIST) ? savedInstanceState.getIntegerArrayList(EXT_FIXED_ID_LIST) : null;

                    int maxSelect = savedInstanceState.containsKey(EXT_SELECT_MAX_NUMBER) ? savedInstanceState.getInt(EXT_SELECT_MAX_NUMBER, 0) : 0;

                    ArrayList<Integer> selectedDataArrayList = savedInstanceState.containsKey(EXT_SELECTED_USER_ID_ARRAY) ? savedInstanceState.getIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY) : null;

                    return new SelectContactMultiDataPublicGroupCreate(holderId, from, fixedIdArrayList, maxSelect, selectedDataArrayList);
                }
                default:
                    return null;
            }
        }

        return null;
    }

    /**
     * The select type is written first so that restoreInstance can choose the matching branch. The
     * cast in each case requires data to be the subclass that corresponds to its reported type;
     * otherwise a ClassCastException is thrown. data must be non-null.
     */
    public static void saveInstance(Bundle outState, SelectContactMultiDataBase data) {
        outState.putInt(EXT_SELECT_TYPE, data.getCurrentSelectType().getIntValue());

        switch (data.getCurrentSelectType()) {
            case ESelectForGroupCreate: {
                SelectContactMultiDataGroupCreate dataGroupCreate = (SelectContactMultiDataGroupCreate) data;
                outState.putString(EXT_STATISTICS_FROM, dataGroupCreate.getFrom());
                // The selected list is saved along with the fixed list, so the user's picks
                // survive a recreation of the activity.
                outState.putIntegerArrayList(EXT_FIXED_ID_LIST, dataGroupCreate.getFixedMonetIdArrayList());
                outState.putInt(EXT_SELECT_MAX_NUMBER, dataGroupCreate.getMaxSelect());
                outState.putIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY, dataGroupCreate.getSelectedData());

                break;
            }

            case ESelectForGroupAdd: {
                SelectContactMultiDataGroupAdd dataGroupAdd = (SelectContactMultiDataGroupAdd) data;
                // Written with putLong to match restoreInstance's getLong for group add, whereas
                // the public-group cases use putInt.
                outState.putLong(EXT_GROUP_HOLDER_ID, dataGroupAdd.getGroupId());
                outState.putString(EXT_STATISTICS_FROM, dataGroupAdd.getFrom());
                outState.putIntegerArrayList(EXT_FIXED_ID_LIST, dataGroupAdd.getFixedMonetIdArrayList());
                outState.putInt(EXT_SELECT_MAX_NUMBER, dataGroupAdd.getMaxSelect());
                outState.putIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY, dataGroupAdd.getSelectedData());

                break;
            }

            case ESelectForPublicGroupAdd: {
                SelectContactMultiDataPublicGroupAdd dataGroupAdd = (SelectContactMultiDataPublicGroupAdd) data;
                outState.putInt(EXT_GROUP_HOLDER_ID, dataGroupAdd.getPublicGroupId());
                outState.putString(EXT_STATISTICS_FROM, dataGroupAdd.getFrom());
                outState.putIntegerArrayList(EXT_FIXED_ID_LIST, dataGroupAdd.getFixedMonetIdArrayList());
                outState.putInt(EXT_SELECT_MAX_NUMBER, dataGroupAdd.getMaxSelect());
                outState.putIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY, dataGroupAdd.getSelectedData());

                break;
            }

            case ESelectForPublicGroupCreate: {
                SelectContactMultiDataPublicGroupCreate dataGroupCreate = (SelectContactMultiDataPublicGroupCreate) data;
                outState.putInt(EXT_GROUP_HOLDER_ID, dataGroupCreate.getPublicGroupId());
                outState.putString(EXT_STATISTICS_FROM, dataGroupCreate.getFrom());
                outState.putIntegerArrayList(EXT_FIXED_ID_LIST, dataGroupCreate.getFixedMonetIdArrayList());
                outState.putInt(EXT_SELECT_MAX_NUMBER, dataGroupCreate.getMaxSelect());
                outState.putIntegerArrayList(EXT_SELECTED_USER_ID_ARRAY, dataGroupCreate.getSelectedData());

                break;
            }

            // Any other type saves only the type code.
            default: {
                break;
            }
        }
    }
}
