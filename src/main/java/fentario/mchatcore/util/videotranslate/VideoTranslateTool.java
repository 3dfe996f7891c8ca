/*
 * Runs video jobs on one background thread: reading info, grabbing a frame, transcoding, and
 * cutting. Each async call stores a Task under a new operation id in mTaskMap and sends the worker
 * a message holding only that id. The worker pops the task, marks it as mCurrentTask, runs the
 * native call and clears mCurrentTask. Results and native progress go through KTask back into
 * handlerTask, which calls the listener on the UI or a background thread. cancelOperation either
 * drops a pending task or asks native code to stop the running one.
 */
package fentario.mchatcore.util.videotranslate;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.util.Random;

import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;

public class VideoTranslateTool implements ITaskHandler {
	private static VideoTranslateTool _ins = null;

	/**
	 * Creates the shared instance lazily under a class lock; the first call also starts the worker
	 * thread through the constructor.
	 */
	public static VideoTranslateTool getIns() {
		synchronized (VideoTranslateTool.class) {
			if (_ins == null) {
				_ins = new VideoTranslateTool();
			}
		}
		return _ins;
	}

	private VideoTranslateTool() {
		mRandomObj = new Random();

		// All video jobs run on this one looper thread one after another, so native work never
		// blocks the caller and jobs never overlap.
		HandlerThread workerThread = new HandlerThread("ContactsManager");
		workerThread.start();
		mVideoTranslateHandler = new VideoTranslateHandler(workerThread.getLooper());
	}

	/**
	 * Message codes sent to VideoTranslateHandler; each message's obj is the boxed operation id,
	 * not the task itself.
	 */
	private final static int WHAT_GET_VIDEO_INFO = 0x2000;
	private final static int WHAT_GET_VIDEO_FRAME = 0x2001;
	private final static int WHAT_TRANSLATE_VIDEO = 0x2002;
	private final static int WHAT_CUT_VIDEO = 0x2003;

	/**
	 * Codes for KTask callbacks routed back to handlerTask; each carries an Object[] whose slots
	 * handlerTask reads by fixed index.
	 */
	private final static int MSG_ON_LISTENER_TRANSLATE_OR_CUT = 0x5000;
	private final static int MSG_ON_LISTENER_GET_VIDEO_INFO = 0x5001;
	private final static int MSG_ON_GET_VIDEO_FRAME = 0x5002;

	private VideoTranslateHandler mVideoTranslateHandler = null;
	/**
	 * Tasks waiting for the worker, keyed by operation id; also the lock for add, pop, remove and
	 * cancel. A task leaves the map when popped, so the running job is never in it.
	 */
	private final SparseArray<TaskBase> mTaskMap = new SparseArray<TaskBase>();
	private Random mRandomObj = null;

	/**
	 * The job the worker is running, or null between jobs; volatile because cancelOperation may
	 * read it on a caller's thread while the worker writes it.
	 */
	private volatile TaskBase mCurrentTask = null;

	/**
	 * get video info
	 */
	public int getVideoInfoAsync(String sourceName, OnListenerGetVideoInfo onListenerGetVideoInfo, boolean isPostToUI) {
		int operationId = getOperationId();

		// The task is stored before the message is sent, so the handler finds it unless
		// cancelOperation removes it first; the returned id is the handle for cancelling.
		addTask(operationId, new TaskGetVideoInfo(operationId, sourceName, onListenerGetVideoInfo, isPostToUI));
		// send message
		Message msg = new Message();
		msg.what = WHAT_GET_VIDEO_INFO;
		msg.obj = operationId;
		mVideoTranslateHandler.sendMessage(msg);

		return operationId;
	}

	/**
	 * async get video frame
	 */
	public int getVideoFrameAsync(String videoSourceName, String targetFrameFile, long startTimeMicroSec,
			String videoTargetSize, OnListenerGetVideoFrame onListenerGetVideoFrame, boolean isPostToUI) {
		// Same flow as getVideoInfoAsync: store the task, then post its id.
		int operationId = getOperationId();

		addTask(operationId, new TaskGetVideoFrame(operationId, videoSourceName, targetFrameFile, startTimeMicroSec,
				videoTargetSize, onListenerGetVideoFrame, isPostToUI));
		// 发消息
		Message msg = new Message();
		msg.what = WHAT_GET_VIDEO_FRAME;
		msg.obj = operationId;
		mVideoTranslateHandler.sendMessage(msg);

		return operationId;
	}

