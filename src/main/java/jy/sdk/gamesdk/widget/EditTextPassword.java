/*
 * Password field with an eye icon on the right that switches between masked and plain text. init
 * sizes both icons and starts masked. Each release of a touch over the icon flips isVisible and
 * calls setEyeClose, which first notifies the optional listener and then swaps the transformation
 * method and icon. The listener is still null during init, so it never hears about the initial
 * masked state.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

public class EditTextPassword extends EditText {


    public EditTextPassword(Context context) {
        this(context, null);
    }

    public EditTextPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextPassword(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * measure(0, 0) provides a height before layout. For example, height 48 gives 32 by 32 eye
     * icons.
     */
    private void init() {
        measure(0, 0);
        setSingleLine(true);
        float scale = 0.66666667f;
        int length = (int) (getMeasuredHeight() * scale);
        if (mEyeDrawableOpen == null) {
            mEyeDrawableOpen = ResUtils.getInstance().getDrawable("jy_eye_open");
            mEyeDrawableOpen.setBounds(0, 0, length, length);
        }
        if (mEyeDrawableClose == null) {
            mEyeDrawableClose = ResUtils.getInstance().getDrawable("jy_eye_close");
            mEyeDrawableClose.setBounds(0, 0, length, length);
        }
        setEyeClose(true);
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    private Drawable mEyeDrawableOpen, mEyeDrawableClose;
    /**
     * Starts false to match the masked state set by init; each tap on the icon flips it.
     */
    private boolean isVisible = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Same hit area as the account field: from the width minus total right padding
                // minus right padding up to the width.
                boolean available = (event.getX() > (getWidth() - getTotalPaddingRight() - getPaddingRight())
                        && (event.getX() < (getWidth())));
                if (available) {
                    isVisible = !isVisible;
                    if (isVisible) {
                        setEyeClose(false);
                    } else {
                        setEyeClose(true);
                    }
                    // Moves the cursor to the end after the transformation method changes.
                    setSelection(getText().length());
                }
            }
        }

        return super.onTouchEvent(event);
    }

    private EyeChangeListener eyeChangeListener;

    public void setEyeChangeListener(EyeChangeListener eyeChangeListener) {
        this.eyeChangeListener = eyeChangeListener;
    }

    /**
     * HideReturnsTransformationMethod shows the text as typed. Only the right drawable is
     * replaced; the other three are kept.
     */
    private void setEyeClose(boolean eyeClose) {
        if (eyeChangeListener != null) {
            eyeChangeListener.onEyeChange(eyeClose);
        }
        if (eyeClose) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mEyeDrawableClose, getCompoundDrawables()[3]);
        } else {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mEyeDrawableOpen, getCompoundDrawables()[3]);
        }
    }

    public interface EyeChangeListener {
        void onEyeChange(boolean eyeClose);
    }
}
