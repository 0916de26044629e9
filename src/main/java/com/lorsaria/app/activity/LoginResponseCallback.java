/*
 * Processes the login reply for LoginActivity and chooses the next step from return_code, and on
 * "0000" also from user_type and apply_status. Depending on the branch, it clears the saved
 * auto-login details, stores user info, sends the parameter request, opens the demo user screen,
 * or shows a dialog whose callback carries the follow-up step. "0111" offers an update download.
 * Any other code shows return_msg, and an empty reply shows a network tip; these last two cases
 * also reveal the login form if it is still hidden.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lorsaria.app.demoActivity.DemoUserActivity;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.crypto.PasswordEncoder;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

class LoginResponseCallback implements ResultHandler {
    final LoginActivity activity;

    LoginResponseCallback(LoginActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(Map map) {
        LogUtils.logInfo(map.toString());
        // An empty map goes to the network-tip branch at the end.
        if (map.size() != 0) {
            String newVersion;
            if (map.get("return_code").equals("0000")) {
                // A missing new_version is treated as "", so saveVersion runs on every "0000"
                // reply, with "" when no version came back.
                if (map.get("new_version") == null) {
                    newVersion = "";
                } else {
                    newVersion = map.get("new_version").toString();
                }

                if (!TextUtils.isEmpty(((CharSequence) newVersion))) {
                    activity.saveVersion(newVersion);
                } else {
                    activity.saveVersion("");
                }

                // For user_type "0", the per-account auto-login flag, account and encoded empty
                // password are reset before the user info is stored and the parameter request is
                // sent.
                if (map.get("user_type").equals("0")) {
                    activity.prefs.edit();
                    // Each value gets its own editor and commit, so each one is written
                    // separately.
                    activity.prefs.edit().putBoolean("AUTO_LOGIN", false)
                            .commit();
                    activity.prefs.edit().putString("ACCOUNT",
                            "").commit();
                    activity.prefs.edit().putString("PASSWORD",
                            PasswordEncoder.encode("")).commit();
                    activity.fillUserInfo(map);
                    activity.sendParamRequest();
                } else if (map.get("user_type").equals("3")
                        && map.get("apply_status").equals("1")) {
                    // For user_type "3" with apply_status "1", the user info is stored and the
                    // demo user screen opens with loggingIn as auto, noMpos as noDevice and
                    // checkUpdate set to true. The login screen then closes.
                    activity.fillUserInfo(map);
                    activity.intent = new Intent(activity, DemoUserActivity.class);
                    activity.intent.putExtra("auto",
                            activity.loggingIn);
                    activity.intent.putExtra("noDevice",
                            activity.noMpos);
                    activity.intent.putExtra("checkUpdate", true);
                    activity.startActivity(activity.intent);
                    activity.finish();
                } else if (map.get("user_type").equals("3")
                        && map.get("apply_status").equals("1")) {
                    activity.fillUserInfo(map);
                    activity.intent = new Intent(activity,
                            DemoUserActivity.class);
                    activity.intent.putExtra("auto",
                            activity.loggingIn);
                    activity.intent.putExtra("noDevice",
                            activity.noMpos);
                    activity.intent.putExtra("checkUpdate", true);
                    activity.startActivity(activity.intent);
                    activity.finish();
                } else if (map.get("user_type").equals("3") && map.get("apply_status").equals(
                        "2")) {
                    // apply_status "2" clears the same saved login details and stores the user
                    // info. It then shows the tips_status12 message, whose confirm callback sends
                    // the parameter request.
                    activity.prefs.edit();
                    activity.prefs.edit().putBoolean("AUTO_LOGIN", false)
                            .commit();
                    activity.prefs.edit().putString("ACCOUNT",
                            "").commit();
                    activity.prefs.edit().putString("PASSWORD",
                            PasswordEncoder.encode(""))
                            .commit();
                    activity.fillUserInfo(map);
                    MessageDialog dialog = new MessageDialog(activity,
                            R.style.MyDialog, false,
                            activity.getString(R.string.tips_status12));
                    dialog.show();
                    dialog.setCallback(new LoginDialogConfirmCallback(this,
                            dialog));
                } else if (map.get("user_type").equals("3") && map.get("apply_status").equals(
                        "3")) {
                    // apply_status "3" also clears the saved details but, unlike "2", does not
                    // call fillUserInfo. Its dialog callback only cancels the dialog.
                    activity.prefs.edit();
                    activity.prefs.edit().putBoolean("AUTO_LOGIN", false)
                            .commit();
                    activity.prefs.edit().putString("ACCOUNT",
                            "").commit();
                    activity.prefs.edit().putString("PASSWORD",
                            PasswordEncoder.encode(""))
                            .commit();
                    MessageDialog dialog = new MessageDialog(activity,
                            R.style.MyDialog, false,
                            activity.getString(R.string.tips_status13));
                    dialog.show();
                    dialog.setCallback(new DialogCancelCallback(this,
                            dialog));
                } else if (map.get("user_type").equals("1") || map.get(
                        "user_type").equals("2")) {
                    // For user_type "1" or "2", only this notice is shown. Any other user_type
                    // gets no action beyond saveVersion.
                    new MessageDialog(activity, "您的账户不能用于生意牛(个人版)", "温馨提示").show();
                }
            } else if (map.get("return_code").toString().equals("0111")) {
                MessageDialog dialog = new MessageDialog(activity, true,
                        "尊敬的用户，由于您当前使用的客户端版本较低，将无法使用，是否立即更新？", "前往下载", "取消");
                // DownloadUpdateCallback opens the download page only when the dialog result is
                // true.
                dialog.setCallback(new DownloadUpdateCallback(this));
                dialog.show();
            } else {
                // A reply that arrives during the launch countdown finds the form still hidden.
                // The form is revealed the same way LoginHandler does it, except that the
                // countdown label is left as it is.
                if (activity.loginStub.getVisibility() == View.GONE) {
                    activity.loginStub.setVisibility(View.VISIBLE);
                    activity.initViews();
                    activity.launchImage.setVisibility(View.GONE);
                }

                Toast.makeText(activity, map.get("return_msg").toString(),
                        Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            if (activity.loginStub.getVisibility() == View.GONE) {
                activity.loginStub.setVisibility(View.VISIBLE);
                activity.initViews();
                activity.launchImage.setVisibility(View.GONE);
            }

            // An empty reply shows the tips_net string, after making sure the form is visible.
            ToastUtils.showToast(activity.getResources().getString(
                    R.string.tips_net));
        }
    }
}
