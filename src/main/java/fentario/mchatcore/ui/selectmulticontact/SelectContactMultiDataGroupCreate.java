/*
 * Handles the group-create selection mode, which needs at least one selected contact. On Next it
 * joins the selected monetIds with the fixed ids. It then opens CreateGroupChatActivity for a
 * result, passes the source tag along and uses MSG_ON_CREATE_GROUP_SUCCESS as the request code. As
 * in group add, at least one selected peer must have the 2 bit in its caps, and isSupportCaps
 * shows an alert and refuses a single contact without it.
 */
package fentario.mchatcore.ui.selectmulticontact;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.ui.activity.CreateGroupChatActivity;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;
import fentario.mchatcore.util.TSLProxy;

/**
 * 创建群组时,选择联系人
 */
public class SelectContactMultiDataGroupCreate extends SelectContactMultiDataBase
{
    public SelectContactMultiDataGroupCreate(String from, ArrayList<Integer> fixedList, int maxSelect, ArrayList<Integer> selectedList)
    {
        super(TCurrentSelectType.ESelectForGroupCreate, from, fixedList, maxSelect, selectedList);
    }

    @Override
    public boolean AllowNoItemSelected()
    {
        return false;
    }

    @Override
    public void onSelectContactsNext(SelectContactMultiActivity selectContactMultiActivity, ArrayList<MoContact> selectedList)
    {
        boolean hasMsgVer = false;
        ArrayList<Integer> idList = new ArrayList<Integer>();

        for(MoContact c : selectedList)
        {
            //只要有一个联系人有消息版本, 即可创建；
            if(hasMsgVer || (c.getMonetPeer().getCaps() & 2) == 2)
            {
                hasMsgVer = true;
            }
            idList.add(c.getMonetPeer().getMonetId());
        }
        // Fixed ids are left out of the display list but still go to the new group; example:
        // selected [4, 6] with fixed [1] send [4, 6, 1].
        idList.addAll(getFixedMonetIdArrayList());

        if(hasMsgVer)
        {
            Intent intent = new Intent(CoreApp.getInst(), CreateGroupChatActivity.class);
            intent.putIntegerArrayListExtra("CREATE_MONET_ID_ARRAY", idList);
            intent.putExtra("statistics_from", getFrom());
            // The selection activity is not finished here, so it stays beneath the create screen.
            selectContactMultiActivity.startActivityForResult(intent, CreateGroupChatActivity.MSG_ON_CREATE_GROUP_SUCCESS);
        }
        else
        {
            CoreApp.ShowAlert(selectContactMultiActivity, null, String.format(TSLProxy.trans("Sorry the selected friends' %s version doesn't support group chat"), Configs.GetAppName()), null, null);
        }
    }

    @Override
    public boolean isSupportCaps(Context cxt, int caps)
    {
        if((caps & 2) == 2)
            return true;
        else
            CoreApp.ShowAlert(cxt, null, String.format(TSLProxy.trans("Selected contact's %s version doesn't support group chat."), Configs.GetAppName()), null, null);
        return false;
    }
}
