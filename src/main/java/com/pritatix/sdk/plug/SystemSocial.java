/*
 * Shares text, a link, a local image or a downloaded web image through Android's ACTION_SEND and
 * reports the outcome to the caller as a JSON status string. init stores the context and registers
 * this object for activity events. share stores the callback, asks for a permission, and in the
 * granted callback parses the params and branches on the share type. Local photos and web photos
 * are turned into shareable URIs by the two getImageContentUri overloads; web photos are first
 * fetched on a worker thread through downloadSaveBitmap. Results go back through notifyGame, which
 * serializes a status and a message.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;

/**
 * 系统分享功能
 */
public class SystemSocial extends SocialPlug implements PlugManager.IActivityActionListener {
    /**
     * Status codes written into the result JSON's status field; "1" is sent right after a share
     * intent is started, and "-1" is sent for failures on these paths.
     */
    private final String STATUS_SUCCESS = "1";
    private final String STATUS_FAIL = "-1";
    /**
     * Same value as the status in notifyGame's fallback JSON, which writes it there as a literal.
     */
    private final String STATUS_SYSTEM_ERROR = "0";
    private final String STATUS_UNKNOWN = "-2";
    private final String STATUS_CLOSE = "30";

    /**
     * Held as a Context but cast to Activity in share, so init must be given an Activity before
     * share is called; it is also used to start the share intents and show toasts.
     */
    private Context mActivity;
    /**
     * Most recent share callback; each call to share overwrites it.
     */
    private Callable<String> mShareCallable;

    /**
     * Registration lets PlugManager forward activity events to this object; every handler at the
     * end of this class is empty.
     */
    @Override
    public void init(Context activity) {
        mActivity = activity;
        PlugManager.getInstance().registerActivityActionListener(this);
    }

