/*
 * Dialog with a wheel that lists device names or sales names, chosen by type. The name arrays come
 * from DataSingleton when the dialog is constructed, and onChanged keeps selectedIndex in step
 * with the wheel. The three buttons hand the result to callback through PickerOkListener,
 * PickerConfirmListener and PickerCancelListener.
 */
package com.lorsaria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorsaria.app.Singleton.DataSingleton;
import com.lorsaria.app.Singleton.UserSingleton;
import com.lorsaria.common.callback.ValueCallback;
import com.lorsaria.common.utils.LogUtils;
import com.lorsaria.mpos_individual.R;

public class WheelPickerDialog extends Dialog implements kankan.wheel.widget.OnWheelChangedListener {

    /**
     * Read by the three button listeners without a null check, so it must be set before any button
     * is clicked.
     */
    ValueCallback callback = null;
    Context context;
    UserSingleton userSingleton = UserSingleton.INSTANCE;
    /**
     * "device" or "sales" chooses the title and the list; any other value keeps the layout's title
     * and sets no adapter.
     */
    String type = "";
    /**
     * Starts at 0, so confirming without scrolling reports the first entry.
     */
    int selectedIndex = 0;
    private TextView titleView;
    private Button confirmButton, unlimitButton, cancelButton;
    private kankan.wheel.widget.WheelView wheelView;
    private DataSingleton dataSingleton = DataSingleton.INSTANCE;
    /**
     * Read once when the dialog is constructed, so names added to DataSingleton later do not
     * appear in this dialog.
     */
    private String[] deviceNames = dataSingleton.getDevicesName();
    private String[] salesNames = dataSingleton.getSalesName();
    private boolean changed = false;

    public WheelPickerDialog(Context context, int theme, String type) {
        super(context, theme);
        this.context = context;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        this.type = type;
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        unlimitButton = (Button) findViewById(R.id.unlimit_btn);

        wheelView = (kankan.wheel.widget.WheelView) findViewById(R.id.other_picker);
        wheelView.setShadowColor(0x9FFFFFFF, 0x00FFFFFF, 0x00FFFFFF);
        wheelView.setVisibleItems(3);
        // Registering this dialog as the listener sends each wheel move to onChanged.
        wheelView.addChangingListener(this);
        if (!type.isEmpty()) {
            if (type.equals("device")) {
                titleView.setText("按设备");
                // With a null or empty device list, no adapter is set.
                if (deviceNames != null && deviceNames.length > 0) {
                    wheelView.setViewAdapter(new kankan.wheel.widget.adapters.ArrayWheelAdapter(context, deviceNames));
                }
            } else if (type.equals("sales")) {
                titleView.setText("按员工");
                if (salesNames.length > 0) {
                    wheelView.setViewAdapter(new kankan.wheel.widget.adapters.ArrayWheelAdapter(context, salesNames));
                }
            }
        }
        // The unlimit button uses PickerConfirmListener, and the confirm button uses
        // PickerOkListener.
        unlimitButton.setOnClickListener(new PickerConfirmListener(this));
        confirmButton.setOnClickListener(new PickerOkListener(this));
        cancelButton.setOnClickListener(new PickerCancelListener(this));
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
        changed = true;
    }

    public void setCallback(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged(kankan.wheel.widget.WheelView wheel, int oldValue, int newValue) {
        LogUtils.logInfo("old: " + oldValue);
        LogUtils.logInfo("new: " + newValue);
        // Only the new index is kept; the old one is only logged.
        setSelectedIndex(newValue);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView, because every view it uses is found in
        // view_taxis_dailog.
        setContentView(R.layout.view_taxis_dailog);
        initViews();
    }
}
