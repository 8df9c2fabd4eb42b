package com.payu.checkoutpro.reConverter

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.utils.CheckoutProState
import com.payu.checkoutpro.utils.PaymentParamUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object UpiOptionConverter {

    fun buildUpiOptions(
        context: Context,
        upiSaved: QuickPaySavedOption?
    ): ArrayList<UPIOption> {
        val options = ArrayList<UPIOption>()
        val curOption = UPIOption()
        val upiOptionsMap =
            CheckoutProState.paymentOptionsByType.get(PaymentType.UPI)
        // upiSaved must be non-null because the !! throws first. A missing map or an unknown bank
        // code gives null here, so the empty list is returned.
        val model = upiOptionsMap?.get(upiSaved!!.bankCode)

        if (model is UPIOption) {
            val savedUpi = upiSaved?.bankName?.split("-")
            // The name is the part before the first hyphen, and it is taken only when a hyphen
            // exists. For "GooglePay-xyz" it becomes "GPay", and mapGooglePayName("GPay") then
            // gives "GooglePay" for both upiAppName and bankCode.
            if (!savedUpi.isNullOrEmpty() && savedUpi.size > 1) {
                val savedUpiNameArray = savedUpi?.get(0)
                curOption?.bankName =
                    if (savedUpiNameArray == "GooglePay") "GPay" else savedUpiNameArray
            }

            curOption.otherParams =
                PaymentParamUtils.createOtherParams("upi", upiSaved?.bankCode)

            (curOption.otherParams as? HashMap<String, Any?>)?.apply {
                put("isL1Option", true)
                put("upiAppName", mapGooglePayName(curOption.bankName))
            }

            curOption.bankDown = !upiSaved!!.isBankUp
            curOption.vpa = upiSaved.subText
            curOption.bankCode = mapGooglePayName(curOption.bankName)
            curOption.phoneNumber = upiSaved.phoneNumber

            // A saved code of "INTENT" selects the app-launch flow. Any other code adds a plain
            // UPI option without checking installed apps.
            if (upiSaved.bankCode == "INTENT") {
                curOption.paymentType = PaymentType.UPI_INTENT
                PaymentModeConverter.applyCharges(curOption, PaymentType.UPI_INTENT)

                // Collect the installed apps that can handle UPI payment links
                val appContext = context.applicationContext
                // A null application context leaves the app list null, which makes the match below
                // return the empty list.
                val installedUpiApps = if (appContext == null) {
                    null
                } else {
                    val upiApps = ArrayList<PaymentOption>()
                    val upiIntent = Intent()
                    upiIntent.data = Uri.parse("upi://pay?")
                    for (resolveInfo in appContext.packageManager.queryIntentActivities(
                        upiIntent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )) {
                        // If a package disappears between the query and this lookup,
                        // NameNotFoundException is logged and that app is skipped.
                        try {
                            val packageInfo = appContext.packageManager
                                .getPackageInfo(resolveInfo.activityInfo.packageName, 0)
                            appContext.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                            val appLabel = appContext.packageManager
                                .getApplicationLabel(packageInfo.applicationInfo) as String
                            val upiApp = UPIOption()
                            upiApp.bankName = appLabel
                            upiApp.packageName = packageInfo.packageName
                            upiApps.add(upiApp)
                        } catch (e: PackageManager.NameNotFoundException) {
                            e.printStackTrace()
                        }
                    }
                    upiApps
                }

                // Only offer the intent option when a matching UPI app is installed
                val modelByName = installedUpiApps
                    ?.firstOrNull {
                        // The comparison ignores case, so an app labelled "GPay" matches bankName
                        // "GPay". The first match wins, and no match returns the empty list.
                        it.bankName!!.uppercase() == curOption.bankName!!.uppercase()
                    } as? UPIOption
                    ?: return options

                curOption.packageName = modelByName.packageName ?: return options

                // Only once an installed package is found is "GPay" renamed to "GooglePay" for the
                // returned option.
                if (curOption.bankName == "GPay") {
                    curOption.bankName = when (curOption.bankName) {
                        "GooglePay" -> "google_pay"
                        "GPay" -> "GooglePay"
                        else -> curOption.bankName
                    }
                }
                options.add(curOption)
            } else {
                curOption.paymentType = PaymentType.UPI
                PaymentModeConverter.applyCharges(curOption, PaymentType.UPI)
                options.add(curOption)
            }
        }
        return options
    }

    // Translates between the GooglePay/GPay spellings of the UPI app name
    fun mapGooglePayName(name: String?): String? =
        when (name) {
            "GooglePay" -> "google_pay"
            "GPay" -> "GooglePay"
            else -> name
        }
}
