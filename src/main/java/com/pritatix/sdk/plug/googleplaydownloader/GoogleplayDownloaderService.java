package com.pritatix.sdk.plug.googleplaydownloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * OBB 扩展文件下载服务（需在 AndroidManifest 中声明）
 */
public class GoogleplayDownloaderService extends DownloaderService {
}
