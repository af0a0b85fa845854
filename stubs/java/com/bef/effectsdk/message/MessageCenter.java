package com.bef.effectsdk.message;

/**
 * Stands in for the effect library's message centre (not served): the listener type of effect
 * messages.
 */
public class MessageCenter {
    public interface Listener {
    }
}
