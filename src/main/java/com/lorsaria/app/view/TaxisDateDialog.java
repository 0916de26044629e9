/*
 * Centered dialog with a date picker and three buttons. Confirm sends the picked year, month and
 * day to the result listener, no-limit sends empty strings, and cancel only closes the dialog. The
 * click handlers read and write the package-visible fields directly, so the picker, the listener
 * and the date strings are shared state. The listener must be set before confirm or no-limit is
 * clicked, because those handlers call it directly.
 */
package com.lorsaria.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import com.lorsaria.common.callback.ResultListener;
import com.lorsaria.mpos_individual.R;

public class TaxisDateDialog extends Dialog {
    Context context = null;
    private Button cancelButton;
    private Button confirmButton;
    private Button unlimitButton;
    DatePicker datePicker;
    ResultListener listener = null;
    String year;
    String month;
    String day;

    public TaxisDateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Centering is applied to the window in the constructor, before the dialog is shown.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    private void initViews() {
        confirmButton = (Button) findViewById(R.id.confirm_btn);
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        unlimitButton = (Button) findViewById(R.id.btn_unlimit);
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        unlimitButton.setOnClickListener(new UnlimitDateClickListener(this));
        confirmButton.setOnClickListener(new ConfirmDateClickListener(this));
        cancelButton.setOnClickListener(new CancelDateClickListener(this));
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.view_taxis_date_dialog);

        // The views exist only after setContentView, so the buttons are looked up and wired here
        // rather than in the constructor.
        initViews();
    }
}
