package com.base;

/**
 * Marks the SDK's public, host-facing types. It declares no member: the listener interfaces that
 * extend it stay single-method, and the static logCustomEvent(String, Map) of the event classes
 * stays unambiguous for calls that pass null.
 */
public interface IPublic {
}
