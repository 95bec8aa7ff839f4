package com.Renrivo.android.sdk.login;

/** How a session is opened: the provider whose token is handed to the sign-in service. */
public enum LoginTypes {
    None, Google, Facebook, Twitter, Amazon, Azure, Instagram, Tobit
}
