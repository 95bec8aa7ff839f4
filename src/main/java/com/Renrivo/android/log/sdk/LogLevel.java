/*
 * Gives the severity attached to a log entry, from information through warning to error.
 */
package com.Renrivo.android.log.sdk;

public enum LogLevel { INFORMATION, WARNING, ERROR }
