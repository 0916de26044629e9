/*
 * Six-digit payment password keypad. init inflates item_paypassword and lets xUtils ViewUtils
 * inject the annotated views and bind onClick, which maps each clicked view to a KeyboardEnum
 * constant for handleKey. handleKey edits the digits list, redraws the six boxes through
 * refreshBoxes and passes results to the PayPasswordListener. The caller places the view from
 * getRootView in its own layout.
 */
package com.lorsaria.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaria.mpos_individual.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * 公共交易密码键盘
 *
 */
@SuppressLint("InflateParams")
public class PayPasswordView {
    private Context context;
    /**
     * Must be non-null, because the cancel and confirm keys call it without a check.
     */
    private PayPasswordListener listener;
    private View rootView;

    // 与渲染布局相关
    @ViewInject(R.id.pay_keyboard_zero)
    private View zeroKey;
    @ViewInject(R.id.pay_keyboard_one)
    private View oneKey;
    @ViewInject(R.id.pay_keyboard_two)
    private View twoKey;
    @ViewInject(R.id.pay_keyboard_three)
    private View threeKey;
    @ViewInject(R.id.pay_keyboard_four)
    private View fourKey;
    @ViewInject(R.id.pay_keyboard_five)
    private View fiveKey;
    @ViewInject(R.id.pay_keyboard_sex)
    private View sexKey;
    @ViewInject(R.id.pay_keyboard_seven)
    private View sevenKey;
    @ViewInject(R.id.pay_keyboard_eight)
    private View eightKey;
    @ViewInject(R.id.pay_keyboard_nine)
    private View nineKey;
    @ViewInject(R.id.pay_keyboard_space)
    private TextView spaceKey;
    @ViewInject(R.id.pay_keyboard_del)
    private View deleteKey;
    /**
     * Cancel and sure are TextViews, but their clicks go through the same onClick as the keys.
     */
    @ViewInject(R.id.pay_cancel)
    private TextView cancelButton;
    @ViewInject(R.id.pay_sure)
    private TextView sureButton;
    /**
     * The six boxes show the entered values themselves, in input order, as written by
     * refreshBoxes.
     */
    @ViewInject(R.id.pay_box1)
    private TextView pinBox1;
    @ViewInject(R.id.pay_box2)
    private TextView pinBox2;
    @ViewInject(R.id.pay_box3)
    private TextView pinBox3;
    @ViewInject(R.id.pay_box4)
    private TextView pinBox4;
    @ViewInject(R.id.pay_box5)
    private TextView pinBox5;
    @ViewInject(R.id.pay_box6)
    private TextView pinBox6;
    @ViewInject(R.id.pay_content)
    private TextView contentText;
    // 输入密码的内容
    private ArrayList digits;

    /**
     * Equivalent to calling the constructor.
     */
    public static PayPasswordView create(String content, Context context, PayPasswordListener
            listener) {

        return new PayPasswordView(content, context, listener);
    }

    public PayPasswordView(String content, Context context, PayPasswordListener listener) {
        // The list is created before init so it already exists when the first click reaches
        // handleKey.
        digits = new ArrayList();
        init(content, context, listener);
    }

    private void handleKey(KeyboardEnum key) {

        // 判断如果是0-9的，那么就输入到输入队列中
        if (key.getType() == KeyboardEnum.ActionEnum.add) {

            // A seventh digit is ignored, so there is always a box for every entry.
            if (digits.size() < 6) {
                digits.add(key.getValue());
                refreshBoxes();
            }
            // 判断如果是删除，那么就把输入队列末尾的元素拿出来
        } else if (key.getType() == KeyboardEnum.ActionEnum.delete) {

            // Delete on an empty list does nothing.
            if (digits.size() > 0) {
                digits.remove(digits.size() - 1);
                refreshBoxes();
            }
            // 判断如果是取消，那么就调用listener里的取消方法
        } else if (key.getType() == KeyboardEnum.ActionEnum.cancel) {

            // The entered digits are left as they are; the listener decides what happens to the
            // keypad.
            listener.onCancel();
            // 判断如果是确定
        } else if (key.getType() == KeyboardEnum.ActionEnum.sure) {
            // 判断输入队列的长度是不是达到6位，若果没有达到，那就提示错误
            if (digits.size() < 6) {
                // Confirm with fewer than six digits only shows a toast saying the password must
                // be 6 digits, and the list is kept.
                Toast.makeText(context, "密码必须为6位", Toast.LENGTH_SHORT).show();
            } else {
                //字符串拼接，将输入队列里的元素拼接成密码字符串
                String ps = "";
                // Example: the entries "1", "2", "3", "4", "5", "6" join to "123456" in input
                // order.
                for (int i = 0; i < digits.size(); i++)
                    ps += (String) digits.get(i);
                //调用listener里的完成方法，传入所录入的字符串
                listener.onComplete(ps);
            }
            // 判断如果是清除，那么就清除整个输入队列。
        } else if (key.getType() == KeyboardEnum.ActionEnum.longClick) {

            // Clears every entry at once and blanks all six boxes.
            digits.clear();
            refreshBoxes();
        }
    }


