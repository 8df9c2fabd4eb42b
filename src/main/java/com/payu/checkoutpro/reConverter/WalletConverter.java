/*
 * Builds a list of at most one WalletOption from a saved QuickPay option. It does so only when the
 * saved bank code maps to a WalletOption already stored under WALLET in CheckoutProState. The new
 * option copies the name, sub text, phone number and up/down state from the saved one, and gets
 * other params and charges applied. A PPSDKLES code also needs the hard-coded package to be
 * installed with a version code above 94033. Otherwise the returned list is empty.
 */
package com.payu.checkoutpro.reConverter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.payu.base.models.PaymentOption;
import com.payu.base.models.PaymentType;
import com.payu.base.models.WalletOption;
import com.payu.checkoutpro.utils.CheckoutProState;
import com.payu.checkoutpro.utils.PaymentParamUtils;
import com.payu.india.Model.QuickPay.QuickPaySavedOption;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;

public final class WalletConverter {
    public static final WalletConverter instance = new WalletConverter();

    public final ArrayList<PaymentOption> convertWalletOptions(Context context, QuickPaySavedOption savedOption){
        WalletOption walletOption = new WalletOption();
        ArrayList walletOptions = new ArrayList();
        HashMap<String, PaymentOption> walletOptionsByCode = CheckoutProState.paymentOptionsByType.get(PaymentType.WALLET);
        // If there is no WALLET map, the lookup gives null and the method returns an empty list.
        Object savedWallet = walletOptionsByCode == null ? null : walletOptionsByCode.get(savedOption.getBankCode());

        PaymentOption paymentOption = (savedWallet instanceof WalletOption) ? (WalletOption)
                savedWallet :
                null;

        if (paymentOption != null) {
            walletOption.setBankName(savedOption.getBankName());
            walletOption.setOtherParams(PaymentParamUtils.INSTANCE.createOtherParams("cashcard", savedOption.getBankCode()));
            // isBankUp is inverted here, because the option stores a bank-down flag.
            walletOption.setBankDown(!savedOption.isBankUp());
            walletOption.setPaymentType(PaymentType.WALLET);
            walletOption.setSubText(savedOption.getSubText());
            walletOption.setPhoneNumber(savedOption.getPhoneNumber());

            PaymentModeConverter.INSTANCE.applyCharges(walletOption, PaymentType.WALLET);

            PackageInfo packageInfo = null;
            long versionCode = 0L;
            String stringToReturn = null;
            try {
                packageInfo = context != null ?
                        context.getPackageManager() != null ?
                                context.getPackageManager().getPackageInfo("com.phonepe.app", PackageManager.GET_ACTIVITIES) :
                                null : null;
                // versionCode stays 0 when the context, package manager or package info is null.
                // The int field versionCode is widened to long.
                versionCode = null ==
                        packageInfo ? versionCode : packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                String errorMsg = e.getMessage();
                Log.e("com.phonepe.app", String.format("failed to get package info " +
                        "for package name = {%s}, exception message = {%s}", "com.phonepe.app", errorMsg));
                // When the package is not installed, packageInfo stays null, so no version string
                // is built below.
                versionCode = -1L;
            }
            // The installed PhonePe version is only passed on above 94033.
            if (null != packageInfo) {
                // For example, version 94034 gives "94034", while 94033 leaves stringToReturn
                // null.
                if ((versionCode > 94033L)) {
                    stringToReturn = String.valueOf(versionCode);
                }
            }
            // The comparison ignores case. For a PPSDKLES code without a qualifying version,
            // nothing is added and the list is empty.
            if (StringsKt.equals(savedOption.getBankCode(), "PPSDKLES", true)) {
                if (stringToReturn != null && stringToReturn.length() != 0) {
                    walletOption.setPgAppVersion(stringToReturn);
                    walletOptions.add(walletOption);
                }
            } else {
                // Every other bank code is added without a version check.
                walletOptions.add(walletOption);
            }
        }
        return walletOptions;
    }
}
