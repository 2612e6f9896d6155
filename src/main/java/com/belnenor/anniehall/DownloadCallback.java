package com.belnenor.anniehall;

// AppDownloader 的回调类型
public interface DownloadCallback {
}
