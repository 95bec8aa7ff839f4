package com.Renrivo.android.account.api.models;

/**
 * A user account (as found by person id or card RFID).
 */
public class Account {

    private String personId;
    private String name;
    private String rfid;

    public Account() {
    }

    public String getPersonId() {
        return personId;
    }
}
