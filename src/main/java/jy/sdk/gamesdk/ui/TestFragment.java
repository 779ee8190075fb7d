/*
 * Builds a dialog from the jy_test layout, keeps the user_et field found there, and registers this
 * fragment as the click listener for history_account_iv. The onClick method matches that view by
 * the id resolved through ResUtils.
 */
package jy.sdk.gamesdk.ui;

import android.view.View;
import android.widget.EditText;

import jy.sdk.common.utils.misc.ResUtils;

public class TestFragment extends BaseDialogFragment implements View.OnClickListener {


    @Override
    public String getLayoutName() {
        return "jy_test";
    }

    @Override
    public void initView(View view) {

        user_et = view.findViewById(ResUtils.getInstance().getIdResByName("user_et"));
        view.findViewById(ResUtils.getInstance().getIdResByName("history_account_iv")).setOnClickListener(this);
    }


    /**
     * Set in initView from the layout.
     */
    EditText user_et;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtils.getInstance().getIdResByName("history_account_iv")) {
        }
    }
}
