/*
 * Downloads a sticker set's files one at a time. Each state change is recorded through
 * StickerShopManager.resetDownloadStatus and broadcast through StickerShopNotification.
 * startDownload moves the set to EDownloading, opens a quality-statistics record keyed by the set
 * id, and asks the server for the set's details. On a matching reply, doDownloadOperation fetches
 * the file at index getHasDownloadFiles. Each successful callback raises that count and starts the
 * next file, until the count reaches the set size. The locally stored set's status is checked
 * before starting and in every callback, and work stops as soon as it is no longer EDownloading.
 */
package fentario.mchatcore.logic.stickershop;

import java.io.File;
import java.util.ArrayList;

import fentario.mchatcore.cache.CacheSticker;
import fentario.mchatcore.logic.filedownload.FileDownloader;
import fentario.mchatcore.logic.filedownload.IOnFileDownloaded;
import fentario.mchatcore.logic.statistics.IStatisticsConstant;
import fentario.mchatcore.logic.statistics.QualityStatisticsFactory;
import fentario.mchatcore.logic.statistics.StatisticsFactory;
import fentario.mchatcore.model.statistics.BaseQualityObject;
import fentario.mchatcore.model.statistics.LogObject;
import fentario.mchatcore.model.sticker.StickerSetObject;
import fentario.mchatcore.model.sticker.TStickerDownloadStatus;
import fentario.mchatcore.task.ITaskHandler;
import fentario.mchatcore.task.KTask;
import fentario.mchatcore.util.MoLog;

public class StickerDownloadManager {
	
	private final String TAG = "StickerDownloadManager";
	
	/**
	 * Lazily created singleton; getIns is synchronized so concurrent first calls still create a
	 * single instance.
	 */
	private static StickerDownloadManager _ins = null;
	
	public static synchronized StickerDownloadManager getIns(){
		if(_ins == null){
			_ins = new StickerDownloadManager();
		}
		return _ins;
	}
	
	/**
	 * Acts only on a set that is EDownloading and leaves any other status untouched. It marks the
	 * set EDownloadFailed rather than EStopDownload and keeps the downloaded-file count. It only
	 * changes and publishes the status; it does not abort a FileDownloader call already in flight.
	 */
	public void cancelDownload(final StickerSetObject stickerSetObject){
		
		if(stickerSetObject.getDownloadStatus() != TStickerDownloadStatus.EDownloading){
			return;
		}

		stickerSetObject.setDownloadStatus(TStickerDownloadStatus.EDownloadFailed);
		StickerShopManager.getIns().resetDownloadStatus(stickerSetObject,stickerSetObject.getDownloadStatus(), stickerSetObject.getHasDownloadFiles());
		StickerShopNotification.getInstance().notifyStickerSetDataChanged(stickerSetObject);
	}
	
	
	public void startDownload(final StickerSetObject stickerSetObject){
		
		// Already complete or already running sets return early, so repeated taps do not start a
		// second chain of downloads.
		if(stickerSetObject.getDownloadStatus() == TStickerDownloadStatus.EDownloadSuccess){
			MoLog.i(TAG, "in startDownload() set:"+stickerSetObject.getSetId()+" status is DownloadSuccess, return");
			return;
		}
		if(stickerSetObject.getDownloadStatus() == TStickerDownloadStatus.EDownloading){
			MoLog.i(TAG, "in startDownload() set:"+stickerSetObject.getSetId()+" status is Downloading, return");
			return;
		}
		
		MoLog.i(TAG, "in startDownload() set:"+stickerSetObject.getSetId()+" status is not success or downloading, start download");
		
		// The quality record is ended with false on both failure paths below and with true only
		// when the last file arrives. Otherwise it is looked up again by set id inside the
		// download callback.
		final BaseQualityObject qualityObject = QualityStatisticsFactory.getIns().startAQualityObject(stickerSetObject.getSetId(), QualityStatisticsFactory.QUALITY_TYPE_STICKER_DOWNLOAD);
		
		stickerSetObject.setDownloadStatus(TStickerDownloadStatus.EDownloading);
		StickerShopManager.getIns().resetDownloadStatus(stickerSetObject, stickerSetObject.getDownloadStatus(), stickerSetObject.getHasDownloadFiles());
		StickerShopNotification.getInstance().notifyStickerSetDataChanged(stickerSetObject);
		
		StickerShopManager.getIns().getSetDetailObjectByIdFromServerAsync(new KTask(new ITaskHandler(){

			@Override
			public void handlerTask(int type, int errorCode, int respond,
					Object object) {
				switch (type) {
				case StickerShopManager.MSG_GET_SETTER_FROM_IDS_SUCCESS: {
					// The reply payload is an Object array whose element at index 2 holds the list
					// of fetched sets.
					Object obj[] = (Object[]) object;
					ArrayList<StickerSetObject> array = (ArrayList<StickerSetObject>) obj[2];
					// The reply counts only if its first set has the requested id. An empty list
					// or a different id falls to the else branch and stops the download.
					if(array.size() > 0 && array.get(0).getSetId().equals(stickerSetObject.getSetId())){
						// The status is checked again because the set may have been cancelled
						// while the server request was pending. In that case nothing further is
						// done.
						if (StickerShopManager.getIns().getSetObjectByIdFromLocal(stickerSetObject.getSetId()).getDownloadStatus() == TStickerDownloadStatus.EDownloading) {
							MoLog.i(TAG, "in startDownload() set:"+stickerSetObject.getSetId()+" doDownloadOperation()");
							// Continues with the server's copy of the set, not the caller's
							// object, so later progress and status updates are made on that copy.
							doDownloadOperation(array.get(0));
						}
					} else {
						if(qualityObject != null) {
							QualityStatisticsFactory.getIns().endAQualityObject(stickerSetObject.getSetId(), false);
						}
						// A mismatched reply ends as EStopDownload, the same state as a failed
						// request, unlike a failed file, which ends as EDownloadFailed.
						stickerSetObject.setDownloadStatus(TStickerDownloadStatus.EStopDownload);
						StickerShopManager.getIns().resetDownloadStatus(stickerSetObject,stickerSetObject.getDownloadStatus(), stickerSetObject.getHasDownloadFiles());
						StickerShopNotification.getInstance().notifyStickerSetDataChanged(stickerSetObject);//Cancel
					}
				}
					break;
				case StickerShopManager.MSG_GET_SETTER_FROM_IDS_FAILURE: {
					if(qualityObject != null) {
						qualityObject.putParam("stickerName", stickerSetObject.getSetName());
						QualityStatisticsFactory.getIns().endAQualityObject(stickerSetObject.getSetId(), false);
					}
					stickerSetObject.setDownloadStatus(TStickerDownloadStatus.EStopDownload);
					StickerShopManager.getIns().resetDownloadStatus(stickerSetObject,stickerSetObject.getDownloadStatus(), stickerSetObject.getHasDownloadFiles());
					StickerShopNotification.getInstance().notifyStickerSetDataChanged(stickerSetObject);
					// Only a failed details request also adds a download-failure event to the
					// login statistics.
					StatisticsFactory.getLoginStatIns().addLogObject(new LogObject(IStatisticsConstant.ID_STICKER_SHOP_DOWNLOAD_FAIL));
				}
					break;
				}
			}}), stickerSetObject.getSetId(), false);
	}
	