    @Override
    public void share(final String params, Callable<String> callable) {
        // Read from the field when the share runs (at once, or once the permission is granted); a
        // net photo's download answers the callback it was started with.
        mShareCallable = callable;
        // The share work runs only inside onPermissionGranted, so if the grant callback never
        // fires, nothing in this class sends a result.
        PermissionUtil.requestPermission((Activity) mActivity, 256,
                ResUtil.getString(mActivity,"lt_request_permission_msg")
                , new PermissionUtil.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                try {
                    // A null bean means params could not be read into a ShareBean; the user sees a
                    // toast and the caller gets -1.
                    ShareBean shareBean = parseShareBean(params);
                    if (shareBean == null) {
                        String msg = ResUtil.getLocalString("lt_android_data_format_msg");
                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                        notifyGame(STATUS_FAIL, msg, mShareCallable);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);

                    String type = shareBean.getType();
                    // A blank type gets its own error message here instead of falling into the
                    // default branch.
                    if (PreCheck.isAnyBlank(type)) {
                        notifyGame(STATUS_FAIL, "data error type is null", mShareCallable);
                        return;
                    }
                    // Case labels are matched before default regardless of order, so the default
                    // listed first only handles types other than text, photo, link and netPhoto;
                    // matching is case sensitive.
                    switch (type) {
                        /**不在分享支持列表内*/
                        default:
                            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_share_way_invalid_msg"),
                                    Toast.LENGTH_LONG).show();
                            notifyGame(STATUS_FAIL, ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), mShareCallable);
                            break;
                        case "text":
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                            mActivity.startActivity(intent);
                            // Success here means the share sheet was launched, not that the user
                            // finished sharing.
                            notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                            break;
                        case "photo":
                            intent.setType("image/*");
                            // photoUri is a local file path in this branch; a missing file or a
                            // directory gives a null URI.
                            Uri imageUri = getImageContentUri(mActivity, shareBean.getPhotoUri());
                            if (imageUri == null) {
                                BaseUtil.logErrorMsg(ConstantUtil.TAG, "图片解析失败");
                                /**文件不存在*/
                                Toast.makeText(mActivity, "photo is not exists", Toast.LENGTH_SHORT).show();
                                notifyGame(STATUS_FAIL, "photo is not exists", mShareCallable);
                                return;
                            }
                            BaseUtil.logDebugMsg("com.pritatix.sdk.oversea", "分享图片地址为：" + imageUri.toString());
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            if (imageUri.toString().startsWith("content")) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            mActivity.startActivity(intent);
                            notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                            break;
                        case "link":
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareBean.getLinkUrl());
                            mActivity.startActivity(intent);
                            notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                            break;
                        case "netPhoto":
                            // Returns at once; the result is sent later from the download thread
                            // or from the UI thread.
                            shareNetImage((Activity) mActivity, shareBean, mShareCallable);
                            break;

                    }
                } catch (Exception e) {
                    // Any exception in the branches above, such as ActivityNotFoundException from
                    // startActivity when no app handles the intent, ends in a -1 carrying the
                    // exception message.
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "分享异常");
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "share fail :" + e.getMessage(), mShareCallable);
                }
            }
        }, 1);
    }
    /**
     * 转换 content:// uri
     */
    public static Uri getImageContentUri(Context activity, String path) {
        Uri result = null;
        try {
            File imageFile = new File(path);
            if (imageFile.exists() && imageFile.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    result = FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".lineins.fileprovider", imageFile);
                } else {
                    result = Uri.fromFile(imageFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 分享网络图片，在子线程中下载图片
     */
    private void shareNetImage(final Activity activity, final ShareBean bean, final Callable callable) {
        // Downloading runs off the main thread, and the intent is started through runOnUiThread;
        // failure callbacks from the download part therefore run on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strURL = bean.getPhotoUri();
                    // Returns the cached copy when this URL was fetched before.
                    final File file = downloadSaveBitmap(activity, strURL);
                    if (file != null && file.exists()) {
                        // Uses the File overload, which always asks FileProvider under the
                        // .ltseashare.fileprovider authority, whatever the Android version.
                        final Uri imageUri = getImageContentUri(activity, file);
                        if (imageUri == null) {
                            BaseUtil.logErrorMsg(ConstantUtil.TAG, "图片解析失败");
                            notifyGame(STATUS_FAIL, "share fail", callable);
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    // The same description is copied into EXTRA_TEXT and two more
                                    // string keys so receivers reading any of them get it;
                                    // sms_body is the extra SMS apps read.
                                    if (!TextUtils.isEmpty(bean.getDescription())) {
                                        intent.putExtra(Intent.EXTRA_TEXT, bean.getDescription());
                                        intent.putExtra("sms_body", bean.getDescription());
                                        intent.putExtra("Kdescription", bean.getDescription());
                                    }
                                    String title = bean.getTitle();
                                    if (!TextUtils.isEmpty(title)) {
                                        intent.putExtra(Intent.EXTRA_SUBJECT, title);
                                    }
                                    intent.setType("image/*");
                                    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                    // The chooser is titled with the share title, which may be
                                    // empty; the read grant is added to the chooser intent, since
                                    // that is the intent actually started.
                                    final Intent chooserIntent = Intent.createChooser(intent, title);
                                    if (imageUri.toString().startsWith("content")) {
                                        chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    activity.startActivity(chooserIntent);
                                    notifyGame(STATUS_SUCCESS, "success", callable);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    notifyGame(STATUS_FAIL, "share fail", callable);
                                }
                            }
                        });
                    } else {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "下载图片失败");
                        notifyGame(STATUS_FAIL, "share fail", callable);
                    }
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片分享异常");
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "share fail", callable);
                }
            }
        }).start();

    }
    /**
     * 回调函数处理
     */
    private void notifyGame(String status, String message, Callable<String> callable) {
        try {
            BaseBean baseBean = new BaseBean();
            baseBean.setStatus(status);
            baseBean.setMessage(message);
            String json = ObjectUtil.getObjectToJsonString(baseBean);
            if (null != callable) callable.call(json);
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callable) callable.call("{\"data\":\"\",\"message\":\"Share Fail: exception.\",\"status\":\"0\",\"type\":\"\"}");
        }
    }
    /**
     * 下载图片并保存到本地
     */
    private File downloadSaveBitmap(Activity activity, String strURL) {
        /**获取文件信息*/
        // App-private files directory, so other apps can read the image only through the
        // FileProvider URI.
        String path = activity.getFileStreamPath("pritatixSeaSdk").getPath()
                + File.separator +
                "image";
        // Naming the file by the URL's MD5 maps the same URL to the same file, so repeat shares
        // skip the download; any URL ends up at <files dir>/pritatixSeaSdk/image/<MD5 of URL>.png,
        // with the .png suffix added whatever the image format.
        String fileName = MD5Util.getMD5(strURL) + ".png";
        String strFilePath = path +
                File.separator +
                fileName;
        try {
            final File file = new File(strFilePath);
            // An existing file is returned as it is, without a new download.
            if (file.exists()) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片已存在于本地，无需下载：" + fileName);
                /**文件存在，返回文件*/
                return file;
            } else {
                File dir = new File(path);
                // Parent directories must exist before HttpUtils writes to strFilePath; mkdirs
                // leaves existing directories alone.
                dir.mkdirs();
                /**开始下载*/
                return HttpUtils.httpGetFile(strFilePath, strURL, 5000);
            }
        } catch (Exception e) {
            // Any exception yields null, which shareNetImage reports as a download failure.
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获取uri
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        Uri result = null;
        try {
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                /**合并authority和包名*/
                result = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".ltseashare.fileprovider", imageFile);
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "获取图片uri失败：" + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Lifecycle hooks from IActivityActionListener; sharing keeps no state tied to them, so they
     * are empty and onNewIntent reports false.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
