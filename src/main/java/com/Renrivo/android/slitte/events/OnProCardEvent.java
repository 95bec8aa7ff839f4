package com.Renrivo.android.slitte.events;

import com.Renrivo.android.account.api.models.Account;

/** A card was read: the account found for it, or only its RFID. */
public class OnProCardEvent {
    private final Account account;
    private final String rfid;

    public OnProCardEvent(Account account) {
        this.account = account;
        this.rfid = null;
    }

    public OnProCardEvent(String rfid) {
        this.account = null;
        this.rfid = rfid;
    }

    public Account getAccount() {
        return account;
    }

    public String getRfid() {
        return rfid;
    }
}
