/*
 * Robolectric tests for the net-banking details screen, where the user enters an account number,
 * holder name, IFSC code and account type before paying. open installs a LocalApiLayer whose IFSC
 * lookup table holds one code, starts the checkout activity, and has the payment-flow view model
 * open the fragment; it then keeps the root view for the v and type helpers. Account type and
 * verification mode are picked in bottom sheets, which sheet opens by clicking a field and answers
 * by clicking a radio button. Payments end up in api.paymentModels, and reset clears the shared
 * offer selection that one test sets.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.checkoutpro.LocalApiLayer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.viewmodel.PaymentFlowViewModel
import ixdanor.app.com.ixdanor.AppTestRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class NetBankingDetailsFragmentTest {
    private lateinit var api: LocalApiLayer
    private lateinit var activity: CheckoutActivity
    private lateinit var view: View

    /** The host opens the screen for an HDFC net-banking option, as the view model asks it to. */
    private fun open(si: Boolean = false) {
        // This map is where IFSC lookups get their bank name. A well-formed code missing from it,
        // such as ABCD0123456 in ifscFormIsCheckedThenLookedUp, ends in "Invalid IFSC code".
        api = LocalApiLayer(ifscBanks = mapOf("HDFC0001234" to "HDFC Bank")).apply {
            payUPaymentParams = PayUPaymentParams().apply {
                amount = "100"
                // SI params switch the screen to its autopay form, which adds the summary, the
                // consent text and the verification-mode field.
                if (si) payUSIParams = PayUSIParams().apply { billingAmount = "100"; billingCycle = "monthly" }
            }
        }
        SdkUiInitializer.apiLayer = api
        activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
        val option = PaymentOption().apply {
            bankName = "HDFC"
            paymentType = PaymentType.NB
            otherParams = hashMapOf<String, Any?>("bankCode" to "HDFC")
        }
        val fragment = NetBankingDetailsFragment().apply {
            arguments = Bundle().apply { putParcelable("paymentModel", PaymentModel().apply { paymentOption = option }) }
        }
        // The fragment transaction and the view creation only run once the main looper is drained;
        // requireView would fail before that.
        ViewModelProvider(activity)[PaymentFlowViewModel::class.java].openFragment(fragment, null, null)
        idle()
        view = fragment.requireView()
    }

    @After
    fun reset() {
        InternalConfig.selectedOfferInfo = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun <T : View> v(id: Int): T = view.findViewById(id)
    private fun type(id: Int, text: String) = v<EditText>(id).run { requestFocus(); setText(text) }
    /**
     * Returns null while the message view is hidden, so a test can tell "no message" apart from
     * any shown text.
     */
    private fun ifscMessage() = v<TextView>(R.id.tvIfscError).run { if (visibility == View.VISIBLE) text.toString() else null }

    /** Clicks the field and answers the sheet it opens (by the id of its choice); returns the sheet's view. */
    private fun sheet(field: Int, choice: Int? = null): View {
        v<View>(field).performClick()
        idle()
        // The sheet is taken as the last fragment in the manager, so this relies on the click
        // having added exactly one fragment on top.
        val sheet = activity.supportFragmentManager.fragments.last().requireView()
        choice?.let { sheet.findViewById<RadioButton>(it).performClick(); idle() }
        return sheet
    }

    @Test
    fun accountNumberChecksAndPayWithAndWithoutConnection() {
        open()
        type(R.id.et_account_number, "12345")
        type(R.id.et_account_holder_name, "Asha Rao")
        // Five digits are below the minimum length, so the error shows and Pay stays disabled even
        // though a name is entered.
        assertEquals(View.VISIBLE, v<View>(R.id.tvAccountNumberMinLengthError).visibility)
        assertFalse(v<View>(R.id.btnPay).isEnabled)

        // Twelve digits, an IFSC code typed in lowercase that the lookup still matches, and a
        // chosen account type together enable Pay.
        type(R.id.et_account_number, "123456789012")
        type(R.id.etIfsc, "hdfc0001234")
        idle()
        sheet(R.id.et_account_type, R.id.rb_savings)
        assertEquals(View.GONE, v<View>(R.id.tvAccountNumberMinLengthError).visibility)
        assertTrue(v<View>(R.id.btnPay).isEnabled)

        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        // With no active network, Pay only shows the snackbar and nothing reaches the API layer.
        // The saved network is put back afterwards for the second Pay.
        shadowOf(manager).setActiveNetworkInfo(null)
        v<View>(R.id.btnPay).performClick()
        idle()
        val snackbar = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals("No internet connection", snackbar.text.toString())
        assertTrue(api.paymentModels.isEmpty())

        shadowOf(manager).setActiveNetworkInfo(network)
        v<View>(R.id.btnPay).performClick()
        // The four entered values go out in the payment option's otherParams. The IFSC code
        // arrives in uppercase although it was typed in lowercase.
        val params = api.paymentModels.single().paymentOption?.otherParams as Map<*, *>
        assertEquals(
            listOf("Asha Rao", "123456789012", "HDFC0001234", "Savings"),
            listOf("beneficiaryName", "beneficiaryAccountNumber", "ifscCode", "beneficiaryAccountType").map { params[it] }
        )
    }

    @Test
    fun ifscFormIsCheckedThenLookedUp() {
        open()
        // Eleven characters with a 1 where the IFSC format puts a 0. The format error shows once
        // focus moves to another field, as on the next line.
        type(R.id.etIfsc, "HDFC1234567")
        v<View>(R.id.et_account_number).requestFocus()
        assertEquals("Invalid IFSC code", ifscMessage())

        type(R.id.etIfsc, "HDFC0001234")
        // A well-formed code starts the lookup, and the progress bar stays visible until the
        // looper runs the lookup and shows the bank name.
        assertEquals(View.VISIBLE, v<View>(R.id.pbfetchIfsc).visibility)
        idle()
        assertEquals(View.GONE, v<View>(R.id.pbfetchIfsc).visibility)
        assertEquals("HDFC Bank", ifscMessage())

        type(R.id.etIfsc, "ABCD0123456")
        idle()
        assertEquals("Invalid IFSC code", ifscMessage())
    }

    @Test
    fun siPaymentSheetsSetTheirFieldsAndRestoreTheChoice() {
        open(si = true)
        // The title is built from the SI params' billingAmount and billingCycle.
        assertEquals("Autopay of ₹100, billed monthly", v<TextView>(R.id.tv_si_summary_title).text.toString())
        assertEquals(View.VISIBLE, v<View>(R.id.tv_consent_text).visibility)

        sheet(R.id.et_account_type, R.id.rb_current)
        assertEquals("Current", v<EditText>(R.id.et_account_type).text.toString())
        // Reopening the sheet without choosing checks the button picked last time. The close icon
        // then dismisses the sheet and leaves the field as it was.
        val reopened = sheet(R.id.et_account_type)
        assertEquals(R.id.rb_current, reopened.findViewById<RadioGroup>(R.id.rg_account_type).checkedRadioButtonId)
        reopened.findViewById<View>(R.id.ivCloseIcon).performClick()
        idle()

        assertEquals(View.VISIBLE, v<View>(R.id.rlVerificationMode).visibility)
        sheet(R.id.et_verification_mode, R.id.rb_debit_card)
        assertEquals("Debit Card", v<EditText>(R.id.et_verification_mode).text.toString())
        val modes = sheet(R.id.et_verification_mode)
        assertTrue(modes.findViewById<RadioButton>(R.id.rb_debit_card).isChecked)
        // Choosing a different mode updates the field at once, with no looper drain in between.
        modes.findViewById<View>(R.id.rb_net_banking).performClick()
        assertEquals("Net Banking", v<EditText>(R.id.et_verification_mode).text.toString())
    }

    @Test
    fun backToTheScreenASheetOpensOnce() {
        open()
        // Covering the screen with a blank fragment and popping it again rebuilds the details
        // view, so the view is looked up again. A click on the field must then still add only one
        // sheet.
        ViewModelProvider(activity)[PaymentFlowViewModel::class.java].openFragment(Fragment(), null, null)
        idle()
        activity.supportFragmentManager.popBackStack()
        idle()
        view = activity.supportFragmentManager.fragments.single { it is NetBankingDetailsFragment }.requireView()
        sheet(R.id.et_account_type)
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is RoundedCornerBottomSheet })
    }

    @Test
    fun offerSummaryCountsDistinctOfferKeys() {
        // Three offers but only two distinct offer keys, A and B, which gives "2 offers applied".
        InternalConfig.selectedOfferInfo = SelectedOfferInfo(
            offerMap = hashMapOf("NB" to OfferInfo("A", "Ten off"), "CARD" to OfferInfo("A"), "UPI" to OfferInfo("B")),
            totalDiscountedAmount = 90.0
        )
        open()
        assertEquals(View.VISIBLE, v<View>(R.id.changeOfferOption).visibility)
        assertEquals("2 offers applied", v<TextView>(R.id.tvOfferTitle).text.toString())
    }
}
