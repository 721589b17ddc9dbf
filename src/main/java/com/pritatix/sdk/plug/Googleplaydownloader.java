/*
 * Makes sure the expansion (OBB) files described in the configuration are on the device and
 * intact, and reports each stage to the caller's callback as a small JSON string. init must run
 * first, because it fills in the versions and sizes that every later check reads. start picks one
 * path: if the files are missing, it may ask the user to confirm and then starts the download
 * service. If the files are present and already cached as verified, it reports completion at once;
 * otherwise it checks every zip entry's CRC on a background task. Download service callbacks feed
 * progress back, and a finished download leads into the same check, which deletes the files and
 * retries once if it fails.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.android.vending.expansion.ltzipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.plug.googleplaydownloader.GoogleplayDownloaderService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.NetUtil;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.view.CustomAlertDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

public class Googleplaydownloader extends ToolPlug implements IDownloaderClient {

    /**
     * Values sent in the "status" field of every result string. Each of the nine codes is
     * distinct, so the caller can switch on the number.
     */
    public final int OBB_DOWNLOAD_NONE = 0;          // 无需下载
    public final int OBB_DOWNLOAD_START = 1;        // 开始OBB下载
    public final int OBB_DOWNLOAD_PROCESSING = 2;    // 正在下载OBB
    public final int OBB_DOWNLOAD_FAIL = 3;          // OBB下载失败
    public final int OBB_VERIFY_START = 4;            // 开始校验OBB
    public final int OBB_VERIFY_PROCESSING = 5;      // 正在校验OBB
    public final int OBB_VERIFY_FAIL = 6;             // 校验OBB失败
    public final int OBB_VERIFY_COMPLETE = 7;         // OBB校验完成
    public final int OBB_DOWNLOAD_CANCEL = 8;        //OBB取消下载

    /**
     * Stored in the "pritatixConfig" preferences; value "1" means the files already passed
     * validation.
     */
    private final String OBB_STATUS = "obbStatus";//校验OBB结果的缓存键

    /**
     * Set after the first failed check so a second failure reports OBB_VERIFY_FAIL instead of
     * starting over; once true it stays true for this instance.
     */
    private boolean isReDownload = false;

    /**
     * Last raw state received in onDownloadStateChanged; it appears only in the logged form of
     * buildResult, never in the string passed to the callback.
     */
    private int mState = 0;

    /**
     * 每个扩展文件的信息<br>
     * 版本号和大小从配置文件中读取
     */
    private static class XAPKFile {
        /**
         * Selects the main or patch file name through Helpers. A version or size of 0 marks the
         * slot as unused: the loops stop at the first such slot, so the patch entry is never
         * checked if the main entry is unconfigured.
         */
        public boolean mIsMain;
        public int mFileVersion;
        public long mFileSize;

        /**
         * Constructor
         *
         * @param isMain      包含目标APK的主要扩展文件或补丁文件
         * @param fileVersion 扩展文件的文件版本号
         * @param fileSize    扩展文件的文件大小（以字节为单位）
         */
        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    /**
     * 应用程序需要的每个扩展文件的信息
     */
    private XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true表示main文件，false表示patch文件
                    0,
                    0 // the length of the file in bytes
            ),
            new XAPKFile(
                    false, // true表示main文件，false表示patch文件
                    0,
                    0 // the length of the file in bytes
            )
    };

    /**
     * 远程下载服务的代理
     */
    private IDownloaderService mRemoteService;

    /**
     * 客户端消息的存根
     */
    private IStub mDownloaderClientStub;

    /**
     * Must actually be an Activity, because start and startDownload cast it to show the dialog and
     * read its intent. It is assigned only in start, so the file checks and the background task
     * depend on start having run.
     */
    private Context mActivity;

    /**
     * May be null; every place that reports a status checks for null first, so a missing callback
     * just silences the reports.
     */
    private Callable mCallable;

    /**
     * JSON array text of the checked file names, for example ["a","b"], filled by
     * expansionFilesDelivered or the background check. Until one of them finishes it is null, and
     * String.format then inserts the text null.
     */
    private String mObbName;

    /**
     * Reads the four property values. An absent or empty value leaves the default 0, which
     * disables that slot; non-numeric text makes Integer.valueOf or Long.valueOf throw
     * NumberFormatException.
     */
    @Override
    public void init(Context context) {

        // OBB版本号
        String firstVer = PropertiesUtil.getPropertiesValue("obbFirstVer");
        if (!TextUtils.isEmpty(firstVer)) {
            xAPKS[0].mFileVersion = Integer.valueOf(firstVer);
        }

        String secondVer = PropertiesUtil.getPropertiesValue("obbSecondVer");
        if (!TextUtils.isEmpty(secondVer)) {
            xAPKS[1].mFileVersion = Integer.valueOf(secondVer);
        }

        // OBB文件大小
        String firstSize = PropertiesUtil.getPropertiesValue("obbFirstSize");
        if (!TextUtils.isEmpty(firstSize)) {
            xAPKS[0].mFileSize = Long.valueOf(firstSize);
        }

        String secondSize = PropertiesUtil.getPropertiesValue("obbSecondSize");
        if (!TextUtils.isEmpty(secondSize)) {
            xAPKS[1].mFileSize = Long.valueOf(secondSize);
        }
    }

    /**
     * Stores the context and callback for all later steps, then chooses between downloading,
     * reporting an earlier successful check, or checking the files again.
     */
    @Override
    public void start(final Context activity, final Callable<Object> callable, String args) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口");
        // 赋值callback
        this.mActivity = activity;
        this.mCallable = callable;

        // 获取服务状态信息：
        if (!expansionFilesDelivered()) {// 检查发送
            // Only when NetUtil reports type 2 does the user see a confirm dialog; any other value
            // starts the download without asking.
            int netType = NetUtil.getNetWorkState(activity);
            if (netType == 2) {// 根据当前网络弹窗提示用户是否开启下载
                // The cast fails with ClassCastException if the caller passed a plain Context.
                CustomAlertDialog customAlertDialog = new CustomAlertDialog((Activity) activity);
                customAlertDialog.setTitle(ResUtil.getString(activity, "lt_remind_text"));
                customAlertDialog.setMessage(ResUtil.getString(activity, "lt_obb_download_remind_msg"));
                customAlertDialog.setPositiveButton(ResUtil.getString(activity, "lt_continue_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                });
                customAlertDialog.setNegativeButton(ResUtil.getString(activity, "lt_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only reports OBB_DOWNLOAD_CANCEL; nothing is downloaded, and
                        // the files stay missing until start is called again.
                        if (mCallable != null) {
                            mCallable.call(buildResult(OBB_DOWNLOAD_CANCEL));
                        }
                    }
                });
                customAlertDialog.create().show();
            } else {
                startDownload();
            }
        } else {
            // 先判断缓存中是否已经校验OBB成功
            if ("1".equals(PreferencesUtil.getPreferences(activity, "pritatixConfig", OBB_STATUS))) {
                // The preference holds "1" only after a successful check. mObbName was just filled
                // by the expansionFilesDelivered call in the outer condition, so the report
                // carries the current names.
                if (mCallable != null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 回调OBB_VERIFY_COMPLETE");
                    mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
                }
            } else {// 若没有发现
                // 在后台线程中校验OBB文件
                validateXAPKZipFiles();
            }
        }
    }

    /**
     * 启动OBB下载服务<br>
     */
    private void startDownload() {

        // Builds a relaunch intent that copies the current activity's action and categories, so
        // tapping the download notification reopens this activity; CLEAR_TOP brings back an
        // existing instance instead of stacking a new one.
        try {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 开始下载");
            // 构建intent以启动此activity
            Intent intent = ((Activity)mActivity).getIntent();
            Intent launchIntent = new Intent(mActivity, mActivity.getClass());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(intent.getAction());
            if (intent.getCategories() != null) {
                for (String category : intent.getCategories()) {
                    launchIntent.addCategory(category);
                }
            }
            // 构建一个PendingIntent，以便在用户点击通知时，让Android启动你的应用程序
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(mActivity, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 请求启动下载
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent,
                    GoogleplayDownloaderService.class);

            // If the service says a download is needed, this connects a client stub so progress
            // arrives through onDownloadProgress and onDownloadStateChanged; otherwise it reports
            // OBB_DOWNLOAD_NONE and goes no further.
            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // 连接下载服务以接收进度
                mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GoogleplayDownloaderService.class);
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.connect(mActivity);
                }

                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_START));
                }
            } else {
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_NONE));
                }
            }
            return;
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is only printed, and the callback receives no status in that
            // case.
            e.printStackTrace();
        }
    }

    /**
     * 检查本地扩展文件是否已存在<br>
     */
    boolean expansionFilesDelivered() {
        // Returns false as soon as a configured file is missing or its size differs, and leaves
        // mObbName unchanged. If no slot is configured, the builder stays "[" and mObbName becomes
        // "[]", with a result of true.
        StringBuilder stringBuilder = new StringBuilder("[");
        for (XAPKFile xf : xAPKS) {
            if (xf.mFileVersion == 0 || xf.mFileSize == 0) {
                break;
            }
            String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
            if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))
                return false;
            stringBuilder.append("\"").append(fileName).append("\"").append(",");
        }
        // Removes the trailing comma before closing the array: ["a","b", becomes ["a","b"].
        if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        mObbName = stringBuilder.append("]").toString();
        return true;
    }

    /**
     * Go through each OBB file and open it, and make sure that the CRC matches the contents. We do
     * this by simply unzipping the contents and discarding.<br>
     * 校验Obb文件,即校验crc值<br>
     */
    void validateXAPKZipFiles() {
        // onPreExecute, onProgressUpdate and onPostExecute run on the main thread, so every
        // callback report comes from there. Only doInBackground reads the zip files.
        AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (mCallable != null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "游戏调用GooglePlay download接口 OBB_VERIFY_START");
                    mCallable.call(buildResult(OBB_VERIFY_START));
                }
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                StringBuilder stringBuilder = new StringBuilder("[");
                for (XAPKFile xf : xAPKS) {
                    // Uses the same stop-at-first-unused-slot rule as expansionFilesDelivered, so
                    // both build the same list of names.
                    if (xf.mFileSize == 0 || xf.mFileVersion == 0) {
                        break;
                    }
                    String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                    if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))
                        return false;
                    stringBuilder.append("\"").append(fileName).append("\"").append(",");
                    // Turns the bare expansion file name into the full path that ZipResourceFile
                    // opens.
                    fileName = Helpers.generateSaveFileName(mActivity, fileName);
                    ZipResourceFile zrf;
                    // A 256 KiB buffer is allocated for each file and reused for all its entries.
                    byte[] buf = new byte[1024 * 256];
                    try {
                        zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();
                        /**
                         * 首先计算总解压大小，与下面读出的字节数一致
                         */
                        long totalUncompressedLength = 0;
                        // The total covers only the current file, so the reported percentage
                        // starts again from 0 for the patch file.
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            totalUncompressedLength += entry.mUncompressedLength;
                        }
                        long totalBytesRemaining = totalUncompressedLength;
                        // 从zip文件中读取所有条目并进行校验
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries whose stored CRC is -1 are not read or checked.
                            if (-1 != entry.mCRC32) {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try {
                                    dis = new DataInputStream(zrf.getInputStream(entry.mFileName));

                                    while (length > 0) {
                                        // Reads in chunks no larger than the buffer: an entry of
                                        // 600000 bytes is read as 262144, 262144 and 75712 bytes.
                                        int seek = (int) (length > buf.length ? buf.length : length);
                                        // readFully throws EOFException, an IOException, if the
                                        // entry ends early; the catch below turns that into a
                                        // failed check.
                                        dis.readFully(buf, 0, seek);
                                        crc.update(buf, 0, seek);
                                        length -= seek;
                                        totalBytesRemaining -= seek;
                                        DownloadProgressInfo progress = new DownloadProgressInfo(totalUncompressedLength,
                                                totalUncompressedLength - totalBytesRemaining, 0, 0);
                                        // 传递OBB校验进度信息
                                        publishProgress(progress);
                                    }
                                    // One mismatching entry fails the whole check at once, and the
                                    // remaining entries and files are not read.
                                    if (crc.getValue() != entry.mCRC32) {
                                        BaseUtil.logDebugMsg("Googleplaydownloader", "CRC does not match for entry: " + entry.mFileName);
                                        return false;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return false;
                                } finally {
                                    if (null != dis) {
                                        // An IOException from close propagates to the outer catch,
                                        // which also returns false.
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                // Closes the name array the same way as expansionFilesDelivered. This runs only
                // after every configured file has passed.
                if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                mObbName = stringBuilder.append("]").toString();

                return true;
            }

            /**
             * OBB校验时更新进度
             */
            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                // Converts bytes into a whole percentage: 300 of 1200 bytes gives 300*100/1200 =
                // 25.
                DownloadProgressInfo progress = values[0];
                if (mCallable != null) {
                    // 回调通知校验进度
                    mCallable.call(buildResult(OBB_VERIFY_PROCESSING, progress.mOverallProgress * 100 / progress.mOverallTotal));
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    if (mCallable != null) {
                        // The verified flag is saved only inside this null check, so without a
                        // callback the next start checks the files again.
                        mCallable.call(buildResult(OBB_VERIFY_COMPLETE, mObbName));
                        // 缓存校验OBB成功的结果
                        PreferencesUtil.savePreferences(mActivity, "pritatixConfig", OBB_STATUS, "1");
                    }
                } else {
                    // 删除文件
                    for (XAPKFile xf : xAPKS) {
                        // Deletes each configured file that exists with the expected size, so a
                        // later start sees the files as missing and downloads them again.
                        String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
                        if (Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))
                            new File(Helpers.generateSaveFileName(mActivity, fileName)).delete();
                    }
                    // On the first failure, start runs again and normally begins a new download.
                    // isReDownload is set after start returns, so a second failed check reports
                    // OBB_VERIFY_FAIL.
                    if (!isReDownload) {// 允许OBB下载重试一次，失败直接上报错误信息
                        start(mActivity, mCallable, null);
                        isReDownload = true;
                    } else {
                        if (mCallable != null) {
                            // 回调失败事件，校验文件失败
                            mCallable.call(buildResult(OBB_VERIFY_FAIL));
                        }
                    }
                }
                super.onPostExecute(result);
            }
        };
        // The Object argument is required by execute, but doInBackground does not read it.
        validationTask.execute(new Object());
    }

    private static final float SMOOTHING_FACTOR = 0.005f;

    /**
     * Builds a proxy for the service's messenger and hands it this stub's messenger so the service
     * can send updates. It relies on startDownload having created mDownloaderClientStub.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    /**
     * 用户底层下载服务的回调<br>
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        // Stored first so that the result strings logged below include the new state.
        mState = newState;

        switch (newState) {
            // Following the code's own note, state 5 means the download has finished. The stub is
            // disconnected before validation starts, so later reports come only from the check.
            case 5:// 下载完成
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                // OBB下载完成
                // 在后台线程中校验OBB文件
                validateXAPKZipFiles();
                break;
            // States 6 to 14 and 15 to 19 are handled in the same way, by reporting
            // OBB_DOWNLOAD_FAIL and disconnecting; any other state only updates mState.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                // 下载暂停或异常
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                // 下载失败
                if (mCallable != null) {
                    mCallable.call(buildResult(OBB_DOWNLOAD_FAIL));
                }
                if (mDownloaderClientStub != null) {
                    mDownloaderClientStub.disconnect(mActivity);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 下载进度信息<br>
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Uses the same integer percentage formula as the check, so download and check progress
        // share the 0 to 100 scale.
        if (mCallable != null) {
            // 回调通知下载进度
            mCallable.call(buildResult(OBB_DOWNLOAD_PROCESSING, progress.mOverallProgress * 100 / progress.mOverallTotal));
        }
    }

    /**
     * Status and progress are written as quoted strings: buildResult(2, 40) returns
     * {"status":"2","progress":"40"}. The logged copy also adds the unquoted state.
     */
    private String buildResult(int status, long progress) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"progress\":\"%d\",\"state\":%d}", status, progress, mState));
        return String.format("{\"status\":\"%d\",\"progress\":\"%d\"}", status, progress);
    }

    /**
     * buildResult(8) returns {"status":"8"}.
     */
    private String buildResult(int status) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"state\":%d}", status, mState));
        return String.format("{\"status\":\"%d\"}", status);
    }

    /**
     * obbName is inserted without quotes because it is already array text: status 7 with ["a"]
     * gives {"status":"7","obbName":["a"]}.
     */
    private String buildResult(int status, String obbName) {
        BaseUtil.logDebugMsg("Googleplaydownloader", String.format("{\"status\":\"%d\",\"obbName\":%s,\"state\":%d}", status, obbName, mState));
        return String.format("{\"status\":\"%d\",\"obbName\":%s}", status, obbName);
    }


    /**
     * Mounts the given OBB file through StorageManager with an empty key, then logs whether a
     * nested path exists under the mount point.
     */
    private void extractObb(final String obbFilePath) {

        final StorageManager storageManager =
                (StorageManager) mActivity.getSystemService(Context.STORAGE_SERVICE);

        storageManager.mountObb(obbFilePath, "", new OnObbStateChangeListener() {

            @Override
            public void onObbStateChange(String path, int state) {
                // Logs only when the listener reports MOUNTED and StorageManager also confirms the
                // mount.
                if (state == MOUNTED && storageManager.isObbMounted(obbFilePath)) {
                    BaseUtil.logDebugMsg("Main", "Mounted successful");
                    String mountedObbPath = storageManager.getMountedObbPath(obbFilePath);
                    BaseUtil.logDebugMsg("Main", "File exist: " +
                            new File(mountedObbPath + "/file.zip/file.apk").exists());
                }
            }
        });
    }
}
