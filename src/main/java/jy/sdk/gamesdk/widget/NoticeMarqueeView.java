/*
 * Shows a one-line text notice as a floating window near the top of an activity, and moves the
 * text a fixed step on each redraw. The static show method builds the view, measures the text in
 * scrollText, and adds the view to the activity's window manager using the shared static layout
 * parameters that initWindowParams fills in. A static flag stops a second notice while one is on
 * screen. onDraw calls invalidate to keep redrawing itself. Once enough passes have finished, the
 * completion listener calls remove, which takes the view out of the window and clears the static
 * state.
 */
package jy.sdk.gamesdk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;

public class NoticeMarqueeView extends TextView {
    public final static String TAG = "NoticeMarqueeView";
    @SuppressWarnings("deprecation")
	private NoticeMarqueeView(Context context) {
        super(context);
        initView();
    }

    public static final int SCROLL_SLOW = 0;
    public static final int SCROLL_NORM = 1;
    public static final int SCROLL_FAST = 2;

    // 左右滚动
    public static final int LEFT_TO_RIGHT = 0;
    public static final int RIGHT_TO_LEFT = 1;

    /** Direction of this marquee view */
    public int direction = RIGHT_TO_LEFT;

    /**
     * Scroll distance in pixels. It starts at a third of the view width on the first draw and goes
     * back to that value after each pass.
     */
    private float offX = 0f; // 偏移坐标
    /** The steps of every scroll. Default value is 2 */
    private float mStep = 2f;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float textLength = 0f;// 文字长度
    private float viewWidth = 0f;
    private float y = 0f;

    private float viewAndTextWidth = 0f;// view加文字长度

    private String text = "";

    /**
     * Number of finished passes after which the completion listener fires; hasCircled counts the
     * passes.
     */
    private int circleTimes = 3;
    private int hasCircled = 0;

    private String bg_color = "#000000";

    @TargetApi(16)
	private void initView() {

        this.setLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        int defPading = UIUtil.dip2px(getContext(), 10);
		// Fill and stroke use the same color. The corner radius equals the 10dp padding, so the
		// rounded corners stay inside the padded area.
		setBackground(getDrawable(Color.parseColor(bg_color), Color.parseColor(bg_color), 1, defPading));
		
        // 下面paddingTop主要是用来显示出圆角的背景图
        setPadding(defPading, defPading/2, defPading, defPading/2);
        initWindowParams();
    }

    private OncompleteListener oncompleteListener;
    
