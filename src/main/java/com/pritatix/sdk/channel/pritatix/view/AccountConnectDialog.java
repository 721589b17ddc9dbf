/*
 * Lists one row for each third-party login channel named in the channels property. Depending on
 * isBind, choosing a row either binds the current account to that channel or switches to an
 * account of it. initViewAction sets the title and tip text; initItem then reads the login user's
 * bindings, builds the rows and gives each row its own animator. Touch, long press and click never
 * act directly: they record the row in an LAnimatorListener and start the squeeze, and clickLis
 * runs when the animation ends. bindStatusList is filled in initItem and read again in clickLis,
 * so both work from the same bind state.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountConnectDialog extends CommonLongPanelDialog {

    private Activity mContext;
    /**
     * False means switch mode and only setShowBind changes it. It is read when the view is built
     * and again on every click.
     */
    private boolean isBind = false;
    /**
     * Holds channel codes as text, split from the login user's comma-separated bind string; for
     * example, a bind string of "a,b" gives ["a", "b"]. Entries are compared with String.valueOf
     * of the ChannelUtil constants.
     */
    private List<String> bindStatusList;
    /**
     * The same constants fill the rows and are matched in clickLis, so the row labels are fixed
     * English names and are not localized.
     */
    private static final String googleText = "Google";
    private static final String facebookText = "Facebook";
    private static final String twitterText = "Twitter";

    public AccountConnectDialog(Activity activity) {
        super(activity);
        mContext = activity;
        bindStatusList = new ArrayList<String>();
        setContentView("account_bind_switch", true);
        setBackVisible(View.VISIBLE);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int screenOrientation) {
                initViewAction(view, screenOrientation);
            }
        });
    }

    /**
     * The title and tip text depend only on isBind; any newlines in the title are turned into
     * spaces by replaceAllBlank.
     */
    private void initViewAction(View view, int screenOrientation) {
        if (mContext == null) {
            return;
        }
        TextView titleText = view.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
        String text;
        if (isBind) {
            text = ResUtil.getLocalString("lt_login_common_account_center_bind");
        } else {
            text = ResUtil.getLocalString("lt_login_common_change_account");
        }

        String title = replaceAllBlank(text);
        titleText.setText(title);

        TextView infoText = view.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
        if (isBind) {
            infoText.setText(ResUtil.getLocalString("lt_login_common_bind_account_tips"));
        } else {
            infoText.setText(ResUtil.getLocalString("lt_android_switch_hint_text"));
        }

        initItem(mContext, view);
    }

    /**
     * Replaces every newline with a space, so a label split over two lines becomes one line with a
     * space at the break. A null input returns an empty string instead of null.
     */
    public static String replaceAllBlank(final String parameter) {
        if (parameter != null) {
            final Pattern pattern = Pattern.compile("\n");
            final Matcher matcher = pattern.matcher(parameter);
            final String result = matcher.replaceAll(" ");
            return result;
        }
        return "";
    }

    /**
     * Adds no rows when there is no login user. Channels are detected by a substring test on the
     * channels property: for example, "facebook,googleplay" gives 2 rows. Rows always appear in
     * the order Google, Facebook, Twitter, whatever order the property uses.
     */
    private void initItem(final Activity activity, View view) {

        UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
        if (loginUser == null) {
            return;
        }

        String channels = PropertiesUtil.getPropertiesValue("channels");
        //判断是否有google登录
        boolean googleLogin = false;
        if (!TextUtils.isEmpty(channels) && channels.contains("googleplay")) {
            googleLogin = true;
        }

        //判断是否有facebook登录
        boolean facebookLogin = false;
        if (!TextUtils.isEmpty(channels) && channels.contains("facebook")) {
            facebookLogin = true;
        }
        //判断是否有twitter登录
        boolean twitterLogin = false;
        if (!TextUtils.isEmpty(channels) && channels.contains("twitter")) {
            twitterLogin = true;
        }

        // The list is cleared before it is refilled, so a rebuilt view shows the current bind
        // string without keeping old entries.
        if (bindStatusList != null) {
            bindStatusList.clear();
        }
        if (!TextUtils.isEmpty(loginUser.getBind())) {
            String[] bindStatus = loginUser.getBind().split(",");
            if (bindStatus != null) {
                for (String status : bindStatus) {
                    bindStatusList.add(status);
                }
            }
        }

        LinearLayout panelLayout = view.findViewById(ResUtil.getResId(activity, "id", "item_panel"));
        int layoutId = ResUtil.getResId(activity, "layout", "adapt_image_text");

        // size must equal the number of rows filled below, because both the arrays and the row
        // loop use it.
        int size = 0;
        if (googleLogin) {
            size = size + 1;
        }
        if (facebookLogin) {
            size = size + 1;
        }
        if (twitterLogin) {
            size = size + 1;
        }
        String[] items = new String[size];
        int[] drawables = new int[size];
        int index = 0;
        if (googleLogin) {
            items[index] = googleText;
            // The _bind icon variant appears only in bind mode and only when the channel's code is
            // in bindStatusList; in switch mode every row shows the plain icon.
            drawables[index++] = ResUtil.getResId(activity, "drawable", (isBind && bindStatusList.contains(String.valueOf(ChannelUtil.CHANNEL_GOOGLEPLAY))) ? "uesr_android_round_bind" : "uesr_android_round");
        }
        if (facebookLogin) {
            items[index] = facebookText;
            drawables[index++] = ResUtil.getResId(activity, "drawable", (isBind && bindStatusList.contains(String.valueOf(ChannelUtil.CHANNEL_FACEBOOK))) ? "uesr_fb_round_bind" : "uesr_fb_round");
        }
        if (twitterLogin) {
            items[index] = twitterText;
            drawables[index++] = ResUtil.getResId(activity, "drawable", (isBind && bindStatusList.contains(String.valueOf(ChannelUtil.CHANNEL_TWITTER))) ? "uesr_tw_round_bind" : "uesr_tw_round");
        }

        PresentListAdapter list = new PresentListAdapter(activity, layoutId, items, drawables);
        list.setIconWidth(50);
        // Each row's animator has its own listener, so when the animation ends, the action runs
        // for that row.
        for (int i = 0; i < size; i++) {
            View itemView = list.getView(i, null, panelLayout);
            final LAnimatorListener animatorListener = new LAnimatorListener();

            final ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, 0.6f, 1f);
            animator.addListener(animatorListener);
            itemView.setOnTouchListener(new View.OnTouchListener() {

                private float startX;
                private float startY;
                private float offsetX;
                private float offsetY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // A release more than 5 px from the press, along the axis with the larger
                        // offset, also runs the action. For example, a press at (40,20) and a
                        // release at (12,25) give offsetX -28, which outweighs offsetY 5 and is
                        // below -5. Returning false still lets the click and long-click listeners
                        // see the gesture.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startX = event.getX();
                                startY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                offsetX = event.getX() - startX;
                                offsetY = event.getY() - startY;
                                if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                    if (offsetX < -5) {
                                        animatorListener.setView(v);
                                        animator.start();
                                    } else if (offsetX > 5) {
                                        animatorListener.setView(v);
                                        animator.start();
                                    }
                                } else {
                                    if (offsetY < -5) {
                                        animatorListener.setView(v);
                                        animator.start();
                                    } else if (offsetY > 5) {
                                        animatorListener.setView(v);
                                        animator.start();
                                    }
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // A long press also runs the action. It consumes the press, so the release that
            // follows it is no click.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    animatorListener.setView(v);
                    animator.start();
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A plain tap records this row and starts the squeeze; the action runs later,
                    // in onAnimationEnd.
                    animatorListener.setView(v);
                    animator.start();
                }
            });
            panelLayout.addView(itemView);
        }
    }

    /**
     * Decides the channel from the row label, and whether it is bound: statusFlag keeps the
     * channel code when the code is missing from bindStatusList and drops to 0 when it is present.
     * Labels other than the three constants return with no action. In bind mode an unbound channel
     * starts binding through that channel's SDK instance and closes the dialogs, while a bound
     * channel shows a centered toast whose XXX is replaced by the channel name.
     */
    private void clickLis(final View v) {

        if (v == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "====== [clickLis] view not found!! =======");
            return;
        }
        // Relies on the row's tag being PresentListAdapter's ViewHolder.
        String itemText = ((PresentListAdapter.ViewHolder) v.getTag()).textView.getText().toString();
        // This is only a default: each matched branch below overwrites it, and an unmatched label
        // returns first.
        String channelAlias = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_FACEBOOK);
        int statusFlag = 0;
        if (itemText.equals(googleText)) {
            channelAlias = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_GOOGLEPLAY);
            statusFlag = ChannelUtil.CHANNEL_GOOGLEPLAY;
            if (bindStatusList.contains(String.valueOf(ChannelUtil.CHANNEL_GOOGLEPLAY))) {
                statusFlag = 0;
            }
        } else if (itemText.equals(facebookText)) {
            channelAlias = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_FACEBOOK);
            statusFlag = ChannelUtil.CHANNEL_FACEBOOK;
            if (bindStatusList.contains(String.valueOf(ChannelUtil.CHANNEL_FACEBOOK))) {
                statusFlag = 0;
            }
        } else if (itemText.equals(twitterText)) {
            channelAlias = ChannelUtil.getChannelName(ChannelUtil.CHANNEL_TWITTER);
            statusFlag = ChannelUtil.CHANNEL_TWITTER;
            if (bindStatusList.contains(String.valueOf(ChannelUtil.CHANNEL_TWITTER))) {
                statusFlag = 0;
            }
        } else {
            return;
        }

        if (isBind) {
            if (statusFlag != 0) {  //未绑定
                PritatixSDK.getInstance(channelAlias).bindAccount(null);
                closeAll();
            } else {
                String msg = ResUtil.getLocalString("lt_android_bound_third_msg");
                Toast toast = Toast.makeText(mContext, msg.replace("XXX", channelAlias), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else {
            // The user is read again here, so the switch uses the login as it stands at click
            // time.
            final UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
            if (user == null) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "====== [clickLis] UserBean not found!! =======");
                return;
            }
            // A fast-login user with no bindings is asked to confirm first. Only the left button
            // records the user and switches, and this path does not call closeAll. Any other user
            // switches at once, and then the dialogs are closed.
            if (bindStatusList.size() <= 0 && "1".equals(user.getIsFast())) {
                final String switchChannelName = channelAlias;
                OverseaShowTipDialogManager.getInstanse().showNoBindAccount(mContext, new OverseaShowTipDialogManager.DClickListener() {
                    public boolean left() {
                        ShushuLogHelper.getInstance().setBeforeSwitchUser(user);
                        PritatixSDK.getInstance(switchChannelName).switchAccount(null);
                        return false;
                    }

                    public boolean right() {
                        return false;
                    }
                });
            } else {
                // The current user is handed to ShushuLogHelper before switchAccount is called, so
                // the user is recorded before the login changes.
                ShushuLogHelper.getInstance().setBeforeSwitchUser(user);
                PritatixSDK.getInstance(channelAlias).switchAccount(null);
                closeAll();
            }
        }
    }

    /**
     * Puts the dialog in bind mode. To affect the title, tips and bound icons, this must be called
     * before the sub view is built, because those are read at build time.
     */
    public void setShowBind() {
        this.isBind = true;
    }

    /**
     * Delegates to the base class's cleanAll.
     */
    private void closeAll() {
        cleanAll();
    }

    /**
     * Carries the row view from the gesture to the end of the animation. Each handler calls
     * setView just before it starts the animator, so onAnimationEnd acts on the row that started
     * the squeeze.
     */
    private class LAnimatorListener implements Animator.AnimatorListener {

        private View view;

        public void setView(View v) {
            this.view = v;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            clickLis(view);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
