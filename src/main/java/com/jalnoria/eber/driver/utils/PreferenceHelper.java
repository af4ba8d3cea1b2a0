/*
 * Reads and writes the driver's profile and session in the private "driver" shared preferences,
 * which ParseContent fills from provider responses.
 */
package com.jalnoria.eber.driver.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        // Every helper opens the same named preferences, so a write through one helper is visible
        // to reads through another.
        preferences = context.getSharedPreferences("driver", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // read right after the write sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void putPhoneVerificationOn(boolean isOn) {
        preferences.edit().putBoolean("is_phone_verification_on", isOn).apply();
    }

    public boolean isPhoneVerificationOn() {
        // Returns false until putPhoneVerificationOn has stored a value.
        return preferences.getBoolean("is_phone_verification_on", false);
    }

    private String getString(String key) {
        // Absent keys read as an empty string and never as null, so callers test for emptiness
        // rather than null.
        return preferences.getString(key, "");
    }

    public String getProviderId() {
        return getString("provider_id");
    }

    public String getSessionToken() {
        return getString("token");
    }

    public String getLoginBy() {
        return getString("login_by");
    }

    public String getFirstName() {
        return getString("first_name");
    }

    public String getLastName() {
        return getString("last_name");
    }

    public String getEmail() {
        return getString("email");
    }

    public String getPhone() {
        return getString("phone");
    }

    public String getCountryPhoneCode() {
        return getString("country_phone_code");
    }

    public String getAddress() {
        return getString("address");
    }

    public String getZipCode() {
        return getString("zipcode");
    }

    public String getBio() {
        return getString("bio");
    }

    public String getIrCode() {
        return getString("IR_code");
    }

    public String getProfilePicture() {
        return getString("picture");
    }
}
