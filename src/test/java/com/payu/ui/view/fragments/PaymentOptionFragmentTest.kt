/*
 * Drives the checkout screen under Robolectric. Each test builds a LocalApiLayer holding quick,
 * recommended or other payment modes. start installs it and builds and resumes CheckoutActivity.
 * The test then clicks rows, tiles and sheets and checks the header amount, the snackbars and the
 * payment models the layer was handed. InternalConfig keeps offer and selection state for the
 * whole JVM, so reset restores it before each test; tests that need offers set them after reset
 * and before start. A RecyclerView has rows only after a manual measure and layout, and the host
 * bottom sheet's views sit in its dialog window, which is why several lookup helpers exist.
 */
package com.payu.ui.view.fragments

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUCheckoutProConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.SodexoCardOption
import com.payu.checkoutpro.LocalApiLayer
import com.payu.checkoutpro.utils.PaymentParamUtils
import com.payu.ui.IdRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.customViews.OfferDialog
import com.payu.ui.viewmodel.PaymentFlowViewModel
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * AppTestRunner switches React Native's native runtime into its JVM modes before Robolectric
 * creates the application.
 */
@RunWith(AppTestRunner::class)
class PaymentOptionFragmentTest {
    /**
     * Set by start, and again after a recreate, so every helper that reads the activity needs
     * start to have run first.
     */
    private lateinit var controller: ActivityController<CheckoutActivity>
    private lateinit var activity: CheckoutActivity
    /**
     * Read again on every use, because the container's fragment changes, for example to
     * ManageCardsFragment after "manage saved options"; the !! fails the test if the container is
     * empty.
     */
    private val fragment get() = activity.supportFragmentManager.findFragmentById(IdRes.payu_fragment_container)!!
    /**
     * Looked up on every call against the current activity, so after a recreate it returns the
     * view model of the new activity.
     */
    private val viewModel get() = ViewModelProvider(activity).get(PaymentFlowViewModel::class.java)

    /**
     * InternalConfig is a singleton whose fields outlive each test, so every test starts from
     * these values.
     */
    @Before
    fun reset() = InternalConfig.run {
        // AndroidViewModelFactory keeps the first test's Application in a static field.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Offers stay off and quick pay stays on unless a test turns them on, as the rewards test
        // does.
        isOfferEnabled = false; isUserPersonalizedOffersAvailable = false; isQuickPayEnabled = true
        // Both offer selections are cleared; offer tests set userSelectedOfferInfo themselves
        // before calling start.
        selectedOfferInfo = null; userSelectedOfferInfo = null
    }

    /**
     * Builds a mode with exactly one option; vault marks it as a global vault mode, which the
     * first test shows is hidden until the vault is unlocked.
     */
    private fun mode(type: PaymentType, name: String, option: PaymentOption = PaymentOption(), vault: Boolean = false) =
        PaymentMode().apply { this.type = type; this.name = name; optionDetail = arrayListOf(option); globalVaultPaymentMode = vault }

    private fun nb(bankCode: String) = PaymentOption().apply { otherParams = PaymentParamUtils.createOtherParams("nb", bankCode) }

    /**
     * The layer must be in place before the activity is built, because the screen reads it while
     * it is being set up.
     */
    private fun start(api: LocalApiLayer, params: PayUPaymentParams.() -> Unit = {}): LocalApiLayer {
        SdkUiInitializer.apiLayer = api.apply {
            // Every test pays 1000, so the header starts at ₹1000.00; params runs after the amount
            // is set, which lets a test add SI or TPV data or replace the amount.
            payUPaymentParams = PayUPaymentParams().apply { amount = "1000" }.apply(params)
            config = PayUCheckoutProConfig().apply { enableREOptions = true }
        }
        // setup() runs create, start and resume; the idle that follows lets the posted fragment
        // transactions attach the payment fragment.
        controller = Robolectric.buildActivity(CheckoutActivity::class.java).setup()
        activity = controller.get()
        idle()
        return api
    }

