package com.Renrivo.android.chayns.calls.data;

/** Result callback of a call: receives the value once it is there. */
public interface Callback<T> {
    void callback(T value);
}
