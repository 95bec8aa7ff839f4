package com.Renrivo.android.slitte.manager;

import android.net.Uri;

import com.Renrivo.android.account.api.models.Account;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.google.gson.Gson;

/**
 * Accounts from the backend (GET /account?personId=.. or ?rfid=..). Calls block: use a worker thread.
 */
public class AccountManager {

    private static AccountManager instance;

    /** Account of the signed-in user, as last loaded. */
    private Account m_account;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    /** Reloads the account of the session's person id. */
    public void loadAccountData() {
        m_account = loadAccountForPersonId(LoginManager.getInstance().getPersonId());
    }

    public Account loadAccountForPersonId(String personId) {
        return load("personId", personId);
    }

    public Account loadAccountForRFID(String rfid) {
        return load("rfid", rfid);
    }

    /** The account, or null when the key is null or no account has it. */
    private Account load(String key, String value) {
        if (value == null) {
            return null;
        }
        String json = new SlitteDataConnector().request("GET", "/account?" + key + "=" + Uri.encode(value), null);
        return json != null ? new Gson().fromJson(json, Account.class) : null;
    }
}
