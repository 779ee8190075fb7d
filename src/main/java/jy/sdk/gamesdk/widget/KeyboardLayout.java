/*
 * Detects the soft keyboard on every global layout pass by comparing the window's visible frame
 * with the root view's height. It calls its one listener only when the shown state or the height
 * changes.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听软键盘弹出和收起的布局：每次布局时由窗口可见区域算出键盘高度
 */
public class KeyboardLayout extends FrameLayout {
    private KeyboardLayoutListener mListener;
    private boolean mIsActive = false;
    /**
     * Last reported state. It starts hidden with height 0, so no callback fires until the keyboard
     * first shows.
     */
    private int mKeyboardHeight = 0;

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindowVisibleDisplayFrame(r);
                int rootHeight = getRootView().getHeight();
                // The part of the root hidden below the visible frame: a root of 1920 with a
                // visible bottom of 1100 gives 820.
                int keyboardHeight = rootHeight - r.bottom;
                // 可见区域底部被遮住超过四分之一视为键盘弹出
                boolean isActive = keyboardHeight > rootHeight / 4;
                // A smaller cut is reported as height 0, so 100 of 1920 stays under the 480
                // threshold.
                if (!isActive) {
                    keyboardHeight = 0;
                }
                // Repeated layout passes with the same result send nothing.
                if (isActive != mIsActive || keyboardHeight != mKeyboardHeight) {
                    mIsActive = isActive;
                    mKeyboardHeight = keyboardHeight;
                    if (mListener != null) {
                        mListener.onKeyboardStateChanged(isActive, keyboardHeight);
                    }
                }
            }
        });
    }

    public void setKeyboardListener(KeyboardLayoutListener listener) {
        mListener = listener;
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isActive, int keyboardHeight);
    }
}
