/*
 * Handles the group-add selection mode, where the selection must not be empty and, on Next, the
 * chosen monetIds go back to the calling activity as its result. The 2 bit of a peer's caps
 * controls this step. isSupportCaps checks that bit for a single contact and shows an alert when
 * it is clear. onSelectContactsNext needs the bit set on at least one selected contact.
 */
package fentario.mchatcore.ui.selectmulticontact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.CoreApp;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;
import fentario.mchatcore.util.TSLProxy;

/**
 * 把选中的好友加入群组;
 */
public class SelectContactMultiDataGroupAdd extends SelectContactMultiDataBase
{
    private long mGroupId = 0;

    public SelectContactMultiDataGroupAdd(long groupId, String from, ArrayList<Integer> fixedList, int maxSelect, ArrayList<Integer> selectedList)
    {
        super(TCurrentSelectType.ESelectForGroupAdd, from, fixedList, maxSelect, selectedList);
        mGroupId = groupId;
    }

    public long getGroupId()
    {
        return mGroupId;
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
            //只要有一个联系人有消息版本, 即可添加；
            if(hasMsgVer || (c.getMonetPeer().getCaps() & 2) == 2)
            {
                hasMsgVer = true;
            }
            // Every selected id is collected, whether or not its caps have the bit; hasMsgVer only
            // decides whether the list is sent.
            idList.add(c.getMonetPeer().getMonetId());
        }

        if(hasMsgVer)
        {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("SELECT_CONTACT_MULTI_RESULT", idList);
            // Two selected contacts, where only the second has caps 3, still return both ids under
            // SELECT_CONTACT_MULTI_RESULT, because 3 & 2 is 2.
            selectContactMultiActivity.setResult(Activity.RESULT_OK, intent);

            selectContactMultiActivity.finish();
        }
        else
        {
            // When no selected peer has the bit, the activity stays open and sets no result.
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
