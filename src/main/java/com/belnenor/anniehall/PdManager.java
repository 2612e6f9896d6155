/*
 * Finds the apps whose record is in the appdown state and opens the package installer for each,
 * through one shared instance holding the application context. getServiceClass() checks that the
 * manifest declares PdService, the service that runs process(). Each record moves to appinstall
 * right after its installer is opened, so repeated process() calls open each file once.
 */
package com.belnenor.anniehall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import java.io.File;

// 处理下载完成的应用:打开安装程序
public final class PdManager {
	private static PdManager instance;
	private Context context;

	private PdManager(Context context) {
		// Application context, so the static instance keeps no activity alive.
		this.context = context.getApplicationContext();
	}

	// 其余参数是调用方的设置,这里不读
	static void init(Context context, String key, boolean flag, int mode) {
		// Replaces any instance getInstance() created earlier.
		instance = new PdManager(context);
	}

	static PdManager getInstance(Context context) {
		if (instance == null) {
			instance = new PdManager(context);
		}
		return instance;
	}

	// 清单中声明的服务;没有声明时抛出异常
	static Class getServiceClass(Context context) throws Exception {
		ServiceInfo[] services = context.getPackageManager().getPackageInfo(
				context.getPackageName(), PackageManager.GET_SERVICES).services;
		for (int i = 0; services != null && i < services.length; i++) {
			if (services[i].name.equals(PdService.class.getName())) {
				return PdService.class;
			}
		}
		throw new ClassNotFoundException(PdService.class.getName());
	}

	// 为每个记为 appdown 的应用打开安装程序,然后记为 appinstall,不再打开
	void process() {
		File[] files = context.getFilesDir().listFiles(new AdFileFilter());
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// Cuts the three characters of the .ad suffix: com.example.game.ad gives
			// com.example.game.
			AppRecord record = new AppRecord(context, name.substring(0, name.length() - 3));
			String[] fields = record.read();
			if (fields != null && "appdown".equals(record.state)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Field 5 is the downloaded file's path in the record.
				intent.setDataAndType(Uri.fromFile(new File(fields[5])),
						"application/vnd.android.package-archive");
				// Required because the context here is not an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				record.save("appinstall");
			}
		}
	}
}