	/**
	 * convert video
	 */
	public int startTranslateAsync(String inputFile, String outputFile, long startTimeInMicroSec,
			long timeLenLimitInMicroSec, String size, boolean isTranslteCode,
			OnListenerTranslateOrCut onTranslateListener, boolean isPostToUI) {
		// Queues a transcode; progress reaches the listener through onListenerTranslateOrCut while
		// the native call runs.
		int operationId = getOperationId();

		addTask(
				operationId,
				new TaskVideoTranslate(operationId, inputFile, outputFile, startTimeInMicroSec, timeLenLimitInMicroSec,
						size, isTranslteCode, onTranslateListener, isPostToUI));
		// 发消息
		Message msg = new Message();
		msg.what = WHAT_TRANSLATE_VIDEO;
		msg.obj = operationId;
		mVideoTranslateHandler.sendMessage(msg);
		return operationId;
	}

	/**
	 * async cut video
	 */
	public int startCutVideoAsync(String inputFile, String outputFile, long startTimeInMicroSec,
			long timeLenLimitInMicroSec, OnListenerTranslateOrCut onTranslateListener, boolean isPostToUI) {
		// Queues a cut with the same id-and-message flow; its listener also gets progress through
		// onListenerTranslateOrCut.
		int operationId = getOperationId();

		addTask(operationId, new TaskVideoCut(operationId, inputFile, outputFile, startTimeInMicroSec,
				timeLenLimitInMicroSec, onTranslateListener, isPostToUI));
		// 发消息
		Message msg = new Message();
		msg.what = WHAT_CUT_VIDEO;
		msg.obj = operationId;
		mVideoTranslateHandler.sendMessage(msg);
		return operationId;
	}

	/**
	 * cancel operation
	 */
	public void cancelOperation(int operationId) {
		// Checks the running job first, under the map lock. If it has this id and is a transcode
		// or cut, native code is told to stop; a running info or frame job with this id is left to
		// finish. Otherwise the id is removed, so popupTask later returns null and the handler
		// drops the message. An unknown id changes nothing.
		synchronized (mTaskMap) {
			TaskBase currentTask = getCurrentTask();
			if (currentTask != null && currentTask.getOperationId() == operationId) {
				if (currentTask instanceof TaskVideoTranslate) {
					VideoTranslateJniInterface.cancelTranscode();
				} else if (currentTask instanceof TaskVideoCut) {
					VideoTranslateJniInterface.cancelTranscode();
				}
			} else {
				removeTask(operationId);
			}
		}
	}

	/**
	 * get current running task
	 */
	public TaskBase getCurrentTask() {
		// Read both by cancelOperation and by the native progress path; a null result means no job
		// is between pop and finish.
		return mCurrentTask;
	}

	/**
	 * progress callback from native code, forwarded to the current task's listener
	 */
	public boolean onListenerTranslateOrCut(boolean encodeStep, boolean encodeSuccess, long timeInMicroSec,
			long stepProgress, long totalInMicroSec) {
		// When the running job is a transcode or cut with a listener, the six values are packed
		// into an Object[] and posted through KTask to the UI or background side, as the task
		// asks. Progress for any other job, or with no job running, is dropped.
		TaskBase currentTask = getIns().getCurrentTask();
		if (currentTask instanceof TaskVideoTranslate) {
			TaskVideoTranslate tt = (TaskVideoTranslate) currentTask;

			if (tt.getOnTranslateListener() != null) {
				if (tt.getIsPostToUI()) {
					new KTask(this, MSG_ON_LISTENER_TRANSLATE_OR_CUT).PostToUI(new Object[] { tt.getOnTranslateListener(),
							encodeStep, encodeSuccess, timeInMicroSec, stepProgress, totalInMicroSec });
				} else {
					new KTask(this, MSG_ON_LISTENER_TRANSLATE_OR_CUT).PostToBG(new Object[] { tt.getOnTranslateListener(),
							encodeStep, encodeSuccess, timeInMicroSec, stepProgress, totalInMicroSec });
				}
			}
		} else if (currentTask instanceof TaskVideoCut) {
			TaskVideoCut tt = (TaskVideoCut) currentTask;
			if (tt.getOnTranslateListener() != null) {
				if (tt.getIsPostToUI()) {
					new KTask(this, MSG_ON_LISTENER_TRANSLATE_OR_CUT).PostToUI(new Object[] { tt.getOnTranslateListener(),
							encodeStep, encodeSuccess, timeInMicroSec, stepProgress, totalInMicroSec });
				} else {
					new KTask(this, MSG_ON_LISTENER_TRANSLATE_OR_CUT).PostToBG(new Object[] { tt.getOnTranslateListener(),
							encodeStep, encodeSuccess, timeInMicroSec, stepProgress, totalInMicroSec });
				}
			}
		} else {
			return true;
		}
		// Every path returns true; the value goes back to native code through encodeStepCallBack.
		return true;
	}

