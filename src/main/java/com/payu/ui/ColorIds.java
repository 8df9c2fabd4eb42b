/*
 * Copies colour resource ids into static int fields; the bank list passes payu_color_FCE9E9 as the
 * colour of its bank-down snackbar.
 */
package com.payu.ui;

/** Colour resource identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class ColorIds {

  public static int one_payu_colorPrimary = R.color.one_payu_colorPrimary;

  public static int payu_color_0065ff = R.color.payu_color_0065ff;

  public static int payu_color_338f9dbd = R.color.payu_color_338f9dbd;

  public static int payu_color_de350b = R.color.payu_color_de350b;

  public static int payu_color_FCE9E9 = R.color.payu_color_FCE9E9;
}
