package com.payu.ui;

/** Colour resource identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class ColorIds {

  public static int payu_color_FCE9E9 = R.color.payu_color_FCE9E9;
}
