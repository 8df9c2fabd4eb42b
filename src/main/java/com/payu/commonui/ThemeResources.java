package com.payu.commonui;

/** Theme resource identifiers. */
public abstract class ThemeResources {

  /**
   * The theme of the bottom sheet dialogs: a Material bottom-sheet dialog theme. Static but not
   * final, like the fields of DrawableResources.
   */
  public static int PayU_BottomSheetDialogTheme = R.style.PayU_BottomSheetDialogTheme;
}
