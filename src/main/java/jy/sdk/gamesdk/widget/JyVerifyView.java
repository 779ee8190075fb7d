/*
 * A TextView with no behaviour of its own; it offers only the layout-inflation constructors, so
 * code cannot build it from a lone Context.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 注册页的验证码显示控件（布局中的tv_verifycode）
 */
public class JyVerifyView extends TextView {

    public JyVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JyVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
