/*
 * Manages random chat sessions for the client. It keeps per-session countdown timers that render
 * the remaining time as mm:ss into a TextView. It also starts network tasks to list topics, find a
 * session and end a session. Each task's callbacks become MSG_RANDOM_CHAT_* codes handed to the
 * caller's BaseTask and posted to the UI or a background thread, as the caller asks. Timers live
 * in a static synchronized map keyed by session id, which this class reads but never fills, and
 * init registers the singleton for login and disconnect events.
 */
package fentario.mchatcore.logic.randomchat;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.fentario.proto.rchat_session.Topic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fentario.mchatcore.logic.EventType;
import fentario.mchatcore.net.monet.fun2.TaskRandomChatEndSession;
import fentario.mchatcore.net.monet.fun2.TaskRandomChatFindSession;
import fentario.mchatcore.net.monet.fun2.TaskRandomChatListTopic;
import fentario.mchatcore.observer.AutoEventRegistration;
import fentario.mchatcore.observer.FentarioObserver;
import fentario.mchatcore.task.BaseTask;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.util.MoLog;
import fentario.mchatcore.util.Util;

public class RandomChatManager implements ITaskHandler, FentarioObserver
{
	public static final int MSG_RANDOM_CHAT_GET_TOPIC_LIST_SUCCESS = 25910;
	public static final int MSG_RANDOM_CHAT_GET_TOPIC_LIST_FAILED			= 25911;
	
	public static final int MSG_RANDOM_CHAT_FIND_SESSION_SUCCESS 			= 25912;
	public static final int MSG_RANDOM_CHAT_FIND_SESSION_FAILED 			= 25913;
	
	public static final int MSG_RANDOM_CHAT_END_SESSION_SUCCESS				= 25914;
	public static final int MSG_RANDOM_CHAT_END_SESSION_FAILED				= 25915;
	
	private static final int WHAT_ON_RANDOM_CHAT_SESSION_CREATED = 0x7777;
	private static final int WHAT_ON_RANDOM_CHAT_SESSION_ENDED = 0x7778;
	
	private static RandomChatManager gInstance;
	
	/**
	 * Shared by all instances. synchronizedMap makes single calls atomic, but the
	 * containsKey-then-get pairs below are two separate calls.
	 */
	@SuppressLint("UseSparseArrays") public static Map<Long,RandomChatCountDownTimer> mRandomChatSessionIdCountDownTimerMap = 
    		Collections.synchronizedMap(new HashMap<Long, RandomChatCountDownTimer>());
	 
	/**
	 * Splits milliseconds into whole minutes and seconds and zero-pads each to two digits.
	 * Example: 125000 ms is 125 s, which is 2 min 5 s and gives "02:05". 754000 ms gives "12:34",
	 * and anything under 1000 ms gives "00:00". Minutes are not capped, so 6000000 ms gives
	 * "100:00".
	 */
	private String formatCountDownTime(long duration)  {
		  final long mMinute = (duration / 1000) / 60;
		  final long mSecond =  (duration / 1000) % 60;
		  
		  StringBuilder mFormatBuilder = new StringBuilder();
		  //分钟
		  if (mMinute >= 10){
			  mFormatBuilder.append(mMinute);	
			  mFormatBuilder.append(":");	
		  }else if (mMinute > 0) {
		      mFormatBuilder.append("0");
		      mFormatBuilder.append(mMinute);	
		      mFormatBuilder.append(":");	
		  }else {
		      mFormatBuilder.append("00");
		      mFormatBuilder.append(":");	
		  }
		  //秒
		  if (mSecond >= 10) {
			  mFormatBuilder.append(mSecond);
		  }else {
			  mFormatBuilder.append("0");
		      mFormatBuilder.append(mSecond);
		  }
		  return mFormatBuilder.toString();
		}
  
