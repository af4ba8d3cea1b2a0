/*
 * Gson body of the verification call, carrying success, an error code and the code sent by SMS.
 */
package com.jalnoria.eber.driver.models.responsemodels;

public class VerificationResponse {

    private boolean success;
    private int errorCode;
    private String otpForSms;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOtpForSMS() {
        return otpForSms;
    }
}
