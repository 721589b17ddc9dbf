/*
 * Passes the game's share, game-request and invite calls to the Facebook SDK dialogs and reports
 * each outcome back as a JSON status string. init builds one CallbackManager and registers all
 * three dialogs on it. onActivityResult feeds Activity results to that manager so the dialog
 * callbacks can fire, so init must run first, with an Activity as the context. Each public call
 * stores its Callable in a field that the matching dialog callback reads later; a second call of
 * the same kind before the first result replaces the callable that gets told. Network photos are
 * downloaded on a background thread, cached in app storage and shared through a FileProvider URI
 * on the UI thread.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.io.File;

public class FacebookSocial extends SocialPlug implements PlugManager.IActivityActionListener {

    /**
     * Kept from init and cast to Activity for the dialogs and for network photo sharing, so
     * callers must pass an Activity.
     */
    private Context mActivity;

    /**
     * One manager shared by all three dialogs; their registered callbacks depend on the results
     * that onActivityResult passes to it.
     */
    private CallbackManager mCallbackManager;

    /**
     * Only the latest callable for each action is kept; each dialog callback reads the field when
     * it fires, not the value at the time of the call.
     */
    private Callable<String> mShareCallable;
    private Callable<String> mRequestCallable;
    private Callable<String> mInviteCallable;

    private ShareDialog mShareDialog;
    private GameRequestDialog mRequestDialog;
    private AppInviteDialog mInviteDialog;

    /**
     * Set only when all three dialogs were built and registered without exception; share checks
     * it, while request and invite do not.
     */
    private boolean mIsInitSuccess;

    /**
     * Status codes placed in the JSON sent to the game; share cancel and share error use the
     * literal "2" instead of any of these.
     */
    private final String STATUS_SUCCESS = "1"; // 成功

    private final String STATUS_FAIL = "-1"; // 失败

    private final String STATUS_SYSTEM_ERROR = "0"; // 系统错误

    private final String STATUS_UNKNOWN = "-2"; // 未知

    private final String STATUS_CLOSE = "30";// 用户自己关闭

    @Override
    public void init(Context context) {
        // Stored before the try, so it stays set even if dialog creation fails.
        mActivity = context;

        // Registered outside the try, so results are still passed on when creation fails;
        // onActivityResult guards against a null manager in that case.
        PlugManager.getInstance().registerActivityActionListener(this);

        try {
            mCallbackManager = CallbackManager.Factory.create();

            // A non-Activity context makes this cast throw; the catch below then leaves
            // mIsInitSuccess false.
            mShareDialog = new ShareDialog((Activity) context);
            mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result shareResult) {
                    notifyGame(STATUS_SUCCESS, "share success", mShareCallable);
                }

                @Override
                public void onCancel() {
                    // Share cancel and error both report "2", whereas request and invite report
                    // STATUS_FAIL for the same outcomes.
                    notifyGame("2", "cancel share", mShareCallable);
                }

                @Override
                public void onError(FacebookException error) {
                    notifyGame("2", "Share Fail: " + error.getMessage(), mShareCallable);
                }
            });

            mRequestDialog = new GameRequestDialog((Activity) context);
            mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    notifyGame(STATUS_SUCCESS, "success", mRequestCallable);
                }

                @Override
                public void onCancel() {
                    notifyGame(STATUS_FAIL, "Cancel Request", mRequestCallable);
                }

                @Override
                public void onError(FacebookException error) {
                    notifyGame(STATUS_FAIL, "Request Fail: " + error.getMessage(), mRequestCallable);
                }
            });

            mInviteDialog = new AppInviteDialog((Activity) context);
            mInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                @Override
                public void onSuccess(AppInviteDialog.Result result) {
                    notifyGame(STATUS_SUCCESS, "success", mInviteCallable);
                }

                @Override
                public void onCancel() {
                    notifyGame(STATUS_FAIL, "Cancel Invite", mInviteCallable);
                }

                @Override
                public void onError(FacebookException error) {
                    notifyGame(STATUS_FAIL, "Invite Fail: " + error.getMessage(), mInviteCallable);
                }
            });
            // Reached only after all three dialogs exist and are registered on mCallbackManager.
            mIsInitSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            mIsInitSuccess = false;
        }
    }

    @Override
    public void share(String data, Callable<String> callable) {
        // Without a successful init there is no share dialog, so the call fails at once with
        // STATUS_FAIL.
        if (!mIsInitSuccess) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "fb分享失败，未初始化成功");
            notifyGame(STATUS_FAIL, "fb share init fail.", callable);
            return;
        }
        try {
            mShareCallable = callable;
            // The callable is stored before parsing so every failure path below can report through
            // mShareCallable; a null bean means the data could not be parsed.
            ShareBean shareBean = parseShareBean(data);
            // data 解析错误
            if (shareBean == null) {
                Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_data_format_msg"), Toast.LENGTH_LONG).show();
                notifyGame(STATUS_FAIL, ResUtil.getLocalString("lt_android_data_format_msg"), mShareCallable);
                return;
            }

            String type = shareBean.getType();
            // 缺少参数
            if (PreCheck.isAnyBlank(type)) {
                notifyGame(STATUS_FAIL, "data error type is null", mShareCallable);
                return;
            }

            // 0: link, 1: photo, 2: video, 3: media, 4: netPhoto
            int shareWay = 0;
            // Turns the type string into a branch number; an unrecognised type becomes -1 and
            // reaches the default branch, e.g. "netPhoto" gives 4 and "gif" gives -1.
            switch (type) {
                case "link":
                    shareWay = 0;
                    break;

                case "photo":
                    shareWay = 1;
                    break;

                case "video":
                    shareWay = 2;
                    break;

                case "media":
                    shareWay = 3;
                    break;

                case "netPhoto":
                    shareWay = 4;
                    break;

                default:
                    shareWay = -1;
                    break;
            }

            switch (shareWay) {
                case 0:
                    // When the dialog cannot show this content, a localized message with "XXX"
                    // replaced by "Facebook" is both toasted and sent to the game.
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareBean.getLinkUrl()))
                                .build();
                        mShareDialog.show(content);
                    } else {
                        Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                        notifyGame(STATUS_FAIL, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), mShareCallable);
                    }
                    break;

                case 1:
                    if (ShareDialog.canShow(SharePhotoContent.class)) {
                        SharePhoto photo = null;
                        // A value starting with "/" is read as a local file path and decoded into
                        // a bitmap; any other value is parsed as a URI and given as the image URL.
                        if (shareBean.getPhotoUri().startsWith("/")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(shareBean.getPhotoUri());
                            photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                        } else {
                            Uri uri = Uri.parse(shareBean.getPhotoUri());
                            photo = new SharePhoto.Builder().setImageUrl(uri).build();
                        }
                        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                        mShareDialog.show(content);
                    } else {
                        Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                        notifyGame(STATUS_FAIL, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), mShareCallable);
                    }
                    break;

                case 4:
                    // An empty photo URI is rejected here, before any download thread is started.
                    if (TextUtils.isEmpty(shareBean.getPhotoUri())) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "未传入分享图片的链接");
                        notifyGame(STATUS_FAIL, "params error", mShareCallable);
                        return;
                    }

                    // Returns at once; the result arrives later from the background thread or from
                    // the share dialog callback.
                    shareNetImage((Activity) mActivity, shareBean, mShareCallable);
                    break;

                case 2:
                    if (ShareDialog.canShow(ShareVideoContent.class)) {
                        // 获取URI
                        Uri uri = Uri.parse(shareBean.getVideoUri());
                        // The parsed video URI is set as the video's local URL.
                        ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(uri).build();

                        ShareVideoContent content = new ShareVideoContent.Builder().setVideo(shareVideo).build();
                        mShareDialog.show(content);
                    } else {
                        Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), Toast.LENGTH_LONG).show();
                        notifyGame(STATUS_FAIL, ResUtil.getLocalString("lt_android_no_install_app_msg").replace("XXX", "Facebook"), mShareCallable);
                    }
                    break;

                case 3:
                    // media 类型不做处理
                    break;

                default:
                    // Reached for unrecognised type strings; the toast and the callback get the
                    // same localized message with "Facebook" prefixed.
                    Toast.makeText(mActivity, "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
                    notifyGame(STATUS_FAIL, "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), mShareCallable);
                    break;
            }
        } catch (Exception e) {
            // Any exception while parsing or building content, such as a missing URI, is reported
            // as STATUS_FAIL with its message.
            e.printStackTrace();
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "fb分享失败，share发生异常");
            notifyGame(STATUS_FAIL, "fb share fail ：" + e.getMessage(), mShareCallable);
        }

    }

    @Override
    public void request(String data, Callable<String> callable) {
        // There is no init check here; if init failed before the dialog was built, show throws and
        // the catch reports "request fail.".
        mRequestCallable = callable;
        try {
            // The raw data string is used as the request message without parsing.
            GameRequestContent gameRequestContent = new GameRequestContent.Builder().setMessage(data).build();
            mRequestDialog.show(gameRequestContent);
        } catch (Exception e) {
            e.printStackTrace();
            notifyGame(STATUS_FAIL, "request fail.", mRequestCallable);
        }

    }

    @Deprecated
    @Override
    public void invite(String data, Callable<String> callable) {
        mInviteCallable = callable;
        try {
            // Invite data must parse into an InviteBean; null leads to the localized data-format
            // message being toasted and sent.
            InviteBean inviteBean = parseInviteBean(data);
            if (inviteBean == null) {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
                notifyGame(STATUS_FAIL, ResUtil.getString(mActivity, "lt_data_format_msg"), mInviteCallable);
                return;
            }
            // When the invite dialog cannot be shown, the game only gets "invite fail." and no
            // toast appears.
            if (AppInviteDialog.canShow()) {
                AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(inviteBean.getAppLinkUrl())
                        .setPreviewImageUrl(inviteBean.getPreviewImageUrl()).build();
                mInviteDialog.show(content);
            } else {
                notifyGame(STATUS_FAIL, "invite fail.", mInviteCallable);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyGame(STATUS_FAIL, "invite fail.", mInviteCallable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            // Lets the SDK match the result to the dialog that started it and invoke its
            // registered callback.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Does nothing with the intent and always returns false.
        return false;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    /**
     * 通知游戏端
     */
    private void notifyGame(final String status, String message, Callable<String> callable) {
        // Wraps the status and message in a BaseBean, serializes it to JSON and passes it on; a
        // null callable means the result is dropped.
        try {
            BaseBean baseBean = new BaseBean();
            baseBean.setStatus(status);
            baseBean.setMessage(message);
            String callbackInfo = ObjectUtil.getObjectToJsonString(baseBean);

            if (callable != null) {
                callable.call(callbackInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callable != null) {
                // If building, serializing or the call itself throws, a fixed JSON string with
                // status "2" and a share-failure message is sent, whichever action called; a
                // throwing callable is therefore called twice.
                callable.call("{\"data\":\"\",\"message\":\"Share Fail: exception.\",\"status\":\"2\",\"type\":\"\"}");
            }
        }

    }

    /**
     * Downloading runs on a new thread because Android forbids network I/O on the main thread; the
     * dialog is then shown back on the UI thread, and each failure reports STATUS_FAIL with "share
     * fail ".
     */
    private void shareNetImage(final Activity activity, final ShareBean bean, final Callable callable) {
        // 新开线程下载保存图片
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String coverUrl = bean.getPhotoUri();
                    File bitmapFile = downloadSaveBitmap(activity, coverUrl);

                    // 下载成功，则继续，否则提示失败
                    if (bitmapFile == null || !bitmapFile.exists()) {
                        // A null or nonexistent file means the download or cache lookup failed.
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "下载图片失败");
                        notifyGame(STATUS_FAIL, "share fail ", callable);
                        return;
                    }

                    // The dialog gets a FileProvider content URI instead of a raw file path; null
                    // means the provider could not map the file.
                    final Uri imageUri = getImageContentUri(activity, bitmapFile);

                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "分享的图片地址为：" + imageUri);

                    if (imageUri == null) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片解析失败");
                        notifyGame(STATUS_FAIL, "share fail ", callable);
                        return;
                    }

                    // The share dialog must be shown on the UI thread, so the content is built and
                    // shown inside runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUri).build();
                                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                                mShareDialog.show(content);
                            } catch (Exception e) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片分享异常");
                                e.printStackTrace();
                                notifyGame(STATUS_FAIL, "share fail ", callable);
                            }
                        }
                    });
                } catch (Exception e) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片分享异常");
                    e.printStackTrace();
                    notifyGame(STATUS_FAIL, "share fail ", callable);
                }
            }

        }).start();

    }

    /**
     * 下载或在本地获取图片
     */
    private File downloadSaveBitmap(Activity activity, String url) {
        // Looks for a cached copy of the URL under the app's files directory and downloads the
        // image only when none exists.
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "======downloadSaveBitmap :" + url);
        // 获取目录
        String dirPath = activity.getFileStreamPath("pritatixSeaSdk").getPath() + File.separator + "image";

        // 获取name
        String fileName = MD5Util.getMD5(url) + ".png";
        // The file name is the MD5 of the URL plus ".png", so one URL always maps to one cached
        // file, e.g. <filesDir>/pritatixSeaSdk/image/<md5>.png.
        String filePath = dirPath + File.separator + fileName;
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "图片下载到本地filePath = " + filePath);

        try {
            File cachedFile = new File(filePath);
            // A cached file is returned without any check of its content or age, so a later image
            // at the same URL is not fetched again.
            if (cachedFile.exists()) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "图片已存在于本地，无需下载：" + fileName);
                return cachedFile;
            } else {
                // The directory has to exist before the download can write the file; the mkdirs
                // result is not checked, and a failed write surfaces through httpGetFile.
                new File(dirPath).mkdirs();
                // Downloads to filePath with a timeout argument of 5000; the returned file is what
                // shareNetImage checks.
                return HttpUtils.httpGetFile(filePath, url, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, which shareNetImage treats as a failed download.
            return null;
        }
    }

    /**
     * 获取图片URI，Facebook分享获取方式
     */
    private Uri getImageContentUri(Context activity, File imageFile) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "======getImageContentUri :" + imageFile);
        Uri uri = null;
        try {
            // Only an existing regular file is mapped; otherwise null is returned and
            // shareNetImage reports a failure.
            if (imageFile != null && imageFile.exists() && imageFile.isFile()) {
                // The authority must match a FileProvider declared with this name in the app
                // manifest, and getUriForFile throws when the file lies outside that provider's
                // configured paths; the catch turns both cases into a null URI.
                String authority = activity.getPackageName() + ".ltseashare.fileprovider";
                uri = FileProvider.getUriForFile(activity, authority, imageFile);
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg("com.pritatix.sdk.ltshare", "获取图片uri失败：" + e.getMessage());
            e.printStackTrace();
        }

        return uri;
    }

}
