/*
 * Links the game to Google Play Games for sign-in, leaderboards and achievements, and shares
 * through a PlusShare intent. init must run first: it stores the Activity, builds the sign-in
 * client and registers for activity results. Leaderboard and achievement calls run at once when
 * signed in with clients ready. Otherwise they store the action in mConnectCallable and start
 * sign-in, and the action runs after silent sign-in or the sign-in screen succeeds. Share results
 * come back through onActivityResult as BaseBean JSON with status "1" for success and "2" for
 * failure.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.ObjectUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * @Description: Google平台社交插件
 */

public class GoogleplaySocial extends SocialPlug implements PlugManager.IActivityActionListener{

    /**
     * Request code that onActivityResult uses to tell share results apart from sign-in results.
     */
    private final int SHARE_REQUEST_CODE = 1651;
    /**
     * Set on each share call and invoked when that share fails to start or returns a result.
     */
    private Callable<String> mShareCallable;

    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Built in init with the default games sign-in options.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Non-null only after a successful sign-in; onDisconnected clears both game clients.
     */
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private Activity mActivity;
    /**
     * Holds one pending action; a new request replaces an earlier one that has not run yet.
     */
    private Callable<String> mConnectCallable;


    @Override
    public void init(Context activity) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) activity;
        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // Without this registration onActivityResult would not receive the share and sign-in
        // results.
        PlugManager.getInstance().registerActivityActionListener(this);
    }



    /**
     * Tries to sign in without UI. On success it builds the game clients and runs the pending
     * action once. The listener is tied to mActivity's lifecycle.
     */
    private void signInSilently() {
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            onConnected(task.getResult());
                            if (mConnectCallable != null) {
                                mConnectCallable.call(null);
                                mConnectCallable = null;
                            }
                        } else {
                            // The pending action is kept, so a later successful sign-in still runs
                            // it.
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Chooses silent sign-in when a cached account exists, otherwise launches the sign-in screen,
     * whose result arrives under RC_SIGN_IN.
     */
    private void startSignIn() {
        if (isSignedIn()) {
            signInSilently();
        } else {
            mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        mAchievementsClient = Games.getAchievementsClient(mActivity, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(mActivity, googleSignInAccount);
    }

    private void onDisconnected() {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    /**
     * Checks only the cached last-signed-in account and makes no network call.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    /**
     * 分享
     *
     * @param shareInfo json参数{"linkUrl":"","picUrl":"","description":""}
     * @param callable  分享的事件回调, json格式{"status":"1","message":""}
     */
    @Override
    public void share(String shareInfo, Callable<String> callable) {
        // Stored before validation, so an invalid request still replaces the previous share
        // callback.
        mShareCallable = callable;
        ShareBean shareBean = parseShareBean(shareInfo);
        // Invalid share JSON shows a toast and does not invoke the callback.
        if (shareBean == null) {
            Toast.makeText(mActivity, ResUtil.getLocalString("lt_android_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // Only the description and link go into the intent; picUrl is not read here.
        Intent shareIntent = new PlusShare.Builder(mActivity)
                .setType("text/plain")
                .setText(shareBean.getDescription())// Set the share text.
                .setContentUrl(Uri.parse(shareBean.getLinkUrl()))
                .getIntent();

        try {
            mActivity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (Exception e) {
            // If the share screen cannot be started, the callback gets status "2" at once instead
            // of waiting for onActivityResult.
            BaseBean baseBean = new BaseBean();
            baseBean.setStatus("2");
            baseBean.setMessage("Share Fail");
            if (mShareCallable != null) {
                String jsonInfo = ObjectUtil.getObjectToJsonString(baseBean);
                mShareCallable.call(jsonInfo);
            }
        }

    }

    /**
     * 上报分数到Google排行榜
     *
     * @param id     排行榜编号
     * @param score 分数
     */
    @Override
    public void submitScore(final String id, final long score) {

        // Submits directly when signed in; otherwise the submission waits until sign-in completes.
        if (mLeaderboardsClient != null && isSignedIn()) {
            mLeaderboardsClient.submitScore(id, score);
        } else {
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String info) {
                    mLeaderboardsClient.submitScore(id, score);
                }
            };
            startSignIn();
        }
    }

    /**
     * 展示排行榜
     *
     * @param activity
     */
    @Override
    public void showLeaderboards(final Activity activity) {

        if (mLeaderboardsClient != null && isSignedIn()) {
            mLeaderboardsClient.getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            // Launched from mActivity, not from the activity argument.
                            mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
        } else {
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String info) {
                    mLeaderboardsClient.getAllLeaderboardsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                }
                            });
                }
            };
            startSignIn();
        }

    }

    /**
     * 解锁成就
     *
     * @param id   成就编号
     * @param step 成就进度，如果是逐级递进型成就，step为多少就一次递增多少，非递进性step为0。
     */
    @Override
    public void unlockAchievement(final String id, final int step) {
        if (mAchievementsClient != null && isSignedIn()) {
            // A positive step adds that many steps, e.g. step 3 adds 3 to the progress; 0 or a
            // negative step unlocks the achievement outright.
            if (step > 0) {
                mAchievementsClient.increment(id, step);
            } else {
                mAchievementsClient.unlock(id);
            }
        } else {
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String info) {
                    if (step > 0) {
                        mAchievementsClient.increment(id, step);
                    } else {
                        mAchievementsClient.unlock(id);
                    }
                }
            };
            startSignIn();
        }

    }

    /**
     * 展示成就
     *
     * @param activity
     */
    @Override
    public void showAchievements(final Activity activity) {
        // Same pattern as showLeaderboards, using the achievements client and RC_ACHIEVEMENT_UI.
        if (mAchievementsClient != null && isSignedIn()) {
            mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });
        } else {
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String info) {
                    mAchievementsClient.getAchievementsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                                }
                            });
                }
            };
            startSignIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancel, is reported as status "2" with
        // "Share Fail".
        if (requestCode == SHARE_REQUEST_CODE) {// 分享
            BaseBean baseBean = new BaseBean();
            if (resultCode == Activity.RESULT_OK) {
                baseBean.setStatus("1");
            } else {
                baseBean.setStatus("2");
                baseBean.setMessage("Share Fail");
            }
            if (mShareCallable != null) {
                String jsonInfo = ObjectUtil.getObjectToJsonString(baseBean);
                mShareCallable.call(jsonInfo);
            }
        } else if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                // getResult throws when sign-in failed, which sends control to the catch and
                // clears the game clients.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
                if (mConnectCallable != null) {
                    mConnectCallable.call(null);
                    mConnectCallable = null;
                }
            } catch (Exception apiException) {
                onDisconnected();
            }
        }
    }

    /**
     * The lifecycle hooks required by the listener interface do nothing here.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returns false for every intent.
        return false;
    }
}
