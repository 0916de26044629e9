/*
 * A choice row inflated from item_signchoice_btn, with an icon, a title, a tip line and a forward
 * image. Callers set the icon by drawable resource id, and set the title and tip together through
 * setTv. The forward image keeps whatever the layout gives it.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

public class SignChoiceBt extends LinearLayout {

    private TextView titleText;
    private TextView tipsText;

    private ImageView iconView;
    private ImageView forwardView;

    public SignChoiceBt(Context context) {
        this(context, null);
    }

    public SignChoiceBt(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_signchoice_btn, this, true);

        titleText = (TextView) findViewById(R.id.btn_id);
        tipsText = (TextView) findViewById(R.id.btn_tips);

        iconView = (ImageView) findViewById(R.id.image_icon);
        forwardView = (ImageView) findViewById(R.id.image_forward);
    }

    /**
     * Looks up the drawable in this view's resources, so resId must name a drawable.
     */
    public void setImageIcon(int resId){
        iconView.setImageDrawable(this.getResources().getDrawable(resId));
    }

    public void setTv(String myTitle, String myTips) {
        titleText.setText(myTitle);
        tipsText.setText(myTips);
    }
}
