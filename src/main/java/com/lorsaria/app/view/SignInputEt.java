/*
 * A labelled text field inflated from item_input_editview that pairs a title with an EditText. The
 * title is set from a string resource id. setInputType passes its value straight to the EditText,
 * so it takes the platform InputType flags.
 */
package com.lorsaria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsaria.mpos_individual.R;

public class SignInputEt extends LinearLayout {

    private TextView titleView;
    private EditText inputView;

    public SignInputEt(Context context) {
        this(context, null);
    }

    public SignInputEt(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_input_editview, this, true);

        titleView = (TextView) findViewById(R.id.input_title);
        inputView = (EditText) findViewById(R.id.input_area);
    }

    /**
     * resId must be a string resource; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public void setInputTitle(int resId) {
        titleView.setText(this.getResources().getString(resId));
    }

    public void setInputType(int iType){
        inputView.setInputType(iType);
    }

}
