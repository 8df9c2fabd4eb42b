/*
 * Exposes view ids as static int fields, so Kotlin and Java screens look their views up through
 * one class. The bank list finds its row views with requireViewById, which throws when the
 * inflated layout lacks the id. It looks up bankDivider with findViewById and carries on without
 * it. The options bottom sheet fills tvPaymentModeName in each of its rows.
 */
package com.payu.ui;

/** View identifiers of the checkout screens (values from com.payu.ui.R). */
public abstract class IdRes {

  /**
   * Optional in a bank row: when the row has no view with this id, the divider step is skipped.
   */
  public static int bankDivider = R.id.bankDivider;

  public static int btnActionConfirm = R.id.btnActionConfirm;

  public static int btnActionSkip = R.id.btnActionSkip;

  /**
   * Shown only in the row whose option is the selected one; its click pays for that row's option.
   */
  public static int btnBankPay = R.id.btnBankPay;

  public static int btnGvInfoClose = R.id.btnGvInfoClose;

  public static int btnLoadAndPay = R.id.btnLoadAndPay;

  /**
   * Visible only while a top bank is selected; its click pays for that top bank.
   */
  public static int btnTopBankPay = R.id.btnTopBankPay;

  public static int btnVpaPay = R.id.btnVpaPay;

  public static int changeOfferOption = R.id.changeOfferOption;

  public static int clUnlockSavedOptions = R.id.clUnlockSavedOptions;

  public static int etLoadAmount = R.id.etLoadAmount;

  public static int etVpa = R.id.etVpa;

  public static int inrecommendedoption = R.id.inrecommendedoption;

  public static int ivActionIcon = R.id.ivActionIcon;

  public static int ivBankIcon = R.id.ivBankIcon;

  public static int ivGvSettings = R.id.ivGvSettings;

  public static int ivManageOption = R.id.ivManageOption;

  public static int llSavedOptionsGlobalVaultResult = R.id.llSavedOptionsGlobalVaultResult;

  public static int ll_other_options = R.id.ll_other_options;

  public static int ll_quick_options = R.id.ll_quick_options;

  /**
   * The container for the top-bank tiles, emptied and refilled with one TextView per bank on every
   * bind.
   */
  public static int llTopBanks = R.id.llTopBanks;

  public static int nbRecyclerView = R.id.nbRecyclerView;

  public static int payu_fragment_container = R.id.payu_fragment_container;

  public static int phonesettinglayout = R.id.phonesettinglayout;

  public static int rlCheckoutOptions = R.id.rlCheckoutOptions;

  public static int rlGlobalVaultTitle = R.id.rlGlobalVaultTitle;

  public static int rlQuickOptionLayout = R.id.rlQuickOptionLayout;

  public static int rv_other_options = R.id.rv_other_options;

  public static int rv_quick_options = R.id.rv_quick_options;

  public static int rvrecommendedoptions = R.id.rvrecommendedoptions;

  public static int search_src_text = R.id.search_src_text;

  public static int siSummary = R.id.siSummary;

  public static int svCheckoutOptions = R.id.svCheckoutOptions;

  public static int tpv_summary_layout = R.id.tpv_summary_layout;

  public static int tvActionTitle = R.id.tvActionTitle;

  public static int tvBankName = R.id.tvBankName;

  /**
   * Hidden whenever the row's sub text is null or empty.
   */
  public static int tvBankSubText = R.id.tvBankSubText;

  public static int tvGlobalVaultPhoneNumber = R.id.tvGlobalVaultPhoneNumber;

  public static int tvGvLogout = R.id.tvGvLogout;

  public static int tvGvManageSavedOptions = R.id.tvGvManageSavedOptions;

  public static int tvGvUnlockSavedOptionsResultInfo = R.id.tvGvUnlockSavedOptionsResultInfo;

  public static int tvHeaderAmount = R.id.tvHeaderAmount;

  public static int tvLnpAmount = R.id.tvLnpAmount;

  public static int tvLnpBalance = R.id.tvLnpBalance;

  public static int tvLnpBankName = R.id.tvLnpBankName;

  public static int tvOfferDetails = R.id.tvOfferDetails;

  public static int tvOfferDisc = R.id.tvOfferDisc;

  /**
   * Shown when the offer in force holds for the row's option, or on an AddNewCard row that asks
   * for it.
   */
  public static int tvOfferTag = R.id.tvOfferTag;

  public static int tvOfferTitle = R.id.tvOfferTitle;

  /**
   * Holds an option's bank name in each row of the options bottom sheet.
   */
  public static int tvPaymentModeName = R.id.tvPaymentModeName;

  public static int tvPaymentModeSubText = R.id.tvPaymentModeSubText;

  public static int tvRemoveOfferButton = R.id.tvRemoveOfferButton;

  public static int tvTpvInfo = R.id.tvTpvInfo;

  public static int tvUnlockSavedOptionsResult = R.id.tvUnlockSavedOptionsResult;

  public static int tvViewAll = R.id.tvViewAll;

  public static int tv_si_summary_title = R.id.tv_si_summary_title;
}