    /**
     * The !! turns a missing view into a test failure at the lookup rather than later.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    /**
     * Runs every task due on the paused main looper, which is where fragment transactions and
     * view-model posts land.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun view(id: Int) = activity.findViewById<View>(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun list(id: Int) = activity.findViewById<RecyclerView>(id)!!
    /**
     * Idles after the click so the screen has reacted before the next assertion reads it.
     */
    private fun click(id: Int) { view(id).performClick(); idle() }
    private fun clickItem(id: Int, position: Int) {
        // Under Robolectric a RecyclerView has no view holders until it is measured and laid out;
        // a height of 4000 leaves room for every row a test clicks, and without this the lookup
        // below returns null.
        list(id).run { measure(0, 0); layout(0, 0, 1000, 4000) }
        list(id).findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle()
    }
    private fun firstTileName(): String {
        // Only the first tile is read, so a height of 400 is enough.
        list(IdRes.rvrecommendedoptions).run { measure(0, 0); layout(0, 0, 1000, 400) }
        return list(IdRes.rvrecommendedoptions).findViewHolderForAdapterPosition(0)!!.itemView
            .find<TextView>(IdRes.tvPaymentModeName).text.toString()
    }
    /**
     * Sheets opened by the payment fragment live in its child fragment manager; the nullable cast
     * gives null when no sheet has that tag.
     */
    private fun sheet(tag: String) = fragment.childFragmentManager.findFragmentByTag(tag) as DialogFragment?
    private fun back() { activity.onBackPressedDispatcher.onBackPressed(); idle() }
    /**
     * The settings and info sheets are added to the activity's own fragment manager under this
     * tag.
     */
    private fun hostSheet() = activity.supportFragmentManager.findFragmentByTag("PayUBottomSheet")
    /**
     * Their content is in the dialog's window, not the activity's view tree, so view(id) cannot
     * find it.
     */
    private fun hostSheetView() = (hostSheet() as DialogFragment).dialog!!.window!!.decorView

    @Test
    fun savedOptionsVaultQuickOptionsManageCardsAndLogout() {
        // Three vault modes are passed as quick options; they must not show until the vault is
        // unlocked.
        val quick = arrayListOf(mode(PaymentType.CARD, "Visa", vault = true), mode(PaymentType.UPI, "UPI", vault = true), mode(PaymentType.NB, "HDFC", vault = true))
        // The first positional argument of LocalApiLayer fills the quick options list, and a vault
        // phone number makes the unlock tile log the user in.
        start(LocalApiLayer(quick, recommendedOptions = arrayListOf(mode(PaymentType.UPI, "GPay")), vaultPhoneNumber = "9876543210"))
        // Before unlocking, the quick list is empty or has no adapter at all.
        assertEquals(0, list(IdRes.rv_quick_options).adapter?.itemCount ?: 0)
        // The unlock tile leads the recommended options.
        clickItem(IdRes.rvrecommendedoptions, 0)
        assertEquals(View.VISIBLE, view(IdRes.llSavedOptionsGlobalVaultResult).visibility)
        // After unlocking, only two of the three saved options show, with "View all" to expand the
        // list.
        assertEquals(2, list(IdRes.rv_quick_options).adapter!!.itemCount)
        assertEquals("View all", text(IdRes.tvViewAll))
        click(IdRes.tvViewAll)
        assertEquals(3, list(IdRes.rv_quick_options).adapter!!.itemCount)
        assertEquals("View less", text(IdRes.tvViewAll))
        assertEquals(View.VISIBLE, view(IdRes.phonesettinglayout).visibility)
        assertEquals("9876543210", text(IdRes.tvGlobalVaultPhoneNumber))
        // Once the vault is unlocked, the unlock tile is gone and the recommended GPay tile comes
        // first.
        assertEquals("GPay", firstTileName())
        // No rewards sheet while offers are off.
        assertNull(sheet("PaymentOptionFragment"))

        // The settings icon opens the host sheet; its rows are reached through the dialog's decor
        // view.
        click(IdRes.ivGvSettings)
        hostSheetView().find<View>(IdRes.tvGvManageSavedOptions).performClick(); idle()
        val manageCards = fragment as ManageCardsFragment
        // The manage screen receives the same saved modes under "PayUSavedCards"; assertEquals
        // compares the lists by content.
        assertEquals(quick, manageCards.requireArguments().getParcelableArrayList<PaymentMode>("PayUSavedCards"))
        // Popping the back stack returns to the payment fragment so that settings can be opened
        // again.
        activity.supportFragmentManager.popBackStackImmediate(); idle()

        click(IdRes.ivGvSettings)
        hostSheetView().find<View>(IdRes.tvGvLogout).performClick(); idle()
        // Logout removes the stored vault token, hides the phone row and puts the unlock tile back
        // ahead of GPay, giving two tiles.
        assertNull(Utils.getGlobalVaultStoredUserToken(activity).first)
        assertEquals(View.GONE, view(IdRes.phonesettinglayout).visibility)
        assertEquals("Unlock saved options", firstTileName())
        assertEquals(2, list(IdRes.rvrecommendedoptions).adapter!!.itemCount)
    }

