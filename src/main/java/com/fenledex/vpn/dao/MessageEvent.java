package com.fenledex.vpn.dao;

import com.fenledex.vpn.data.AdsCacheData;

/**
 * An EventBus message: a flag addressed to a tag, either a class or an ad position.
 */
public class MessageEvent {

    private final boolean message;
    private final Object tag;

    public MessageEvent(boolean message, Class<?> tag) {
        this.message = message;
        this.tag = tag;
    }

    public MessageEvent(boolean message, AdsCacheData.Position tag) {
        this.message = message;
        this.tag = tag;
    }

    /** True when this event carries true for the given class. */
    public boolean getBooleanMessage(Class<?> tag) {
        return message && this.tag == tag;
    }

    /** True when this event carries true for the given ad position. */
    public boolean getBooleanMessage(AdsCacheData.Position tag) {
        return message && this.tag == tag;
    }
}
