/*
 * Draggable floating button in its own window. On release it snaps to the nearer left or right
 * screen edge, and after an idle countdown it slides half off-screen and dims. A quick tap calls
 * AccountActivity.showAccountActivity with a URL from ApiClient, and the button can also show a
 * numeric red badge or a tips bubble. Nearly all state is static, so the main-looper handler and
 * the static closeNewtips act on the most recently constructed instance and its views. Daemon
 * threads only keep time and post messages to that handler, and all repositioning goes through
 * WindowManager.updateViewLayout, so setParams must supply the window's layout params first.
 */
package jy.sdk.gamesdk.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.activity.AccountActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.JyImageUtil;

/**
 * Hosts the logo image, the red badge and the tips text inflated from jy_layout_floatview; it
 * never adds or removes its own window and only calls updateViewLayout, which expects the view to
 * be attached already.
 */
@SuppressLint({"ClickableViewAccessibility", "NewApi"})
public class FloatLayout extends FrameLayout {

    // Placement states: FLOAT_ALL means fully on screen and opaque, FLOAT_HALF means half past the
    // edge and dimmed.
    private static final int FLOAT_ALL = 100;
    private static final int FLOAT_HALF = 101;
    private static final int FLOAT_HIDE = 102;
    // Shared placement state; the countdown thread reads it to pick which message to post, while
    // ACTION_DOWN, the handler and setDragFlagViewText read or write it.
    private static int FLOAT_STATUS = FLOAT_ALL;

    // Latest tips timer; showNewtips creates a new one on each call.
    private CloseTipsThread mCloseTipsThread;

    private static WindowManager mWindowManager;
    private static WindowManager.LayoutParams mWmParams;
    private static Context mContext;
    // Static, so each construction replaces the instance that the handler and closeNewtips
    // reposition.
    private static FloatLayout mFloatLayout;
    private static ImageView mFloatView;
    private static TextView mRedDot;
    private static TextView tipsTv = null;
    // Touch position inside the view at ACTION_DOWN; subtracting it from the raw pointer position
    // gives the window's top-left corner during a drag.
    private float mTouchStartX;
    private float mTouchStartY;
    // Raw screen position at ACTION_DOWN, used only to measure drag distance against the touch
    // slop.
    private float StartX = 0;
    private float StartY = 0;
    // ACTION_DOWN time; a release within 200 ms counts as a click.
    private long startTime;
    private long endTime;
    private boolean isclick;
    // Set only by the one-argument constructor; used as clamp limits and edge positions.
    private static int mScreenWidth;
    private static int mScreenHeight;
    /**
     * 记录显示view左右位置
     */
    private static boolean isLeft = true;
    /**
     * 记录是否隐藏中
     */
    private static boolean isHiding = false;
    public static boolean isShowDot = false;

    private float mMoveStartX;
    private float mMoveStartY;

    private static final int MSG_HIDE = 1;

    private static boolean isThreading = false;

    private Handler timeListener = new Handler();

    private volatile CountTimeThread mCountTimeThread;

    // Delegates first, so the inflation, static resets and countdown start in the two-argument
    // constructor run before the context and screen size are recorded; the countdown's first
    // message comes seconds later, after they are set.
    public FloatLayout(Context context) {
        this(context, null);

        mContext = context;
        mScreenWidth = UIUtil.getScreenWidth(mContext);
        mScreenHeight = UIUtil.getScreenHeight(mContext);
        mFloatLayout = this;
    }

    // Rebinds every static view reference and resets side, hiding and status to fully shown on the
    // left, then starts a fresh idle countdown.
    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mFloatLayout = this;

        isLeft = true;
        mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(ResUtils.getInstance().getLayoutResByName("jy_layout_floatview"), this);
        mFloatView = findViewById(ResUtils.getInstance().getIdResByName("float_id"));
        JyImageUtil.build(context).bindBitmap(InitInfo.logoUrl
                , mFloatView, null);

        mRedDot = findViewById(ResUtils.getInstance().getIdResByName("jy_float_dot"));
        tipsTv = findViewById(ResUtils.getInstance().getIdResByName("jy_float_tips"));

