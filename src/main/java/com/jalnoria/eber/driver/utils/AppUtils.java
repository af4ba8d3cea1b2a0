/*
 * Static helpers for toasts, error messages looked up by code, and a single progress dialog held
 * in a static field across screens.
 */
package com.jalnoria.eber.driver.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import io.cordova.ubuntudrive.R;

public class AppUtils {

    private static Dialog progressDialog;

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(int code, Context context) {
        // Looks up a string named error_code_ plus the code, for example error_code_401 for 401.
        // getIdentifier returns 0 when no such string exists, and the message then falls back to
        // error_code_0.
        int id = context.getResources().getIdentifier("error_code_" + code, "string", context.getPackageName());
        showToast(context.getString(id != 0 ? id : R.string.error_code_0), context);
    }

    public static void showCustomProgressDialog(Context context, String message, boolean isCancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        // Only one progress dialog exists at a time, and a call while one is showing is ignored.
        // removeCustomProgressDialog nulls the field so the next call creates a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = ProgressDialog.show(context, null, message, true, isCancelable, cancelListener);
    }

    public static void removeCustomProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static boolean isNougatOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
