/*
 * Exposes drawable ids as static, non-final int fields. The bank list uses payu_card_background
 * for a TPV row enclosed in a card, and verification as the icon of its bank-down snackbar.
 */
package com.payu.ui;

/** Drawable resource identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class DrawableRes {

  public static int payu_all_currencies = R.drawable.payu_all_currencies;

  public static int payu_card_background = R.drawable.payu_card_background;

  public static int payu_bank_placeholder = R.drawable.payu_bank_placeholder;

  public static int payu_no_internet = R.drawable.payu_no_internet;

  public static int payu_rewards = R.drawable.payu_rewards;

  public static int payu_upi = R.drawable.payu_upi;

  public static int verification = R.drawable.verification;
}