    @Test
    fun unlockWithoutAVaultAccountOpensTheInfoSheet() {
        // With no vault phone number, unlocking opens the info sheet and stores no token.
        start(LocalApiLayer())
        clickItem(IdRes.rvrecommendedoptions, 0)
        // The lookup is itself the assertion: find throws if the sheet has no close button.
        hostSheetView().find<View>(IdRes.btnGvInfoClose)
        assertNull(Utils.getGlobalVaultStoredUserToken(activity).first)
    }

    @Test
    fun otherOptionsHeaderAmountsAndSiTpvSummaries() {
        // Worked fee: a 20 charge plus 18% GST on it (3.60) makes the header 1000 + 20 + 3.60 =
        // ₹1023.60.
        val card = PaymentOption().apply { additionalCharge = 20.0; gstPercentageValue = 18.0 }
        val other = arrayListOf(mode(PaymentType.NB, "Net banking"), mode(PaymentType.CARD, "Cards", card), mode(PaymentType.UPI, "UPI"))
        val api = start(LocalApiLayer(otherOptions = other)) {
            payUSIParams = PayUSIParams().apply { billingAmount = "499"; billingCycle = "monthly" }
            // The TPV account in additionalParams turns on the registered-bank-account summary.
            additionalParams = hashMapOf(PaymentFlowViewModel.TPV_ACCOUNT to "0001234")
        }
        assertEquals(3, list(IdRes.rv_other_options).adapter!!.itemCount)
        assertEquals("₹1000.00", text(IdRes.tvHeaderAmount))
        // A mode with one option: it is chosen, shown with its fee and GST, and paid.
        clickItem(IdRes.rv_other_options, 1)
        assertSame(other[1], viewModel.selectedPaymentMode)
        assertEquals("₹1023.60", text(IdRes.tvHeaderAmount))
        // The layer was handed exactly one payment model, and it carries the card option itself.
        assertSame(card, api.paymentModels.single().paymentOption)

        // The SI summary is built from billingAmount and billingCycle.
        assertEquals("Autopay of ₹499, billed monthly", text(IdRes.tv_si_summary_title))
        assertEquals(View.VISIBLE, view(IdRes.siSummary).visibility)
        assertEquals(View.VISIBLE, view(IdRes.tpv_summary_layout).visibility)
        assertEquals("Pay only from your registered bank account", text(IdRes.tvTpvInfo))
        val tiles = list(IdRes.rvrecommendedoptions).adapter as HorizontalTilesAdapter
        // With no recommended options passed, the recommended row still shows two tiles.
        assertEquals(2, tiles.itemCount)
    }

