package com.payu.checkoutpro.reConverter

import com.payu.india.Model.QuickPay.QuickPaySavedOption
import java.util.Comparator

/**
 * Sorts ascending by priority converted to Int. sortedWith is stable, so equal keys keep their input
 * order.
 */
class QuickPayOptionComparator : Comparator<QuickPaySavedOption> {
    override fun compare(
        savedOption1: QuickPaySavedOption,
        savedOption2: QuickPaySavedOption
    ): Int {
        return compareValues(savedOption1.priority.toInt(), savedOption2.priority.toInt())
    }
}
