package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for Firebase Cloud Messaging's client, which needs Google's servers and Play services:
 * it keeps the topics the app subscribes to, on this device only.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the topic here and returns nothing; Firebase's version returns a Task.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed to so far; the push service would deliver their messages. */
    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