    @Test
    fun offersValidateSummaryRemoveAndFailure() {
        // Visa carries the same 20 charge with 18% GST as in the header test, so its price before
        // the offer is ₹1023.60.
        val visa = PaymentOption().apply { bankName = "Visa"; additionalCharge = 20.0; gstPercentageValue = 18.0; otherParams = PaymentParamUtils.createOtherParams("cc", "VISA") }
        // Two options in the Cards mode make a tap open the options sheet instead of paying at
        // once.
        val cards = PaymentMode().apply { type = PaymentType.CARD; name = "Cards"; optionDetail = arrayListOf(visa, PaymentOption().apply { bankName = "Master" }) }
        val wallet = PaymentOption().apply { otherParams = PaymentParamUtils.createOtherParams("cashcard", "PPE") }
        // The offer is keyed by the CARD type; its totalInstantDiscount of 100 is subtracted from
        // the header.
        InternalConfig.userSelectedOfferInfo = SelectedOfferInfo(hashMapOf("CARD" to OfferInfo("K1", "10% off", "Up to ₹100")), totalInstantDiscount = 100.0)
        // The other options are Cards at row 0 and Wallets at row 1.
        val api = start(LocalApiLayer(otherOptions = arrayListOf(cards, mode(PaymentType.WALLET, "Wallets", wallet))))
        // Opens Cards, then taps the first row of the options sheet, which is Visa.
        fun chooseVisa() {
            clickItem(IdRes.rv_other_options, 0)
            (sheet("paymentOptionsSheet")!!.requireView() as ViewGroup).getChildAt(0).performClick(); idle()
        }
        chooseVisa()
        // A valid offer on the chosen option shows the OfferDialog.
        assertTrue(ShadowDialog.getLatestDialog() is OfferDialog && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.VISIBLE, view(IdRes.changeOfferOption).visibility)
        assertEquals("10% off", text(IdRes.tvOfferTitle))
        assertEquals("Up to ₹100", text(IdRes.tvOfferDisc))
        // Worked total: 1000 + 20 + 3.60 − 100 = ₹923.60.
        assertEquals("₹923.60", text(IdRes.tvHeaderAmount))
        assertSame(visa, api.paymentModels.single().paymentOption)

        // Three entries sharing two offer keys, K1 and K2, give the title "2 offers applied" and
        // hide the single-offer description.
        InternalConfig.userSelectedOfferInfo = SelectedOfferInfo(hashMapOf("CARD" to OfferInfo("K1", "A"), "NB" to OfferInfo("K2", "B"), "UPI" to OfferInfo("K1", "A")))
        chooseVisa()
        assertEquals("2 offers applied", text(IdRes.tvOfferTitle))
        assertEquals(View.GONE, view(IdRes.tvOfferDisc).visibility)

        // Removing the offer clears both offer selections in InternalConfig and hides the offer
        // row.
        click(IdRes.tvRemoveOfferButton)
        assertNull(InternalConfig.userSelectedOfferInfo)
        assertNull(InternalConfig.selectedOfferInfo)
        assertEquals(View.GONE, view(IdRes.changeOfferOption).visibility)

        // A wallet, with an offer limited to cards: the API layer's answer gives the reason.
        InternalConfig.userSelectedOfferInfo = SelectedOfferInfo(hashMapOf("CARD" to OfferInfo("K1", "10% off")))
        // Wallets holds one option, so the tap pays at once and the offer is validated against a
        // wallet.
        clickItem(IdRes.rv_other_options, 1)
        // The validation's failureReason on selectedOfferInfo is the exact text of the snackbar.
        val reason = InternalConfig.selectedOfferInfo!!.failureReason!!
        assertEquals(reason, (view(com.google.android.material.R.id.snackbar_text) as TextView).text.toString())
    }

    @Test
    fun sheetOptionWithoutParamsIsValidatedWithoutThem() {
        InternalConfig.userSelectedOfferInfo = SelectedOfferInfo(hashMapOf("CARD" to OfferInfo("K1", "10% off")))
        // Options without otherParams are still validated against the offer, and the offer is
        // refused for them.
        start(LocalApiLayer(otherOptions = arrayListOf(PaymentMode().apply { type = PaymentType.CARD; name = "Cards"; optionDetail = arrayListOf(PaymentOption(), PaymentOption()) })))
        clickItem(IdRes.rv_other_options, 0)
        (sheet("paymentOptionsSheet")!!.requireView() as ViewGroup).getChildAt(0).performClick(); idle()
        assertEquals("This offer is not valid on this payment option", text(com.google.android.material.R.id.snackbar_text))
    }

    @Test
    fun refusedPaymentShowsItsReason() {
        // The option is passed as a quick option; bankDown makes the screen refuse it.
        val api = start(LocalApiLayer(arrayListOf(mode(PaymentType.CARD, "HDFC card", PaymentOption().apply { bankName = "HDFC"; bankDown = true }))))
        clickItem(IdRes.rv_quick_options, 0)
        assertEquals("HDFC is down, please try another payment option", text(com.google.android.material.R.id.snackbar_text))
        // A refused option never reaches the layer.
        assertTrue(api.paymentModels.isEmpty())
    }

    @Test
    fun refusedPaymentFromTheOtherOptionsShowsItsReason() {
        // A 10 charge with no GST makes the header ₹1010.00.
        val amazon = PaymentOption().apply { bankName = "Amazon Pay"; additionalCharge = 10.0 }
        val freecharge = PaymentOption().apply { bankName = "Freecharge"; bankDown = true }
        val wallets = PaymentMode().apply { type = PaymentType.WALLET; name = "Wallets"; optionDetail = arrayListOf(amazon, freecharge) }
        val api = start(LocalApiLayer(otherOptions = arrayListOf(wallets)))
        // Opens Wallets and taps the given row of its options sheet.
        fun choose(row: Int) {
            clickItem(IdRes.rv_other_options, 0)
            (sheet("paymentOptionsSheet")!!.requireView() as ViewGroup).getChildAt(row).performClick(); idle()
        }
        // The down wallet is refused first, so the later successful payment is the only model the
        // layer holds.
        choose(1)
        assertEquals("Freecharge is down, please try another payment option", text(com.google.android.material.R.id.snackbar_text))
        assertTrue(api.paymentModels.isEmpty())
        choose(0)
        assertSame(amazon, api.paymentModels.single().paymentOption)
        assertEquals("₹1010.00", text(IdRes.tvHeaderAmount))
    }

