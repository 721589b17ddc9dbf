/*
 * Builds a titled message dialog with one or two buttons on top of CommonLongPanelDialog, and
 * picks one of three layouts when it is constructed. The fluent setters only store the title,
 * message, button texts and listeners. initView reads them when the panel fires its sub-view
 * callback. Each button plays a horizontal squash on a press-and-drag, a long press or a tap, and
 * a tap calls its stored listener only after the animation ends. In click-content mode, one
 * stretch of the message is coloured and made tappable, and a tap on it forwards to msgListener.
 */
package com.pritatix.sdk.overseaui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.regex.Pattern;

public class OverseaCommonDialog extends CommonLongPanelDialog {
    /**
     * Used to resolve resource ids and colours by name; initView does nothing while it is null.
     */
    private Activity mContext;

    /**
     * Together with a non-blank mClickContent, switches the message from plain text to the span
     * built by setClickMsg.
     */
    private boolean needClickContent = false;
    private String mClickContent;

    /**
     * isSingleBtn true selects the layout without a right button; view binding waits until the
     * panel invokes the registered callback.
     */
    public OverseaCommonDialog(Activity context, boolean isSingleBtn) {
        super(context);
        this.mContext = context;
        if (isSingleBtn) {
            setContentView("oversea_common_noright_dialog", true);
        } else {
            setContentView("oversea_common_dialog", true);
        }
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int screenOrientation) {
                initView(subView);
            }
        });
    }

    /**
     * isSingleBtn is tested first, so (activity, true, true, "x") still gets the single-button
     * layout, yet initView will render the message in click-content mode because needClickContent
     * is set.
     */
    public OverseaCommonDialog(Activity context, boolean isSingleBtn, boolean needClickContent, String clickContent) {
        super(context);
        this.mContext = context;
        this.needClickContent = needClickContent;
        this.mClickContent = clickContent;
        if (isSingleBtn) {
            setContentView("oversea_common_noright_dialog", true);
        } else if (needClickContent) {
            setContentView("oversea_common_long_content_dialog", true);
        } else {
            setContentView("oversea_common_dialog", true);
        }
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View subView, int screenOrientation) {
                initView(subView);
            }
        });
    }

    /**
     * 将换行符替换为空格，null 时返回空串
     */
    public static String replaceAllBlank(String str) {
        // Only "\n" is matched, so "a\r\nb" becomes "a\r b" while "a\nb" becomes "a b".
        return str != null ? Pattern.compile("\n").matcher(str).replaceAll(" ") : "";
    }

    /**
     * Every chosen layout must contain all four ids, because each view found here is used without
     * a null check.
     */
    private void initView(View v) {
        if (mContext == null) {
            return;
        }
        TextView text_title = v.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
        TextView text_info = v.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
        Button leftBtn = v.findViewById(ResUtil.getResId(mContext, "id", "btn_left"));
        Button rightBtn = v.findViewById(ResUtil.getResId(mContext, "id", "btn_right"));

        text_title.setText(title);
        leftBtn.setText(leftButton);
        rightBtn.setText(rightButton);
        // Both conditions are needed; a blank click string falls back to plain msg even in
        // click-content mode.
        if (needClickContent && !PreCheck.isAnyBlank(mClickContent)) {
            setClickMsg(text_info);
        } else {
            text_info.setText(msg);
        }
        // A drag of more than 5 px from ACTION_DOWN to ACTION_UP along
        // the dominant axis replays the squash. Down at (10,10) and up at (20,12) gives offsetX 10
        // > |2|, which animates. Up at (12,11) does not.
        leftBtn.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state: startX and startY persist from ACTION_DOWN until the next
            // ACTION_UP, and the offsets are recomputed on each release.
            private float startX, startY, offsetX, offsetY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                try {
                    int action = e.getAction();
                    // ACTION_MOVE, ACTION_CANCEL and any other action fall through the switch with
                    // no effect.
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // 记录按住位置的坐标
                            startX = e.getX();
                            startY = e.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = e.getX() - startX;// 计算按下与放开时候的偏移值
                            offsetY = e.getY() - startY;
                            // A tie on both axes goes to the vertical branch, so an offset of (6,
                            // -6) is checked as offsetY -6 < -5 and animates.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                // 左右
                                if (offsetX < -5) {
                                    // left
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1, 0.6f, 1).start();
                                } else if (offsetX > 5) {
                                    // right
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1, 0.6f, 1).start();
                                }
                            } else {
                                // 上下
                                if (offsetY < -5) {
                                    // up
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1, 0.6f, 1).start();
                                } else if (offsetY > 5) {
                                    // down
                                    ObjectAnimator.ofFloat(leftBtn, "scaleX", 1, 0.6f, 1).start();
                                }
                            }
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Returning false leaves the event unconsumed, so the button's own click and
                // long-click detection still run and reach the two listeners below.
                return false;
            }
        });
        leftBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ObjectAnimator.ofFloat(leftBtn, "scaleX", 1, 0.6f, 1).start();
                // Not consuming the long click lets the release still deliver a click, so a held
                // tap can squash twice and then call the listener.
                return false;
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Scales the width down to 60% and back using the animator's default duration;
                // only the left button is animated.
                ObjectAnimator anim = ObjectAnimator.ofFloat(leftBtn, "scaleX", 1, 0.6f, 1);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // leftListener is read when the animation ends, so the listener set most
                        // recently by setLeftButton is the one called. Without one the tap does
                        // nothing.
                        if (leftListener != null) {
                            leftListener.onClick(v);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                // Any exception thrown inside leftListener surfaces from onAnimationEnd, outside
                // this click call.
                anim.start();

            }
        });

        // Same touch, long-click and deferred-click handling as leftBtn, bound to the right
        // listener.
        rightBtn.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY, offsetX, offsetY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                try {
                    int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // 记录按住位置的坐标
                            startX = e.getX();
                            startY = e.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = e.getX() - startX;// 计算按下与放开时候的偏移值
                            offsetY = e.getY() - startY;
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                // 左右
                                if (offsetX < -5) {
                                    // left
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1, 0.6f, 1).start();
                                } else if (offsetX > 5) {
                                    // right
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1, 0.6f, 1).start();
                                }
                            } else {
                                // 上下
                                if (offsetY < -5) {
                                    // up
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1, 0.6f, 1).start();
                                } else if (offsetY > 5) {
                                    // down
                                    ObjectAnimator.ofFloat(rightBtn, "scaleX", 1, 0.6f, 1).start();
                                }
                            }
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });

        rightBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // As on the left, a long press on the right button only animates it, and the
                // release still reaches the click listener below.
                ObjectAnimator.ofFloat(rightBtn, "scaleX", 1, 0.6f, 1).start();
                return false;
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The right listener, like the left one, is looked up only when the animation
                // ends.
                ObjectAnimator anim = ObjectAnimator.ofFloat(rightBtn, "scaleX", 1, 0.6f, 1);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (rightListener != null) {
                            rightListener.onClick(v);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                anim.start();

            }
        });
    }

    /**
     * Plain state read by initView and the click paths; nothing here pushes later changes onto
     * views that are already bound.
     */
    private String title;
    private String msg;
    private String leftButton;
    private String rightButton;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    /**
     * Called only from the clickable span built in setClickMsg.
     */
    private View.OnClickListener msgListener;

    public OverseaCommonDialog setTitle(String title) {
        // Newlines in the title become spaces and null becomes an empty string; the message is
        // stored unchanged.
        this.title = replaceAllBlank(title);
        return this;
    }

    public OverseaCommonDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * Returns void, so in a fluent chain this overload must come last.
     */
    public void setMessage(String msg, View.OnClickListener listener) {
        this.msg = msg;
        this.msgListener = listener;
    }


    public OverseaCommonDialog setLeftButton(String text, View.OnClickListener listener) {
        this.leftButton = text;
        this.leftListener = listener;
        return this;
    }

    public OverseaCommonDialog setRightButton(String text, View.OnClickListener listener) {
        this.rightButton = text;
        this.rightListener = listener;
        return this;
    }

    /**
     * Colours and makes clickable the first occurrence of mClickContent inside msg; a null msg
     * fails at the SpannableString constructor and the outer catch leaves the text view as laid
     * out.
     */
    private void setClickMsg(TextView content) {
        try {
            SpannableString spannableString = new SpannableString(msg);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (msgListener != null) {
                        msgListener.onClick(widget);
                    }
                }
            };
            //设置文字的点击事件
            int start = 0, len = 4;
            if (!PreCheck.isAnyBlank(mClickContent)) {
                len = mClickContent.length();
                // indexOf returns -1 when the click text is absent, which the next step clamps to
                // 0.
                start = msg.indexOf(mClickContent);
            }
            // Example: msg "Contact help now" with click text "help" gives start 8 and len 4, so
            // the span covers [8,12). With click text "mail" the result is start 0, and "Cont" is
            // coloured instead.
            if (start < 0) {
                start = 0;
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContext.getResources().getColor(ResUtil.getResId(mContext, "color", "lt_ovsea_text_help_color")));
            try {
                // If the message is no longer than the click text, the whole message is spanned.
                // For example, msg "Hi" with click text "Hello" gives len 5 ≥ 2, so the span is
                // [0,2). If setSpan throws, the catch still lets the text be set without spans.
                if (msg.length() <= len) {
                    spannableString.setSpan(foregroundColorSpan, 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(clickableSpan, 0, msg.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(foregroundColorSpan, start, start + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(clickableSpan, start, start + len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Without LinkMovementMethod the ClickableSpan would only be coloured and would never
            // receive taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
