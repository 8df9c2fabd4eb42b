package com.payu.checkoutpro.handlers;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.payu.checkoutpro.listeners.FragmentListener;

import kotlin.jvm.functions.Function0;

/**
 * Runs a fragment resolver on a background looper and delivers the result to the listener on the
 * main thread.
 */
public final class NavigationDispatcher {
    public Handler navigationHandler;
    public Handler mainHandler;

    public FragmentListener listener;
    public NavigationDispatcher(FragmentListener listener){
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final void navigate(final Function0 resolver){
        // The background thread is created lazily, by a navigate call that finds none.
        if(navigationHandler == null){
            HandlerThread navigationThread = new HandlerThread("payu_navigation_handler");
            navigationThread.start();

            navigationHandler = new Handler(navigationThread.getLooper());
        }

        if(navigationHandler == null){
            return;
        }

        // Resolve the fragment in the background, then deliver it on the main thread.
        navigationHandler.post(() -> {
            // The resolver runs on the background thread and must return a Fragment or null.
            // Anything else throws ClassCastException.
            Fragment resolved = (Fragment) resolver.invoke();

            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onFragmentReady(resolved);
                }

                if (navigationHandler != null) {
                    Looper navigationThreadLooper = navigationHandler.getLooper();
                    if (navigationThreadLooper != null) {
                        // After each delivery the background looper is quit, and the next navigate
                        // starts a new one. quitSafely still lets messages that are already due run.
                        navigationThreadLooper.quitSafely();
                    }
                    navigationHandler = null;
                }
            });
        });
    }
}
