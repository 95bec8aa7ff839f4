/*
 * Event class without fields; only its type carries meaning for subscribers.
 */
package com.Renrivo.android.slitte.events;

public class OnCheckedInEvent {
}
