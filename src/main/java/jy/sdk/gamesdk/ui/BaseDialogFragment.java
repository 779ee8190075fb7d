/*
 * Base class for the SDK's dialogs. A subclass names a layout and fills it in initView; the base
 * loads the layout by name, removes the title and the background, and sends every dismiss through
 * one UI-thread step that fires the dismiss listener at most once.
 */
package jy.sdk.gamesdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.Global;

/**
 * SDK对话框基类: 按名字加载布局, 关闭时通知监听
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected final String TAG = Global.TAG;

    /**
     * 宿主Activity, 关闭后仍保留, 网络回调里还会用到
     */
    protected Activity mActivity;

    private OnFragmentDismissListener fragmentDismissListener;
    private boolean canceledOnTouchOutside = false;
    private boolean dismissed = false;

    public interface OnFragmentDismissListener {
        void onFragmentDismiss(int type);
    }

    public abstract String getLayoutName();

    public abstract void initView(View view);

    protected void initData() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only set here, so dismiss and subclass code assume the fragment has already attached.
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Applies the value saved by setCanceledOnTouchOutside, which may have been called before
        // the dialog existed.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResUtils.getInstance().getLayoutResByName(getLayoutName()), container, false);
        // initView runs before initData, so initData can use the views found in initView.
        initView(view);
        initData();
        return view;
    }

    public void setFragmentDismissListener(OnFragmentDismissListener listener) {
        this.fragmentDismissListener = listener;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    @Override
    public void dismiss() {
        // Sends a plain dismiss call through the listener path with type -1.
        dismiss(-1);
    }

    /**
     * 关闭并通知监听, 在UI线程中一步完成; 移除是异步提交的, 监听里仍可用getFragmentManager()
     * -1: 完成, 正常关闭; -2: 只关闭当前页面
     */
    public void dismiss(final int type) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dismissed flag turns later calls into no-ops, so the listener fires only
                // once; a fragment that is not added is skipped.
                if (dismissed || !isAdded()) {
                    return;
                }
                dismissed = true;
                // Allowing state loss lets the dismissal run even after the activity has saved its
                // state.
                dismissAllowingStateLoss();
                if (fragmentDismissListener != null) {
                    fragmentDismissListener.onFragmentDismiss(type);
                }
            }
        });
    }
}