    private void initWindowParams(){
    	layoutParams = new WindowManager.LayoutParams();
    	int screenWidth = UIUtil.getScreenWidth(getContext());
    	// Example: on a 1080 px wide screen the window is 945 px wide, and x = (1080 - 945) / 2 =
    	// 67, which centers it horizontally.
    	int viewWidth = screenWidth *7/8;	
    	layoutParams.format = PixelFormat.RGBA_8888;
    	layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; //不挡住后面需要响应的点击实践
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
    	layoutParams.width = viewWidth;
    	layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    	layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    	
    	layoutParams.x = (screenWidth - viewWidth)/2;
    	layoutParams.y = UIUtil.dip2px(getContext(), 25);
    	// In portrait the status bar height is added to the 25dp top offset so the notice sits
    	// below the bar.
    	if(UIUtil.isOritationVertical(getContext())){
    		layoutParams.y += getStatusBarHeight();
    	}
    }
    /** 获取状态栏高度
     * @return*/
    private int getStatusBarHeight() {
        // The 10 px fallback is used when getIdentifier finds no platform dimension and returns 0.
        int statusBarHeight = 10;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private GradientDrawable getDrawable(int color, int strokeColor, int strokeWidth, float cornerRadius) {
            GradientDrawable gradientDrawable = new GradientDrawable();//创建drawable
            gradientDrawable.setColor(color);
            gradientDrawable.setStroke(strokeWidth,strokeColor);
            gradientDrawable.setCornerRadius(cornerRadius);
            // An alpha of 50 on the 0 to 255 scale makes the background mostly transparent.
            gradientDrawable.setAlpha(50);
        return gradientDrawable;
    }


    @SuppressWarnings("deprecation")
	private NoticeMarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    private NoticeMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void scrollText(String text, OncompleteListener oncompleteListener) {
    	this.oncompleteListener = oncompleteListener;
        this.text = text;
        // Uses the view's own paint, so onDraw draws with the color and size set here. textLength
        // later sets the far end of the scroll range.
        mPaint = getPaint();
        mPaint.setColor(Color.parseColor("#FFD1A3"));
        mPaint.setTextSize(UIUtil.sp2px(getContext(), 16));
        textLength = mPaint.measureText(text); // 获取当前文字长度
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean isMeasured = false;
    @Override
    protected void onDraw(Canvas canvas) {
        // The measured width is only known after layout, so sizes are read on the first draw. The
        // baseline is the text size plus the top padding.
        if (!isMeasured) {// 首次绘制时记录尺寸并设置初始偏移坐标
            viewWidth = getMeasuredWidth();
            viewAndTextWidth = viewWidth + textLength;
            y = getTextSize() + getPaddingTop();
            offX = viewWidth / 3;

            isMeasured = true;
        }
        if (direction == RIGHT_TO_LEFT) {
            // The text is drawn at x = viewWidth - offX. With viewWidth 900 and textLength 300, it
            // starts at x = 600 and moves left until offX passes 1200, when x = -300 and the text
            // has fully left the view.
            if (offX <= viewAndTextWidth) { // 文字完全移出左边屏幕之前
                canvas.drawText(text, viewWidth - offX, y, mPaint);
            } else {
                offX = viewWidth / 3;
                // A frame that ends a pass draws nothing, resets the offset and counts the pass.
                hasCircled++;
                if(hasCircled >= circleTimes && oncompleteListener != null){
                	oncompleteListener.onComplete();
                }
            }

        } else {
            // Here x = offX - textLength, so the text enters from the left and the pass ends once
            // its left edge passes viewWidth.
            if (offX <= viewAndTextWidth) {
                canvas.drawText(text, -textLength + offX, y, mPaint);
            } else {
                offX = viewWidth / 3;
                hasCircled++;
                if(hasCircled >= circleTimes && oncompleteListener != null){
                	oncompleteListener.onComplete();
                }
            }
        }

        // Each frame moves the text mStep pixels, and invalidate asks for the next onDraw, so
        // speed follows the frame rate. For example, a step of 2 at 60 frames per second gives 120
        // px per second.
        offX += mStep;
        invalidate();
    }

    /** 滚动速度（快，中，慢）
     * @param scrollMod*/
    private void setScrollMode(int scrollMod) {
        // Any value other than SCROLL_SLOW or SCROLL_NORM gives the fast step of 3.
        if (scrollMod == SCROLL_SLOW) {
            mStep = 1.0f;
        } else if (scrollMod == SCROLL_NORM) {
            mStep = 2.0f;
        } else {
            mStep = 3.0f;
        }
    }
    /** 左-》右滚动还是右-》左滚动
     * @param direction*/
    private void setScrollDirection(int direction) {
        this.direction = direction;
    }

    // window控制添加移除
    private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private static NoticeMarqueeView noticeMarqueeView;
    
    public static boolean isShowing = false;
    
    /**
     * 滚动text
     * @param activity 只用作窗口的显示，所以传递activity和window.addView时建议一致
     * @param text 文字
     * @param onClickListener 点击事件
     */
    public static void show(final Activity activity, String text, View.OnClickListener onClickListener) {
    	// Null or empty text returns without creating a view.
    	if(TextUtils.isEmpty(text)){
    		return;
    	}
    	if(isShowing){
    		FLogger.w("jy_sdk", "last MARQUEE is still exist");
    		return;
    	}
    	noticeMarqueeView = new NoticeMarqueeView(activity);
    	noticeMarqueeView.scrollText(text, new OncompleteListener() {
			
			@Override
			public void onComplete() {
				// Removes the view through the same activity whose window manager added it.
				remove(activity);
			}
		});
    	try {
    		// If adding fails, the flag and reference are reset so a later call can try again. The
    		// click listener is attached only when the add succeeds.
    		activity.getWindowManager().addView(noticeMarqueeView, layoutParams);
    		isShowing = true;
		} catch (Exception e) {
			isShowing = false;
			noticeMarqueeView = null;
			e.printStackTrace();
		}
		if (noticeMarqueeView != null) {
			noticeMarqueeView.setOnClickListener(onClickListener);
		}
	}
    public static void remove(Activity activity){
    	if(noticeMarqueeView != null){
    		try {
    			// Detaches the view at once instead of waiting for the next traversal.
    			activity.getWindowManager().removeViewImmediate(noticeMarqueeView);
    			noticeMarqueeView = null;
    			isShowing = false;
			} catch (Exception e) {
				// The static reference and the showing flag are dropped even when removal throws.
				noticeMarqueeView = null;
				isShowing = false;
				e.printStackTrace();
			}
        }
    }
    
    public interface OncompleteListener{
    	public void onComplete();
    }
}