	/**
	 * build an operation id from the current time and a random number
	 */
	private int getOperationId() {
		// Casts the clock to int, moves its low 16 bits into the upper half and ORs in a full
		// 32-bit random int. For example, clock bits 0x1234 give 0x12340000 | rand. Ids are not
		// checked against mTaskMap, so a repeated id replaces the pending task stored under it.
		int time = (int) System.currentTimeMillis();
		int rand = mRandomObj.nextInt();

		return (((time & 0xFFFF) << 16) | rand);
	}

	/**
	 * add task
	 */
	private void addTask(int id, TaskBase task) {
		synchronized (mTaskMap) {
			mTaskMap.put(id, task);
		}
	}

	/**
	 * remove and return the task with the given id
	 */
	private TaskBase popupTask(int id) {
		// Removes the task and makes it mCurrentTask in one locked step, so a cancel always sees
		// it either pending or running. A missing id yields null and clears mCurrentTask.
		synchronized (mTaskMap) {
			TaskBase r = mTaskMap.get(id);
			mTaskMap.remove(id);
			mCurrentTask = r;
			return r;
		}
	}

	/**
	 * remove task
	 */
	private void removeTask(int id) {
		// Removing an id that is not present leaves the map unchanged.
		synchronized (mTaskMap) {
			mTaskMap.remove(id);
		}
	}

	/**
	 * Runs on whichever side KTask posted to. It casts each slot back to the type it was packed
	 * as, with booleans and longs in their boxed forms. The packing order in
	 * onListenerTranslateOrCut and handleMessage must therefore match these indexes.
	 */
	@Override
	public void handlerTask(int what, int p1, int p2, Object obj) {
		switch (what) {

		case MSG_ON_LISTENER_TRANSLATE_OR_CUT: {
			Object[] params = (Object[]) obj;
			OnListenerTranslateOrCut onTranslateListener = (OnListenerTranslateOrCut) params[0];
			boolean encodeStep = (Boolean) params[1];
			boolean encodeSuccess = (Boolean) params[2];
			long timeInMicroSec = (Long) params[3];
			long stepProgress = (Long) params[4];
			long totalInMicroSec = (Long) params[5];

			if (onTranslateListener != null) {
				onTranslateListener.onListenerTranslateOrCut(encodeStep, encodeSuccess, timeInMicroSec, stepProgress,
						totalInMicroSec);
			}
		}
			break;
		case MSG_ON_LISTENER_GET_VIDEO_INFO: {
			Object[] params = (Object[]) obj;
			OnListenerGetVideoInfo onListener = (OnListenerGetVideoInfo) params[0];
			String videoSourceName = (String) params[1];
			VideoInfo videoInfo = (VideoInfo) params[2];

			if (onListener != null) {
				onListener.onListenerGetVideoInfo(videoSourceName, videoInfo);
			}
		}
			break;
		case MSG_ON_GET_VIDEO_FRAME: {
			Object[] params = (Object[]) obj;
			OnListenerGetVideoFrame onListener = (OnListenerGetVideoFrame) params[0];
			String videoSourceName = (String) params[1];
			String targetFrameFile = (String) params[2];
			long startTimeMicroSec = (Long) params[3];
			String videoTargetSize = (String) params[4];

			if (onListener != null) {
				onListener.onListenerGetVideoFrame(videoSourceName, targetFrameFile, startTimeMicroSec, videoTargetSize);
			}
		}
			break;

		}
	}

