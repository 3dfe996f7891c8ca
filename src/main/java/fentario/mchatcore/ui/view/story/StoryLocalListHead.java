package fentario.mchatcore.ui.view.story;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import fentario.mchatcore.Configs;
import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.logic.story.StoryController;
import fentario.mchatcore.logic.story.StoryControllerDataManager;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.TSLProxy;

/**
 * Head of the user's own story list: one row for stories that were not sent and one for unread
 * comments, each shown only while its count is above 0. Tapping a row asks the listener to open
 * that list. Counts follow the story events between registEvent and unRegistEvent.
 */
public class StoryLocalListHead extends LinearLayout implements ITaskHandler, View.OnClickListener, FentarioObserver
{
    private static final int MSG_REFRESH_COUNTERS = 0x2000;

    private static final int COLOR_ROW_BG = 0xFFFFF4E0;
    private static final int COLOR_ROW_TEXT = 0xFF333333;
    private static final int COLOR_DIVIDER = 0xFFE0E0E0;

    private TextView mUnsentStoriesTextView = null;
    private TextView mUnreadCommentsTextView = null;
    private StoryLocalListHeadListener mStoryLocalListHeadListener = null;

    public StoryLocalListHead(Context context)
    {
        super(context);
        initUI(context);
    }

    public StoryLocalListHead(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initUI(context);
    }

    private void initUI(Context context)
    {
        setOrientation(VERTICAL);
        setBackgroundColor(COLOR_DIVIDER);
        mUnsentStoriesTextView = addRow(context);
        mUnreadCommentsTextView = addRow(context);
        refreshUI();
    }

    private TextView addRow(Context context)
    {
        float density = Configs.GetScreenDensity() > 0 ? Configs.GetScreenDensity() : 1f;
        int padding = (int) (12 * density);
        TextView row = new TextView(context);
        row.setBackgroundColor(COLOR_ROW_BG);
        row.setTextColor(COLOR_ROW_TEXT);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setGravity((Configs.IsRTL() ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.setClickable(true);
        row.setOnClickListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A thin line below each row, drawn by the gap showing this view's background.
        params.bottomMargin = (int) Math.max(1, density);
        addView(row, params);
        return row;
    }

    public void setOnListener(StoryLocalListHeadListener listener)
    {
        mStoryLocalListHeadListener = listener;
    }

    /**
     * Pair every registEvent with unRegistEvent. The counts are read again here, since they may
     * have changed while no events were followed.
     */
    public void registEvent()
    {
        AutoEventRegistration.registerEvent(this);
        refreshUI();
    }

    public void unRegistEvent()
    {
        AutoEventRegistration.unregisterEvent(this);
    }

    @Override
    public ArrayList<Integer> getEventArrayList()
    {
        ArrayList<Integer> eventList = new ArrayList<>();
        eventList.add(EventType.ID_ON_STORY_UNREAD_COMMENT_UPDATED); // unread comments counter changed
        eventList.add(EventType.ID_ON_STORY_UN_SEND_COUNTER_UPDATED); // unsent stories counter changed
        return eventList;
    }

    @Override
    public void onNotify(Object observable, int eventId, Object... data)
    {
        // Events may come from any thread; the rows are updated on the UI thread.
        new KTask(this, MSG_REFRESH_COUNTERS).PostToUI(null);
    }

    @Override
    public void handlerTask(int taskId, int paramA, int paramB, Object obj)
    {
        if (taskId == MSG_REFRESH_COUNTERS)
        {
            refreshUI();
        }
    }

    private void refreshUI()
    {
        int unsentCounter = StoryController.getInstance().getUnSendStoryCounter();
        int unreadCommentsCounter = StoryControllerDataManager.getInstance().getCurrentCommentsUnreadCount();

        mUnsentStoriesTextView.setText(TSLProxy.trans("Stories not sent") + " (" + unsentCounter + ")");
        mUnsentStoriesTextView.setVisibility(unsentCounter > 0 ? View.VISIBLE : View.GONE);
        mUnreadCommentsTextView.setText(TSLProxy.trans("New comments") + " (" + unreadCommentsCounter + ")");
        mUnreadCommentsTextView.setVisibility(unreadCommentsCounter > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        if (mStoryLocalListHeadListener == null)
        {
            return;
        }
        if (v == mUnsentStoriesTextView)
        {
            mStoryLocalListHeadListener.doViewUnsendDStories();
        }
        else if (v == mUnreadCommentsTextView)
        {
            mStoryLocalListHeadListener.doViewUnreadComments();
        }
    }

    public interface StoryLocalListHeadListener
    {
        void doViewUnsendDStories();
        void doViewUnreadComments();
    }
}
