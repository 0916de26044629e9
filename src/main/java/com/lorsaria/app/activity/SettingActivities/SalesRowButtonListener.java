/*
 * Handles clicks in one row of AddSales' sales list, knowing its row by the position and view
 * holder given at creation. The edit button either turns itself white or removes the row's item
 * and refreshes the adapter. The upload button records the row in AddSales.photoIndex and opens
 * the photo picker.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.util.Log;
import android.view.View;

import com.lorsaria.mpos_individual.R;

/**
 * 业务员信息列表项点击监听器
 */
public class SalesRowButtonListener implements View.OnClickListener{
    //NOTE 活动引用
    //---------------------------------------------------------
    final AddSales salesActivity;

    public SalesRowButtonListener(AddSales salesActivity, int position, SalesViewHolder holder){
        this.salesActivity = salesActivity;
        this.position = position;
        this.holder = holder;
    }
    ///////////////////////////////////////////////////////////

    //NOTE 接口实现
    //---------------------------------------------------------
    @Override
    public void onClick(View v){
        Log.d("hhhh11",holder.editButton.getText().toString());
        switch (v.getId()) {
            case R.id.sales_item_edit:
                // Row 0, or a button whose text equals "null", is never removed; its button just
                // turns white.
                if ((holder.editButton.getText().equals("null"))||(position == 0)) {
                    holder.editButton.setBackgroundColor(salesActivity.getResources().getColor(R.color.white));
                } else {
                    salesActivity.salesItems.remove(position);
                    salesActivity.salesAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.up_btn:
                // photoIndex is a static field set before the picker opens, so it carries this
                // row's position to whatever reads it after picking.
                AddSales.photoIndex = position;
                salesActivity.showPhotoPicker();
                break;
        }
    }
    ///////////////////////////////////////////////////////////

    //NOTE 私有属性
    //---------------------------------------------------------
    private int position;
    private SalesViewHolder holder;
    ///////////////////////////////////////////////////////////

}
