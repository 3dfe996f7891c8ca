/*
 * Handles adding members to the public group held in mPublicGroupId. isSupportCaps accepts every
 * contact, so the filtering happens on Next, where the selected contacts are split by the 0x100
 * bit of their caps.
 */
package fentario.mchatcore.ui.selectmulticontact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;

/**
 * 添加公聊群成员;
 */
public class SelectContactMultiDataPublicGroupAdd extends SelectContactMultiDataBase
{
    private int mPublicGroupId = 0;

    public SelectContactMultiDataPublicGroupAdd(int publicGroupId, String from, ArrayList<Integer> fixedList, int maxSelect, ArrayList<Integer> selectedList)
    {
        super(TCurrentSelectType.ESelectForPublicGroupAdd, from, fixedList, maxSelect, selectedList);
        mPublicGroupId = publicGroupId;
    }

    public int getPublicGroupId()
    {
        return mPublicGroupId;
    }

    @Override
    public boolean AllowNoItemSelected()
    {
        return false;
    }

    @Override
    public void onSelectContactsNext(SelectContactMultiActivity selectContactMultiActivity, ArrayList<MoContact> selectList)
    {
        ArrayList<Integer> sucList = new ArrayList<Integer>();
        ArrayList<Integer> failList = new ArrayList<Integer>();

        // Example: caps 0x101 puts its id in sucList, and caps 0x001 puts its id in failList.
        for(MoContact c : selectList)
        {
            //有公聊群功能的, 添加成功；
            if((c.getMonetPeer().getCaps() & 0x100) == 0x100)
            {
                sucList.add(c.getMonetId());
            }
            else
            {
                failList.add(c.getMonetId());
            }
        }

        // Ids without the bit are reported to PublicGroupNotifyManager for this group instead of
        // being returned.
        if(failList.size() > 0)
        {
            PublicGroupNotifyManager.getInst().addAddMemberFailedSystemMsg(mPublicGroupId, failList, false);
        }

        // Only ids with the bit go back as the OK result, and if none qualify, no result is set
        // before the activity finishes.
        if(sucList.size() > 0)
        {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("SELECT_CONTACT_MULTI_RESULT", sucList);
            selectContactMultiActivity.setResult(Activity.RESULT_OK, intent);
        }

        // The activity finishes in every case, including when every contact failed.
        selectContactMultiActivity.finish();
    }

    @Override
    public boolean isSupportCaps(Context cxt, int caps)
    {
        return true;
    }
}