	/**
	 * Bound to the worker looper. Each case pops its task by id, returns early if the task was
	 * cancelled, runs the native call on this thread, and clears mCurrentTask afterwards.
	 */
	private static class VideoTranslateHandler extends Handler {
		public VideoTranslateHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_VIDEO_INFO: {
				int operationId = (Integer) msg.obj;

				TaskGetVideoInfo task = (TaskGetVideoInfo) VideoTranslateTool.getIns().popupTask(operationId);
				if (task == null) {
					return;
				}

				VideoTranslateTool.getIns().mCurrentTask = task;

				VideoInfo videoInfo = null;
				// An exception here is printed and replaced by a zeroed VideoInfo, so the listener
				// is still told.
				try {
					videoInfo = VideoTranslateJniInterface.getVideoInfo(task.getSourceName());
				} catch (Exception e) {
					e.printStackTrace();
					videoInfo = new VideoInfo();
				}

				if (task.getOnListenerGetVideoInfo() != null) {
					if (task.getIsPostToUI()) {
						new KTask(VideoTranslateTool.getIns(), MSG_ON_LISTENER_GET_VIDEO_INFO).PostToUI(new Object[] {
								task.getOnListenerGetVideoInfo(), task.getSourceName(), videoInfo });
					} else {
						new KTask(VideoTranslateTool.getIns(), MSG_ON_LISTENER_GET_VIDEO_INFO).PostToBG(new Object[] {
								task.getOnListenerGetVideoInfo(), task.getSourceName(), videoInfo });
					}
				}

				// Cleared once the result is posted, not once the listener has run, so the
				// listener may fire after the next job has started.
				VideoTranslateTool.getIns().mCurrentTask = null;
			}
				break;

			case WHAT_GET_VIDEO_FRAME: {
				int operationId = (Integer) msg.obj;

				TaskGetVideoFrame task = (TaskGetVideoFrame) VideoTranslateTool.getIns().popupTask(operationId);
				if (task == null) {
					return;
				}

				VideoTranslateTool.getIns().mCurrentTask = task;

				VideoTranslateJniInterface.getVideoFrame(task.getVideoSourceName(), task.getTargetFrameFile(),
						task.getStartTimeInMicroSec(), task.getVideoTargetSize());

				// The frame itself is the file written by native code; the listener only gets the
				// request's own fields back.
				if (task.getOnListenerGetVideoFrame() != null) {
					if (task.getIsPostToUI()) {
						new KTask(VideoTranslateTool.getIns(), MSG_ON_GET_VIDEO_FRAME).PostToUI(new Object[] {
								task.getOnListenerGetVideoFrame(), task.getVideoSourceName(), task.getTargetFrameFile(),
								task.getStartTimeInMicroSec(), task.getVideoTargetSize() });
					} else {
						new KTask(VideoTranslateTool.getIns(), MSG_ON_GET_VIDEO_FRAME).PostToBG(new Object[] {
								task.getOnListenerGetVideoFrame(), task.getVideoSourceName(), task.getTargetFrameFile(),
								task.getStartTimeInMicroSec(), task.getVideoTargetSize() });
					}
				}

				VideoTranslateTool.getIns().mCurrentTask = null;
			}
				break;

			case WHAT_TRANSLATE_VIDEO: {
				int operationId = (Integer) msg.obj;

				TaskVideoTranslate task = (TaskVideoTranslate) VideoTranslateTool.getIns().popupTask(operationId);
				if (task == null) {
					return;
				}

				VideoTranslateTool.getIns().mCurrentTask = task;

				// Progress reported during this call reaches the listener only because
				// mCurrentTask holds this task; the boolean flag travels as 1 or 0.
				VideoTranslateJniInterface.startTranslate(task.getSourceVideoFile(), task.getTargetVideoFile(),
						task.getStartTimeInMicroSec(), task.getTimeLenLimitInMicroSec(), task.getTargetVideoSize(),
						task.getIsTranslteCode() ? 1 : 0);

				VideoTranslateTool.getIns().mCurrentTask = null;
			}
				break;

			case WHAT_CUT_VIDEO: {
				int operationId = (Integer) msg.obj;

				TaskVideoCut task = (TaskVideoCut) VideoTranslateTool.getIns().popupTask(operationId);
				if (task == null) {
					return;
				}

				VideoTranslateTool.getIns().mCurrentTask = task;

				// No result is posted after the cut; the listener learns the outcome only from
				// native progress callbacks.
				VideoTranslateJniInterface.startCutVideo(task.getSourceVideoFile(), task.getTargetVideoFile(),
						task.getStartTimeInMicroSec(), task.getTimeLenLimitInMicroSec());

				VideoTranslateTool.getIns().mCurrentTask = null;
			}
				break;
			}
		}
	}

}
