/*
 * Gates the app behind a gesture pattern kept in per-user preferences. onCreate closes the screen
 * at once when the lock is off; otherwise it loads the stored pattern and the pattern view, which
 * reports each finished gesture through onDataAppended. A matching gesture finishes the activity,
 * while wrong ones are counted up to five tries before a non-cancelable password dialog takes
 * over. The back key never leaves this screen: a first press starts a five-second window in which
 * a second press exits the whole app.
 */
package com.lorsaria.app.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import com.lorsaria.app.view.DataCallback;
import com.lorsaria.app.view.LockPatternView;
import com.lorsaria.app.view.PasswordDialog;
import com.lorsaria.common.activity.ActivityStack;
import com.lorsaria.common.activity.BaseActivity;
import com.lorsaria.common.utils.ToastUtils;
import com.lorsaria.common.utils.UserParams;
import com.lorsaria.mpos_individual.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 手势密码解锁
 */
public class LockActivity extends BaseActivity implements DataCallback {

    // 锁
    private LockPatternView patternView;
    // 密码
    private List pattern;
    // 尝试次数
    int attemptCount = 1;
    // 解锁结果, 成功时为1
    int unlockResult;

    // 定时任务
    private TimerTask exitTask = null;
    // 计时器
    private Timer exitTimer = new Timer();
    // 标志位 是否已提示退出
    boolean exitPrompted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The file name comes from UserParams.getKEY(), the same per-user file LoginActivity opens
        // after setting that key, so lock settings are kept per user.
        SharedPreferences sp = getBaseContext().getSharedPreferences(UserParams.getKEY(), MODE_PRIVATE);
        boolean lockEnabled = sp.getBoolean("LOCK_KEY", false);
        String lock = sp.getString("LOCK", "");

        // 判断是否设置手势密码，未启用直接关闭; 启用则读取参数并加载界面
        if (!lockEnabled) finish();
        else {
            // The pattern and views load only in the enabled branch; when the lock is off,
            // finish() runs and onCreate returns without setting up a layout.
            pattern = LockPatternView.stringToPattern(lock);

            // 加载界面
            setContentLayout(R.layout.activity_lock);
            patternView = (LockPatternView) findViewById(R.id.lock_pattern);
            patternView.setOnPatternListener(this);

            // 忘记密码
            Button forget = (Button) findViewById(R.id.forget_btn);
            forget.setOnClickListener(new LockClickListener(this, sp));
        }
    }

    @Override
    public void onDataLoaded(List data) {
    }

    @Override
    public void onDataAppended(List data) {// 手势密码正确
        // List.equals requires the gesture to match the stored pattern element by element and in
        // the same order.
        if (data.equals(pattern)) finish();
        else {//手势密码错误
            // 小于5次，提示重试
            if (attemptCount < 5) {
                // 手势不对，显示错误
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // 清除
                patternView.clearPattern();
                // 提示尝试次数
                ToastUtils.showToast("手势密码不正确，你还有" + (5 - attemptCount) + "次机会输入");
                // 记录次数
                attemptCount++;
            }
            // 超5次，提示异常登出
            else {
                // 提示异常登录登出
                ToastUtils.showToast("由于您的账户存在风险，请用登录密码重新登录。");
                // 显示密码输入弹窗
                PasswordDialog dialog = new PasswordDialog(this, R.style.MyDialog);
                // The dialog's outcome is handled by LockResultCallback, which receives both this
                // activity and the dialog.
                dialog.show();
                // 不可取消
                dialog.setCancelable(false);
                // 设置回调
                dialog.setCallback(new LockResultCallback(this, dialog));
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 阻止返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 提示退出
            if (!exitPrompted) {
                // The flag is set only in this branch, and the earlier reset task is cancelled
                // first so that at most one UnlockResetTask is pending to clear it after five
                // seconds.
                ToastUtils.showToast(getResources().getString(R.string.tips_exit));
                exitPrompted = true;
                // 取消上次的任务
                if (exitTask != null) exitTask.cancel();
                // 5秒后重置标志位
                exitTask = new UnlockResetTask(this);
                exitTimer.schedule(exitTask, 5000);
            }
            // 退出应用
            else {
                ActivityStack.exitApp();
            }
        }
        // Returning true for every key consumes all key events here, not only back.
        return true;
    }
}
