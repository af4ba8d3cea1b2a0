/*
 * OTP prompt on the shared two-button layout that shows the email field, the SMS field, or both,
 * as the flags ask. The OK button passes both fields to the abstract handler, hidden ones
 * included, so subclasses must check which flag was set. Subclasses still implement the cancel
 * button.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import io.cordova.ubuntudrive.R;

public abstract class OtpDialog extends TwoButtonDialog {

    private final EditText emailOtpField;
    private final EditText smsOtpField;

    public OtpDialog(Context context, boolean isEmailOtp, boolean isSmsOtp) {
        super(context, context.getString(R.string.text_enter_otp),
                context.getString(R.string.text_cancel), context.getString(R.string.text_ok));
        emailOtpField = findViewById(R.id.etDialogFirst);
        smsOtpField = findViewById(R.id.etDialogSecond);
        emailOtpField.setVisibility(isEmailOtp ? View.VISIBLE : View.GONE);
        smsOtpField.setVisibility(isSmsOtp ? View.VISIBLE : View.GONE);
    }

    public abstract void onClickRightButton(EditText etEmailOtp, EditText etSmsOtp);

    @Override
    public void onClickRightButton() {
        onClickRightButton(emailOtpField, smsOtpField);
    }
}