	/**
	 * The next file to fetch is the one at index getHasDownloadFiles. With a size of 10 and a
	 * count of 10, nothing is left and the method returns.
	 */
	private void doDownloadOperation(final StickerSetObject stickerSetObject) {
		
		if (stickerSetObject.size() <= stickerSetObject.getHasDownloadFiles()) {
			return;
		}
		
		// For example, a count of 3 fetches the fourth file, at index 3, using its origin URL.
		String httpUrl = stickerSetObject.get(stickerSetObject.getHasDownloadFiles()).getOriginHttpURL();
		
		// CacheSticker derives the local destination from the same URL, so each file has its own
		// cache path.
		FileDownloader.download(httpUrl, CacheSticker.getWriteFileWay(httpUrl), new IOnFileDownloaded() {

			@Override
			public void OnFileDownloaded(String url, boolean success, File f) {
				
				// Callbacks that arrive after the locally stored set has left EDownloading are
				// dropped, so a cancel or failure ends the chain.
				if (StickerShopManager.getIns().getSetObjectByIdFromLocal(stickerSetObject.getSetId()).getDownloadStatus() != TStickerDownloadStatus.EDownloading) {
					return;
				}

				final BaseQualityObject qualityObject = QualityStatisticsFactory.getIns().getQualityObject(stickerSetObject.getSetId());
				if (success) {
					// For example, with a size of 3 and a count of 2, this makes the count 3,
					// which meets the size, so the set becomes EDownloadSuccess.
					stickerSetObject.setHasDownloadFiles(stickerSetObject.getHasDownloadFiles()+1);
					if (stickerSetObject.getHasDownloadFiles() >= stickerSetObject.size()) {
						stickerSetObject.setDownloadStatus(TStickerDownloadStatus.EDownloadSuccess);
						if(qualityObject != null) {
							QualityStatisticsFactory.getIns().endAQualityObject(stickerSetObject.getSetId(), true);
						}
						StickerShopManager.getIns().resetDownloadStatus(stickerSetObject,stickerSetObject.getDownloadStatus(), stickerSetObject.getHasDownloadFiles());
						StickerShopNotification.getInstance().notifyStickerSetDataChanged(stickerSetObject);
						StickerShopManager.getIns().notifyStickerSetDownloadSuccess(stickerSetObject);
					} else {
						StickerShopManager.getIns().resetDownloadStatus(stickerSetObject,stickerSetObject.getDownloadStatus(), stickerSetObject.getHasDownloadFiles());
						//notify progress
						StickerShopNotification.getInstance().notifyStickerSetDataChanged(stickerSetObject);
						// The next file starts only from inside this callback, so files download
						// strictly one after another, never in parallel.
						doDownloadOperation(stickerSetObject);
					}
				} else {
					// One failed file fails the whole set. The count of files already fetched is
					// kept in the status reset.
					if(qualityObject != null) {
						qualityObject.putParam("stickerName", stickerSetObject.getSetName());
						QualityStatisticsFactory.getIns().endAQualityObject(stickerSetObject.getSetId(), false);
					}
					stickerSetObject.setDownloadStatus(TStickerDownloadStatus.EDownloadFailed);
					StickerShopManager.getIns().resetDownloadStatus(stickerSetObject,stickerSetObject.getDownloadStatus(), stickerSetObject.getHasDownloadFiles());
					StickerShopNotification.getInstance().notifyStickerSetDataChanged(stickerSetObject);
				}
			}

			// Byte progress is ignored; progress reaches listeners only as a data-changed
			// notification after each completed file.
			@Override
			public void OnDownloadProgress(int total, int now) {
			}
		});
	
	}
}
