/*
 * Shows a staff member's details from the intent extras and lets the user approve or refuse them.
 * initViews reads the extras and fills the name, mobile and cert fields. It also starts a thread
 * running ImageLoadRunnable and attaches listener classes from this package to the image and the
 * buttons. submitApproval and submitRejection send requests that differ only in req_code, E102 or
 * E103. Both deliver the reply to the same ResponseCallback, which gets no other sign of which one
 * was sent.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.app.view.MessageDialog;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.mpos_individual.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 员工信息审核页面
 */
public class SalesInfoCheck extends BaseActivity {

    Intent intent;
    /**
     * Filled from intent extras in initViews; staffId is sent with both review requests.
     */
    private String staffName, staffId, mobileNo, certNo;
    private TextView nameText, mobileText, saleIdText;
    ImageView salesImage;
    private Button backupButton, agreeButton, refuseButton;
    String idCardPath;
    Bitmap photo = null;
    MessageDialog messageDialog;
    int approvalFlag = 0, rejectFlag = 1;
    Handler handler = new ImageHandler(this);
    UserSingleton userSingleton = UserSingleton.INSTANCE;

    private void initViews() {
        intent = getIntent();
        staffName = intent.getStringExtra("staff_name");
        certNo = intent.getStringExtra("cert_no");
        mobileNo = intent.getStringExtra("mobile_no");
        staffId = intent.getStringExtra("staff_id");
        idCardPath = intent.getStringExtra("idcard_no_path");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("员工信息审核");

        nameText = (TextView) findViewById(R.id.sale_name);
        mobileText = (TextView) findViewById(R.id.sale_moblie);
        saleIdText = (TextView) findViewById(R.id.sale_id);
        salesImage = (ImageView) findViewById(R.id.sales_image);
        agreeButton = (Button) findViewById(R.id.agree_btn);
        refuseButton = (Button) findViewById(R.id.refuse_btn);
        backupButton = (Button) findViewById(R.id.backup);
        // Started only after salesImage is bound; the image load runs on its own thread, not the
        // UI thread.
        Thread loadImageThread = new Thread(new ImageLoadRunnable(this));
        loadImageThread.start();
        salesImage.setOnClickListener(new ShowImageClickListener(this));
        nameText.setText(staffName);
        mobileText.setText(mobileNo);
        saleIdText.setText(certNo);

        backupButton.setOnClickListener(new SaveResultClickListener(this));
        agreeButton.setOnClickListener(new ConfirmCancelClickListener(this));
        refuseButton.setOnClickListener(new RefuseEmployeeClickListener(this));
    }

    /**
     * 审核请求的异步回调
     */
    private ResultHandler callback = new ResponseCallback(this);

    /**
     * 提交通过申请
     */
    final void submitApproval() {
        Map paramMap = new HashMap();
        // Request keys go into the map returned by UserSingleton.getParamMap, together with the
        // token, user, merchant and staff ids.
        paramMap = userSingleton.getParamMap();
        paramMap.put("req_code", "E102");
        paramMap.put("s_token", userSingleton.getS_token());
        paramMap.put("user_id", userSingleton.getUserID());
        paramMap.put("merchant_id", userSingleton.getMerchantID());
        paramMap.put("staff_id", staffId);
        new RequestTask(this, "http://mpos.example:8844/mobi", paramMap, callback).execute();
    }

    /**
     * 提交销售人员撤销申请
     */
    final void submitRejection() {
        Map paramMap = new HashMap();
        // Same fields as submitApproval; only req_code differs.
        paramMap = userSingleton.getParamMap();
        paramMap.put("req_code", "E103");
        paramMap.put("s_token", userSingleton.getS_token());
        paramMap.put("user_id", userSingleton.getUserID());
        paramMap.put("merchant_id", userSingleton.getMerchantID());
        paramMap.put("staff_id", staffId);
        new RequestTask(this, "http://mpos.example:8844/mobi", paramMap, callback).execute();
    }

    @Override
    public void onBackPressed() {
        // The activity is removed from ActivityStack and passed to BaseApplication.finishActivity;
        // super.onBackPressed is not called.
        ActivityStack.removeActivity(this);
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_confirm_sales_info);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        initViews();
    }
}