    /**
     * Fills the first n boxes with the entered values and blanks the rest. For three entries,
     * boxes 1 to 3 get entries 0 to 2 and boxes 4 to 6 are emptied. Exactly one size block
     * matches, because the list never holds more than six entries.
     */
    private void refreshBoxes() {
        if (digits.size() == 0) {
            pinBox1.setText("");
            pinBox2.setText("");
            pinBox3.setText("");
            pinBox4.setText("");
            pinBox5.setText("");
            pinBox6.setText("");
        }
        if (digits.size() == 1) {
            pinBox1.setText((CharSequence) digits.get(0));
            pinBox2.setText("");
            pinBox3.setText("");
            pinBox4.setText("");
            pinBox5.setText("");
            pinBox6.setText("");
        }
        if (digits.size() == 2) {
            pinBox1.setText((CharSequence) digits.get(0));
            pinBox2.setText((CharSequence) digits.get(1));
            pinBox3.setText("");
            pinBox4.setText("");
            pinBox5.setText("");
            pinBox6.setText("");
        }
        if (digits.size() == 3) {
            pinBox1.setText((CharSequence) digits.get(0));
            pinBox2.setText((CharSequence) digits.get(1));
            pinBox3.setText((CharSequence) digits.get(2));
            pinBox4.setText("");
            pinBox5.setText("");
            pinBox6.setText("");
        }
        if (digits.size() == 4) {
            pinBox1.setText((CharSequence) digits.get(0));
            pinBox2.setText((CharSequence) digits.get(1));
            pinBox3.setText((CharSequence) digits.get(2));
            pinBox4.setText((CharSequence) digits.get(3));
            pinBox5.setText("");
            pinBox6.setText("");
        }
        if (digits.size() == 5) {
            pinBox1.setText((CharSequence) digits.get(0));
            pinBox2.setText((CharSequence) digits.get(1));
            pinBox3.setText((CharSequence) digits.get(2));
            pinBox4.setText((CharSequence) digits.get(3));
            pinBox5.setText((CharSequence) digits.get(4));
            pinBox6.setText("");
        }
        if (digits.size() == 6) {
            pinBox1.setText((CharSequence) digits.get(0));
            pinBox2.setText((CharSequence) digits.get(1));
            pinBox3.setText((CharSequence) digits.get(2));
            pinBox4.setText((CharSequence) digits.get(3));
            pinBox5.setText((CharSequence) digits.get(4));
            pinBox6.setText((CharSequence) digits.get(5));
        }
    }

    @OnClick({R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two, R.id
            .pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id
            .pay_keyboard_sex, R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id
            .pay_keyboard_nine, R.id.pay_keyboard_del, R.id.pay_cancel, R.id.pay_sure, R.id
            .pay_keyboard_space})
    private void onClick(View view) {
        // Matches the clicked view by identity against the injected fields. The space key maps to
        // KeyboardEnum.longdel, and a view not listed here is ignored.
        if (view == zeroKey)
            handleKey(KeyboardEnum.zero);
        else if (view == oneKey)
            handleKey(KeyboardEnum.one);
        else if (view == twoKey)
            handleKey(KeyboardEnum.two);
        else if (view == threeKey)
            handleKey(KeyboardEnum.three);
        else if (view == fourKey)
            handleKey(KeyboardEnum.four);
        else if (view == fiveKey)
            handleKey(KeyboardEnum.five);
        else if (view == sexKey)
            handleKey(KeyboardEnum.sex);
        else if (view == sevenKey)
            handleKey(KeyboardEnum.seven);
        else if (view == eightKey)
            handleKey(KeyboardEnum.eight);
        else if (view == nineKey)
            handleKey(KeyboardEnum.nine);
        else if (view == cancelButton)
            handleKey(KeyboardEnum.cancel);
        else if (view == sureButton)
            handleKey(KeyboardEnum.sure);
        else if (view == deleteKey)
            handleKey(KeyboardEnum.del);
        else if (view == spaceKey)
            handleKey(KeyboardEnum.longdel);
    }

    /**
     * 获取布局
     */
    public View getRootView() {

        // Set in init, which the constructor calls, so it is ready once the object exists.
        return rootView;
    }

    /**
     * 初始化
     */
    public void init(String Key, Context context, PayPasswordListener listener) {
        this.listener = listener;
        this.context = context;
        // Inflated with a null parent, so the caller's container supplies the layout params when
        // the view is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_paypassword, null);
        // Injection must follow inflation, because the annotated fields and the @OnClick method
        // are bound to views inside rootView.
        ViewUtils.inject(this, rootView);
        // The given Key text is placed between a fixed prefix and a fixed suffix.
        contentText.setText("\ufffd\ufffd\u047d\ufffd\ue8fa" + Key + "\u052a");
    }
}
