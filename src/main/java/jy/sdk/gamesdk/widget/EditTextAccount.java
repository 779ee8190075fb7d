/*
 * Account input field with a drop-down of past accounts. setHistoryUsers copies the given users
 * into an ArrayAdapter behind an inflated ListView and shows a down-arrow on the right when there
 * are two or more. Releasing a touch over that arrow opens a PopupWindow holding the list and
 * hides the keyboard. Picking a row or tapping a row's delete button reports to the registered
 * listeners. onDismiss restores focus and resets the arrow. Because the arrow only appears after
 * setHistoryUsers has built the list, the touch path can rely on listView and adapter existing.
 */
package jy.sdk.gamesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.gamesdk.entity.UserInfo;

public class EditTextAccount extends EditText implements PopupWindow.OnDismissListener, AdapterView.OnItemClickListener {

    public EditTextAccount(Context context) {
        this(context, null);
    }

    public EditTextAccount(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextAccount(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * measure(0, 0) measures with unspecified specs so that initImage has a height before layout.
     * IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to full-screen editing.
     */
    private void init() {

        measure(0, 0);
        setSingleLine();
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        initImage();
        setArrowAndPopState(ArrowState.NONE);
    }

    /**
     * The inflated layout's root must be a ListView for the cast to succeed. On later calls the
     * adapter is reused by clearing and refilling it, so the list view keeps the same adapter and
     * item listener.
     */
    private void refListData(List<UserInfo> tmp) {
        if (listView == null) {
            listView = (ListView) View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName("jy_history_account_layout"), null);
        }
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(tmp);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new ListAdapter(getContext(), ResUtils.getInstance().getLayoutResByName("jy_login_history_list_item"), tmp);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
    }

    private String TAG = "jy_sdk";

    /**
     * A null or empty list returns early and leaves the previous list and arrow unchanged. A
     * single user clears the arrow, so the drop-down cannot be opened, but the list is still
     * refreshed. Each user is copied with only name, password and last game, so deletions inside
     * the adapter never touch the caller's objects.
     */
    public void setHistoryUsers(List<UserInfo> users) {
        if (users == null) return;
        if (users.size() == 0) return;
        if (users.size() == 1) {
            setArrowAndPopState(ArrowState.NONE);

        } else {
            setArrowAndPopState(ArrowState.DOWN);

        }
        List<UserInfo> tmp = new ArrayList<UserInfo>();
        for (UserInfo item : users) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(item.getUserName());
            userInfo.setPassword(item.getPassword());
            userInfo.setLastGame(item.getLastGame());
            tmp.add(userInfo);
        }
        refListData(tmp);
    }

    /**
     * Arrow icons are sized to two thirds of the measured height; for example, height 48 gives 32
     * by 32 bounds. Bounds are needed because setCompoundDrawables draws with the bounds already
     * set.
     */
    private void initImage() {
        float scale = 0.66666667f;
        int length = (int) (getMeasuredHeight() * scale);
        if (mArrowDown == null) {
            mArrowDown = ResUtils.getInstance().getDrawable("jy_arrow_down");
            mArrowDown.setBounds(0, 0, length, length);
        }
        if (mArrowUp == null) {
            mArrowUp = ResUtils.getInstance().getDrawable("jy_arrow_up");
            mArrowUp.setBounds(0, 0, length, length);
        }
    }


    private ArrowState arrowState = ArrowState.NONE;
    private Drawable mArrowUp, mArrowDown;

