/*
 * Wraps every observer so that it is called only while a pending flag is set: setValue raises the
 * flag, and the first delivery lowers it.
 */
package com.payu.ui.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData of requests that are acted on once: its observer hears a value set since the last one
 * it heard, and not the last value again when it starts to observe anew (a view made again, an
 * activity recreated). For one observer at a time.
 */
class OneShotLiveData<T> : MutableLiveData<T>() {
    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner) { value ->
            if (pending) {
                // Lowered before delivery, so once one wrapped observer has taken a value, the
                // others skip it.
                pending = false
                observer.onChanged(value)
            }
        }
    }

    override fun setValue(value: T?) {
        // postValue also comes through here, since LiveData hands posted values to setValue on the
        // main thread.
        pending = true
        super.setValue(value)
    }
}
