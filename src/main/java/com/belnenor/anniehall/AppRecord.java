/*
 * Keeps one app's download record as a UTF-8 text file in the app's private files directory.
 * read() loads the state and the fields from disk, write() only sets the fields in memory, and
 * save() writes the state followed by every field. A new record needs its fields from write() or
 * read() before save(), because save() walks the fields array.
 */
package com.belnenor.anniehall;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

// 一个应用的记录:私有目录中的 <包名>.ad,第一行是状态,其后七个字段
// (包名, 应用名, 下载地址, 下载目录, 文件名, 已下载文件的路径, 是否 SD 卡)
final class AppRecord {
	static final int FIELD_COUNT = 7;
	private File file;
	private String[] fields;
	String state;

	AppRecord(Context context, String packageName) {
		file = new File(context.getFilesDir(), packageName + ".ad");
	}

	// 没有记录时为 null
	String[] read() {
		if (!file.exists()) {
			return null;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			try {
				// At end of file readLine gives null, so a short file leaves the state or the
				// trailing fields null rather than failing.
				state = reader.readLine();
				fields = new String[FIELD_COUNT];
				for (int i = 0; i < FIELD_COUNT; i++) {
					fields[i] = reader.readLine();
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
		return fields;
	}

	void write(String[] fields) {
		this.fields = fields;
	}

	/**
	 * The new state is kept in memory even when the file write fails, since I/O errors are
	 * swallowed.
	 */
	void save(String state) {
		this.state = state;
		try {
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				writer.write(state + "\n");
				for (int i = 0; i < fields.length; i++) {
					writer.write(fields[i] + "\n");
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
		}
	}
}