    /**
     * Returns the timer mapped to sessionId, or else a new one that is neither stored in the map
     * nor started. The caller must call start(), and must put the timer in the map itself if
     * setCountDownTimerActive and cancelCountDown should reach it.
     */
    public CountDownTimer getCountDownTimer(long sessionId,long futureTime,long delay,TextView countDownTextView) {
    	RandomChatCountDownTimer countDownTimer = null;
    	if (mRandomChatSessionIdCountDownTimerMap.containsKey(sessionId)) {
    		countDownTimer = mRandomChatSessionIdCountDownTimerMap.get(sessionId);
		}
    	if (countDownTimer == null) {
		    countDownTimer = new RandomChatCountDownTimer(futureTime, delay, countDownTextView);
		}
    	return countDownTimer;
    }
    
    /**
     * Returns false when no timer is mapped to the session, so the caller can tell that nothing
     * changed.
     */
    public boolean setCountDownTimerActive(long sessionId,boolean active) {
    	if (mRandomChatSessionIdCountDownTimerMap.containsKey(sessionId)) {
    		mRandomChatSessionIdCountDownTimerMap.get(sessionId).setActive(active);
    		return true;
		}else {
			return false;
		}
    }
  
    public void cancelCountDown(long sessionId){
    	if (mRandomChatSessionIdCountDownTimerMap.containsKey(sessionId)) {
    		// Cancels the timer but leaves its entry in the map, so later lookups still find the
    		// stopped timer.
    		mRandomChatSessionIdCountDownTimerMap.get(sessionId).cancel();
		}
    }
    
    /**
     * Countdown that writes into a TextView; an inactive timer keeps running but stops drawing.
     */
    public class RandomChatCountDownTimer extends CountDownTimer  {
    	private TextView mCountDownTextView;
    	private boolean isActive = true;
    	public RandomChatCountDownTimer(long startTime, long interval,TextView textView) {
    		super(startTime, interval);
    		mCountDownTextView = textView;
		}
    	@Override
    	public void onTick(long duration) {
    	    // Skipped when the timer is inactive or has no view; the next tick after
    	    // setActive(true) redraws the current time.
    	    if (!isActive() || mCountDownTextView == null) {
    		    return;
    	    }
    	    String text = formatCountDownTime(duration);
    	    if (!Util.isNullOrEmpty(text)) {
    	    	mCountDownTextView.setText(text);
		    }
    	}
     
    	@Override
   	 	public void onFinish() {
    		if( !isActive() || mCountDownTextView == null) {
   			    return;
   		    }
    		// The final text is written directly because the last onTick may have shown a value
    		// above zero.
    		mCountDownTextView.setText("00:00");
    	}
    	
    	public boolean isActive() {
    		return isActive;
    	}
    	
    	/**
    	 * Deactivating blanks the view at once; activating does not redraw until the next tick.
    	 */
    	public void setActive(boolean active) {
    		isActive = active;
    		if (!isActive && mCountDownTextView != null) {
    			mCountDownTextView.setText("");
			}
    	}
    }
	public static synchronized RandomChatManager getInst()
	{
		if (gInstance == null)
			gInstance = new RandomChatManager();
		return gInstance;
	}

	public void init()
	{
		AutoEventRegistration.registerEvent(this);
	}

