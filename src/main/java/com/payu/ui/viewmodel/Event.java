/*
 * Wraps a value so that getContentIfNotHandled returns it on the first call and null on every call
 * after; the content cannot be read any other way.
 */
package com.payu.ui.viewmodel;

/**
 * Content handed out once, for LiveData values that must not act again when an observer is added
 * later: the first read of contentIfNotHandled gives the content, every later read null. Written
 * in Java so that Kotlin callers read it both as a property and as getContentIfNotHandled().
 */
public class Event<T> {
    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    public T getContentIfNotHandled() {
        // Null content is handled the same way: the first call returns null and still marks it
        // handled.
        if (hasBeenHandled) return null;
        hasBeenHandled = true;
        return content;
    }
}
