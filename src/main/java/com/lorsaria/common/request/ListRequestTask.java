/*
 * Sends form parameters and a list of items through HttpUtils.uploadFiles on a background thread
 * while a loading dialog shows, then hands the parsed response map to a ResultHandler on the UI
 * thread. ListRequestCallback writes into the package-visible context, result and dialog fields.
 * Return_code 0079, or 0068 and 0006, replaces the handler call with a dialog whose confirmation
 * leads back to login.
 */
package com.lorsaria.common.request;

import android.content.Context;
import android.os.AsyncTask;

import com.lorsaria.app.view.LoadDialog;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.callback.ResponseCallback;
import com.lorsaria.common.utils.HttpUtils;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ListRequestTask extends AsyncTask<Void, Void, Map> {
    private ResultHandler l;
    private ArrayList items;
    private String url;
    private Map params;
    Context context;
    /**
     * Starts empty and is returned as is when the callback never stores a parsed map.
     */
    Map result = new HashMap<>();
    LoadDialog dialog;

    private ResponseCallback callback = new ListRequestCallback(this);

    public ListRequestTask(Context context, String url, Map params,
                       ArrayList items, ResultHandler l) {
        super();
        this.context = context;
        this.url = url;
        this.params = params;
        this.items = items;
        this.l = l;
        // The dialog is built and shown in the constructor, so the context passed in must be able
        // to show a dialog.
        dialog = new LoadDialog(context, R.style.MyDialog);
        dialog.show();

    }

    @Override
    protected Map doInBackground(Void... params) {

        LogUtils.logInfo("请求链接=" + url);
        LogUtils.logInfo("请求参数=" + this.params);
        HttpUtils.uploadFiles(url, this.params,this.items,callback);
        // Returns the map the callback stored while uploadFiles ran; the framework passes it to
        // onPostExecute.
        return result;

    }

    @Override
    protected void onPostExecute(Map map) {

        if (l != null) {
            // An empty map, as after a failure, goes to the handler without any return_code check.
            if (map.size() != 0) {
                if (map.get("return_code").equals("0079")) {
                    MessageDialog mDialog = new MessageDialog(
                            context,
                            "您的账户已在别处登录，若非本人操作请修改密码！请点确认重新登录。");
                    mDialog.setCallback(new LoginRedirectListener(this));
                    mDialog.show();
                } else if (map.get("return_code").equals("0068") || map.get("return_code").equals("0006")) {
                    MessageDialog mDialog = new MessageDialog(
                            context,
                            "抱歉，系统错误！请点确认重新登录。");
                    mDialog.setCallback(new ExpiredLoginListener(this));
                    mDialog.show();
                } else {
                    l.onResult(map);
                }
            } else {

                l.onResult(map);
            }

        }
    }

}
