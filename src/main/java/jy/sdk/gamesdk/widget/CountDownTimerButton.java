/*
 * Button that counts down one second at a time once startTimeDown is called. startTimer disables
 * it and schedules a Handler message, and each message rewrites the label with the remaining
 * seconds. When the count falls below zero, stopTimer re-enables the button and shows the
 * after-countdown label. Every label goes through setTextI, so it is always underlined.
 */
package jy.sdk.gamesdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("NewApi")
public class CountDownTimerButton extends Button {

    private long duration = 60000;
    private long current_duration;

    private String befforTimeDown = "获取验证码";
    private String startTimeDown = "后重新获取";
    private String afterTimeDown = "重新获取";
    private String unpressColor = "#fff8f8f8";
    private String pressColor = "#ff32c3e9";
    private String startTimeDownColor = "#00ffffff";

    public CountDownTimerButton(Context context) {
        super(context);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Only stored, because befforTimeDown is read just once, in init; calling this after
     * construction does not change the label on screen.
     */
    public void setBefforTimeDownText(String befforTimeDown) {
        this.befforTimeDown = befforTimeDown;
    }

    public void setStartTimeDownText(String startTimeDown) {
        this.startTimeDown = startTimeDown;
    }

    public void setAfterTimeDownText(String afterTimeDown) {
        this.afterTimeDown = afterTimeDown;
    }

    /**
     * Builds a state-list background from two shapes with 5 px corners, using the press colour
     * while pressed and the unpress colour otherwise.
     */
    private void init() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable btnDrawableP = new GradientDrawable();
        btnDrawableP.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        btnDrawableP.setColor(Color.parseColor(pressColor));
        GradientDrawable btnDrawableUP = new GradientDrawable();
        btnDrawableUP.setCornerRadii(new float[]{5, 5, 5, 5, 5, 5, 5, 5});
        btnDrawableUP.setColor(Color.parseColor(unpressColor));
        stateListDrawable.addState(new int[]{android.R.attr
                .state_pressed}, btnDrawableP);
        stateListDrawable.addState(new int[]{-android.R.attr
                .state_pressed}, btnDrawableUP);

        setBackground(stateListDrawable);

        setTextI(befforTimeDown);

        setClickable(true);
    }

    /**
     * Wraps the text in <u> tags and parses it as HTML, so the label is underlined and any markup
     * in the text is interpreted too; on API 24 and newer the legacy-mode flag is passed.
     */
    private void setTextI(String text) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            setText(Html.fromHtml("<u>" + text + "</u>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml("<u>" + text + "</u>"));
        }
    }

    /**
     * Runs on the looper of the thread that built the view. With 60000, the first tick comes one
     * second in and shows 60s; the tick that shows 0s drops the value to -1000 and calls stopTimer
     * straight away, so the after label appears about 61 seconds after the start.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            setTextI(current_duration / 1000 + "s " + startTimeDown);
            current_duration = current_duration - 1000;
            if (current_duration < 0) {
                stopTimer();
            } else {
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * The first label change comes only after one second. setBackgroundColor here replaces the
     * state-list background from init with a single colour.
     */
    private void startTimer() {
        current_duration = duration;
        setEnabled(false);
        setBackgroundColor(Color.parseColor(startTimeDownColor));
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void stopTimer() {
        setEnabled(true);
        setBackgroundColor(Color.parseColor(unpressColor));
        setTextI(afterTimeDown);
        // Passing null removes every pending message, which ends the chain of ticks.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 开始计时
     */
    public void startTimeDown() {
        startTimer();
    }


    /**
     * 停止计时
     */
    private void stopTimeDown() {
        stopTimer();
    }
}
