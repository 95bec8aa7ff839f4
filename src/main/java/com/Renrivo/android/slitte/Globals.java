package com.Renrivo.android.slitte;

/**
 * Shared enums of the app. The orders leave the process (saved state, broadcast extras): do not reorder.
 */
public class Globals {

    public enum eUserModes { User, Admin }

    public enum eRequestCodes { Unknown, PushMessage, PushRegistration }

    public enum eDataTypes { All, Tabs, Ticker, PushRegistration }
}
