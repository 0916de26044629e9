/*
 * Shows one notification. onCreate inflates the layout, fills the title, time and content from the
 * intent extras header, time and desc, and then sends an A108 request for mes_id whose response
 * goes to NotificationDetailCallback. initViews also replaces every URLSpan in the content view's
 * current text with an EmptyClickableSpan built from the same URL, so link taps go through that
 * class.
 */
package com.lorsaria.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.request.RequestTask;
import com.lorsaria.common.request.ResultHandler;
import com.lorsaria.mpos_individual.R;

import java.util.Map;

public class NotificationDetailActivity extends BaseActivity {

    // 数据
    private UserSingleton userSingleton = UserSingleton.INSTANCE;
    // UI
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;
    // 回调函数
    private ResultHandler detailCallback = new NotificationDetailCallback(this);

    /**
     * 初始化UI
     */
    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("通知详情");
        ((Button) findViewById(R.id.backup)).setOnClickListener(new NotificationDetailCloseListener(this));
        titleView = (TextView) findViewById(R.id.detail_title);
        timeView = (TextView) findViewById(R.id.time);
        contentView = (TextView) findViewById(R.id.content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // This runs in initViews, before showDetail sets the text, so only spans already in the
        // view's text at this point are replaced.
        CharSequence text = contentView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) contentView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans removes every span copied from the text, so the rebuilt text carries only
            // the replacement click spans.
            style.clearSpans();
            for (URLSpan url : urls) {
                EmptyClickableSpan clickableSpan = new EmptyClickableSpan(this, url.getURL());
                // Each replacement span covers the same start and end as the URLSpan it takes the
                // place of.
                style.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), 34);
            }
            contentView.setText(style);
        }
    }

    /**
     * 请求详情
     */
    private void fetchDetail() {
        Map<String, String> params = userSingleton.getParamMap();
        params.put("req_code", "A108");
        params.put("user_id", userSingleton.getUserID());
        // mes_id is read from the launching intent; if the extra is missing, null is put into the
        // map.
        params.put("mes_id", getIntent().getStringExtra("mes_id"));
        params.put("device_uuid", userSingleton.getIMEI());
        // The shared map is changed in place, so A108 and mes_id remain in it for later requests.
        userSingleton.setParamMap(params);

        RequestTask task = new RequestTask(this, "http://api.payment.example:8844/mobi", params,
                detailCallback);
        task.execute();
    }

    /**
     * 填充详情
     */
    private void showDetail() {
        Intent intent = getIntent();
        // The visible details come from intent extras and are set without waiting for the A108
        // request that onCreate sends next.
        titleView.setText(intent.getStringExtra("header"));
        timeView.setText(intent.getStringExtra("time"));
        String desc = intent.getStringExtra("desc");
        contentView.setText(desc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建UI
        setContentLayout(R.layout.activity_notification_detail);

        // 初始化控件对象
        initViews();

        // 填充详情
        showDetail();

        // 拉取详情
        fetchDetail();
    }
}
