/*
 * Copies what the user typed in one row of the sales list into AddSales.salesItems when a field
 * loses focus, and opens the photo picker when the upload button gains focus.
 * SalesListAdapter.getView builds one instance per view and per row position. The id of the view
 * passed to onFocusChange decides which SalesInfo field is written.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.mpos_individual.R;

/**
 * 业务员信息及其图片焦点改变监听器
 */
public class SalesFocusChangeListener implements View.OnFocusChangeListener{
    //NOTE 活动引用
    //---------------------------------------------------------
    final AddSales salesActivity;

    /**
     * Constructor for the text fields. photoView stays null, so an instance built this way must
     * only serve views whose id leads to the name or phone case.
     */
    public SalesFocusChangeListener(final AddSales salesActivity, EditText editText, int position){
        this.salesActivity = salesActivity;
        this.editText = editText;
        this.position = position;
    }

    /**
     * Constructor for the photo view. editText stays null, so an instance built this way must only
     * serve the sales_id_photo case.
     */
    public SalesFocusChangeListener(final AddSales salesActivity, ImageView imageView, int position){
        this.salesActivity = salesActivity;
        this.photoView = imageView;
        this.position = position;
    }
    ///////////////////////////////////////////////////////////

    //NOTE 接口实现
    //---------------------------------------------------------
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The case is chosen by the id of the view whose focus changed, not by which constructor
        // built this listener, so the view ids and the constructors must match.
        switch (v.getId()) {
            case R.id.sales_name:
                if (!hasFocus) {
                    String content = editText.getText().toString();
                    boolean hasSpecial = FormatUtils.hasSpecialChar(content);
                    boolean hasLetterOrDigit = FormatUtils.containsLetterOrDigit(content);
                    boolean hasChinese = FormatUtils.containsChinese(content);
                    // An empty entry leaves the stored name unchanged. Any other entry is stored
                    // as typed only when FormatUtils reports neither a special character nor a
                    // letter or digit; otherwise the stored name becomes an empty string.
                    if (!content.equals("")) {
                        // The non-short-circuit `|` combines two booleans that are already
                        // computed, so the result is the same as with `||`.
                        if (hasSpecial | hasLetterOrDigit ) {
                            salesActivity.salesItems.get(position).name = "";
                        } else {
                            salesActivity.salesItems.get(position).name = editText.getText().toString();
                        }
                    }
                }
                // This print runs on both gaining and losing focus and shows the stored name after
                // any update.
                System.out.println("记录到数据-name"+salesActivity.salesItems.get(position).name);
                break;
            case R.id.sales_phone:
                if (!hasFocus) {
                    // The phone number is stored as typed, with no format check. An empty field
                    // replaces an earlier value with an empty string.
                    salesActivity.salesItems.get(position).phone = editText.getText().toString();
                }
                System.out.println("记录到数据-certificate"+salesActivity.salesItems.get(position).phone);
                break;
            case R.id.sales_id_photo:
                if (!hasFocus) {
                    // The stored Bitmap is whatever the view's drawing cache returns at the moment
                    // focus is lost.
                    salesActivity.salesItems.get(position).idPhoto = photoView.getDrawingCache();
                }
                System.out.println("记录到数据-postUnit"+salesActivity.salesItems.get(position).idPhoto);
                break;
            case R.id.up_btn:
                if (hasFocus) {
                    // Only gaining focus opens the picker; losing focus on this button does
                    // nothing.
                    salesActivity.showPhotoPicker();
                }
                break;
        }
    }
    ///////////////////////////////////////////////////////////

    //NOTE 私有属性
    //---------------------------------------------------------
    private int         position;
    private EditText    editText;
    private ImageView    photoView;
    ///////////////////////////////////////////////////////////

}
