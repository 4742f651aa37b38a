/*
 * Wraps a publish-subscribe channel and records every subscriber and message pair it registers, so
 * one subscriber or all of them can be unsubscribed later without the caller tracking the pairs.
 * Each subscribe call goes to the channel first and then records the pair.
 */
package com.drarator.aurora.messaging;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import java.util.Map;

public class SubscriberCatalog {
    private final PublishSubscriber _channel;
    private final Multimap<Subscriber, String> _messages = ArrayListMultimap.create();

    public SubscriberCatalog(final PublishSubscriber channel) {
        _channel = channel;
    }

    public SubscriberCatalog(final GuiMessageHandler handler) {
        this(handler.asPubSub());
    }

    public void subscribe(final Subscriber subscriber, final String message, final int priority) {
        _channel.subscribe(subscriber, message, priority);
        _messages.put(subscriber, message);
    }

    public void subscribe(final Subscriber subscriber, final String message) {
        _channel.subscribe(subscriber, message);
        _messages.put(subscriber, message);
    }

    public void unsubscribe(final Subscriber subscriber) {
        // removeAll drops and returns this subscriber's recorded messages. A pair recorded twice
        // is unsubscribed twice, and a subscriber that was never recorded yields nothing.
        for (String message : _messages.removeAll(subscriber)) {
            _channel.unsubscribe(subscriber, message);
        }
    }

    public void unsubscribeAll() {
        for (Map.Entry<Subscriber, String> entry : _messages.entries()) {
            _channel.unsubscribe(entry.getKey(), entry.getValue());
        }
    }
}
