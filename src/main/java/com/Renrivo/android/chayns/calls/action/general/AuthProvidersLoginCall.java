/*
 * Names the outside login providers, each enum constant carrying the lower-case string that stands
 * for it; Instagram is the only constant.
 */
package com.Renrivo.android.chayns.calls.action.general;

public class AuthProvidersLoginCall {
    /** Outside login providers. */
    public enum AUTH_PROVIDER {
        Instagram("instagram");

        private final String value;

        AUTH_PROVIDER(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
