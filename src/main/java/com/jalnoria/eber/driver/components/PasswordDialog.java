/*
 * Password prompt that reuses the first edit field of the shared two-button layout.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import io.cordova.ubuntudrive.R;

public abstract class PasswordDialog extends TwoButtonDialog {

    public PasswordDialog(Context context, String title, String yesText, String noText, String hint,
                          boolean isCancelable) {
        // The argument order is reversed here: noText goes to the left button and yesText to the
        // right one.
        super(context, title, noText, yesText);
        setCancelable(isCancelable);
        final EditText passwordField = findViewById(R.id.etDialogFirst);
        passwordField.setHint(hint);
        passwordField.setVisibility(View.VISIBLE);
        // This replaces the listener set by TwoButtonDialog, so the right button calls
        // onPasswordEntered with the field and never reaches onClickRightButton.
        findViewById(R.id.btnDialogRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasswordEntered(passwordField);
            }
        });
    }

    public abstract void onPasswordEntered(EditText etPassword);
}
