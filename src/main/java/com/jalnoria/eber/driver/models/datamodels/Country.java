/*
 * Country entry that Gson reads from the countries response, with the dialling code and the
 * longest and shortest allowed phone number lengths.
 */
package com.jalnoria.eber.driver.models.datamodels;

public class Country {

    private String countryphonecode;
    private int phoneNumberLength;
    private int phoneNumberMinLength;

    public String getCountryphonecode() {
        return countryphonecode;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }
}
