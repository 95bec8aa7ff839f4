/*
 * Wraps an Otto Bus in two process-wide instances, a general one and one for notifications, so
 * subscribers of one never see posts to the other. Registration is tracked by identity, so equal
 * but distinct objects each register, and the synchronized methods keep the set and the bus in
 * step.
 */
package com.Renrivo.android.slitte.utils.events;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Otto bus delivering on the posting thread; registering an object twice (or unregistering a stranger) is ignored. */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private static final EventBus NOTIFICATION_INSTANCE = new EventBus();

    private final Bus bus = new Bus(ThreadEnforcer.ANY);
    /**
     * The identity-based set compares by reference, not equals(), matching how the bus tracks its
     * subscribers.
     */
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getNotificationInstance() {
        return NOTIFICATION_INSTANCE;
    }

    public void post(Object event) {
        bus.post(event);
    }

    public synchronized void register(Object object) {
        // add is false for an object already present, so the bus sees each object at most once.
        if (registered.add(object)) {
            bus.register(object);
        }
    }

    public synchronized void unregister(Object object) {
        if (registered.remove(object)) {
            bus.unregister(object);
        }
    }
}
