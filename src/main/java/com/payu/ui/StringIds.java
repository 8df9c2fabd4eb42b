/*
 * Exposes string resource ids as static, non-final int fields, which the screens resolve with
 * getString.
 */
package com.payu.ui;

/** String resource identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class StringIds {

  public static int payu_all_banks = R.string.payu_all_banks;

  public static int payu_account_number_label = R.string.payu_account_number_label;

  public static int payu_amount = R.string.payu_amount;

  public static int payu_amount_to_pay = R.string.payu_amount_to_pay;

  public static int payu_balance = R.string.payu_balance;

  /**
   * Formatted with the tapped bank's name and shown in a snackbar in place of selecting a bank
   * that is down.
   */
  public static int payu_bank_down = R.string.payu_bank_down;

  public static int payu_choose_currency_to_pay = R.string.payu_choose_currency_to_pay;

  public static int payu_confirm = R.string.payu_confirm;

  public static int payu_equivalent_to_amount = R.string.payu_equivalent_to_amount;

  public static int payu_invalid_vpa = R.string.payu_invalid_vpa;

  public static int payu_debit_card = R.string.payu_debit_card;

  public static int payu_invalid_ifsc_code = R.string.payu_invalid_ifsc_code;

  public static int payu_net_banking = R.string.payu_net_banking;

  public static int payu_no_internet_connection = R.string.payu_no_internet_connection;

  public static int payu_no_saved_options = R.string.payu_no_saved_options;

  public static int payu_offer_applied = R.string.payu_offer_applied;

  /**
   * Replaces a mode's sub text in the other-options list when that mode's offerValid flag is set,
   * and makes the line visible.
   */
  public static int payu_offer_available = R.string.payu_offer_available;

  public static int payu_offer_applied_text = R.string.payu_offer_applied_text;

  public static int payu_offer_not_applicable_on_this = R.string.payu_offer_not_applicable_on_this;

  public static int payu_or_phone_number = R.string.payu_or_phone_number;

  public static int payu_pay_by_upi_id = R.string.payu_pay_by_upi_id;

  public static int payu_please_try_another_payment = R.string.payu_please_try_another_payment;

  /**
   * The sub text of the offer row in the bank list; a click on that row removes the offer.
   */
  public static int payu_remove = R.string.payu_remove;

  /**
   * The hint of the bank list's search box.
   */
  public static int payu_search_bank = R.string.payu_search_bank;

  public static int payu_si_summary_title = R.string.payu_si_summary_title;

  public static int payu_skip = R.string.payu_skip;

  /**
   * The title of the TPV accounts row; the accounts follow as its sub text, one per line.
   */
  public static int payu_tpv_info_summary = R.string.payu_tpv_info_summary;

  public static int payu_unlock_more_offers_for_you = R.string.payu_unlock_more_offers_for_you;

  public static int payu_unlock_saved_options = R.string.payu_unlock_saved_options;

  public static int payu_unlock_your_personalised_rewards = R.string.payu_unlock_your_personalised_rewards;

  public static int payu_unlock_your_saved_options_and_more_offers = R.string.payu_unlock_your_saved_options_and_more_offers;

  public static int payu_view_all = R.string.payu_view_all;

  public static int payu_view_less = R.string.payu_view_less;

  public static int payu_view_your_saved = R.string.payu_view_your_saved;
}
