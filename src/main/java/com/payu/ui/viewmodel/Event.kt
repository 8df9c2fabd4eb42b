package com.payu.ui.viewmodel

/**
 * Content handed out once, for LiveData values that must not act again when an observer is added
 * later: the first read of contentIfNotHandled gives the content, every later read null.
 */
class Event<out T>(private val content: T) {
    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) null else {
            hasBeenHandled = true
            content
        }
}
