/*
 * Click handler for the change-password form in Settings. It checks the three fields in order.
 * When all three are filled and the confirm value equals the new one, it sends a G103 request with
 * each password encoded by PasswordEncoder.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.EditText;

import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

class PasswordChangeClickListener implements View.OnClickListener {
    private final Settings owner;
    private final EditText oldPassword;
    private final EditText newPassword;
    private final EditText confirmPassword;

    PasswordChangeClickListener(Settings owner, EditText oldPassword, EditText newPassword, EditText confirmPassword) {
        this.owner = owner;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }

    @Override
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    public void onClick(View v) {
        String oldPwd = oldPassword.getText().toString();
        String newPwd = newPassword.getText().toString();
        String conPwd = confirmPassword.getText().toString();
        // The non-short-circuit | evaluates all three emptiness checks, then the inner chain
        // toasts only the first empty field. For example, with old filled and new and confirm
        // empty, it shows password_2.
        if (oldPwd.isEmpty() | newPwd.isEmpty() | conPwd.isEmpty()) {
            if (oldPwd.isEmpty()) {
                ToastUtils.showToast(owner.getString(R.string.password_1));
            } else if (newPwd.isEmpty()) {
                ToastUtils.showToast(owner.getString(R.string.password_2));
            } else if (conPwd.isEmpty()) {
                ToastUtils.showToast(owner.getString(R.string.password_3));
            }
        } else if (!conPwd.equals(newPwd)) {
            // A mismatch sends nothing and leaves requestParams untouched.
            ToastUtils.showToast(owner.getString(R.string.password_error));
        } else if (conPwd.equals(newPwd)) {
            // req_code selects the request type. requestData on Settings then sends whatever
            // requestParams holds at that moment.
            owner.requestParams.put("req_code", "G103");
            owner.requestParams.put("old_password", PasswordEncoder.encode(oldPwd));
            owner.requestParams.put("password", PasswordEncoder.encode(newPwd));
            // The confirm value is encoded and sent as well, even though it equals the new
            // password at this point.
            owner.requestParams.put("re_password", PasswordEncoder.encode(conPwd));
            owner.requestData();
        }
    }
}
