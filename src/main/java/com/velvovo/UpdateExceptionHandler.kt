package com.velvovo

import android.content.Context
import android.os.Looper
import android.widget.Toast
import com.jakewharton.processphoenix.ProcessPhoenix
import com.rnhotupdate.PrefKeys
import com.rnhotupdate.SharedPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Custom uncaught exception handler that rolls back bundle updates if the app crashes
 * shortly after startup with a new bundle.
 */
class UpdateExceptionHandler(private val context: Context) : Thread.UncaughtExceptionHandler {
    /**
     * Captured at construction, so it holds whichever default handler was set before this one;
     * crashes after the window go to it.
     */
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val updateChecker = UpdateChecker(context)
    private var handlerEnabled = true

    init {
        // Keep the handler enabled just for some time after startup
        GlobalScope.launch(Dispatchers.Main) {
            // Crashes later than 2000 ms after creation pass straight to the previous handler.
            delay(2000)
            handlerEnabled = false
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // Rollback bundle before closing the app instance
        if (handlerEnabled) {
            val pref = SharedPrefs(context)
            val prevBundle = pref.getString(PrefKeys.prevUpdate)
            if (prevBundle != "") {
                // Restore the previous bundle if the checker allows it, otherwise clear the current one
                if (updateChecker.isEnabled(PrefKeys.lastUpdate)) {
                    // Clearing prevUpdate means a second early crash finds no previous bundle and
                    // clears lastUpdate instead.
                    pref.putString(PrefKeys.lastUpdate, prevBundle)
                    pref.putString(PrefKeys.prevUpdate, "")
                } else {
                    pref.putString(PrefKeys.lastUpdate, "")
                }
            } else {
                pref.putString(PrefKeys.lastUpdate, "")
            }
            // Show the error to the user (a toast needs a looper on the crashed thread)
            val errMessage = throwable.message ?: "Unknown error occurred"
            if (Looper.myLooper() == null) Looper.prepare()
            Toast.makeText(context, "Update failed: $errMessage", Toast.LENGTH_LONG).show()
            // Restart the app, off the main thread, whose looper a crash there has ended
            GlobalScope.launch(Dispatchers.IO) {
                // Inside the window the previous handler is never called; the process is restarted
                // after 1500 ms instead.
                delay(1500)
                ProcessPhoenix.triggerRebirth(context)
            }
        } else {
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
