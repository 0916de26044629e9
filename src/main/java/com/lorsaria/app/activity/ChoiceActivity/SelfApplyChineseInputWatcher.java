/*
 * Checks each change of the watched text. If the text contains a special character, letter or
 * digit, it empties SelfApply's accountNameEdit and shows a hint in transparent_red.
 */
package com.lorsaria.app.activity.ChoiceActivity;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorsaria.common.utils.FormatUtils;
import com.lorsaria.mpos_individual.R;

class SelfApplyChineseInputWatcher implements TextWatcher {
        final SelfApply activity;

        SelfApplyChineseInputWatcher(SelfApply selfApply) {
            activity = selfApply;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            String inputString = String.valueOf(charSequence);
            boolean specialChars = FormatUtils.hasSpecialChar(inputString);
            boolean letters = FormatUtils.containsLetterOrDigit(inputString);
            boolean chinese = FormatUtils.containsChinese(inputString);

            // Empty text is skipped, so setting the field to empty below cannot trigger another
            // reset.
            if (!inputString.equals("")) {
                // Both checks always run because | does not short-circuit. Either one being true
                // clears the whole field, not just the offending character.
                if (specialChars | letters) {
                    activity.accountNameEdit.setText("");
                    activity.accountNameEdit.setHint("只能输入中文");
                    activity.accountNameEdit.setHintTextColor(activity.getResources().getColor(R.color.transparent_red));
                }
            }

        }
    }
