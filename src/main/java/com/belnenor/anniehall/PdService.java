/*
 * Service driven by start requests that carry a type extra; only the value pkgdown runs
 * PdManager.process(), which opens installers for finished downloads.
 */
package com.belnenor.anniehall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// 收到 type 为 pkgdown 的 intent 时处理下载完成的应用
public class PdService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it works only through start requests.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ("pkgdown".equals(intent.getStringExtra("type"))) {
			PdManager.getInstance(this).process();
		}
		// The system does not restart it if it is killed after this call.
		return START_NOT_STICKY;
	}
}
