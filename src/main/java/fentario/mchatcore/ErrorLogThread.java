/*
 * Dumps the log entries tagged with the product name into the error file that CacheLog names, by
 * running logcat as a child process. It does this once, after a ten-second wait at minimum thread
 * priority.
 */
package fentario.mchatcore;

import java.util.ArrayList;

import fentario.mchatcore.cache.CacheLog;
import fentario.mchatcore.util.FileUtil;
import fentario.mchatcore.util.Util;

public class ErrorLogThread extends Thread {

	public ErrorLogThread() {
		super();
	}

	@Override
	public void run() {
		// The priority is set inside run, so it affects only this thread once it has started.
		this.setPriority(Thread.MIN_PRIORITY);
		try {
			// The wait is 10 × 1000 ms = 10 s. If the thread is interrupted, the trace is printed
			// and the dump runs early.
			sleep(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String errorFile = CacheLog.getErrorFileByTime();
		// A null or empty path means logcat is never started.
		if (!Util.isNullOrEmpty(errorFile)) {
			ArrayList<String> command = new ArrayList<String>();
			command.add("logcat");
			command.add("-v");
			command.add("time");
			// With -d, logcat dumps the current buffer and exits, so waitFor returns instead of
			// blocking on an endless stream.
			command.add("-d");
			command.add("-f");
			command.add(errorFile);

			// get current project's log
			command.add("-s");
			// With -s, every other tag is silenced. Only entries tagged with the product name, at
			// verbose or above, reach the file.
			command.add(Configs.GetProductName() + ":V");
			Process process = null;
			try {
				process = Runtime.getRuntime()
						.exec(command.toArray(new String[command.size()]));
				process.waitFor();
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				// The streams are closed and the process destroyed whether exec or waitFor
				// succeeded or threw.
				if (process != null) {
					FileUtil.closeQuietly(process.getOutputStream());
					FileUtil.closeQuietly(process.getInputStream());
					FileUtil.closeQuietly(process.getErrorStream());
					process.destroy();
				}
			}
		}
	}
}
