/*
 * Exposes two React Native bridge methods that open native Android pickers and send the chosen
 * value back to JavaScript as a formatted string. Each method parses its optional initial, minimum
 * and maximum strings with one pattern and builds a dialog from them. The callback runs only when
 * the user confirms the dialog. If the dialog is dismissed, or there is no activity, the callback
 * is never called.
 */
package ixdanor.app.com.ixdanor

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript reaches this module under this name, not under the class name.
     */
    override fun getName(): String {
        return "RNDatePickerManager"
    }

    @ReactMethod
    fun showDatePicker(
        initialDate: String? = null,
        minDate: String? = null,
        maxDate: String? = null,
        callback: Callback
    ) {
        // Without a foreground activity no dialog can be shown, so the method returns and the
        // callback is never invoked.
        val activity = currentActivity ?: return
        val calendar = Calendar.getInstance()
        // Input and output share this pattern and the device locale, so a value the callback
        // returns can be passed back in as initialDate, minDate or maxDate.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // Set initial date if provided
        if (initialDate != null) {
            // An unparsable string is only logged, and the dialog then opens on today's date.
            try {
                val initialDateObj = dateFormat.parse(initialDate)
                if (initialDateObj != null) {
                    calendar.time = initialDateObj
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // The picker reports a zero-based month, which Calendar.set also expects, so month index 2
        // comes out as 03 in the result.
        val datePickerDialog = DatePickerDialog(
            activity,
            { _, year, month, day ->
                val selected = Calendar.getInstance()
                selected.set(year, month, day)
                val selectedDate = dateFormat.format(selected.time)
                // The callback gets only the date; the time-of-day fields taken from the current
                // clock are dropped by the format.
                callback.invoke(selectedDate)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Set min date if provided
        if (minDate != null) {
            try {
                val minDateObj = dateFormat.parse(minDate)
                // The parsed bound is midnight of that day in the default time zone; a bad string
                // leaves the picker unbounded on that side.
                datePickerDialog.datePicker.minDate = minDateObj?.time ?: Long.MIN_VALUE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Set max date if provided
        if (maxDate != null) {
            try {
                val maxDateObj = dateFormat.parse(maxDate)
                datePickerDialog.datePicker.maxDate = maxDateObj?.time ?: Long.MAX_VALUE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        datePickerDialog.show()
    }

    @ReactMethod
    fun showDateTimePicker(
        initialDate: String? = null,
        minDate: String? = null,
        maxDate: String? = null,
        callback: Callback
    ) {
        val activity = currentActivity ?: return
        val calendar = Calendar.getInstance()
        // Initial, min and max strings must carry both date and time here; a date-only string
        // fails to parse and is ignored.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        // Set initial date if provided
        if (initialDate != null) {
            try {
                val initialDateObj = dateFormat.parse(initialDate)
                if (initialDateObj != null) {
                    calendar.time = initialDateObj
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Confirming the date opens a second, 24-hour time dialog, and the callback fires only
        // after both dialogs are confirmed.
        val datePickerDialog = DatePickerDialog(
            activity,
            { _, year, month, day ->
                val timePickerDialog = TimePickerDialog(
                    activity,
                    { _, hourOfDay, minute ->
                        val selected = Calendar.getInstance()
                        // Only year through minute are set, so the seconds in the output are those
                        // of the clock when the time was confirmed.
                        selected.set(year, month, day, hourOfDay, minute)
                        val selectedDate = dateFormat.format(selected.time)
                        callback.invoke(selectedDate)
                    },
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
                )
                timePickerDialog.show()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Set min date if provided
        if (minDate != null) {
            try {
                val minDateObj = dateFormat.parse(minDate)
                // The bounds limit only the date dialog; the time dialog has none, so on the
                // minDate day a time earlier than minDate's can still be chosen.
                datePickerDialog.datePicker.minDate = minDateObj?.time ?: Long.MIN_VALUE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Set max date if provided
        if (maxDate != null) {
            try {
                val maxDateObj = dateFormat.parse(maxDate)
                datePickerDialog.datePicker.maxDate = maxDateObj?.time ?: Long.MAX_VALUE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        datePickerDialog.show()
    }
}