	@Override
	public ArrayList<Integer> getEventArrayList() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// ID_ON_LOGIN_SUCCESS must carry a Boolean and ID_ON_DISCONNECT an Integer in params[0], or
		// the casts in onNotify throw.
		ids.add(EventType.ID_ON_LOGIN_SUCCESS);
		ids.add(EventType.ID_ON_DISCONNECT);
		return ids;
	}
	
	@Override
	public void onNotify(Object subject, int id, Object... params){
		switch(id){
		case EventType.ID_ON_LOGIN_SUCCESS:
			// Logs the login time only when the Boolean flag is true.
			if ((Boolean)params[0]) {
				MoLog.e("TIME",
						"login success in cm : " + Util.setTime(System.currentTimeMillis()));
			}
			break;
		case EventType.ID_ON_DISCONNECT:
			int ready = ((Integer) params[0]) & 4;
			break;
		default:
			break;
		} 
	}

	/**
	 * 
	 * @param baseTask
	 * @param isMainThread true : post to ui。
	 * @param what
	 * @param arg1
	 */
	private void handlerCallBack(BaseTask baseTask,boolean isMainThread, int what, Object arg1) {
		// With a null baseTask the result is dropped. Otherwise setMsg stores the code, and the
		// payload is posted to the chosen thread.
		if (baseTask != null) {
			if(isMainThread){
				baseTask.setMsg(what).PostToUI(arg1);
			}else{
				baseTask.setMsg(what).PostToBG(arg1);
			}
		}
	}
	
	/**
	 * 
	 * @param baseTask 如果此值不为null。则成功回调里面post的东西为接口回调的数据
	 * @param isMainThread  //true : post to ui , false :  post to bg thread.
	 *
	 * @param paramsJsonStr
	 */
	public void handlerOnRandomChatListTopics(final BaseTask baseTask,String paramsJsonStr,final boolean isMainThread) {
		// Callers must check the payload by its code. Success carries the List<Topic>, a nonzero
		// code carries Object[]{code, msg}, a failure carries Object[]{code} and a timeout carries
		// null.
		TaskRandomChatListTopic task = new TaskRandomChatListTopic(new TaskRandomChatListTopic.ICallback() {
			
			@Override
			public void onTimeOut(TaskRandomChatListTopic task) {
				handlerCallBack(baseTask, isMainThread, MSG_RANDOM_CHAT_GET_TOPIC_LIST_FAILED, null);
			}
			
			@Override
			public void onSuccess(TaskRandomChatListTopic task, int code, String msg, List<Topic> result) {
				if (code == 0) {
					handlerCallBack(baseTask, isMainThread, MSG_RANDOM_CHAT_GET_TOPIC_LIST_SUCCESS, result);
				}else {
					handlerCallBack(baseTask, isMainThread, MSG_RANDOM_CHAT_GET_TOPIC_LIST_FAILED, new Object[]{code, msg});
				}
			}

			@Override
			public void onFailed(TaskRandomChatListTopic task, int code) {
				handlerCallBack(baseTask, isMainThread, MSG_RANDOM_CHAT_GET_TOPIC_LIST_FAILED, new Object[]{code});
			}
		}, paramsJsonStr);
		task.start();
	}
	
	public void handlerOnRandomChatFindSession(final BaseTask baseTask,int gender,
			double lat,double lon,final boolean isMainThread) {
		// Success and timeout post null, and a nonzero code posts Object[]{code, msg}. onFailed
		// drops its code and posts null.
		TaskRandomChatFindSession task = new TaskRandomChatFindSession(new TaskRandomChatFindSession.ICallback() {
			
			@Override
			public void onTimeOut(TaskRandomChatFindSession task) {
			    handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_FIND_SESSION_FAILED, null);
			}
			
			@Override
			public void onSuccess(TaskRandomChatFindSession task, int code, String msg) {
				if (code == 0) {
					handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_FIND_SESSION_SUCCESS, null);
				}else {
					handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_FIND_SESSION_FAILED, new Object[]{code ,msg});
				}
			}
			
			@Override
			public void onFailed(TaskRandomChatFindSession task, int code) {
				handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_FIND_SESSION_FAILED, null);
			}
		}, gender, lat, lon);
		task.start();
	}
	
	public void handlerOnRandomChatEndSession(final BaseTask baseTask,long sessionId,int endSessionReason,
			int hide,final boolean isMainThread) {
		// Follows the same payload rules as finding a session; sessionId, endSessionReason and
		// hide go to the task unchanged.
		TaskRandomChatEndSession task = new TaskRandomChatEndSession(new TaskRandomChatEndSession.ICallback() {
			
			@Override
			public void onTimeOut(TaskRandomChatEndSession task) {
				handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_END_SESSION_FAILED, null);
			}
			
			@Override
			public void onSuccess(TaskRandomChatEndSession task, int code, String msg) {
				if (code == 0) {
					handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_END_SESSION_SUCCESS, null);
				}else {
					handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_END_SESSION_FAILED, new Object[]{code ,msg});
				}
			}
			
			@Override
			public void onFailed(TaskRandomChatEndSession task, int code) {
				handlerCallBack(baseTask,isMainThread, MSG_RANDOM_CHAT_END_SESSION_FAILED, null);
			}
		}, sessionId, endSessionReason, hide);
		task.start();
	}

	@Override
	public void handlerTask(int what, int arg1, int arg2, Object obj) {
		switch (what)
		{
		}
	}
	
}
