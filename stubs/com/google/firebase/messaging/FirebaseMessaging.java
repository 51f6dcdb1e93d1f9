// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the real service is not available here).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the set of topics this app instance has subscribed to. */
public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Adds the topic to the subscribed set; subscribing again to the same topic changes nothing. */
    public void subscribeToTopic(String topic) {
        // Recorded locally only; the real method returns a Task and registers the topic with the
        // FCM backend.
        synchronized (topics) {
            topics.add(topic);
        }
    }

    /** A read-only snapshot of the subscribed topics, in the order first subscribed. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }
}
