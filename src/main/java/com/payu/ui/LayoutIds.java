/*
 * Exposes layout ids as static int fields for inflation. The bank list inflates payu_bank_item for
 * every plain row and payu_top_banks_item for the top banks. The other-options adapter shows
 * payu_payment_options_bottom_sheet and fills it with one payu_payment_mode_item per option.
 */
package com.payu.ui;

/** Layout resource identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class LayoutIds {

  public static int account_type_bottom_sheet_layout = R.layout.account_type_bottom_sheet_layout;

  public static int add_net_banking_details_layout = R.layout.add_net_banking_details_layout;

  public static int checkout_payment_options = R.layout.checkout_payment_options;

  public static int fragment_net_banking = R.layout.fragment_net_banking;

  public static int global_vault_info_bottomsheet = R.layout.global_vault_info_bottomsheet;

  public static int global_vault_logout_bottomsheet = R.layout.global_vault_logout_bottomsheet;

  public static int load_and_pay_bottom_sheet = R.layout.load_and_pay_bottom_sheet;

  public static int mode_of_verification_type_bottom_sheet_layout = R.layout.mode_of_verification_type_bottom_sheet_layout;

  public static int payu_action_bottom_sheet = R.layout.payu_action_bottom_sheet;

  /**
   * Must hold tvBankName, tvBankSubText, tvOfferTag, ivBankIcon and btnBankPay, since binding
   * requires them; bankDivider may be absent.
   */
  public static int payu_bank_item = R.layout.payu_bank_item;

  public static int payu_checkout_activity = R.layout.payu_checkout_activity;

  public static int payu_payment_mode_item = R.layout.payu_payment_mode_item;

  public static int payu_payment_options_bottom_sheet = R.layout.payu_payment_options_bottom_sheet;

  public static int payu_sku_bottom_sheet = R.layout.payu_sku_bottom_sheet;

  /**
   * Must hold llTopBanks and btnTopBankPay, which binding requires.
   */
  public static int payu_top_banks_item = R.layout.payu_top_banks_item;

  public static int payu_upi_collect = R.layout.payu_upi_collect;
}