        // Must be true before startThread, otherwise startThread tries to stop the current thread
        // instead of starting one.
        needListener = true;
        isHiding = false;
        FLOAT_STATUS = FLOAT_ALL;

        startThread();

    }

    // Down and up are consumed by returning true, while move returns false; any exception is
    // printed and swallowed so a touch never propagates an error to the host.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Any press first snaps a half-hidden button back to its full edge position
                    // and opacity, before it is known whether this is a drag or a tap.
                    if (isLeft) {
                        mWmParams.x = 0;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth();
                    }
                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFloatView.setImageAlpha(255);

                    if (tipsTv.getVisibility() == View.VISIBLE) {
                        closeNewtips();
                    }
                    FLOAT_STATUS = FLOAT_ALL;

                    startTime = System.currentTimeMillis();
                    mTouchStartX = event.getX();
                    mTouchStartY = event.getY();
                    StartX = x;
                    StartY = y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging stops the idle timer: with needListener false the countdown loop
                    // exits at its next check, so no hide happens mid-drag.
                    needListener = false;
                    mCountTimeThread.reset();
                    if (!isShowDot) {
                        mRedDot.setVisibility(GONE);
                    }

                    // Distance from the down point in raw pixels: down at (100, 200) and now at
                    // (103, 204) gives sqrt(9 + 16) = 5; below the system touch slop the window
                    // does not move.
                    int distance = (int) Math.sqrt(Math.abs((StartX - x) * (StartX - x) + (StartY - y) * (StartY - y)));
                    if (distance < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                        break;
                    }

                    // Keeps the finger over the same spot of the button, then clamps the window
                    // inside the screen using this layout's measured size.
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);

                    if (mWmParams.x < 0) {
                        mWmParams.x = 0;
                    }
                    if (mWmParams.x > mScreenWidth - getMeasuredWidth()) {
                        mWmParams.x = mScreenWidth - getMeasuredWidth();
                    }
                    if (mWmParams.y > mScreenHeight - getMeasuredHeight()) {
                        mWmParams.y = mScreenHeight - getMeasuredHeight();
                    }
                    if (mWmParams.y < 0) {
                        mWmParams.y = 0;
                    }

                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning false here also skips the click check below.
                    return false;

                case MotionEvent.ACTION_UP:
                    needListener = true;
                    endTime = System.currentTimeMillis();
                    // Presses longer than 200 ms are not clicks; a press of 350 ms from down to up
                    // only snaps the button to an edge.
                    if ((endTime - startTime) > 0.2 * 1000L) {
                        isclick = false;
                        // ACTION_DOWN already brought the button fully back.
                        isHiding = false;
                    } else {
                        isclick = true;
                    }
                    // x minus the in-view offset is the window's left edge; at or past half the
                    // screen width the button snaps right. With a 1080 px screen, release at raw x
                    // 700 and offset 40 give 660 >= 540, so it snaps right.
                    if (x - mTouchStartX >= UIUtil.getScreenWidth(mContext) / 2) {
                        mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth();
                        isLeft = false;
                        if (isShowDot) {
                            setDragFlagViewVisibility(View.VISIBLE);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
                            RelativeLayout.LayoutParams floatParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
                            // A wide 99+ badge sits to the left of the image here, so the window
                            // moves left by half the badge width and the image gets a matching
                            // left margin to make room.
                            if (mRedDot.getText().toString().equals("99+")) {
                                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() - mRedDot.getMeasuredWidth() / 2;
                                lp.gravity = Gravity.START;
                                lp.setMargins(0, 0, 0, 0);
                                floatParams.setMargins(mRedDot.getMeasuredWidth() / 2, 0, 0, 0);
                            } else {
                                lp.gravity = Gravity.START;
                                lp.setMargins(0, 0, 0, 0);
                                floatParams.setMargins(0, 0, 0, 0);
                            }
                            mFloatView.setLayoutParams(floatParams);
                            mRedDot.setLayoutParams(lp);
                        } else {
                            setDragFlagViewVisibility(View.GONE);
                        }
                        // Release restarts the idle countdown, since needListener was set true
                        // above.
                        startThread();
                    } else {
                        mWmParams.x = 0;
                        isLeft = true;
                        if (isShowDot) {
                            setDragFlagViewVisibility(View.VISIBLE);
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
                            // On the left side the badge goes to the right of the image; the wide
                            // 99+ badge is placed by a 38 dp left margin instead of by gravity.
                            if (mRedDot.getText().toString().equals("99+")) {
                                lp.setMargins(UIUtil.dip2px(mContext, 38), 0, 0, 0);
                            } else {
                                lp.gravity = Gravity.END;
                            }
                            mRedDot.setLayoutParams(lp);
                        } else {
                            setDragFlagViewVisibility(View.GONE);
                        }
                        startThread();
                    }

                    try {
                        mWindowManager.updateViewLayout(this, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mTouchStartY = 0;
                    mTouchStartX = 0;
                    break;
                default:
                    break;
            }

            // A quick tap on a half-hidden button only restores it; on a fully shown button it
            // opens the account activity, which needs the context recorded by the constructor to
            // be an Activity.
            if (isclick) {
                isclick = false;
                if (isHiding) {
                    if (isLeft) {
                        mWmParams.x = 0;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth();
                    }
                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mFloatView.setImageAlpha(255);
                    isHiding = false;
                } else {
                    AccountActivity.showAccountActivity(mContext, ApiClient.getInstance().sdkGetBuoyCenterUrl
                            ((Activity) mContext, 0, null));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    // Must be given the window's layout params before any touch, badge, tips or timer message is
    // handled, since all of them write x and y into this object.
    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }

    // Also records the result in isShowDot, which decides whether the badge is shown again after a
    // drag or release.
    public void setDragFlagViewVisibility(int visibility) {
        mRedDot.setVisibility(visibility);
        postInvalidate();
        if (visibility == View.VISIBLE) {
            isShowDot = true;
        } else {
            isShowDot = false;
        }
    }

    // Sizes, styles and places the badge for a count, then recomputes the window x for the current
    // side and hiding state. The badge goes on the side facing the screen centre: END when the
    // button is on the left, START when it is on the right.
    public void setDragFlagViewText(int number) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();

        if (isLeft) {
            params.gravity = Gravity.END;
        } else {
            params.gravity = Gravity.START;
        }

        // A count of 1 shows an empty 10 dp dot with no text; only the hidden position is set for
        // it, so a shown right-side button keeps its previous x.
        if (number == 1) {
            params.width = UIUtil.dip2px(mContext, 10);
            params.height = UIUtil.dip2px(mContext, 10);
            params.setMargins(0, 0, 0, 0);
            imageParams.setMargins(0, 0, 0, 0);
            mRedDot.setBackground(ResUtils.getInstance().getDrawable("jy_redcode_round_bg"));
            mRedDot.setLayoutParams(params);
            mFloatView.setLayoutParams(imageParams);
            mRedDot.setText("");

            if (isHiding) {
                mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2;
            }
        } else if (number > 99) {
            params.width = UIUtil.dip2px(mContext, 24);
            params.height = UIUtil.dip2px(mContext, 14);
            mRedDot.setBackground(ResUtils.getInstance().getDrawable("jy_redcode_wrapround_bg"));
            if (isLeft) {
                // On the left the pill is pushed three quarters of the image width to the right;
                // on the right the image is shifted 20 raw pixels instead.
                params.setMargins(mFloatView.getMeasuredWidth() / 4 * 3, 0, 0, 0);
                imageParams.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
                imageParams.setMargins(20, 0, 0, 0);
            }

            mRedDot.setLayoutParams(params);
            mFloatView.setLayoutParams(imageParams);
            mRedDot.setText("99+");

            // The 20 here is in pixels, matching the image margin above; with a 1080 px screen, a
            // 120 px image and the button hidden, x = 1080 - 120 + 60 - 20 = 1000.
            if (isHiding) {
                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() + mFloatView.getMeasuredWidth() / 2 - 20;
            } else {
                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() - 20;
            }
        } else {
            params.width = UIUtil.dip2px(mContext, 14);
            params.height = UIUtil.dip2px(mContext, 14);
            mRedDot.setBackground(ResUtils.getInstance().getDrawable("jy_redcode_round_bg"));
            params.setMargins(0, 0, 0, 0);
            imageParams.setMargins(0, 0, 0, 0);
            mRedDot.setLayoutParams(params);
            mFloatView.setLayoutParams(imageParams);
            mRedDot.setText(String.valueOf(number));

            if (isHiding) {
                mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2;
            } else {
                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth();
            }
        }

        // On the left the x set above is replaced: 0 when shown, or minus half the image width
        // when hidden, such as -60 for a 120 px image.
        if (isLeft) {
            mWmParams.x = 0;
            if (isHiding) {
                mWmParams.x = -mFloatView.getMeasuredWidth() / 2;
            }
        }

        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
            // A fully shown button restarts the 3 s idle countdown; a half-hidden one sets
            // needListener false, so the current countdown posts nothing more.
            if (FLOAT_STATUS == FLOAT_ALL) {
                needListener = true;
                startThread();
            } else {
                needListener = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Shows the tips bubble beside the button, hides the badge and starts a timer that closes the
    // bubble. On the right side the image is shifted 50 dp inside the layout and the window moves
    // 50 dp left so the bubble fits to its left; closeNewtips undoes this.
    public void showNewtips() {

        FrameLayout.LayoutParams tvParams = (FrameLayout.LayoutParams) tipsTv.getLayoutParams();
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
        if (isLeft) {
            tvParams.setMargins(UIUtil.dip2px(mContext, 30), 0, 0, 0);
            imageParams.setMargins(0, 0, 0, 0);
            tipsTv.setLayoutParams(tvParams);
            mFloatView.setLayoutParams(imageParams);
            tipsTv.setBackgroundResource(ResUtils.getInstance().getDrawableResIDByName("jy_floatwindow_tips_left"));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
            lp.gravity = Gravity.END;
            mRedDot.setLayoutParams(lp);
        } else {
            tvParams.setMargins(0, 0, 0, 0);
            imageParams.setMargins(UIUtil.dip2px(mContext, 50), 0, 0, 0);
            tipsTv.setLayoutParams(tvParams);
            mFloatView.setLayoutParams(imageParams);
            tipsTv.setBackgroundResource(ResUtils.getInstance().getDrawableResIDByName("jy_floatwindow_tips_right"));
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
            lp.gravity = Gravity.START;
            mRedDot.setLayoutParams(lp);

            if (isHiding) {
                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() + mFloatView.getMeasuredWidth() / 2 - UIUtil.dip2px(mContext, 50);
            } else {
                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() - UIUtil.dip2px(mContext, 50);
            }
        }
        mRedDot.setVisibility(GONE);
        tipsTv.setVisibility(View.VISIBLE);
        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This flag is the tips thread's loop condition, so it must be true before the thread
        // starts; the thread clears it after posting.
        closeTipsListener = true;
        startCloseThread();
    }

    // Called on the main thread from ACTION_DOWN or from the handler. It sets isShowDot true
    // first, so the badge always becomes visible after the bubble closes, and it clears the image
    // margin set by showNewtips.
    public static void closeNewtips() {
        isShowDot = true;
        tipsTv.setVisibility(GONE);
        if (isShowDot) {
            mRedDot.setVisibility(View.VISIBLE);
        } else {
            mRedDot.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mFloatView.getLayoutParams();
        imageParams.setMargins(0, 0, 0, 0);
        mFloatView.setLayoutParams(imageParams);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mRedDot.getLayoutParams();
        if (isLeft) {
            lp.gravity = Gravity.END;
            mRedDot.setLayoutParams(lp);
        } else {
            lp.gravity = Gravity.START;
            mRedDot.setLayoutParams(lp);
        }

        // Only a right-side button was moved for the bubble, so only its x is restored, either to
        // the edge or to half past it when hidden.
        if (!isLeft) {
            if (isHiding) {
                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth() + mFloatView.getMeasuredWidth() / 2;
            } else {
                mWmParams.x = UIUtil.getScreenWidth(mContext) - mFloatView.getMeasuredWidth();
            }
        }

        try {
            mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // With needListener true, a new countdown thread replaces the field, and an older thread
    // stops looping once it is no longer the field's. With false, the current thread object is
    // stopped and any exception is caught.
    public void startThread() {

        try {
            if (needListener) {
                mCountTimeThread = new CountTimeThread(3);
                mCountTimeThread.start();
            } else {
                mCountTimeThread.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCloseThread() {
        mCloseTipsThread = new CloseTipsThread(15);
        mCloseTipsThread.start();
    }

    // One-shot daemon timer: once the bubble has been up past the limit it posts CLOSE_TIPSVIEW to
    // the main handler and clears closeTipsListener to end its loop.
    private class CloseTipsThread extends Thread {
        private long maxVisibleTime;
        private long startVisibleTime;

        public CloseTipsThread(int second) {
            // The argument is multiplied by 100, so showNewtips' 15 gives 1500 ms; with one check
            // per second, the post happens at the check near 2 s.
            maxVisibleTime = second * 100;
            setDaemon(true);
        }

        public void reset() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            while (closeTipsListener) {
                if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
                    mHandler.sendEmptyMessage(CLOSE_TIPSVIEW);
                    startVisibleTime = System.currentTimeMillis();
                    closeTipsListener = false;
                    FLogger.w("jy_sdk", "quit while1");
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // One-shot idle timer: after the limit it posts FLOAT_HALF when fully shown or FLOAT_ALL when
    // half hidden, then clears needListener to end its loop. The loop also ends once startThread
    // replaces mCountTimeThread, so only the newest timer posts.
    private class CountTimeThread extends Thread {
        private long maxVisibleTime;
        private long startVisibleTime;

        public CountTimeThread(int second) {
            // The 3 from startThread gives 3000 ms; the check is strict and runs once per second,
            // so the first post comes at the check near 4 s.
            maxVisibleTime = second * 1000;
            setDaemon(true);
        }

        /**
         * Called during a drag to push the deadline forward.
         */
        public void reset() {
            startVisibleTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            startVisibleTime = System.currentTimeMillis();
            while (needListener && this == mCountTimeThread) {
                if (startVisibleTime + maxVisibleTime < System.currentTimeMillis()) {
                    if (FLOAT_STATUS == FLOAT_ALL) {
                        mHandler.sendEmptyMessage(FLOAT_HALF);
                    } else if (FLOAT_STATUS == FLOAT_HALF) {
                        mHandler.sendEmptyMessage(FLOAT_ALL);
                    }
                    needListener = false;
                    startVisibleTime = System.currentTimeMillis();
                    FLogger.w("jy_sdk", "quit while2");
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // Written on the main thread and read by the countdown threads; volatile so that the loop sees
    // a cleared flag. It gates both the countdown loop and whether startThread starts a new timer.
    private static volatile boolean needListener = true;
    // Loop condition of the tips timer; showNewtips sets it, and it is cleared once the close
    // message is posted.
    private static boolean closeTipsListener = true;
    private static final int CLOSE_TIPSVIEW = 200;
    // Bound to the main looper so that the timer threads' messages move the window and change
    // views on the UI thread; being static, it acts on the static views of the latest instance.
    private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dims the image and slides the window half past its edge; with a 1080 px screen
                // and a 120 px image, x = 1020 on the right or -60 on the left. A 99+ badge on the
                // right pulls the window further left by half the badge width so the badge stays
                // visible.
                case FLOAT_HALF:
                    FLOAT_STATUS = FLOAT_HALF;
                    isHiding = true;
                    mFloatView.setImageAlpha(100);
                    if (isLeft) {
                        mWmParams.x = -mFloatView.getMeasuredWidth() / 2;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2;
                        if (mRedDot.getText().toString().equals("99+")) {
                            mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth() / 2 - mRedDot.getMeasuredWidth() / 2;
                        }
                    }

                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Restores full opacity and the edge position, then marks the button as fully
                // shown.
                case FLOAT_ALL:
                    mFloatView.setImageAlpha(255);
                    if (isLeft) {
                        mWmParams.x = 0;
                    } else {
                        mWmParams.x = mScreenWidth - mFloatView.getMeasuredWidth();
                    }

                    try {
                        mWindowManager.updateViewLayout(mFloatLayout, mWmParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    FLOAT_STATUS = FLOAT_ALL;
                    isHiding = false;
                    break;
                case CLOSE_TIPSVIEW:
                    closeNewtips();
                default:
                    break;
            }
        }
    };
}
