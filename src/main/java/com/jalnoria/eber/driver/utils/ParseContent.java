/*
 * Checks API responses and stores the returned provider fields in preferences, showing an error
 * toast when either step fails.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;

import com.jalnoria.eber.driver.models.responsemodels.ProviderDataResponse;

import java.util.Map;

import retrofit2.Response;

public class ParseContent {

    private final Context context;
    private final PreferenceHelper preferenceHelper;

    public ParseContent(Context context) {
        this.context = context;
        preferenceHelper = new PreferenceHelper(context);
    }

    public boolean isSuccessful(Response<?> response) {
        // Anything other than a 2xx response with a body counts as a failure. The progress dialog
        // is removed and a toast chosen by the HTTP status code is shown.
        if (response.isSuccessful() && response.body() != null) {
            return true;
        }
        AppUtils.removeCustomProgressDialog();
        AppUtils.showErrorToast(response.code(), context);
        return false;
    }

    public boolean saveProviderData(ProviderDataResponse response, boolean isLogin) {
        if (!response.isSuccess()) {
            AppUtils.showErrorToast(response.getErrorCode(), context);
            return false;
        }
        for (Map.Entry<String, String> entry : response.getProvider().entrySet()) {
            // Each provider field is stored under its own key, which the PreferenceHelper getters
            // read. The token is written only on login, so an update reply such as {first_name:
            // Bob, token: t2} changes the name but keeps the session token.
            if (isLogin || !entry.getKey().equals("token")) {
                preferenceHelper.putString(entry.getKey(), entry.getValue());
            }
        }
        return true;
    }
}
