/*
 * Runs on the looper the handler was built for and turns messages from a download thread into
 * notification updates; each message carries its DownloadTask in obj. Progress messages hold done
 * and total bytes in arg1 and arg2, and the completion message removes the notification and hands
 * the task's package and final file path to AppDownloader.
 */
package com.belnenor.anniehall;

import android.os.Handler;
import android.os.Message;

// 在主线程更新下载通知,下载完成后交给 AppDownloader
final class DownloadHandler extends Handler {
	static final int MSG_PROGRESS = 1;
	static final int MSG_COMPLETE = 2;
	private AppDownloader downloader;

	DownloadHandler(AppDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void handleMessage(Message msg) {
		DownloadTask task = (DownloadTask) msg.obj;
		if (msg.what == MSG_PROGRESS) {
			downloader.notification.setLatestEventInfo(downloader.context, task.appName,
					"下载中..." + AppDownloader.percent(msg.arg1, msg.arg2) + "%",
					downloader.notification.contentIntent);
			downloader.notificationManager.notify(downloader.notificationId, downloader.notification);
		} else if (msg.what == MSG_COMPLETE) {
			downloader.notificationManager.cancel(downloader.notificationId);
			AppDownloader.completeDownload(downloader, task.packageName, task.file.getAbsolutePath());
		}
	}
}