    @Test
    fun backFromTheBankListResetsTheSelection() {
        // Worked fee: a 14 charge with no GST makes the header ₹1014.00.
        val bank = PaymentOption().apply { bankName = "Kotak"; paymentType = PaymentType.NB; additionalCharge = 14.0; otherParams = PaymentParamUtils.createOtherParams("nb", "KKBK") }
        start(LocalApiLayer(otherOptions = arrayListOf(mode(PaymentType.NB, "Net banking", bank))))
        // Net banking opens its bank list even with a single bank, unlike the single-option card
        // mode.
        clickItem(IdRes.rv_other_options, 0)
        // The bank list: the search, "All banks", then the bank.
        clickItem(IdRes.nbRecyclerView, 2)
        assertEquals("₹1014.00", text(IdRes.tvHeaderAmount))
        // Going back from the bank list puts the header back to the plain amount and clears the
        // selection flag.
        back()
        assertEquals("₹1000.00", text(IdRes.tvHeaderAmount))
        assertFalse(InternalConfig.isPaymentOptionSelected)
    }

    @Test
    fun logoutAndSheetRequestsAreActedOnOnce() {
        // Sets up a vault user, logs them out, then leaves the fragment for the bank list and
        // comes back.
        start(LocalApiLayer(otherOptions = arrayListOf(mode(PaymentType.NB, "Net banking")), vaultPhoneNumber = "9876543210"))
        clickItem(IdRes.rvrecommendedoptions, 0)
        click(IdRes.ivGvSettings)
        hostSheetView().find<View>(IdRes.tvGvLogout).performClick(); idle()
        clickItem(IdRes.rv_other_options, 0)
        back()
        // Exactly one analytics line shows that the logout was handled once, even after the
        // fragment came back from the bank list.
        assertEquals(1, ShadowLog.getLogsForTag("PayUAnalytics").count { it.msg.startsWith("GV Logout Clicked") })
        // After recreating the activity, the settings sheet opened earlier is not shown again;
        // activity is reassigned so later lookups use the new instance.
        activity = controller.recreate().get()
        idle()
        assertNull(hostSheet())
    }

    @Test
    fun rewardsConsentAndLoadAndPay() {
        // Offers and personalized offers must both be on for the rewards sheet to appear.
        InternalConfig.isOfferEnabled = true
        InternalConfig.isUserPersonalizedOffersAvailable = true
        // Worked load: with a balance of 200 against the 1000 amount, the load-and-pay sheet
        // proposes 1000 − 200 = 800.0.
        val card = SodexoCardOption().apply { bankName = "Sodexo"; balance = "200" }
        val noBalance = SodexoCardOption().apply { bankName = "Wallet" }
        // The quick options are the Sodexo card at row 0 and a wallet with no balance at row 1.
        val api = start(LocalApiLayer(arrayListOf(mode(PaymentType.SODEXO, "Sodexo", card), mode(PaymentType.CLOSED_LOOP_WALLET, "Wallet", noBalance)), vaultPhoneNumber = "9876543210"))
        // The rewards sheet does not open before the vault is unlocked.
        assertNull(sheet("PaymentOptionFragment"))
        // Unlocking the vault offers the rewards sheet.
        clickItem(IdRes.rvrecommendedoptions, 0)

        val rewards = sheet("PaymentOptionFragment")!!
        // Skipping stores a consent of false and dismisses the sheet.
        rewards.requireView().find<View>(IdRes.btnActionSkip).performClick(); idle()
        assertEquals(false, Utils.getUserConsent(activity))
        assertFalse(rewards.isAdded)

        // The wallet with no balance opens no load-and-pay sheet.
        clickItem(IdRes.rv_quick_options, 1)
        assertNull(sheet("bottomSheetFragment"))
        clickItem(IdRes.rv_quick_options, 0)
        val loadAndPay = sheet("bottomSheetFragment")!!.requireView()
        assertEquals("800.0", (loadAndPay.find<TextView>(IdRes.etLoadAmount)).text.toString())
        // Load-and-pay pays with the Sodexo option and writes the proposed amount into its
        // loadAmount.
        loadAndPay.find<View>(IdRes.btnLoadAndPay).performClick(); idle()
        assertSame(card, api.paymentModels.single().paymentOption)
        assertEquals("800.0", card.loadAmount)
    }
}
