/*
 * Downloads one app file over HTTP on a new thread for each start(), writing into a .part file and
 * renaming it to the final name once the expected byte count has arrived. Progress and completion
 * go to the given Handler as DownloadHandler messages, so notification work runs on that handler's
 * thread. Any I/O failure sets the status to paused; a later resume(), or the connectivity
 * receiver set up by register(), starts a new thread that asks the server for the remaining range.
 */
package com.belnenor.anniehall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

// 在自己的线程下载到 <文件名>.part,完整后改名;中途失败则暂停,resume() 从断点继续
final class DownloadTask {
	/**
	 * Application context the receiver was registered on; register() compares against it so one
	 * application registers a single receiver.
	 */
	private static Context registeredContext;
	private Context context;
	private String url;
	private String dir;
	String packageName;
	private String fileName;
	private Handler handler;
	private int sdCard;
	String appName;
	File file;
	private File partFile;
	/**
	 * Volatile because the download thread writes it while other threads poll it through
	 * getStatus().
	 */
	private volatile int status;

	DownloadTask(Context context, String url, String dir, String packageName, String fileName,
			Handler handler, int sdCard, String appName) {
		this.context = context;
		this.url = url;
		this.dir = dir;
		this.packageName = packageName;
		this.fileName = fileName;
		this.handler = handler;
		this.sdCard = sdCard;
		this.appName = appName;
		file = new File(dir, fileName);
		partFile = new File(dir, fileName + ".part");
	}

	// 建下载目录,写应用记录
	void prepare() {
		new File(dir).mkdirs();
		AppRecord record = new AppRecord(context, packageName);
		// Field order follows the format AppRecord documents; the downloaded-file path is left
		// empty here.
		record.write(new String[] { packageName, appName, url, dir, fileName, "", String.valueOf(sdCard) });
		record.save("download");
	}

	int getStatus() {
		return status;
	}

	void start() {
		status = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
		new Thread() {
			@Override
			public void run() {
				fetch();
			}
		}.start();
	}

	// 下载从已有的 .part 文件继续
	void resume() {
		start();
	}

	private void fetch() {
		try {
			long done = partFile.length();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// An existing partial file turns into a Range request: 25000 bytes on disk send
			// bytes=25000-.
			if (done > 0) {
				connection.setRequestProperty("Range", "bytes=" + done + "-");
			}
			// Any answer other than 206 means the body starts at byte 0, so the count resets and
			// the file below is opened without append, replacing the old part.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			// Total is the bytes already kept plus this body: 25000 on disk and a 206 with
			// Content-Length 25000 give 50000.
			long total = done + connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile, done > 0);
			try {
				byte[] buffer = new byte[8192];
				int percent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					int newPercent = AppDownloader.percent((int) done, (int) total);
					// A message is posted only when the percentage differs from the last one sent,
					// not for every 8 KB buffer.
					if (newPercent != percent) {
						percent = newPercent;
						handler.obtainMessage(DownloadHandler.MSG_PROGRESS, (int) done, (int) total, this).sendToTarget();
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A body that ends early or a failed rename is handled like a network error, leaving
			// the .part file for a resume.
			if (done < total || !partFile.renameTo(file)) {
				throw new IOException("incomplete: " + partFile);
			}
			status = DownloadStatus.DOWNLOAD_STATUS_FINISHED;
			handler.obtainMessage(DownloadHandler.MSG_COMPLETE, this).sendToTarget();
		} catch (IOException e) {
			// Paused keeps the .part file, so the next fetch continues from its length.
			status = DownloadStatus.DOWNLOAD_STATUS_PAUSED;
		}
	}

	// 每个应用注册一次:网络恢复时继续暂停的下载
	static synchronized void register(Context context) {
		// Identity comparison on the application context, so calls from different activities of
		// one app count as the same.
		if (registeredContext == context.getApplicationContext()) {
			return;
		}
		registeredContext = context.getApplicationContext();
		registeredContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetworkInfo network = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				// Broadcasts for a lost connection are ignored; tasks resume only while the active
				// network is connected.
				if (network == null || !network.isConnected()) {
					return;
				}
				Iterator<DownloadTask> tasks = AppDownloader.downloadTasks.values().iterator();
				while (tasks.hasNext()) {
					DownloadTask task = tasks.next();
					if (task.getStatus() == DownloadStatus.DOWNLOAD_STATUS_PAUSED) {
						task.resume();
					}
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
