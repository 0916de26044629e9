/*
 * Opens a drop-down of settlement types below localBtn1; the list has one entry. Picking it is
 * handled by PayTypeItemListener, which writes the entry into the activity's fee view. The popup
 * is created on the first click and kept on the activity for later clicks.
 */
package com.lorsaria.app.activity.PaymentActivity;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorsaria.mpos_individual.R;

class PayTypeClickListener implements View.OnClickListener {

    final PaymentInfoActivity activity;

    PayTypeClickListener(PaymentInfoActivity paymentActivity) {
        activity = paymentActivity;
    }

    @Override
    public void onClick(View v) {
        String[] feeArr = {"D+0日实时到账"};

        ListView listView = new ListView(activity);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.paytype_item);
        adapter.addAll(feeArr);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PayTypeItemListener(this, feeArr));

        if(activity.payTypePopup == null) {
            // The width comes from localBtn, the fee row, although the popup is anchored under
            // localBtn1; getWidth returns 0 until that row has been laid out.
            int width = activity.localBtn.getWidth();
            activity.payTypePopup =new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            activity.payTypePopup.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        }

        activity.payTypePopup.showAsDropDown(activity.localBtn1);
    }
}
