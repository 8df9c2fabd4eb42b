/*
 * Base of every payment option model, holding bank, type, text, charge and nested-option data and
 * parcelling them for subclasses. Subclasses write their own fields after calling writeToParcel
 * here, and read them after the protected Parcel constructor. otherParams is kept as an untyped
 * object, and the bank code is derived from it rather than stored.
 */
package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One payment option of a mode. Its bank code is the "bankCode" entry of otherParams (the map
 * that PaymentParamUtils.createOtherParams makes, beside "pg"). Written in Java so that Kotlin
 * sees bankCode as a platform type: Kotlin callers assign a nullable name to it and read it as
 * non-null.
 */
public class PaymentOption implements Parcelable {
    private String bankName;
    private boolean bankDown;
    private PaymentType paymentType;
    private String phoneNumber;
    private String subText;
    /**
     * Untyped, so the Parcel carries it with writeValue; a HashMap reads back as a HashMap.
     */
    private Object otherParams;
    /**
     * Boxed so that null means no value; writeValue keeps null through a Parcel, which a primitive
     * double could not.
     */
    private Double additionalCharge;
    private Double gstPercentageValue;
    /** The options under this one (an EMI kind's banks). */
    private ArrayList<PaymentOption> optionList;

    public PaymentOption() {
    }

    protected PaymentOption(Parcel in) {
        bankName = in.readString();
        bankDown = in.readInt() != 0;
        paymentType = (PaymentType) in.readSerializable();
        phoneNumber = in.readString();
        subText = in.readString();
        otherParams = in.readValue(PaymentOption.class.getClassLoader());
        additionalCharge = (Double) in.readValue(null);
        gstPercentageValue = (Double) in.readValue(null);
        // Nested options read back through their own subclass CREATORs, since writeList records
        // each class name; null stays null.
        optionList = in.readArrayList(PaymentOption.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeInt(bankDown ? 1 : 0);
        dest.writeSerializable(paymentType);
        dest.writeString(phoneNumber);
        dest.writeString(subText);
        dest.writeValue(otherParams);
        dest.writeValue(additionalCharge);
        dest.writeValue(gstPercentageValue);
        dest.writeList(optionList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always builds a plain PaymentOption; subclasses declare their own CREATOR through
     * parcelableCreator.
     */
    public static final Creator<PaymentOption> CREATOR = new Creator<PaymentOption>() {
        @Override
        public PaymentOption createFromParcel(Parcel in) {
            return new PaymentOption(in);
        }

        @Override
        public PaymentOption[] newArray(int size) {
            return new PaymentOption[size];
        }
    };

    public String getBankCode() {
        // Returns null unless otherParams is a HashMap; a bankCode value that is not a String
        // throws ClassCastException.
        return otherParams instanceof HashMap ? (String) ((HashMap) otherParams).get("bankCode") : null;
    }

    /**
     * Writes into the existing map, so otherParams must already hold a HashMap, and anyone sharing
     * that map sees the change.
     */
    public void setBankCode(String bankCode) {
        ((HashMap) otherParams).put("bankCode", bankCode);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public boolean getBankDown() {
        return bankDown;
    }

    public void setBankDown(boolean bankDown) {
        this.bankDown = bankDown;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public Object getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(Object otherParams) {
        // Stores the reference as given, so later changes to a shared map show through
        // getBankCode.
        this.otherParams = otherParams;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }

    public void setAdditionalCharge(Double additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public Double getGstPercentageValue() {
        return gstPercentageValue;
    }

    public void setGstPercentageValue(Double gstPercentageValue) {
        this.gstPercentageValue = gstPercentageValue;
    }

    public ArrayList<PaymentOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<PaymentOption> optionList) {
        this.optionList = optionList;
    }
}
