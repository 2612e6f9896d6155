/*
 * Starts, resumes or reuses an APK download for a package. Once a file is complete, it records the
 * file's path and hands the package to a service. download() chooses one of five outcomes: launch
 * the app if installed, open an existing file with the system installer, report a running task,
 * resume a paused task, or create a new DownloadTask. Tasks live in the static downloadTasks map,
 * keyed by package name and shared by every instance. Each new task gets this instance's
 * DownloadHandler.
 */
package com.belnenor.anniehall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

public final class AppDownloader {
	private boolean sdCardMounted;
	int notificationId = 8888;
	private File apkFile;
	private DownloadCallback callback;
	private String appName;
	private String packageName;
	private String downloadDir;
	private String url;
	private String fileName;
	Context context;
	
	Notification notification;
	NotificationManager notificationManager;
	/**
	 * The ongoing-event notification uses the system download icon. Any failure while building it
	 * is swallowed, leaving notification or notificationManager possibly null.
	 */
	public AppDownloader(DownloadCallback callback,Context context) {
		sdCardMounted = true;
		this.callback = callback;
		this.context = context;
		try {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			
			notification.contentIntent = PendingIntent.getActivity(
					this.context, 0, new Intent(this.context, RemoteViews.class), 0);
			notification.setLatestEventInfo(this.context, appName,
					"下载中...0%", notification.contentIntent);
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			 
			notificationManager = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		} catch (Exception e) {
		}
	}

	private Handler handler = new DownloadHandler(this);
	/**
	 * One map for all downloaders, so a package already downloading through one instance is
	 * recognised by every other.
	 */
	static HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
	public static int percent(int downloaded, int total) {
		int percent = 0;
		if (total > 0)
			percent = (int) (downloaded * 100L / total);
		return percent;
	}

	// Stores the finished download for the package and hands it over to the service
	static void completeDownload(AppDownloader downloader, String packageName, String filePath) {
		// Only a package still present in the map is handled, so a repeated call for the same
		// package does nothing. Field 5 is overwritten only when the record has exactly
		// FIELD_COUNT fields.
		if (downloadTasks.containsKey(packageName)) {
			downloadTasks.remove(packageName);
			AppRecord record = new AppRecord(downloader.context, packageName);
			String[] fields = record.read();
			if (fields != null && fields.length == AppRecord.FIELD_COUNT) {
				fields[5] = filePath;
			}
			record.write(fields);
			record.save("appdown");
			try {
				// The service is started with type "pkgdown" and the package name. If anything
				// throws, the PdManager instance processes directly instead.
				PdManager.init(downloader.context, null, true, 2);
				Intent intent = new Intent();
				intent.setClass(downloader.context, PdManager.getServiceClass(downloader.context));
				intent.putExtra("type", "pkgdown");
				intent.putExtra("pkg", packageName);
				downloader.context.startService(intent);
			} catch (Exception e) {
				PdManager.getInstance(downloader.context).process();
			}
		}
	}
	
	public final void download(String packageName, String appName, String url) {
		this.packageName = packageName;
		this.appName = appName;
		this.url = url;
		if (!PushUtil.isInstalled(context, packageName)) {
			// The file name is everything after the last slash, so a url ending "/game.apk" gives
			// "game.apk". With no slash, lastIndexOf returns -1 and the whole url is used.
			int position = this.url.lastIndexOf("/");
			fileName = this.url.substring(position + 1);
			sdCardMounted =  Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED);
			// The file goes under external storage if it is mounted, otherwise under the app's
			// cache directory. In both cases "/download/" is appended.
			downloadDir = (sdCardMounted ? Environment
							.getExternalStorageDirectory().getAbsolutePath()
							: context.getCacheDir().getPath()) + "/download/";
			String fileAbsolutePath = downloadDir + fileName;
			if (!downloadTasks.containsKey(packageName)) {
				apkFile = new File(fileAbsolutePath);
				// With no task for the package and a file already at that path, the system
				// installer is opened on it, and no download starts.
				if (apkFile.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.parse("file://" + apkFile.getAbsolutePath()),
							"application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				}
			}
			// The three branches depend on the map entry. A non-paused task only shows a toast; a
			// paused task is resumed; no entry creates, prepares, registers and starts a new task.
			if (downloadTasks.containsKey(packageName)
					&& downloadTasks.get(packageName)
							.getStatus() != DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
				Toast.makeText(context, "正在下载中...", Toast.LENGTH_SHORT).show();
			} else if (downloadTasks.containsKey(packageName)
					&& downloadTasks.get(packageName)
							.getStatus() == DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
				try {
					DownloadTask task = downloadTasks.get(this.packageName);
					if(task!=null) {
						task.resume();
					}
					Toast.makeText(context, "开始下载,请稍候...", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			} else {
				// The 1 or 0 passed to the task records whether external storage was mounted. The
				// task is put into the map after start.
				DownloadTask task = new DownloadTask(context, url, downloadDir, packageName,
						fileName, handler, sdCardMounted ? 1 : 0,appName);
				task.prepare();
				DownloadTask.register(context);
				task.start();
				downloadTasks.put(packageName, task);
				Toast.makeText(context, "开始下载,请稍候...", Toast.LENGTH_SHORT).show();
			}
		} else {
			// For an installed package, the app's launch intent is started instead of downloading.
			context.startActivity(context.getPackageManager()
					.getLaunchIntentForPackage(packageName));
		}
	}
	 
}
