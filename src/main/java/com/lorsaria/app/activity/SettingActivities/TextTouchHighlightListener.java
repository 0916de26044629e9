/*
 * Gives the 删除 label of a sales row a pressed look. On ACTION_DOWN it sets the theme orange
 * background and white text on the view passed to the constructor. Nothing here restores the
 * colors on release, so the highlight stays until the adapter rebinds the row, which resets only
 * the background.
 */
package com.lorsaria.app.activity.SettingActivities;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

/**
 * 业务员信息区域高亮效果设定监听器
 */
@SuppressLint({ "ClickableViewAccessibility" })
public class TextTouchHighlightListener implements View.OnTouchListener{
    //NOTE 活动引用
    //---------------------------------------------------------
    final AddSales salesActivity;

    public TextTouchHighlightListener(final AddSales salesActivity, TextView view){
       this.salesActivity = salesActivity;
       this.textView = view;
    }
    ///////////////////////////////////////////////////////////

    //NOTE 接口实现
    //---------------------------------------------------------

    /**
     * 设置文字"删除"按下时高亮效果
     */
    @Override
    public boolean onTouch(View v, MotionEvent event){
        // Only the down action is handled; move, up and cancel events leave the colors as they
        // are.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                textView.setBackgroundColor(salesActivity.getResources().getColor(R.color.theme_orange));
                textView.setTextColor(salesActivity.getResources().getColor(R.color.white));
                break;
        }

        // Returning false leaves the event unconsumed, so the click listener on the same view
        // still receives the tap.
        return false;
    }
    ///////////////////////////////////////////////////////////

    //NOTE 私有属性
    //---------------------------------------------------------
    private TextView textView;
    ///////////////////////////////////////////////////////////

}
