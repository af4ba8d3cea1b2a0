/*
 * Dialog built from dialog_two_button with a message and two labelled buttons. Each button only
 * dispatches to an abstract handler and neither one dismisses the dialog, so every subclass
 * chooses when to close it.
 */
package com.jalnoria.eber.driver.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.cordova.ubuntudrive.R;

public abstract class TwoButtonDialog extends Dialog {

    public TwoButtonDialog(Context context, String message, String leftText, String rightText) {
        super(context);
        // The content view is set before the subclass constructor body runs, so subclasses can
        // look up etDialogFirst and the other views right after super.
        setContentView(R.layout.dialog_two_button);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);
        Button leftButton = findViewById(R.id.btnDialogLeft);
        leftButton.setText(leftText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeftButton();
            }
        });
        Button rightButton = findViewById(R.id.btnDialogRight);
        rightButton.setText(rightText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRightButton();
            }
        });
    }

    public abstract void onClickLeftButton();

    public abstract void onClickRightButton();
}
