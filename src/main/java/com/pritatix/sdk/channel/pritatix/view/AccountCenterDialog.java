/*
 * Builds the account-center panel for the logged-in user: a header with a channel icon, a display
 * name, an ID and the SDK version, then a column of action rows. The constructor picks a portrait
 * or landscape layout from configuration and registers a callback that runs initView when the base
 * dialog hands over its sub view. initView fills the header and then calls initItem. Every row
 * feeds one click dispatcher, which maps the row's label back to an action, such as pushing
 * another dialog onto DialogStack, opening the helper or showing the email tip dialog. A row's
 * action runs only after its scale animation ends, and the shared isLock flag keeps a second tap
 * from queueing another action in the meantime.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 账号中心弹框
 */
public class AccountCenterDialog extends CommonLongPanelDialog {

    /**
     * Host activity, used for resource lookups, toasts and the clipboard service, and passed as
     * the parent when child dialogs are built.
     */
    private Activity mContext;
    /**
     * Set from the login user's sid in initView and shown after the literal "ID: " prefix.
     */
    private String mUserId;
    /**
     * One flag shared by every row. It is true from an accepted row click until that row's
     * animation ends, so taps on any row in between are ignored.
     */
    private boolean isLock = false;

    public AccountCenterDialog(Activity activity) {
        super(activity);
        mContext = activity;
        // The layout is chosen once, at construction; see isPortrait for how the property maps to
        // an orientation.
        if (isPortrait()) {
            setContentView("ltsea_user_center_portrait", true);
        } else {
            setContentView("ltsea_user_center_landscape", true);
        }
        setLogoVisible(View.GONE);
        // The header and rows are filled in this callback, from whatever view the base dialog
        // passes in, rather than directly in the constructor.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int screenOrientation) {
                initView(view);
            }
        });
    }


    /**
     * Reads the login user once and fills the header. With no activity or no login user it returns
     * before initItem, so the panel gets no action rows. An exception thrown anywhere in between
     * still builds the rows through the catch block.
     */
    private void initView(View view) {
        boolean isGuestUser = false;
        try {

            UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
            if (mContext == null || loginUser == null) {
                return;
            }

            // Google Play, Facebook and Twitter users get the matching icon. Every other channel
            // is handled as an account of this SDK, and such an account counts as a guest only
            // when isFast is "1".
            int channelType = loginUser.getChannelType();
            TextView titleText = view.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
            titleText.setText(ResUtil.getLocalString("lt_login_common_account_center_title"));
            ImageView exitImage = view.findViewById(ResUtil.getResId(mContext, "id", "iv_ltsea_user_center_cancel"));
            exitImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });

            ImageView channelImage = view.findViewById(ResUtil.getResId(mContext, "id", "channel_icon"));
            if (channelType == ChannelUtil.CHANNEL_GOOGLEPLAY) {
                //android
                channelImage.setImageResource(ResUtil.getResId(mContext, "drawable", "user_android_square"));
            } else if (channelType == ChannelUtil.CHANNEL_FACEBOOK) {
                //facebook
                channelImage.setImageResource(ResUtil.getResId(mContext, "drawable", "facebook_icon"));
            } else if (channelType == ChannelUtil.CHANNEL_TWITTER) {
                //twitter
                channelImage.setImageResource(ResUtil.getResId(mContext, "drawable", "twitter_icon_square"));
            } else {
                if ("1".equals(loginUser.getIsFast())) {
                    //游客
                    channelImage.setImageResource(ResUtil.getResId(mContext, "drawable", "guest"));
                    isGuestUser = true;
                } else {
                    // Non-guest accounts of other channels show their username, because the bean's
                    // nickname is overwritten here before the name row reads it.
                    loginUser.setNickName(loginUser.getUsername());
                }
            }

            TextView nameText = view.findViewById(ResUtil.getResId(mContext, "id", "username_text"));
            // Guests get a fixed localized label, a blank or null nickname hides the row, and any
            // other nickname is shown as it is.
            if (isGuestUser) {
                nameText.setText(ResUtil.getLocalString("lt_login_common_account_center_guest"));
            } else if (PreCheck.isAnyBlankOrNull(loginUser.getNickName())) {
                nameText.setVisibility(View.GONE);
            } else {
                nameText.setText(loginUser.getNickName());
            }

            TextView useridText = view.findViewById(ResUtil.getResId(mContext, "id", "userid_text"));
            mUserId = loginUser.getSid();
            useridText.setText("ID: " + mUserId);

            TextView sdkVersion = view.findViewById(ResUtil.getResId(mContext, "id", "tv_version"));
            String version = PropertiesUtil.getPropertiesValue(PropertiesUtil.SDK_VERSION_NAME);
            sdkVersion.setText(version);

            initItem(mContext, view, isGuestUser);
        } catch (Exception e) {
            e.printStackTrace();
            // When the exception came from the header code, isGuestUser keeps whatever value it
            // had when the exception was thrown.
            if (mContext != null && view != null) {
                /**
                 * 获取用户信息异常时仍然初始化功能项
                 */
                initItem(mContext, view, isGuestUser);
            }
        }
    }

    /**
     * Any value other than "0" gives portrait, including a null value: null or "1" gives portrait,
     * and only "0" gives landscape.
     */
    private boolean isPortrait() {
        return !"0".equals(PropertiesUtil.getPropertiesValue("screenOrientation"));
    }

    /**
     * Builds the action rows into item_panel. Labels and icons go into two parallel arrays in
     * display order, and the adapter inflates one view per index. Each view gets touch, long-press
     * and click handlers that animate it, and the click path ends in itemClickListener, which
     * decides the action from the label text.
     */
    private void initItem(final Activity activity, View view, boolean isGuestUser) {
        String plugs = PropertiesUtil.getPropertiesValue("plugs");
        // The contact row appears only when the plugs property contains Aihelp or QiyuHelper. For
        // example, plugs "Aihelp" gives 6 rows, while an empty or missing value gives 5.
        boolean isAihelper = !TextUtils.isEmpty(plugs) && (plugs.contains("Aihelp") || plugs.contains("QiyuHelper"));
        LinearLayout panelLayout = view.findViewById(ResUtil.getResId(activity, "id", "item_panel"));
        int layoutId = ResUtil.getResId(activity, "layout", "ltsea_user_center_adapt_image_text");

        // The base count must equal the number of rows filled unconditionally below (switch, bind,
        // privacy, unbind, delete), because the arrays and the row loop are both sized by it.
        int size = 5;
        if (isAihelper) {
            size++;
        }
        String[] items = new String[size];
        int[] drawables = new int[size];
        int index = 0;

        //创建账号
        String createAccount = ResUtil.getLocalString("lt_android_create_account_text");

        // Newlines in the localized labels become spaces. The dispatcher compares the shown text
        // against these same variables, so the label written into items and the one matched must
        // be the same string.
        String switchAccount = ResUtil.getLocalString("lt_login_common_change_account").replace("\n", " ");
        items[index] = switchAccount;
        drawables[index++] = ResUtil.getResId(activity, "drawable", "ic_sea_switch_account_round");


        final String bindAccount = ResUtil.getLocalString("lt_login_common_account_center_bind").replace("\n", " ");
        items[index] = bindAccount;
        drawables[index++] = ResUtil.getResId(activity, "drawable", "ic_sea_binding_round");


        final String contactText = ResUtil.getLocalString("lt_customer_common_contact").replace("\n", " ");         //联系客服
        // With the helper on, the rows are switch, bind, contact, privacy, unbind and delete at
        // indices 0 to 5. Without it the contact row is skipped and privacy moves to index 2.
        if (isAihelper) {
            items[index] = contactText;
            drawables[index++] = ResUtil.getResId(activity, "drawable", "ic_sea_helper_round");
        }

        final String privacyText = ResUtil.getLocalString("lt_login_common_account_center_privacy").replace("\n", " ");         //隐私协议
        items[index] = privacyText;
        drawables[index++] = ResUtil.getResId(activity, "drawable", "ic_sea_protocol_round");


        String removeBind = ResUtil.getLocalString("lt_login_common_unbind");         //解绑
        items[index] = removeBind;
        drawables[index++] = ResUtil.getResId(activity, "drawable", "ic_sea_remove_bind_round");

        String accountCancellation = ResUtil.getLocalString("lt_login_common_delete_account");  //申请删除账号
        items[index] = accountCancellation;
        drawables[index++] = ResUtil.getResId(activity, "drawable", "ic_sea_account_cancel_round");

        final SeaUserCenterPresentListAdapter list = new SeaUserCenterPresentListAdapter(activity, layoutId, items, drawables);

        // Finds the row's action by comparing its label with the strings above, in this branch
        // order, so if two localized labels were equal the earlier branch would win. Bind, switch
        // and privacy build a dialog that is pushed at the end; the other branches act directly
        // and leave dialog null.
        final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonLongPanelDialog dialog = null;
                String itemText = ((SeaUserCenterPresentListAdapter.ViewHolder) v.getTag()).textView.getText().toString();
                if (itemText.equals(bindAccount)) {
                    dialog = OverseaAccountDialogManager.getInstanse().getAccountConnectDialogForBind(mContext);
                } else if (itemText.equals(switchAccount)) {
                    dialog = OverseaAccountDialogManager.getInstanse().getAccountConnectDialogForChange(mContext);
                } else if (itemText.equals(contactText)) {
                    PritatixSDK.getInstance().helper("1", "", "", null);
                } else if (itemText.equals(privacyText)) {
                    dialog = OverseaAccountDialogManager.getInstanse().getPrivacyProtocolDialog(mContext);
                } else if (itemText.equals(removeBind)) {
                    // Unbinding and account deletion both go to the helper when one is configured,
                    // and to the email tip dialog otherwise.
                    if (isAihelper) {
                        PritatixSDK.getInstance().helper("1", "", "", null);
                    } else {
                        showEmailTipsDialog();
                    }
                } else if (itemText.equals(accountCancellation)) {

                    if (isAihelper) {
                        PritatixSDK.getInstance().helper("1", "", "", null);
                    } else {
                        showEmailTipsDialog();
                    }
                } else if (itemText.equals(createAccount)) {
                    // Confirming with the left button deletes the stored guest user and then
                    // starts a fast registration. Both buttons return false.
                    OverseaShowTipDialogManager.getInstanse().showGuestCreate(activity, new OverseaShowTipDialogManager.DClickListener() {
                        @Override
                        public boolean left() {
                            PritatixUserManagerLite.getInstance().deleteGuestUser();
                            PritatixSDK.getInstance().fastRegister(null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                }
                // Only branches that produced a dialog reach DialogStack; the helper and the tip
                // dialogs are opened by their own managers.
                if (dialog != null) {
                    DialogStack.getInstance().push(dialog, activity);
                }
            }
        };

        // Creates one view per array index. The dispatcher expects each view's tag to be the
        // adapter's ViewHolder so it can read the label.
        for (int i = 0; i < size; i++) {
            View itemView = list.getView(i, null, panelLayout);

            // Each row has its own animator, which squeezes the row horizontally to 60% width and
            // back. The row's click listener attaches the action to this animator.
            final ObjectAnimator animator = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, 0.6f, 1f);
            itemView.setOnTouchListener(new View.OnTouchListener() {

                private float startX;
                private float startY;
                private float offsetX;
                private float offsetY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // On release, the larger of the horizontal and vertical offsets gives the
                        // direction, and a move of more than 5 px along it plays the squeeze. For
                        // example, a press at (10,10) and a release at (30,12) give offsetX 20 and
                        // offsetY 2, so the squeeze plays; a 3 px wobble does not. Returning false
                        // leaves the gesture to the click and long-click handling.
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
                                        animator.start();
                                    } else if (offsetX > 5) {
                                        animator.start();
                                    }
                                } else {
                                    if (offsetY < -5) {
                                        animator.start();
                                    } else if (offsetY > 5) {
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

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press only plays the squeeze. Returning false lets the release that
                    // follows still count as a click.
                    animator.start();
                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The lock is taken before the listener is attached and released only in
                    // onAnimationEnd, after the action has run and the listener is removed. As a
                    // result, an accepted click runs its action once, when the squeeze ends.
                    if (isLock) {
                        return;
                    }
                    isLock = true;
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            itemClickListener.onClick(v);
                            // Removing the listener here stops a later swipe or long press on this
                            // row, which starts the same animator, from running the action again.
                            animator.removeAllListeners();
                            isLock = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }
            });
            panelLayout.addView(itemView);
        }
    }

    /**
     * Shows a tip that asks the user to contact support by email. Its left button copies the
     * helper email from SdkConfigManager to the clipboard and shows a success toast. If the
     * clipboard service is null, nothing is copied and no toast appears; if an exception is
     * thrown, an "error" toast is shown instead.
     */
    private void showEmailTipsDialog() {
        final ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        OverseaShowTipDialogManager.getInstanse().showPleaseUserEmailTipDialog(mContext, new OverseaShowTipDialogManager.DAddTextClickListener() {
            public boolean left() {
                try {
                    ClipData clipData = ClipData.newPlainText("simple text", SdkConfigManager.getInstanse().getHelperEmail());
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData);
                        String msg = ResUtil.getLocalString("lt_login_common_copy_email_success");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // left returns true, while right and onClickContent return false;
                // OverseaShowTipDialogManager decides what these return values mean.
                return true;
            }

            public boolean right() {
                return false;
            }

            public boolean onClickContent() {
                return false;
            }
        });
    }
}
