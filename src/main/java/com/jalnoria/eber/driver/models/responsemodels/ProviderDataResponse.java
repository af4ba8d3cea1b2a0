/*
 * Gson body of the profile update call: a success flag, an error code for the error toast, and the
 * provider fields as string pairs.
 */
package com.jalnoria.eber.driver.models.responsemodels;

import java.util.Map;

public class ProviderDataResponse {

    private boolean success;
    private int errorCode;
    private Map<String, String> provider;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Map<String, String> getProvider() {
        return provider;
    }
}
