package com.payu.ui;

/** Drawable resource identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class DrawableRes {

  public static int payu_bank_placeholder = R.drawable.payu_bank_placeholder;

  public static int payu_no_internet = R.drawable.payu_no_internet;

  public static int payu_rewards = R.drawable.payu_rewards;

  public static int verification = R.drawable.verification;
}
