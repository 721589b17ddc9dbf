/*
 * Shares text, a link, a local image or a downloaded image through an ACTION_SEND intent and
 * reports the result to the game as serialised BaseBean JSON. share stores the callback and asks
 * for a runtime permission. All work happens in the grant callback, which needs one of two checked
 * apps to be installed, parses the data into a ShareBean and picks a path by its type. Text, link
 * and local photo shares start the intent at once; netPhoto hands off to a background thread that
 * downloads or reuses a cached file, wraps it in a FileProvider uri and starts a chooser on the UI
 * thread. init must run first, since share casts the stored context to Activity.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.ContentResolver;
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
import com.pritatix.sdk.util.ApkUtil;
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
 * 向lineins分享
 */
public class LineinsSocial extends SocialPlug implements PlugManager.IActivityActionListener {
    /**
     * Set by init and cast to Activity in share, so it has to be an Activity.
     */
    private Context mActivity;
    /**
     * Holds the callback of the most recent share call.
     */
    private Callable<String> mShareCallable;


    //状态码
    private final String STATUS_SUCCESS = "1";
    private final String STATUS_FAIL = "-1";
    private final String STATUS_SYSTEM_ERROR = "0";
    private final String STATUS_UNKNOWN = "-2";
    private final String STATUS_CLOSE = "30";

    /**
     * Registers for lifecycle callbacks and keeps the context; nothing else is prepared, so share
     * relies only on this stored context.
     */
    @Override
    public void init(Context context) {
        PlugManager.getInstance().registerActivityActionListener(this);
        mActivity = context;

    }

