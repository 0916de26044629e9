/*
 * Calculator screen whose keys each have their own listener class. Digit, double-zero and decimal
 * keys append text to inputField, while plus, clear and equals are handled by their listeners.
 * Results are written to resultField through setResult. inputBuffer and storedValue are
 * package-visible state for those listeners, and one more button is wired to
 * DisconnectClickListener.
 */
package com.lorsaria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.lorsaria.mpos_individual.R;

public class TestActivity extends Activity {

    Button divideButton;
    private Button closeDeviceButton;

    EditText inputField;
    EditText resultField;

    String inputBuffer = "";
    /**
     * Starts at 0 and is changed only by the listener classes.
     */
    double storedValue = 0;

    public void setResult(String str) {
        resultField.setText(str);
    }

    /**
     * Clears inputBuffer on every key and appends the text to what the field already shows;
     * pressing 1, 2 and then the decimal key leaves 12. in inputField.
     */
    public void appendInput(String str) {
        inputBuffer = "";
        inputField.setText(inputField.getText() + str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extends plain Activity rather than BaseActivity, so the layout is set with
        // setContentView.
        setContentView(R.layout.activity_calculator);

        divideButton = (Button)findViewById(R.id.buttonDivide);
        closeDeviceButton = (Button)findViewById(R.id.close_device);
        Button btn0 = (Button)findViewById(R.id.button0);
        Button btn1 = (Button)findViewById(R.id.button1);
        Button btn2 = (Button)findViewById(R.id.button2);
        Button btn3 = (Button)findViewById(R.id.button3);
        Button btn4 = (Button)findViewById(R.id.button4);
        Button btn5 = (Button)findViewById(R.id.button5);
        Button btn6 = (Button)findViewById(R.id.button6);
        Button btn7 = (Button)findViewById(R.id.button7);
        Button btn8 = (Button)findViewById(R.id.button8);
        Button btn9 = (Button)findViewById(R.id.button9);
        Button btn00 = (Button)findViewById(R.id.button00);
        Button btnPlus = (Button)findViewById(R.id.buttonPlus);
        Button btnClear = (Button)findViewById(R.id.buttonClear);
        Button btnDecimal = (Button)findViewById(R.id.buttonDecimal);

        inputField = (EditText)findViewById(R.id.editText1);
        resultField = (EditText)findViewById(R.id.Text1);

        btn0.setOnClickListener(new KeyZeroListener(this));
        btn1.setOnClickListener(new KeyOneListener(this));
        btn2.setOnClickListener(new KeyTwoListener(this));
        btn3.setOnClickListener(new KeyThreeListener(this));
        btn4.setOnClickListener(new KeyFourListener(this));
        btn5.setOnClickListener(new Append5ClickListener(this));
        btn6.setOnClickListener(new Append6ClickListener(this));
        btn7.setOnClickListener(new Append7ClickListener(this));
        btn8.setOnClickListener(new Append8ClickListener(this));
        btn9.setOnClickListener(new KeyNineListener(this));
        btn00.setOnClickListener(new KeyDoubleZeroListener(this));
        btnDecimal.setOnClickListener(new KeyDotListener(this));
        btnClear.setOnClickListener(new KeyClearListener(this));
        divideButton.setOnClickListener(new KeyEqualsListener(this));
        btnPlus.setOnClickListener(new KeyPlusListener(this));
        // This button lives on the calculator layout but gets a listener unrelated to arithmetic.
        closeDeviceButton.setOnClickListener(new DisconnectClickListener(this));
    }
}
