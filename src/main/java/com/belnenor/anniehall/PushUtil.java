/*
 * Static helpers for file names, display sizes, asset images and installed-package checks; none of
 * them keeps state.
 */
package com.belnenor.anniehall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

final class PushUtil {

	// 文件扩展名:最后一个点之后的文字,没有点时为空
	static String getExtension(String name) {
		int position = name.lastIndexOf(".");
		// game.apk gives apk, a.tar.gz gives gz, and README gives an empty string.
		return position < 0 ? "" : name.substring(position + 1);
	}

	static int dp(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 11dp at density 1.5 is 16.5 +
		// 0.5, so 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// assets 中的图片
	static Drawable loadDrawable(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				return Drawable.createFromStream(in, fileName);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, including a missing asset, yields null.
			return null;
		}
	}

	static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// getPackageInfo throws this for a package that is not installed.
			return false;
		}
	}
}