    /**
     * The hit area runs from the width minus total right padding minus right padding to the width.
     * For example, width 300, right padding 10 and a 32 px icon with no drawable padding give 42
     * total padding, so x must lie between 248 and 300. While the arrow is UP, touches do not
     * reopen the popup. The event is always passed on to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                boolean available = (event.getX() > (getWidth() - getTotalPaddingRight() - getPaddingRight())
                        && (event.getX() < (getWidth())));
                if (available) {
                    if (arrowState != ArrowState.UP) {
                        setArrowAndPopState(ArrowState.UP);
                        addPopWindow();
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    enum ArrowState {
        UP,
        DOWN,
        NONE
    }

    /**
     * Replaces only the right compound drawable and keeps the left, top and bottom ones.
     */
    private void setArrowAndPopState(ArrowState state) {
        arrowState = state;
        switch (state) {
            case UP:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mArrowUp, getCompoundDrawables()[3]);
                break;
            case DOWN:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], mArrowDown, getCompoundDrawables()[3]);
                break;
            case NONE:
                setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
                break;
        }
    }

    private ListView listView;
    private PopupWindow mPopupWindow;

    /**
     * A new focusable PopupWindow is created on every open, at the field's width. The background
     * drawable lets outside touches dismiss it. It is shown two pixels right and one pixel below
     * the field only if the adapter has rows. The field then stops taking focus and the keyboard
     * is hidden until onDismiss.
     */
    private void addPopWindow() {
        mPopupWindow = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOnDismissListener(this);
        if (mPopupWindow.isShowing() || adapter.getCount() <= 0) {
            FLogger.w(TAG, "no pop ");
        } else {
            FLogger.v(TAG, "pop");
            mPopupWindow.showAsDropDown(EditTextAccount.this, 2, 1);
        }
        setFocusable(false);
        setFocusableInTouchMode(false);
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(EditTextAccount.this.getWindowToken(), 0);
    }

    /**
     * Mirrors the rule in setHistoryUsers: zero or one entries leave no arrow, two or more show
     * the down arrow. Called both when the user dismisses the popup and when deleting the last row
     * dismisses it.
     */
    @Override
    public void onDismiss() {
        FLogger.v(TAG, "pop  onDismiss");
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        if (adapter.getCount() == 0) {
            setArrowAndPopState(ArrowState.NONE);
        } else if (adapter.getCount() == 1) {
            setArrowAndPopState(ArrowState.NONE);
        } else {
            setArrowAndPopState(ArrowState.DOWN);
        }
    }


    ListAdapter adapter;


    class ListAdapter extends ArrayAdapter<UserInfo> {

        public ListAdapter(Context context, int resource, List<UserInfo> objects) {
            super(context, resource, objects);
        }

        /**
         * Uses the view-holder pattern, so ids are looked up only when a row view is inflated.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), ResUtils.getInstance().getLayoutResByName("jy_login_history_list_item"), null);
                viewHolder = new ViewHolder();
                viewHolder.iv_list_dot = convertView.findViewById(ResUtils.getInstance().getIdResByName("iv_list_dot"));
                viewHolder.tv_list_userid = convertView.findViewById(ResUtils.getInstance().getIdResByName("tv_list_userid"));
                viewHolder.fl_delete_user = convertView.findViewById(ResUtils.getInstance().getIdResByName("fl_list_delete_user"));
                viewHolder.tv_list_user_lastgame = convertView.findViewById(ResUtils.getInstance().getIdResByName("tv_list_user_lastgame"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UserInfo item = getItem(position);
            // The dot is shown when a probe UserInfo holding only the trimmed field text is found
            // in the list and equals this row's item; the comparison is whatever UserInfo.equals
            // defines.
            String tempUserName = EditTextAccount.this.getText().toString().trim();
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(tempUserName);
            if ((getPosition(userInfo) != -1 && userInfo.equals(item))) {
                viewHolder.iv_list_dot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_list_dot.setVisibility(View.INVISIBLE);
            }
            viewHolder.tv_list_userid.setText(item.getUserName());
            viewHolder.tv_list_user_lastgame.setText(item.getLastGame());
            // The listener captures the row's position and rereads the item at click time. It
            // tells the delete listener before removing the item, and dismisses the popup once the
            // list is empty.
            viewHolder.fl_delete_user.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo item = getItem(position);
                    if (item == null) return;
                    if (deleteHistoryUserListener != null) {
                        deleteHistoryUserListener.onDeleteUser(item);
                    }
                    remove(item);

                    if (getCount() == 0) {
                        mPopupWindow.dismiss();
                    }
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class ViewHolder {
            View iv_list_dot;
            View fl_delete_user;
            TextView tv_list_userid;
            TextView tv_list_user_lastgame;
        }
    }

    private DeleteHistoryUserListener deleteHistoryUserListener;
    private CheckHistoryUserListener checkHistoryUserListener;
    private UserInfo curUserInfo;

    public void setDeleteHistoryUserListener(DeleteHistoryUserListener deleteHistoryUserListener) {
        this.deleteHistoryUserListener = deleteHistoryUserListener;
    }

    public void setCheckHistoryUserListener(CheckHistoryUserListener checkHistoryUserListener) {
        this.checkHistoryUserListener = checkHistoryUserListener;
    }

    /**
     * Closes the popup, remembers the chosen entry and hands it to the check listener; the field's
     * text is not set here. Any exception is printed rather than thrown.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            curUserInfo = adapter.getItem(position);
            if (checkHistoryUserListener != null) {
                checkHistoryUserListener.onCheckUser(curUserInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface DeleteHistoryUserListener {
        void onDeleteUser(UserInfo userInfo);
    }

    public interface CheckHistoryUserListener {
        void onCheckUser(UserInfo userInfo);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }


}
