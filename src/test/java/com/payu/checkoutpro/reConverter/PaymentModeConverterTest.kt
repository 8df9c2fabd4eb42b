/*
 * Tests how PaymentModeConverter turns saved quick-pay options into ordered payment modes, using
 * the merchant options and fees held in the shared CheckoutProState. A saved option survives only
 * when its code is among the merchant's options for its type, and it takes its charge and GST
 * value from the PayU response. When wallet and Sodexo URNs are set, those modes come first. UPI
 * intent and the PhonePe wallet also depend on installed apps, which are faked through the
 * Robolectric package manager.
 */
package com.payu.checkoutpro.reConverter

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import com.payu.checkoutpro.LocalApiLayer
import com.payu.base.models.BnplOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.utils.CheckoutProState
import com.payu.india.Model.ClosedLoopWallet
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import com.payu.india.Model.TaxSpecification
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class PaymentModeConverterTest {
  private val app = ApplicationProvider.getApplicationContext<Context>()

  /**
   * Builds a type's fee list as (code, charge) details in the given order, which matters where
   * codes overlap.
   */
  private fun charges(vararg codes: Pair<String, String>) =
      ArrayList(codes.map { PaymentDetails(it.first, it.second) })

  private fun known(vararg options: Pair<String, PaymentOption>) = hashMapOf(*options)

  @Before
  fun merchantOptions() {
    // Resets the shared state before each test: the merchant's allowed codes per type, the fees,
    // and the hidden flag, URN and API layer that some tests change.
    CheckoutProState.paymentOptionsByType = hashMapOf(
        PaymentType.NB to known("HDFC" to PaymentOption(), "ICIC" to PaymentOption()),
        PaymentType.UPI to known("UPI" to UPIOption(), "INTENT" to UPIOption()),
        PaymentType.BNPL to known("LAZYPAY" to BnplOption()),
        PaymentType.WALLET to known("PAYTM" to WalletOption(), "PPSDKLES" to WalletOption()))
    // Fee codes overlap (HDF before HDFC, LAZY before LAZYPAY), which exposes each type's matching
    // rule. The seven distinct tax values show which entry each type reads for GST: BNPL 1, wallet
    // 2, credit card 3, debit card 4, Sodexo 5, net banking 6 and UPI 7.
    CheckoutProState.payuResponse = PayuResponse(
        netBanks = charges("ICIC" to "10", "HDF" to "7", "HDFC" to "8"),
        creditCards = charges("hdfc" to "12"), debitCards = charges("HDFC" to "99"),
        upi = PaymentDetails("UPI", "2"), bnpl = charges("LAZY" to "3", "LAZYPAY" to "4"),
        wallets = charges("PAYTM" to "1"), sodexo = charges("SODEXO" to "5"),
        taxSpecification = TaxSpecification("1", "2", "3", "4", "5", "6", "7"),
        closedLoopWalletAvailable = true, closedLoopWallet = ClosedLoopWallet("CLW1"), sodexoAvailable = true)
    CheckoutProState.isHidden = false
    CheckoutProState.urn = null
    CheckoutProState.baseApiLayer = null
  }

  /**
   * By default a saved option's bank is up, it has no name or subtext, and its priority is "0".
   */
  private fun saved(mode: String, code: String, name: String? = null, up: Boolean = true, sub: String? = null, priority: String = "0") =
      QuickPaySavedOption(bankCode = code, bankName = name, isBankUp = up, subText = sub, paymentMode = mode, priority = priority)

  private fun modes(vararg saved: QuickPaySavedOption) = PaymentModeConverter.buildPaymentModes(app, saved.toList())

  private fun PaymentMode.option() = optionDetail!!.single()

  private fun PaymentOption.charges() = listOf(additionalCharge, gstPercentageValue)

  /** An installed app that handles UPI links. */
  private fun install(pkg: String, label: String, version: Int = 1) {
    val packageManager = shadowOf(app.packageManager)
    packageManager.installPackage(PackageInfo().apply {
      packageName = pkg
      // The version code drives the PhonePe wallet test, where 94033 and 94034 give different
      // results.
      versionCode = version
      applicationInfo = ApplicationInfo().apply { packageName = pkg; name = label }
    })
    packageManager.addResolveInfoForIntent(Intent().setData(Uri.parse("upi://pay?")),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "Pay" } })
  }

  private fun inVault() {
    // Sets a wallet URN through the merchant's additional params and a Sodexo URN; with both set,
    // the closed-loop wallet and Sodexo modes lead the list.
    CheckoutProState.baseApiLayer = LocalApiLayer().apply {
      payUPaymentParams = PayUPaymentParams().apply { additionalParams = hashMapOf("walletUrn" to "urn-1") }
    }
    CheckoutProState.urn = "sodexo-source"
  }

  @Test
  fun walletUrnAndSodexoComeFirstThenSavedOptionsByPriority() {
    inVault()
    // XXXX is not among the merchant's net-banking codes, so it is dropped. The other two follow
    // the vault modes in priority order: ICIC at 1, then HDFC at 2.
    val modes = modes(saved("nb", "HDFC", priority = "2"), saved("nb", "XXXX", priority = "0"), saved("nb", "ICIC", priority = "1"))
    assertEquals(listOf(PaymentType.CLOSED_LOOP_WALLET, PaymentType.SODEXO, PaymentType.NB, PaymentType.NB), modes.map { it.type })
    assertEquals(listOf("CLW1", "SODEXO", "ICIC", "HDFC"), modes.map { it.option().bankCode })
    assertEquals(listOf(-1, -1), modes.take(2).map { (it.option() as SodexoCardOption).fetchedStatus })
    assertEquals(listOf(5.0, 5.0), modes[1].option().charges())
    assertEquals(listOf(false, false, true, true), modes.map { it.globalVaultPaymentMode })
  }

  @Test
  fun whileHiddenOnlyNonWalletSavedOptionsAreBuilt() {
    inVault()
    CheckoutProState.isHidden = true
    // Even with both URNs set, hiding leaves only the net-banking option: the closed-loop wallet,
    // Sodexo, BNPL and wallet modes all disappear.
    val modes = modes(saved("bnpl", "LAZYPAY", "LazyPay-1"), saved("cashcard", "PAYTM", "Paytm"), saved("nb", "HDFC"))
    assertEquals(listOf(PaymentType.NB), modes.map { it.type })
  }

  @Test
  fun netBankingTakesTheFirstChargeWhoseCodeTheBankCodeHolds() {
    val option = modes(saved("nb", "HDFC", "HDFC Bank", up = false, sub = "XX12")).single().option()
    assertEquals(listOf("HDFC Bank", "XX12", "nb"), listOf(option.bankName, option.subText, (option.otherParams as Map<*, *>)["pg"]))
    assertEquals(true, option.bankDown)
    // The charge is 7 rather than 8 because the fee list is scanned in order. HDF, the first code
    // that HDFC holds, wins over the exact HDFC entry; GST 6 is net banking's tax value.
    assertEquals(listOf(7.0, 6.0), option.charges())
  }

  @Test
  fun cardsWithTokenTxnGetBinSchemeTokenAndChargesOfTheirType() {
    fun card(type: String, token: Boolean) = QuickPaySavedOption(bankCode = "VISA", bankName = "HDFC-411111XXXXXX1111",
        subText = "token-$type", paymentMode = type.lowercase(), tokenTxn = token, cardType = type)
    // The credit card without a token transaction is dropped, which leaves two cards.
    val cards = modes(card("CC", true), card("DC", true), card("CC", false)).map { it.option() as SavedCardOption }
    assertEquals(2, cards.size)
    // The name HDFC-411111XXXXXX1111 splits at the dash into bank HDFC and the card number, whose
    // first six digits form the BIN. The scheme comes from bank code VISA and the type from
    // cardType.
    val bin = cards[0].cardBinInfo!!
    assertEquals(listOf("411111", CardScheme.VISA, CardType.CC), listOf(bin.binNumber, bin.cardScheme, bin.cardType))
    assertEquals(listOf("HDFC", "411111XXXXXX1111", "token-CC"), listOf(cards[0].bankName, cards[0].cardNumber, cards[0].cardToken))
    // Each card reads its own type's fee list: the credit card gets 12 and the debit card 99, with
    // GST 3 and 4.
    assertEquals(listOf(listOf(12.0, 3.0), listOf(99.0, 4.0)), cards.map { it.charges() })
  }

  @Test
  fun upiCollectAlwaysAndIntentOnlyForAnInstalledApp() {
    install("com.gpay", "gpay")
    // Only com.gpay is installed, so the PhonePe intent finds no app and is dropped, while the
    // collect option is kept.
    val modes = modes(saved("upi", "UPI", "me-1", sub = "me@bank"), saved("upi", "INTENT", "GooglePay-1"), saved("upi", "INTENT", "PhonePe-1"))
    val (collect, intent) = modes.map { it.option() as UPIOption }
    // The name me-1 is cut at the dash to me, and the VPA comes from the subtext.
    assertEquals(listOf(PaymentType.UPI, "me", "me@bank"), listOf(collect.paymentType, collect.bankName, collect.vpa))
    assertEquals(listOf(2.0, 7.0), collect.charges())
    val params = intent.otherParams as Map<*, *>
    assertEquals(listOf(PaymentType.UPI_INTENT, "GooglePay", "GooglePay", "com.gpay", "GooglePay", true),
        listOf(intent.paymentType, intent.bankName, intent.bankCode, intent.packageName, params["upiAppName"], params["isL1Option"]))
  }

  @Test
  fun bnplAndWalletOptionsWithThePhonePeVersionRule() {
    install("com.phonepe.app", "PhonePe", 94033)
    val bnpl = saved("bnpl", "LAZYPAY", "LazyPay-1")
    // At PhonePe version 94033 the PPSDKLES wallet is dropped, which leaves LazyPay and Paytm.
    val modes = modes(bnpl, saved("cashcard", "PPSDKLES", "PhonePe"), saved("cashcard", "PAYTM", "Paytm", up = false))
    assertEquals(listOf("LAZYPAY", "PAYTM"), modes.map { it.option().bankCode })
    // BNPL matches its fee code exactly: LAZYPAY gets 4, not the 3 of LAZY listed before it,
    // unlike net banking's rule.
    assertEquals(listOf("LazyPay", true, 4.0, 1.0), modes[0].option().run { listOf(bankName, bankDown, additionalCharge, gstPercentageValue) })
    assertEquals(listOf(true, 1.0, 2.0), modes[1].option().run { listOf(bankDown, additionalCharge, gstPercentageValue) })

    // Reinstalling at version 94034 keeps the PhonePe wallet and records the installed version as
    // a string.
    install("com.phonepe.app", "PhonePe", 94034)
    assertEquals("94034", (modes(saved("cashcard", "PPSDKLES", "PhonePe")).single().option() as WalletOption).pgAppVersion)
  }
}
