/*
 * Builds a non-cancellable download progress dialog entirely in code: a vertical white layout
 * holding a title, a 0 to 100 horizontal progress bar and a status line. The constructor creates
 * the dialog at once. show and disMiss only toggle it, and setProgress updates both the bar and
 * the percentage text.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

public class JyProgressDialog {

    private ProgressBar progressBar;
    private TextView tv_bottom;
    private Activity activity;
    /**
     * Created once in initView and reused for every show and disMiss.
     */
    private AlertDialog progressDialog;

    public JyProgressDialog(Activity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(activity);
        // 5 dp of padding, converted to pixels with the device density.
        int p = dip2px(activity,5);
        root.setPadding(p, p, p, p);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setGravity(Gravity.CENTER);

        //title
        TextView tv_title = new TextView(activity);
        tv_title.setText("请注意");
        tv_title.setTextColor(Color.parseColor("#68cbff"));
        tv_title.setTextSize(18);
        tv_title.setGravity(Gravity.CENTER);
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(tv_title, params2);

        //progressBar
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // A 2 dp tall bar with 5 dp above and below and 15 dp on each side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(activity, 2));
        int m = dip2px(activity, 5);
        layoutParams.topMargin = m;
        layoutParams.bottomMargin = m;
        layoutParams.leftMargin = m * 3;
        layoutParams.rightMargin = m * 3;
        root.addView(progressBar, layoutParams);

        //bottom
        tv_bottom = new TextView(activity);
        tv_bottom.setText("正在下载...");
        tv_bottom.setTextColor(Color.parseColor("#61A3D2"));
        tv_bottom.setTextSize(16);
        tv_bottom.setGravity(Gravity.CENTER);
        LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(tv_bottom, params3);

        AlertDialog.Builder builder;
        // LOLLIPOP and later pass a numeric theme id; earlier versions use THEME_HOLO_LIGHT.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, 16974394);
        } else {
            builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        }
        // Back key and outside touches cannot close it, so only disMiss removes it.
        builder.setCancelable(false);
        progressDialog = builder.setView(root).create();
    }

    public void show() {
        try {
            // The isShowing check avoids showing twice; exceptions from the window are printed and
            // swallowed.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void disMiss() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored, leaving the bar and text unchanged.
        if (progress > 100 || progress < 0) {
            return;
        }
        progressBar.setProgress(progress);
        // For 42 the status reads "正在下载...(42)%".
        tv_bottom.setText("正在下载..." + "(" + progress + ")%");
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to nearest: 5 dp at density 2.0 gives 10.5 and so 10
        // px, and at 1.5 gives 8.0 and so 8.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


}
