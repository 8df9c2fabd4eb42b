/*
 * Robolectric tests for the checkout screen that lists the payment options of one type:
 * net-banking banks, UPI apps and EMI kinds. open installs the API layer with this test's payment
 * params, starts the checkout activity and passes the options to the payment-flow view model,
 * which shows the list. rows lays the RecyclerView out tall enough to bind every row and collects
 * the shown TextViews in tree order. click finds a row by its text and clicks the nearest ancestor
 * that has a click listener. Offer state lives in InternalConfig statics, which setUp clears so
 * one test's offer cannot change another test's amounts.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.LocalApiLayer
import com.payu.ui.IdRes
import com.payu.ui.SdkUiInitializer
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.customViews.OfferDialog
import com.payu.ui.viewmodel.BankListViewModel
import com.payu.ui.viewmodel.PaymentFlowViewModel
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(AppTestRunner::class)
class NetBankingFragmentTest {
    /**
     * JUnit builds a new test instance for every test, so SI or additional params set here before
     * open do not carry over, unlike the InternalConfig statics.
     */
    private val params = PayUPaymentParams().apply { amount = "1000" }
    /**
     * A var so a test can swap in a layer with other payment modes before calling open.
     */
    private var api = LocalApiLayer()
    private lateinit var activity: CheckoutActivity

    @Before
    fun setUp() {
        // The view models' factory keeps the first test's application: each test gets its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        InternalConfig.selectedOfferInfo = null
        InternalConfig.userSelectedOfferInfo = null
    }

    /**
     * Every option gets pg set to the type name, and a bankCode that offers compare against their
     * bankCodes lists.
     */
    private fun <T : PaymentOption> option(option: T, name: String, code: String, type: PaymentType = PaymentType.NB) =
        option.apply {
            bankName = name
            paymentType = type
            otherParams = hashMapOf<String, Any?>("pg" to type.name, "bankCode" to code)
        }

    private fun open(type: PaymentType, vararg options: PaymentOption) {
        SdkUiInitializer.apiLayer = api.apply { payUPaymentParams = params }
        activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        ViewModelProvider(activity)[PaymentFlowViewModel::class.java].showPaymentOptions(arrayListOf(*options), type)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks the tree depth first, so the result follows the on-screen order. Only TextViews that
     * are currently shown are kept.
     */
    private fun textViews(view: View): List<TextView> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { textViews(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.takeIf { it.isShown })

    /** The shown texts of the list, laid out whole. */
    private fun rows(): List<TextView> {
        val list = activity.findViewById<RecyclerView>(IdRes.nbRecyclerView)!!
        // The 20000-pixel height lets the RecyclerView bind every row instead of only those that
        // fit a normal screen.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 20000)
        return textViews(list)
    }

    private fun texts() = rows().map { it.text.toString() }

    private fun click(text: String, index: Int = 0) {
        // index chooses among rows with the same text, such as a bank shown both among the top
        // banks and in the full list.
        var view: View = rows().filter { it.text.toString() == text }[index]
        // Climbs from the TextView to the row container, which is the view that holds the click
        // listener.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        idle()
    }

    private fun header() = activity.findViewById<TextView>(IdRes.tvHeaderAmount)!!.text.toString()

    @Test
    fun netBankingListsTopAndOtherBanksAndSelectionSetsTheAmount() {
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(hashMapOf("NB" to OfferInfo(title = "NB offer")), true, totalInstantDiscount = 50.0)
        open(
            PaymentType.NB,
            option(PaymentOption(), "State Bank", "SBIB").apply { additionalCharge = 10.0 },
            option(PaymentOption(), "Axis Bank", "AXIB").apply { additionalCharge = 20.0 },
            option(PaymentOption(), "Twid", "TWID")
        )
        val names = listOf("State Bank", "Axis Bank", "Twid", "All banks")
        // The top section shows the first two banks in input order. The full list under "All
        // banks" is in name order, so the third bank comes last.
        assertEquals(listOf("State Bank", "Axis Bank", "All banks", "Axis Bank", "State Bank", "Twid"), texts().filter { it in names })

        click("State Bank")
        // 1000 plus State Bank's 10.0 charge, less the offer's 50.0 instant discount, gives 960.
        // Choosing Axis Bank's 20.0 charge next gives 970.
        assertEquals("₹960.00", header())
        click("Axis Bank", 1)
        assertEquals("₹970.00", header())
        // Unselected in both lists: quick pay is reset to the amount less the offer's discount.
        click("Axis Bank", 1)
        // A second click on the selected row unselects it: 1000 less 50 gives 950, and no option
        // counts as selected.
        assertEquals("₹950.00", header())
        assertEquals(false, InternalConfig.isPaymentOptionSelected)

        click("Twid")
        // The third bank opens a bottom sheet tagged PayUBottomSheet. Its Pay button makes the
        // payment with the flow state Default.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("PayUBottomSheet"))
        click("Pay")
        assertEquals("Twid", api.paymentModels.last().paymentOption?.bankName)
        assertEquals(PaymentState.Default, api.paymentModels.last().paymentFlowState?.getPaymentState())
    }

    @Test
    fun enachBankOpensTheNetBankingDetailsBeforeAnyPayment() {
        // With SI params, Pay on a bank opens the details screen for that bank's account number,
        // and no payment is made yet.
        params.payUSIParams = PayUSIParams().apply { billingAmount = "100"; billingCycle = "monthly" }
        open(PaymentType.NB, option(PaymentOption(), "Kotak Bank", "KKBK"))
        click("Kotak Bank")
        click("Pay")
        val details = activity.supportFragmentManager.findFragmentByTag("NetBankingDetailsFragment")!!
        assertTrue("Kotak Bank account number" in textViews(details.requireView()).map { it.text.toString() })
        assertTrue(api.paymentModels.isEmpty())
    }

    @Test
    fun autoAppliedOfferGoesWhenABankItDoesNotHoldForIsSelected() {
        // The auto-applied offer holds only for the first bank's code. Picking the other bank
        // drops the offer, so the header goes back to the full 1000.
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(
            hashMapOf("NB" to OfferInfo(title = "ICICI offer", bankCodes = listOf("ICIB"))), isAutoApply = true, totalInstantDiscount = 50.0)
        open(PaymentType.NB, option(PaymentOption(), "ICICI Bank", "ICIB"), option(PaymentOption(), "Kotak Bank", "KKBK"))
        click("Kotak Bank")
        assertEquals("₹1000.00", header())
        assertNull(InternalConfig.selectedOfferInfo)
    }

    @Test
    fun netBankingWithNothingToListShowsNoEmiOptions() {
        val emi = PaymentMode().apply { type = PaymentType.EMI; optionDetail = arrayListOf(option(EMIOption(), "Credit card EMI", "CC", PaymentType.EMI)) }
        var reads = 0
        // Fails where the screen asks for the EMI options again and again, instead of hanging.
        api = LocalApiLayer(otherOptions = object : ArrayList<PaymentMode>(listOf(emi)) {
            override fun iterator() = super.iterator().also { check(++reads < 100) }
        })
        // There are no NB options at all, and the EMI kind from the other modes must not appear in
        // the list.
        open(PaymentType.NB)
        assertTrue("Credit card EMI" !in texts())
    }

    @Test
    fun tpvAccountsShownForLoggedInUserAndFailedOfferShowsItsReason() {
        // A stored user token makes the user count as logged in. The pipe-separated
        // beneficiaryAccountNumber then shows as one row with one account per line.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("payu_checkout", Context.MODE_PRIVATE)
            .edit().putString("gv_user_token", "token").commit()
        params.additionalParams = hashMapOf("beneficiaryAccountNumber" to "1111|2222")
        // The offer the user chose holds only for HDFB. Picking the option coded SBIB shows the
        // snackbar built from the offer's title.
        InternalConfig.userSelectedOfferInfo = SelectedOfferInfo(hashMapOf("NB" to OfferInfo(title = "HDFC offer", bankCodes = listOf("HDFB"))))
        InternalConfig.selectedOfferInfo = InternalConfig.userSelectedOfferInfo
        open(PaymentType.NB, option(PaymentOption(), "State Bank", "SBIB"))
        assertTrue("1111\n2222" in texts())

        click("State Bank")
        assertEquals(
            "HDFC offer is not valid on this payment option",
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()
        )
    }

    @Test
    fun upiListsInstalledAppsAndItsSectionsReplaceTheCurrencyOne() {
        InternalConfig.userSelectedOfferInfo = SelectedOfferInfo(hashMapOf("UPI" to OfferInfo(title = "UPI offer", bankCodes = listOf("BHIM"))))
        params.payUSIParams = PayUSIParams().apply { billingAmount = "100"; billingCycle = "monthly" }
        shadowOf(ApplicationProvider.getApplicationContext<Context>().packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")),
            ResolveInfo().apply {
                nonLocalizedLabel = "BHIM"
                activityInfo = ActivityInfo().apply { packageName = "in.bhim"; name = "Pay" }
            }
        )
        open(PaymentType.UPI, option(UPIOption(), "UPI", "UPI", PaymentType.UPI), option(UPIOption(), "Apps", "INTENT", PaymentType.UPI))
        assertTrue(texts().containsAll(listOf("Autopay of ₹100, billed monthly", "Pay by UPI ID", "BHIM")))

        val fragment = activity.supportFragmentManager.findFragmentByTag("NetBankingFragment")!!
        val bankList = ViewModelProvider(fragment)[BankListViewModel::class.java]
        // A currency change swaps in the currency section and hides the UPI ID row. Turning
        // upiSection on swaps them back.
        bankList.isCurrencyChanged.value = true
        assertTrue(texts().containsAll(listOf("Choose currency to pay", "Equivalent to ₹1000.00")))
        assertTrue("Pay by UPI ID" !in texts())
        bankList.upiSection.value = true
        assertTrue("Pay by UPI ID" in texts() && "Choose currency to pay" !in texts())
        // A UPI app pays by UPI intent, which a UPI offer limited to that app holds for.
        click("BHIM")
        assertTrue(ShadowDialog.getLatestDialog() is OfferDialog)
    }

    @Test
    fun upiWithoutAppsGoesToCollectThatPaysByUpiIdAndBackLeavesIt() {
        // With no app registered for UPI intents, the screen goes straight to the collect screen
        // tagged WalletFragment.
        open(PaymentType.UPI, option(UPIOption(), "UPI", "UPI", PaymentType.UPI), option(UPIOption(), "Apps", "INTENT", PaymentType.UPI))
        val collect = activity.supportFragmentManager.findFragmentByTag("WalletFragment")!!.requireView()
        collect.findViewById<EditText>(IdRes.etVpa)!!.setText("user@bank")
        collect.findViewById<View>(IdRes.btnVpaPay)!!.performClick()
        val paid = api.paymentModels.last()
        assertEquals("user@bank", (paid.paymentOption as UPIOption).vpa)
        // A payment by UPI ID starts in the VPAEligibility state rather than Default. Back then
        // leaves the collect screen for the payment option list.
        assertEquals(PaymentState.VPAEligibility, paid.paymentFlowState?.getPaymentState())
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(IdRes.payu_fragment_container) is PaymentOptionFragment)
    }

    @Test
    fun emptyListFetchesTheEmiOptionsWhoseBanksPayAndDropsTheAutoAppliedOffer() {
        // One EMI kind holding one bank option whose own optionList is empty. open passes no
        // options, so the screen takes the EMI mode from otherOptions.
        val bank = option(EMIOption(), "HDFC EMI", "HDFC", PaymentType.EMI).apply { isBankOption = true; optionList = arrayListOf() }
        val kind = option(EMIOption(), "Credit card EMI", "CC", PaymentType.EMI).apply { optionList = arrayListOf(bank) }
        api = LocalApiLayer(otherOptions = arrayListOf(PaymentMode().apply { type = PaymentType.EMI; optionDetail = arrayListOf(kind) }))
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(isAutoApply = true)
        open(PaymentType.EMI)
        // Opening the EMI list clears an auto-applied offer before anything is chosen.
        assertNull(InternalConfig.selectedOfferInfo)

        click("Credit card EMI")
        // Picking the kind and then its bank pays with that bank, in the Default flow state.
        click("HDFC EMI")
        assertEquals("HDFC EMI", api.paymentModels.last().paymentOption?.bankName)
        assertEquals(PaymentState.Default, api.paymentModels.last().paymentFlowState?.getPaymentState())
    }
}
