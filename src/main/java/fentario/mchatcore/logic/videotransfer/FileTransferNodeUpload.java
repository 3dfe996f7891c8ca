/*
 * Describes one upload chunk of a file transfer. It registers a fresh id, target, total file
 * length and timeout through the base class, then holds the chunk's sequence number, bytes and
 * completion callback.
 */
package fentario.mchatcore.logic.videotransfer;

import fentario.mchatcore.net.http.HttpAgent;

public class FileTransferNodeUpload extends FileTransferNodeBase
{
	public interface OnUploadNodeCallback
	{
		public void callback(FileTransferNodeUpload node, boolean isSuccess, long errcode, short sequence, String msg);
	};
	public short mSequenceId = 0;
	public byte[] mData = null;
	public OnUploadNodeCallback mOnUploadNodeCallback = null;
	public FileTransferNodeUpload(String target, long fileLength, int timeOut, short sequence, byte[] data, OnUploadNodeCallback callback)
	{
		super.init(HttpAgent.getNextId(), target, fileLength, timeOut);
		mSequenceId = sequence;
		mData = data;
		mOnUploadNodeCallback = callback;
	}
}
