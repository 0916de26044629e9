/*
 * Posts a form through HttpUtils.postForm on a background thread, then passes the decrypted,
 * parsed response map to a ResultHandler on the UI thread and logs it. RequestTaskCallback fills
 * the package-visible result and closes the loading dialog. Return_code 0079 opens a
 * non-cancelable dialog leading to ForceLogoutListener, and 0068 or 0006 a dialog leading to
 * SilentLogoutListener; both replace the handler call.
 */
package com.lorsaria.common.request;

import android.content.Context;
import android.os.AsyncTask;

import com.dspread.xpos.QPOSService;
import com.lorsaria.app.activity.QueryBalanceActivity;
import com.lorsaria.app.activity.SettingActivities.EditDevice;
import com.lorsaria.app.callback.QposManager;
import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.callback.ResponseCallback;
import com.lorsaria.common.utils.HttpUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.common.utils.SpareHelper;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

public class RequestTask extends AsyncTask<Void, Void, Map> {
    private ResultHandler l;
    private String url;
    private Map params;
    private SpareHelper helper = new SpareHelper();
    Context context;
    Map result = new HashMap<>();
    LoadDialog dialog;
    /**
     * Fetched when the task is built; the logout listeners use it to drop the Bluetooth link to
     * the POS device.
     */
    QPOSService pos = QposManager.getQposService();

    private ResponseCallback callback = new RequestTaskCallback(this);

    public RequestTask(Context context, String url, Map params,
                       ResultHandler l) {
        super();
        this.context = context;
        this.url = url;
        this.params = params;
        this.l = l;
        try {
            // No loading dialog is made for EditDevice or QueryBalanceActivity, leaving dialog
            // null; the callback's dialog calls then throw inside its try blocks.
            if (!(context instanceof EditDevice)&& !(context instanceof QueryBalanceActivity)) {
                dialog = new LoadDialog(context, R.style.MyDialog);
                dialog.show();
            }
        }catch (Exception e){
            // A failure creating or showing the dialog is only logged, and construction still
            // completes.
            LogUtils.logDebug("activity missing...");
        }

    }

    @Override
    protected Map doInBackground(Void... params) {

        LogUtils.logInfo("请求链接=" + url);
        LogUtils.logInfo("请求参数=" + this.params);
        HttpUtils.postForm(url, this.params, callback);
        // Holds whatever the callback stored during postForm, else the empty initial map.
        return result;

    }

    @Override
    protected void onPostExecute(Map map) {

        if (l != null) {
            // An empty map skips the return_code checks and reaches the handler directly.
            if (map.size() != 0) {
                if (map.get("return_code").equals("0079")) {
                    MessageDialog mDialog = new MessageDialog(
                            context,
                            "您的账户已在别处登录，若非本人操作请修改密码！请点确认重新登录。");
                    // Made non-cancelable, unlike the dialog for 0068 or 0006.
                    mDialog.setCancelable(false);
                    mDialog.setCallback(new ForceLogoutListener(this));
                    mDialog.show();
                } else if (map.get("return_code").equals("0068") || map.get("return_code").equals("0006")) {
                    MessageDialog mDialog = new MessageDialog(
                            context,
                            "Token已失效！请点确认重新登录。");
                    mDialog.setCallback(new SilentLogoutListener(this));
                    mDialog.show();
                } else {
                    l.onResult(map);
                    LogUtils.logInfo(map.toString());
                }
            } else {
                l.onResult(map);
                LogUtils.logInfo(map.toString());
            }

        }
    }

}
