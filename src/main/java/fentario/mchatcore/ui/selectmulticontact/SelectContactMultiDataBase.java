/*
 * Holds the state shared by all multi-contact selection modes and builds the list of contacts
 * shown for picking. The constructor copies the excluded ids and preselected ids into lists this
 * object owns, and stores the select type, source tag and selection cap. The abstract methods let
 * each mode decide three things: whether an empty selection is allowed, whether a contact's caps
 * qualify, and what to do with the final selection.
 */
package fentario.mchatcore.ui.selectmulticontact;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import fentario.mchatcore.logic.friend.ContactsManager;
import fentario.mchatcore.model.contact.MoContact;
import fentario.mchatcore.ui.activity.SelectContactMultiActivity;

/**
 * 多联系人选择Activity的逻辑数据基类, 用于存储不同操作的逻辑数据;
 */
public abstract class SelectContactMultiDataBase
{
    private TCurrentSelectType  mCurrentSelectType= null;
    private String mFrom = "";
    //选择列表中, 排除的好友信息的monetId列表
    private ArrayList<Integer> mFixedMonetIdArrayList = new ArrayList<Integer>();
    //最大可选的总数目
    private int mMaxSelect = 0;
    //已选联系人列表
    private ArrayList<Integer> mSelectedData = new ArrayList<Integer>();

    //需要定制的部分, 包括选择联系人列表操作下一步的(Done/Next等)处理逻辑;
    public abstract boolean AllowNoItemSelected();
    public abstract boolean isSupportCaps(Context cxt, int caps);
    public abstract void onSelectContactsNext(SelectContactMultiActivity selectContactMultiActivity, ArrayList<MoContact> selectedList);

    /**
     * 构造函数, 子类共用的属性在此初始化;
     */
    protected SelectContactMultiDataBase(TCurrentSelectType selectType, String from, ArrayList<Integer> fixedList, int maxSelect, ArrayList<Integer> selectedList)
    {
        mCurrentSelectType= selectType;

        mFrom = from;

        // Both lists start empty, so a null argument leaves them empty rather than null, and later
        // changes to the caller's lists do not reach them.
        mFixedMonetIdArrayList.clear();
        if(fixedList != null)
            mFixedMonetIdArrayList.addAll(fixedList);

        mMaxSelect = maxSelect;

        mSelectedData.clear();
        if(selectedList != null)
            mSelectedData.addAll(selectedList);
    }

    public TCurrentSelectType getCurrentSelectType()
    {
        return mCurrentSelectType;
    }

    public String getFrom()
    {
        return mFrom;
    }

    protected ArrayList<Integer> getFixedMonetIdArrayList()
    {
        return mFixedMonetIdArrayList;
    }

    public int getMaxSelect()
    {
        return mMaxSelect;
    }

    /**
     * Returns the internal list itself, so a caller that changes it changes the stored selection.
     */
    public ArrayList<Integer> getSelectedData()
    {
        return mSelectedData;
    }

    /**
     * Replaces the contents in place, and null clears the selection.
     */
    public void overWriteSelectData(ArrayList<Integer> selectedData)
    {
        mSelectedData.clear();
        if(selectedData != null)
            mSelectedData.addAll(selectedData);
    }

    /**
     * 获取需要在逻辑列表中显示的详细联系人信息列表, 有效好友 + 去除排除列表中的好友和小助手 + 去除重复数据;
     */
    public ArrayList<MoContact> getDisplayMoContactData()
    {
        ArrayList<MoContact> contactList = ContactsManager.getIns().getMoContacts();
        HashMap<Integer, MoContact> cacheMap = new HashMap<Integer, MoContact>();
        for(MoContact c : contactList)
        {
            // Keeps the first contact seen for each monetId and drops ids in the fixed list and
            // peers whose isMyHelper() is true; example: ids 5, 7, 5, 9 with fixed list [7] leave
            // a map holding 5 and 9.
            if(!cacheMap.containsKey(c.getMonetId()) && !mFixedMonetIdArrayList.contains(c.getMonetId()) && !c.getMonetPeer().isMyHelper())
                cacheMap.put(c.getMonetId(), c);
        }

        // The result follows HashMap iteration order, not the order ContactsManager returned.
        ArrayList<MoContact> displayContactList = new ArrayList<MoContact>();
        for(MoContact c : cacheMap.values())
        {
            displayContactList.add(c);
        }

        cacheMap.clear();
        return displayContactList;
    }
}
