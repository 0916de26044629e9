/*
 * Records a new gesture lock as a step machine. Step 1 asks for a pattern, step 2 asks for it
 * again, step 3 saves it and opens LockActivity, and step 4 first sends the user to LockActivity
 * to enter the old pattern. The pattern callback onDataAppended decides the next step, and
 * advanceStep carries out that step's actions. Preferences are opened in onCreate before
 * setupViews, because step 3 writes to them.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaria.app.activity.LockActivity;
import com.lorsaria.app.view.DataCallback;
import com.lorsaria.app.view.LockPatternView;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.activity.BaseApplication;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;

import java.util.ArrayList;
import java.util.List;

public class LockSetup extends BaseActivity implements DataCallback {

    private LockPatternView patternView;
    private SharedPreferences prefs;
    /**
     * Current state, 1 to 4; advanceStep does nothing for other values.
     */
    private int step;
    /**
     * The first accepted pattern; null means no pattern has been recorded in this round.
     */
    private List firstPattern;
    private boolean matched = false;
    private int initialStep = 1;

    private void setupViews() {
        ((TextView) findViewById(R.id.title)).setText("设置手势密码");
        ((Button) findViewById(R.id.backup)).setOnClickListener(new LockSetupClickListener(this));
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setOnPatternListener(this);
        // The isModifyLock extra selects step 4, so the old pattern is checked before a new one
        // can be set.
        if (!getIntent().getBooleanExtra("isModifyLock", false)) {
            step = initialStep;
            advanceStep();
        } else {
            step = 4;
            advanceStep();
        }
    }

    private void advanceStep() {
        switch (step) {
            case 1:
                ToastUtils.showToast("请设置手势密码");
                firstPattern = null;
                matched = false;
                patternView.clearPattern();
                patternView.enableInput();
                break;
            case 2:
                ToastUtils.showToast("请再次输入手势密码");
                patternView.clearPattern();
                patternView.enableInput();
                break;
            case 3:
                ToastUtils.showToast("操作成功");
                // The pattern and the enabled flag are written with separate commits; the pattern
                // is stored as the string from LockPatternView.patternToString.
                prefs.edit().putString("LOCK", LockPatternView.patternToString(firstPattern)).commit();
                prefs.edit().putBoolean("LOCK_KEY", true).commit();
                startActivity(new Intent(this, LockActivity.class));
                finish();
                break;
            case 4:
                // Request code 10 is matched in onActivityResult to restart at step 1.
                startActivityForResult(new Intent(this, LockActivity.class), 10);
                ToastUtils.showToast("请输入旧的手势密码");
                break;
        }
    }

    @Override
    public void onDataLoaded(List data) {

    }

    @Override
    public void onDataAppended(List items) {
        // Drawing is ignored while the old pattern is being checked.
        if (step == 4) return;
        // Patterns under 4 points are rejected without changing step. Example: 3 points shows the
        // too-short message and clears the view, while 4 points go on to be recorded.
        if (items.size() < 4) {
            Toast.makeText(LockSetup.this, R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG).show();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            patternView.clearPattern();
        } else {
            if (firstPattern == null) {
                // Copied into a new list, so the stored pattern does not depend on the caller's
                // list.
                firstPattern = new ArrayList(items);
                step = 2;
                advanceStep();
            } else {
                // List.equals compares elements in order, so the same points drawn in another
                // order count as a mismatch, which resets to step 1 and clears firstPattern.
                if (firstPattern.equals(items)) {
                    matched = true;
                    step = 3;
                } else {
                    matched = false;
                    step = initialStep;
                    ToastUtils.showToast("两次密码不一致，请重新设置");
                }
                advanceStep();
            }
        }

    }

    @Override
    public void onLoadStart() {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for request 10 restarts at step 1.
        if (requestCode == 10) {
            step = initialStep;
            advanceStep();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_lock_setup);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        prefs = getSharedPreferences(UserParams.getKEY(), MODE_PRIVATE);
        setupViews();
    }

    @Override
    public void onBackPressed() {
        BaseApplication.finishActivity(this, getSupportFragmentManager());
    }
}
