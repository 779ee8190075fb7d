/*
 * Runs the account-and-password login page shown inside a parent dialog fragment. initView binds
 * the widgets and then calls initAccountStatus, which prefills the last saved account from SpUtil,
 * adds watchers that drop the chosen history entry on any edit, and starts loadUsersInfo to fill
 * the account field's history dropdown. loadUsersInfo reads saved users on a worker thread, moves
 * the last login to the front and reports the list. loadLastGame then asks the server for each
 * user's last game and reports the same list again. At submit time the shared field
 * checkedUserInfo decides whether the password is sent as stored or is validated and encrypted
 * first.
 */
package jy.sdk.gamesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.ThreadManager;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.UserDbUtils;
import jy.sdk.gamesdk.entity.UserInfo;
import jy.sdk.gamesdk.utils.EncTool;
import jy.sdk.gamesdk.utils.RegMsgUtil;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.EditTextAccount;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号登录
 */
@SuppressLint("NewApi")
public class LoginMainAccountFragment extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public String getLayoutName() {
        return "jy_login_account_fragment";
    }

    private CheckBox cb_auto_login_jy;
    private CheckBox cb_agree_pro_jy;

    /**
     * 历史用户列表中被选中后的填充
     */
    UserInfo checkedUserInfo;

    @Override
    public void initView(View rootView) {
        tv_login_submit_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_login_submit_jy"));
        tv_login_submit_jy.setOnClickListener(this);

        cb_auto_login_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("cb_auto_login_jy"));
        // The checkbox starts from the "auto_login_check" preference; this class only reads it and
        // passes the current state on in startLogin.
        cb_auto_login_jy.setChecked(SpUtil.getBoolean(mActivity, "auto_login_check"));
        rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_autologin")).setOnClickListener(this);

        rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_agreepro")).setOnClickListener(this);
        cb_agree_pro_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("cb_agree_pro_jy"));

        tv_forget_pw_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_forget_pw_jy"));
        tv_forget_pw_jy.setOnClickListener(this);

        tv_protocal_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("tv_protocal_jy"));
        // Needs GameService.initInfo to be set before this view is built, since its sdkTopicName
        // is read here and for the account hint.
        tv_protocal_jy.setText("《"+ GameService.initInfo.sdkTopicName + "用户协议》");
        tv_protocal_jy.setOnClickListener(this);
        et_accountlogin_pw_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_pw_jy"));

        et_accountlogin_account_jy = rootView.findViewById(ResUtils.getInstance().getIdResByName("et_accountlogin_account_jy"));
        et_accountlogin_account_jy.setHint(GameService.initInfo.sdkTopicName + "账号/手机号");

        // Runs last because it uses both edit texts found above.
        initAccountStatus();
    }

    private void initAccountStatus() {

        et_accountlogin_account_jy.setDeleteHistoryUserListener(deleteHistoryUserListener);
        //账号默认填充为最后一次login增加的account
        String userName = SpUtil.getString(mActivity, "last_user_name");
        String password = SpUtil.getString(mActivity, "last_user_pass");

        // Prefill needs both a saved name and a saved password. These setText calls happen before
        // the watchers below are added, so they do not clear checkedUserInfo.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
            UserInfo userInfo = new UserInfo();
            userInfo.setUserName(userName);
            userInfo.setPassword(password);
            et_accountlogin_account_jy.setText(userName);
            et_accountlogin_pw_jy.setText(password);
            checkedUserInfo = userInfo;
        }

        et_accountlogin_account_jy.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the account clears the password and the selection. For example,
                // editing one letter of a prefilled name empties the password field, so a stored
                // password is never sent under a different name.
                et_accountlogin_pw_jy.setText("");
                checkedUserInfo = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //登录密码变换时设为null
        et_accountlogin_pw_jy.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the password also drops the selection, so onClick treats the value as
                // a typed password that must be checked and encrypted.
                checkedUserInfo = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        et_accountlogin_account_jy.setCheckHistoryUserListener(checkHistoryUserListener);
        //load历史账号
            loadUsersInfo(mActivity, new LoadListener() {
                @Override
                public void onLoadComplete(final List<UserInfo> users) {
                    // The loader calls back from a ThreadManager worker or from the API callback,
                    // so the dropdown update is passed to UIUtil.runUI.
                    UIUtil.runUI(mActivity, new Runnable() {
                        @Override
                        public void run() {
                            et_accountlogin_account_jy.setHistoryUsers(users);
                        }
                    });
                }
            });
    }
    
    EditTextAccount.CheckHistoryUserListener checkHistoryUserListener = new EditTextAccount.CheckHistoryUserListener() {
        @Override
        public void onCheckUser(UserInfo userInfo) {
            // Order matters. Setting the account fires its watcher, which clears the password and
            // checkedUserInfo, and setting the password fires the second watcher. checkedUserInfo
            // is therefore assigned last so the selection survives.
            et_accountlogin_account_jy.setText(userInfo.getUserName());            
            et_accountlogin_pw_jy.setText(userInfo.getPassword());
            checkedUserInfo = userInfo;
        }
    };
    
    EditTextAccount.DeleteHistoryUserListener deleteHistoryUserListener = new EditTextAccount.DeleteHistoryUserListener() {
        @Override
        public void onDeleteUser(UserInfo userInfo) {
            FLogger.w(TAG, "delete:"+userInfo.getUserName());
            // Removes the saved user from the local database by name only.
            UserDbUtils.getInstance().deleteByUserName(userInfo.getUserName());
        }
    };

    private TextView tv_login_submit_jy;

    private View tv_forget_pw_jy;
    private TextView tv_protocal_jy;

    private EditText et_accountlogin_pw_jy;

    private EditTextAccount et_accountlogin_account_jy;
    
    @SuppressWarnings("unused")
    private void switchEnable(final boolean enable) {
        // Toggles the submit, forgot-password and protocol views together through UIUtil.runUI, so
        // callers on any thread can use it.
        UIUtil.runUI(mActivity, new Runnable() {
            @Override
            public void run() {
                tv_login_submit_jy.setEnabled(enable);
                tv_forget_pw_jy.setEnabled(enable);
                tv_protocal_jy.setEnabled(enable);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Click ids are looked up by resource name on each click and compared in this order; a
        // click on an unlisted view does nothing.
        if (id == ResUtils.getInstance().getIdResByName("tv_protocal_jy")) {
            // With no agreement content configured, only a toast is shown and the login dialog
            // stays open.
            if(TextUtils.isEmpty(GameService.initInfo.userpro)){
                UIUtil.toastShortOnMain(mActivity, "尚未配置用户协议~");
                return;
            }
            // Assumes the parent fragment is a BaseDialogFragment. The protocol page is shown on
            // the parent's FragmentManager after the parent is dismissed.
            BaseDialogFragment containerFragment = (BaseDialogFragment)getParentFragment();
            containerFragment.dismiss(-2);

            ProtocalFragment protocalFragment = new ProtocalFragment();
            protocalFragment.setCancelable(false);
            Bundle args = new Bundle();
            args.putInt("type", 1);
            protocalFragment.setArguments(args);
            protocalFragment.show(containerFragment.getFragmentManager(), "LoginMainAccountFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_forget_pw_jy")) {
            // Same pattern as the protocol branch: dismiss the container, then show the
            // forgot-password page on its manager.
            BaseDialogFragment containerFragment = (BaseDialogFragment)getParentFragment();
            containerFragment.dismiss(-2);

            FragmentManager fmManager = containerFragment.getFragmentManager();
            ForgetPasswordFragment forgetPasswordFragment = new ForgetPasswordFragment();
            forgetPasswordFragment.setCancelable(false);
            forgetPasswordFragment.show(fmManager, "LoginMainAccountFragment");
        } else if (id == ResUtils.getInstance().getIdResByName("tv_login_submit_jy")) {
            // The agreement checkbox must be ticked before any validation or login happens.
            if(!cb_agree_pro_jy.isChecked()){
                UIUtil.toastShortOnMain(mActivity, "请勾选同意"+GameService.initInfo.sdkTopicName+"用户协议~");
                return;
            }
            String username = et_accountlogin_account_jy.getText().toString().trim();
            String password = et_accountlogin_pw_jy.getText().toString().trim();
            // checkUserNameLogin returns an error message, and an empty result means the name is
            // acceptable.
            String chUser = RegMsgUtil.checkUserNameLogin(username);
            if (!TextUtils.isEmpty(chUser)) {
                UIUtil.toastShortOnMain(mActivity, chUser);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                UIUtil.toastShortOnMain(mActivity, "密码输入为空");
                return;
            }
            // With a saved or picked account still unedited, the password goes out exactly as
            // stored, without the typed-password check or EncTool.encryptPassword.
            if (checkedUserInfo == null) {
                //输入密码登录                
                String chPs = RegMsgUtil.checkPasswordLogin(password);
                if (!TextUtils.isEmpty(chPs)) {
                    UIUtil.toastShortOnMain(mActivity, chPs);
                    return;
                }
                // Only typed passwords are encrypted here, after passing checkPasswordLogin.
                password = EncTool.encryptPassword(password);
            }            
            
            startLogin(username, password);

        } else if (id == ResUtils.getInstance().getIdResByName("tv_autologin")) {
            // Tapping the label text flips the checkbox as if the box itself were tapped;
            // tv_agreepro below does the same for the agreement box.
            cb_auto_login_jy.setChecked(!cb_auto_login_jy.isChecked());
        } else if (id == ResUtils.getInstance().getIdResByName("tv_agreepro")) {
            cb_agree_pro_jy.setChecked(!cb_agree_pro_jy.isChecked());
        }
    }

    /**
     * Dismisses the container, then hands off to LoginActivity, so mActivity must be a
     * LoginActivity. Name and password are joined with "&" into one string, for example "bob" and
     * "x1" become "bob&x1", along with the auto-login checkbox state.
     */
    private void startLogin(String username, String password) {
        BaseDialogFragment containerFragment = (BaseDialogFragment)getParentFragment();
        containerFragment.dismiss(-2);

        ((LoginActivity) mActivity).showAutoLoginFragment(AutoLoginFragment.TYPE_LOGIN_ACCOUNT, username+"&"+password, cb_auto_login_jy.isChecked());
    }

    public void loadUsersInfo(final Activity context, final LoadListener loadListener) {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a ThreadManager worker, so the database query stays off the UI thread.
                final List<UserInfo> tmpUsers = UserDbUtils.getInstance().queryUser();
                // With zero or one saved user it stops here. The listener is never called, no
                // dropdown is set and no last-game request is made.
                if(tmpUsers.size()<=1){
                    FLogger.v(TAG, "count less than 2， stop get the lastGame!");
                    return;
                }
                String last_user_name = SpUtil.getString(context, "last_user_name");
                String last_user_pass = SpUtil.getString(context, "last_user_pass");
                //通过取sp 来找到最后一个登录的 账号
                if (!TextUtils.isEmpty(last_user_name) && !TextUtils.isEmpty(last_user_pass)) {
                    final UserInfo userInfo = new UserInfo();
                    userInfo.setUserName(last_user_name);
                    userInfo.setPassword(last_user_pass);
                    // contains and remove use UserInfo equality. Whether or not a match was
                    // removed, the copy built from preferences is put at index 0, so the last
                    // login always leads the list, even when it is missing from the database.
                    if (tmpUsers.contains(userInfo)) {
                        FLogger.v("jy_sdk", "remove the " + last_user_name + " in list ");
                        tmpUsers.remove(userInfo);
                    } else {
                        FLogger.e("jy_sdk", "didn't found last user in db:" + last_user_name);
                    }
                    tmpUsers.add(0, userInfo);// 在第一个插入
                } else {
                    FLogger.v("jy_sdk", "didn't found last user in sp");
                }
                
                // First report, with local data only; lastGame values are not filled yet.
                if (loadListener != null) {
                    loadListener.onLoadComplete(tmpUsers);
                }
                // loadLastGame changes this same list object and reports it a second time, so the
                // listener can fire twice with one list.
                loadLastGame(tmpUsers, context, loadListener);
            }
        });
    }
    
    /**
     * 加载最后玩的游戏
     * @param users
     * @param activity
     * @param loadListener
     */
    private void loadLastGame(final List<UserInfo> users, final Activity activity, final LoadListener loadListener) {
        
        // Guards the trailing-comma delete below, which on an empty buffer would get a start index
        // of -1.
        if(users.size()==0) {
            return;
        }
        
        StringBuffer sb = new StringBuffer();
        for(UserInfo info : users){
            sb.append(info.getUserName()+",");
        }
        
        // Drops the final comma, for example users "a" and "b" build "a,b," and this leaves "a,b".
        sb.delete(sb.length()-1, sb.length());
        
        ApiClient.getInstance().sdkGetLastGame(activity.getApplicationContext(), sb.toString(), new IApiCallBack() {
            @Override
            public void onFinish(JSONObject result) {
                // Any status other than "GDS_00" only logs, and the list keeps the values from the
                // first report.
                if(!"GDS_00".equals(result.optString("status"))){
                    FLogger.d("jy_sdk", "获取最近玩的游戏列表失败!");
                    return;
                }
                String data = result.optString("data");
                try {
                    JSONArray resultArray = new JSONArray(data);
                    for(int i=0; i<resultArray.length(); i++){
                        JSONObject jsonObject = resultArray.getJSONObject(i);
                        String userName = jsonObject.optString("name");
                        String lastGame = jsonObject.optString("game");
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserName(userName);
                        // The probe holds only a name, so matching depends on how UserInfo.equals
                        // compares; names the server returns that are not in the list are ignored.
                        if(users.contains(userInfo)){
                            int index = users.indexOf(userInfo);
                            // The label is the fixed prefix "最新登录:" followed by the game value
                            // from the server.
                            users.get(index).setLastGame("最新登录:"+lastGame);
                        }
                    }
                    // Second report, with lastGame filled for matched users.
                    if (loadListener != null) {
                        loadListener.onLoadComplete(users);
                    }
                } catch (Exception e) {
                    // A parse error skips the second report. Any entries already updated before
                    // the failure keep their new lastGame values in the shared list.
                    e.printStackTrace();
                    FLogger.Ex("jy_sdk", e);
                }
            }
        });
        
    }
    
    /**
     * Called with the full, ordered user list; it may be called from a background thread.
     */
    public interface LoadListener {
        void onLoadComplete(List<UserInfo> users);
    }

}
