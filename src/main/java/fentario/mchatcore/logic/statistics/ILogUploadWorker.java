/*
 * Contract for building the request wrapper that uploads a log file, marked as a test log or not.
 */
package fentario.mchatcore.logic.statistics;

import fentario.mchatcore.net.http.IRequestHandler;
import fentario.mchatcore.net.http.fun.AARequestWrapper;

public interface ILogUploadWorker
{
	public AARequestWrapper getWorker(IRequestHandler inHandle, String inLogFile, boolean isTestLog);
}