    /**
     * Requests the permission before anything else; this method itself sends no result, only
     * onPermissionGranted does.
     */
    @Override
    public void share(final String data, Callable<String> callable) {

        // Results are sent through this field as it stands when the permission is granted; a net
        // photo's download answers the callback it was started with.
        this.mShareCallable = callable;

        // 动态权限
        PermissionUtil.requestPermission((Activity)mActivity, 256,
                ResUtil.getString(mActivity,"lt_request_permission_msg"),
                new PermissionUtil.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {

                    try {
                        // Either of the two package names is enough. The intent is not pointed at
                        // either app, so the system resolves it among all apps that accept
                        // ACTION_SEND.
                        if (ApkUtil.hasInstallApp(mActivity, "jp.naver.line.android") || ApkUtil.hasInstallApp(mActivity, "com.instagram.android")) {
                            // A null bean means the data could not be turned into a ShareBean; the
                            // user sees a localised toast and the game gets "-1" with the same
                            // text.
                            ShareBean shareBean = parseShareBean(data);
                            if (shareBean == null) {
                                String msg = ResUtil.getLocalString("lt_android_data_format_msg");
                                Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                                notifyGame(STATUS_FAIL, msg, mShareCallable);
                                return;
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            String type = shareBean.getType();
                            // A blank type is rejected before the switch with "-1".
                            if(PreCheck.isAnyBlank(type)){
                                notifyGame(STATUS_FAIL, "data error type is null", mShareCallable);
                                return;
                            }
                            // For text and link, the only difference is which bean field becomes
                            // EXTRA_TEXT. Success is reported as soon as startActivity returns,
                            // which means the share screen was opened, not that anything was
                            // posted.
                            switch (type) {
                                case "text":
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getDescription());
                                    mActivity.startActivity(shareIntent);
                                    notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                                    break;
                                case "link":
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareBean.getLinkUrl());
                                    mActivity.startActivity(shareIntent);
                                    notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                                    break;
                                case "photo":
                                    shareIntent.setType("image/*");
                                    // Null when the path does not name an existing regular file or
                                    // the FileProvider lookup fails.
                                    Uri uri = getImageContentUri(mActivity, shareBean.getPhotoUri());
                                    if (uri == null) {
                                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "图片解析失败");
                                        Toast.makeText(mActivity, "photo is not exists", Toast.LENGTH_SHORT).show();
                                        notifyGame(STATUS_FAIL, "photo is not exists", mShareCallable);
                                        return;
                                    }
                                    BaseUtil.logDebugMsg("com.pritatix.sdk.oversea", "分享图片地址为：" + uri.toString());
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    // Only content uris get the read grant; the file uris from the
                                    // pre-7.0 branch get no flag.
                                    if (uri.toString().startsWith("content")) {
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }
                                    mActivity.startActivity(shareIntent);
                                    notifyGame(STATUS_SUCCESS, "success", mShareCallable);
                                    break;
                                 case "netPhoto":
                                    // Returns at once; the result is reported later, from the
                                    // download thread or the UI thread, to the callback captured
                                    // here.
                                    shareNetImage((Activity)mActivity,shareBean,mShareCallable);
                                    break;
                                default:
                                    // Unknown types show the invalid-way toast and report "-1"
                                    // with the same localised text.
                                    Toast.makeText(mActivity, ResUtil.getString(mActivity,"lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
                                    notifyGame(STATUS_FAIL, ResUtil.getString(mActivity,"lt_share_way_invalid_msg"), mShareCallable);
                                    break;
                            }
                        } else {
                            // The localised message has its "XXX" placeholder replaced with the
                            // app names.
                            String msg = ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Line or ins");
                            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                            notifyGame(STATUS_FAIL, msg, mShareCallable);
                        }
                    } catch (Exception e) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "分享异常");
                        e.printStackTrace();
                        notifyGame(STATUS_FAIL, "share fail :" + e.getMessage(), mShareCallable);
                    }

                }

        },1);



    }


    //兼容7.0，7.0及以上系统使用FileProvider封装文件uri

    public static Uri getImageContentUri(Context activity, String filePath) {
        Uri imageUri = null;
        try {
            File imageFile = new File(filePath);
            if (imageFile.exists() && imageFile.isFile()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".lineins.fileprovider", imageFile);
                } else {
                    imageUri = Uri.fromFile(imageFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageUri = null;
        }
        return imageUri;
    }


    /**
     * Runs on a new thread because the download blocks. Failures before the UI step are reported
     * from this worker thread, while the share itself and its result run on the UI thread.
     */
    private void shareNetImage(final Activity activity, final ShareBean bean, final Callable callable){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String urlStr = bean.getPhotoUri();
                    // May return a cached file from an earlier share of the same URL without
                    // downloading.
                    File file = downloadSaveBitmap(activity,urlStr);
                    if(null == file || !file.exists()){
                        BaseUtil.logDebugMsg(ConstantUtil.TAG,"下载图片失败");
                        notifyGame(STATUS_FAIL, "share fail",callable);
                        return;
                    }
                    // Uses the File overload, which goes through FileProvider regardless of
                    // Android version and with the ".ltseashare.fileprovider" authority, not the
                    // one used for local paths.
                    final Uri imageUri = getImageContentUri(activity,file);
                    if(null == imageUri){
                        BaseUtil.logErrorMsg(ConstantUtil.TAG,"图片解析失败");
                        notifyGame(STATUS_FAIL, "share fail",callable);
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                String description = bean.getDescription();
                                // An empty description or title leaves the matching extras out.
                                // The title also serves as the chooser title, which may then be
                                // empty.
                                if(!TextUtils.isEmpty(description)){
                                    shareIntent.putExtra(Intent.EXTRA_TEXT,description);
                                    shareIntent.putExtra("sms_body",description);
                                    shareIntent.putExtra("Kdescription",description);
                                }
                                String title = bean.getTitle();
                                if(!TextUtils.isEmpty(title)){
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,title);
                                }
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM,imageUri);

                                Intent chooser = Intent.createChooser(shareIntent, title);
                                // The read grant is added to the chooser intent, and only for
                                // content uris.
                                if(imageUri.toString().startsWith(ContentResolver.SCHEME_CONTENT)){
                                    chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                activity.startActivity(chooser);
                                // Success here means the chooser opened.
                                notifyGame(STATUS_SUCCESS,"success",callable);
                            }catch (Exception e){
                                e.printStackTrace();
                                notifyGame(STATUS_FAIL, "share fail",callable);
                            }
                        }
                    });
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片分享异常");
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "share fail",callable);
                }
            }
        }).start();
    }

    //从网上下载保存图片到本地
    private File downloadSaveBitmap(Activity activity,String urlStr) {
        // Downloaded images are cached as <files>/pritatixSeaSdk/image/<md5(url)>.png. The same URL
        // always maps to the same file, and ".png" is used whatever the real format is.
        String path = activity.getFileStreamPath("pritatixSeaSdk").getPath() + File.separator + "image";
        //文件名为URL的MD5值
        String fileName = MD5Util.getMD5(urlStr) + ".png";
        // The cache key is the MD5 of the full URL, so different URLs that serve the same image
        // are cached as separate files.
        String filePath = path + File.separator + fileName;
        try {
            File localFile = new File(filePath);
            // An existing file is reused without checking its size or age, so a second share of
            // the same URL skips the network.
            if(localFile.exists()){
                BaseUtil.logDebugMsg(ConstantUtil.TAG,"图片已存在于本地，无需下载：" + fileName);
                return localFile;
            }
            // Any failure to create the directory is left to the download call; the caller treats
            // a null or missing file as failure.
            new File(path).mkdirs();
            return HttpUtils.httpGetFile(filePath,urlStr,5000);
        } catch (Exception e) {
            // Exceptions while checking or downloading are logged and give null.
            e.printStackTrace();
        }
        return null;
    }


    //用FileProvider封装文件uri
    private Uri getImageContentUri(Context activity,File imageFile){
        // Needs a non-null, existing regular file; otherwise, or when FileProvider throws, it
        // returns null.
        Uri imageUri = null;
        try{
            if(imageFile != null && imageFile.exists() && imageFile.isFile()){
                imageUri = FileProvider.getUriForFile(activity,activity.getPackageName() + ".ltseashare.fileprovider",imageFile);
            }
        }catch (Exception e){
            BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "获取图片uri失败："+e.getMessage());
            e.printStackTrace();
        }
        return imageUri;
    }

    /**
     * Wraps status and message in a BaseBean and serialises it with ObjectUtil. The callback runs
     * on the calling thread, with no switch to the UI thread. If building the JSON throws, a fixed
     * JSON text with status "0" and a generic failure message is sent instead. A null callback is
     * skipped in both paths.
     */
    private void notifyGame(String status, String message,Callable<String> callable) {
        try {
            BaseBean baseBean = new BaseBean();
            baseBean.setStatus(status);
            baseBean.setMessage(message);
            String data = ObjectUtil.getObjectToJsonString(baseBean);
            if(callable != null){
                callable.call(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(callable != null){
                callable.call("{\"data\":\"\",\"message\":\"Share Fail: exception.\",\"status\":\"0\",\"type\":\"\"}");
            }
        }
    }

    /**
     * The lifecycle hooks registered in init are all empty, and onNewIntent returns false.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
