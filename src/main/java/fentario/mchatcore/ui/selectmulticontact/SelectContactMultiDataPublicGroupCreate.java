/*
 * Handles picking initial members for a newly created public group, and unlike the other modes it
 * allows an empty selection. Every path ends in startPublicGroupChat, which opens ChatActivity for
 * mPublicGroupId and finishes the selection activity. When contacts are selected, ids lacking the
 * 0x100 caps bit are reported as failed. The rest are added through PublicGroupManager in the
 * background, and the chat opens from that task's callback.
 */
package fentario.mchatcore.ui.selectmulticontact;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import fentario.mchatcore.logic.publicgroup.PublicGroupManager;
import fentario.mchatcore.logic.publicgroup.PublicGroupNotifyManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.ui.activity.ChatActivity;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;
import fentario.mchatcore.ui.chat.scene.TChatFromType;
import fentario.mchatcore.util.Util;

/**
 * 创建公聊群时的添加成员；
 */
public class SelectContactMultiDataPublicGroupCreate extends SelectContactMultiDataBase
{
    private int mPublicGroupId = 0;

    public SelectContactMultiDataPublicGroupCreate(int publicGroupId, String from, ArrayList<Integer> fixedList, int maxSelect, ArrayList<Integer> selectedList)
    {
        super(TCurrentSelectType.ESelectForPublicGroupCreate, from, fixedList, maxSelect, selectedList);
        mPublicGroupId = publicGroupId;
    }

    public int getPublicGroupId()
    {
        return mPublicGroupId;
    }

    @Override
    public boolean AllowNoItemSelected()
    {
        return true;
    }

    @Override
    public void onSelectContactsNext(final SelectContactMultiActivity selectContactMultiActivity, ArrayList<MoContact> selectList)
    {
        // A null or empty selection skips the member add and opens the chat at once.
        if(Util.isNullOrEmpty(selectList))
        {
            startPublicGroupChat(selectContactMultiActivity);
        }
        else
        {
            ArrayList<Integer> sucList = new ArrayList<Integer>();
            ArrayList<Integer> failList = new ArrayList<Integer>();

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

            if(failList.size() > 0)
            {
                // Failures are recorded before the add request, whether or not any contact
                // succeeds.
                PublicGroupNotifyManager.getInst().addAddMemberFailedSystemMsg(mPublicGroupId, failList, false);
            }

            if(sucList.size() > 0)
            {
                // The callback captures the activity, which is why the parameter is final. The
                // chat opens only when the task reports success or failure, and any other code
                // leaves the activity open.
                PublicGroupManager.getInst().handlerOnPublicGroupAddMemberAsync(new BaseTask()
                {
                    @Override
                    public void Run(int code, int arg1, int arg2, Object obj)
                    {
                        //添加成员成功或失败后, 都进入公聊群
                        switch(code)
                        {
                            case PublicGroupManager.MSG_PUBLIC_GROUP_ADD_MEMBER_SUCCESS:
                            {
                                startPublicGroupChat(selectContactMultiActivity);
                                break;
                            }

                            case PublicGroupManager.MSG_PUBLIC_GROUP_ADD_MEMBER_FAILED:
                            {
                                startPublicGroupChat(selectContactMultiActivity);
                                break;
                            }
                        }
                    }
                }, mPublicGroupId, sucList, true);
            }
            else
            {
                // Every selected contact lacked the bit, so no add request is made and the chat
                // opens immediately.
                startPublicGroupChat(selectContactMultiActivity);
            }
        }
    }

    private void startPublicGroupChat(SelectContactMultiActivity selectContactMultiActivity)
    {
        Intent intent = new Intent(selectContactMultiActivity, ChatActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already in the task and removes the
        // activities above it, instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXT_CHAT_FROM_TYPE", TChatFromType.EFromPublicGroupGreate.getIntValue());
        intent.putExtra("EXT_CHAT_PUBLIC_GROUP_ID", mPublicGroupId);
        selectContactMultiActivity.startActivity(intent);
        selectContactMultiActivity.finish();
    }

    @Override
    public boolean isSupportCaps(Context cxt, int caps)
    {
        // Every contact is accepted here, and the 0x100 check happens only on Next.
        return true;
    }
}
