/*
 * Full-width popup that shows a text notice inflated from a layout resource. The constructor
 * inflates the view, makes it focusable and blocks outside touches by default. setContent fills
 * the single text view. show or setShowLocation put it on screen with a transparent background,
 * and each setter calls update so changes apply while it is showing.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import jy.sdk.common.utils.misc.ResUtils;

public class JyNoticePopuwindow extends PopupWindow {

    Context mContext;

    private View mView;
    private LayoutInflater mInflater;
    TextView contentTv;

    public JyNoticePopuwindow(Context context) {
        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(ResUtils.getInstance().getLayoutResByName("jy_notice"), null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setTouchable(true);
        initView();
    }

    private void initView() {
        contentTv = mView.findViewById(ResUtils.getInstance().getIdResByName("jy_notice_text"));
    }

    private void initListener() {

    }

    /**
     * The Boolean is unboxed when passed on, so a null argument throws.
     */
    public void setCanceledOnTouchOutside(Boolean cantouch) {
        setOutsideTouchable(cantouch);
        update();
    }

    public void setContent(String text) {
        contentTv.setText(text);
        update();
    }

    /**
     * x and y are absolute offsets in the window of parent because NO_GRAVITY is used, so parent
     * must already be attached to a window. The transparent background is set before showing.
     */
    public void setShowLocation(final View parent, int x, int y) {
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        update();
    }

    /**
     * Same as setShowLocation at a fixed offset of 0, 20.
     */
    public void show(final View parent) {
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        showAtLocation(parent, Gravity.NO_GRAVITY, 0, 20);
        update();
    }

    public void dimiss() {
        dismiss();
    }

}
