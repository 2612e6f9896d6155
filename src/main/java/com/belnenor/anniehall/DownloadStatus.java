/*
 * Values held in DownloadTask's status field; before start() that field stays 0, none of these.
 */
package com.belnenor.anniehall;

final class DownloadStatus {
	static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
	static final int DOWNLOAD_STATUS_PAUSED = 2;
	static final int DOWNLOAD_STATUS_FINISHED = 3;
}
