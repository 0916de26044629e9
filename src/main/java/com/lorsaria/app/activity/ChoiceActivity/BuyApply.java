/*
 * Shows a purchase application page as a zoomable image from the app assets and offers a hotline
 * call. The call button opens a MessageDialog with the hotline text, and PhoneCallConfirmListener
 * handles its confirmation.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.mpos_individual.R;

public class BuyApply extends BaseActivity {
    private WebView webView;
    String phoneNumber;
    private Button callButton;
    private Button backupButton;

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.apply_buy));
        webView = (WebView) findViewById(R.id.wv);
        phoneNumber = "4001234567";
        webView.getSettings().setBuiltInZoomControls(true);// 支持放大缩小
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);// 页面宽度一致->适应页面宽度
        // The asset is a PNG loaded into the WebView, so the zoom and wide-viewport settings above
        // apply to it.
        webView.loadUrl("file:///android_asset/apply_buy.png");
        callButton = (Button)findViewById(R.id.call_btn);
        callButton.setOnClickListener(new BuyApplySubmitListener(this));
        backupButton = (Button)findViewById(R.id.backup);
        backupButton.setOnClickListener(new BuyApplyActionListener(this));
    }

    /**
     * The dialog shows text only; PhoneCallConfirmListener decides what happens when the user
     * confirms.
     */
    final void showCallDialog() {
        MessageDialog dialog = new MessageDialog(BuyApply.this, true, "示例收款（个人版）：4001234567",
                "申购热线");
        dialog.setCallback(new PhoneCallConfirmListener(this));
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_buy_apply);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        initViews();
    }

}
