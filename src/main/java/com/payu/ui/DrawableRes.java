package com.payu.ui;

/** Drawable resource identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class DrawableRes {

  public static int payu_rewards = R.drawable.payu_rewards;

  public static int verification = R.drawable.verification;
}
