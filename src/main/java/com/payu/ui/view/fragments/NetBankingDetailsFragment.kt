/*
 * Collects a user's bank account details (account number, holder name, IFSC, account type and
 * verification mode) and passes them to a fragment-scoped NetBankingViewModel, which decides
 * validity, stroke colors, errors and sheet visibility. The fragment forwards text, focus and
 * click events to that view model, and applies its LiveData back to the views through the
 * observers set up in observeViewModel. The setup order matters: onCreate reads paymentModel from
 * the arguments, then onCreateView inflates and binds views, creates the view models and only then
 * starts observing. An activity-scoped PaymentFlowViewModel is shared with the host for payable
 * amounts, the offer summary and TPV recommendations. Account type and verification mode are
 * picked in RoundedCornerBottomSheet instances, which call back into getInflatedView, where the
 * sheet tag tells the two apart.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentModel
import com.payu.ui.ColorIds
import com.payu.ui.DrawableRes
import com.payu.ui.LayoutIds
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.StringIds
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.PaymentFlowViewModel
import com.payu.ui.viewmodel.NetBankingViewModel
import com.payu.ui.viewmodel.ViewModelFactory

/**
 * Acts as its own focus, click, text and bottom-sheet listener, so one callback of each kind
 * serves every input and sheet, and the callbacks dispatch on view id or sheet tag.
 */
class NetBankingDetailsFragment : Fragment(), View.OnFocusChangeListener, View.OnClickListener,
    RoundedCornerBottomSheet.OnBottomSheetListener, TextWatcher {
    /**
     * Stays null when onCreateView finds the activity finishing or destroyed; every call through
     * it then does nothing.
     */
    private var viewModel: NetBankingViewModel? = null

    private var payButton: Button? = null
    private var ifscInput: EditText? = null
    private var ifscError: TextView? = null
    private var accountNumberInput: EditText? = null
    private var bankImage: ImageView? = null
    private var accountHolderNameInput: EditText? = null
    private var accountTypeInput: EditText? = null
    private var verificationModeInput: EditText? = null
    private var consentText: TextView? = null
    private var accountNumberMinLengthError: TextView? = null
    private var accountNumberLayout: View? = null
    private var accountHolderNameLayout: View? = null
    private var ifscLayout: View? = null
    private var accountTypeLayout: View? = null
    private var accountNumberLabel : TextView? = null
    /**
     * Text of the checked account type radio button; it is passed to submitDetails and stays null
     * until the user picks a type.
     */
    private var selectedAccountType: String? = null
    /**
     * Id of the checked radio button, kept so the selection can be restored when the account type
     * sheet is inflated again.
     */
    private var selectedAccountTypeId: Int? = null
    private var verificationModeLayout: View? = null
    private var verificationModeGroup: Group? = null
    /**
     * Only the most recently shown sheet; showing another one replaces this reference, so
     * dismissBottomSheet acts only on the latest.
     */
    private var bottomSheet : RoundedCornerBottomSheet? = null
    private var siSummaryTitle : TextView? = null
    private var siSummaryTitleLayout : ConstraintLayout? = null
    private var ifscProgressBar : ProgressBar? = null
    /**
     * Scoped to the activity, so amounts, offers and TPV options are shared with whatever else
     * uses that activity's PaymentFlowViewModel.
     */
    private var sharedViewModel: PaymentFlowViewModel? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var removeOfferButton: TextView? = null
    private var changeOfferOption: RelativeLayout? = null
    private var offerDiscount: TextView? = null

    //recommended tab
    private var tpvAccountOptions: ConstraintLayout? = null
    private var tpvInfo: TextView? = null
    private var recommendedOptionsRecycler: RecyclerView? = null
    private var recommendedOptionLayout: ConstraintLayout? = null
    /**
     * Read from the "paymentModel" argument in onCreate and handed to the view model factory under
     * the same key; it stays null without arguments.
     */
    private var paymentModel: PaymentModel? = null

    /**
     * viewModel and sharedViewModel LiveData are observed with viewLifecycleOwner, so those
     * observers stop when the view is destroyed and a new view observes afresh. If viewModel was
     * not created, nothing from it is observed.
     */
    private fun observeViewModel() {
        viewModel?.apply {
            bankImageDetails.observe(viewLifecycleOwner, Observer {
                updateBankImage(it)
            })
            showKeyboard.observe(viewLifecycleOwner, Observer {
                toggleKeyboard(it)
            })
            accountNumberStroke.observe(viewLifecycleOwner, Observer {
                updateAccountNumberStroke(it)
            })
            verificationModeSheet.observe(viewLifecycleOwner, Observer {
                showVerificationModeSheet(it)
            })
            accountTypeSheet.observe(viewLifecycleOwner, Observer {
                showAccountTypeSheet(it)
            })
            payButtonEnabled.observe(viewLifecycleOwner, Observer {
                setPayButtonEnabled(it)
            })
            dismissSheet.observe(viewLifecycleOwner, Observer {
                dismissBottomSheet(it)
            })

            consentVisible.observe(viewLifecycleOwner, Observer {
                setConsentVisible(it)
            })

            accountNumberError.observe(viewLifecycleOwner, Observer {
                setAccountNumberErrorVisible(it)
            })

            ifscStroke.observe(viewLifecycleOwner, Observer {
                updateIfscStroke(it)
            })

            accountHolderStroke.observe(viewLifecycleOwner, Observer {
                updateAccountHolderStroke(it)
            })

            accountTypeStroke.observe(viewLifecycleOwner, Observer {
                updateAccountTypeStroke(it)
            })

            verificationModeStroke.observe(viewLifecycleOwner, Observer {
                updateVerificationModeStroke(it)
            })

            progressBarVisible.observe(viewLifecycleOwner, Observer {
                updateProgressBar(it)
            })
            ifscError.observe(viewLifecycleOwner, Observer {
                showIfscError(it)
            })
            ifscHint.observe(viewLifecycleOwner, Observer {
                showIfscHint(it)
            })
            accountNumberLabel.observe(viewLifecycleOwner, Observer {
                setAccountNumberLabel(it)
            })
            siSummary.observe(viewLifecycleOwner, Observer {
                showSiSummary(it)
            })
            verificationModeText.observe(viewLifecycleOwner, Observer {
                setVerificationModeText(it)
            })
            // The value named accountTypeGroupVisible drives the visibility of the verification
            // mode group.
            accountTypeGroupVisible.observe(viewLifecycleOwner, Observer {
                setVerificationModeGroupVisible(it)
            })
        }

        // Only one LiveData from the shared view model is observed here, and the TPV observer
        // follows in a second block.
        sharedViewModel?.apply {
            offerSummaryVisible.observe(viewLifecycleOwner, Observer {
                updateOfferSummary(it)
            })
        }

        sharedViewModel?.apply {
            tpvOptionsVisible.observe(viewLifecycleOwner,Observer {
                showTpvOptions(it)
            })
        }
    }

    /**
     * One watcher is attached to all four text inputs, so the edited field is inferred from focus,
     * not from the Editable. Text set on a field that has no focus, such as accountTypeInput in
     * onAccountTypeChecked, matches no branch and only triggers validateForm.
     */
    override fun afterTextChanged(s: Editable?) {
        when {
            accountNumberInput?.hasFocus() == true -> {
                viewModel?.onAccountNumberChanged(
                    accountNumberInput?.text?.toString(),
                    accountNumberInput?.hasFocus()?:false
                )
            }
            ifscInput?.hasFocus() == true -> {
                viewModel?.onIfscChanged(ifscInput?.text.toString())
            }
            accountHolderNameInput?.hasFocus() == true -> {
                viewModel?.onAccountHolderChanged(accountHolderNameInput?.text?.toString())
            }
        }
        // Runs after every edit, in any field, so the pay button state is recomputed even when no
        // field-specific handler ran.
        viewModel?.validateForm()
    }

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun bottomSheetAttach() {
    }

    override fun bottomSheetDetach() {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    /**
     * RoundedCornerBottomSheet calls this with the inflated sheet layout. The tag strings must
     * match those passed in showVerificationModeSheet and showAccountTypeSheet, and any tag other
     * than the verification mode tag is treated as the account type sheet.
     */
    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {

        if (roundedCornerBottomSheet.tag == "VerificationMode_Bottom_Sheet_Tag") {
                    // While the verification mode sheet is open, the view model is told that the
                    // account number has lost focus and a sheet is open.
                    viewModel?.setAccountNumberFocus(false)
                    viewModel?.setSheetOpen(true)
            val rbNetBanking = view.findViewById<RadioButton>(R.id.rb_net_banking)
            val rbDebitCard = view.findViewById<RadioButton>(R.id.rb_debit_card)

            // Preselects from viewModel.selectedAccount: "NET_BANKING" checks the net banking
            // button, any other non-empty value checks debit card, and an empty or null value
            // leaves the layout's default state.
            if (!TextUtils.isEmpty(viewModel?.selectedAccount)) {
                if (viewModel?.selectedAccount == "NET_BANKING") {
                    rbNetBanking.isChecked = true
                    rbDebitCard.isChecked = false
                } else {
                    rbDebitCard.isChecked = true
                    rbNetBanking.isChecked = false

                }
            }
            // Click listeners rather than a check listener, so tapping the already checked option
            // still calls selectPaymentType.
            rbNetBanking.setOnClickListener { onNetBankingSelected(it) }
            rbDebitCard.setOnClickListener { onDebitCardSelected(it) }
        } else {
            // The account type sheet sets the flags the other way round: no sheet open, and the
            // account number focus flag set to true.
            viewModel?.setSheetOpen(false)
                    viewModel?.setAccountNumberFocus(true)
            // RESTORE SELECTION
            if (selectedAccountTypeId != null) {
                val rg = view.findViewById<RadioGroup>(R.id.rg_account_type)
                rg?.check(selectedAccountTypeId!!)
            }
            val rg = view.findViewById<RadioGroup>(R.id.rg_account_type)
            rg?.setOnCheckedChangeListener { group, checkedId ->
                onAccountTypeChecked(group, checkedId)
            }
        }

        // Common close icon
        val closeIcon = view.findViewById<ImageView>(R.id.ivCloseIcon) ?: return
        // Only reached when the sheet layout has ivCloseIcon; the handler itself only calls
        // viewModel.refresh().
        closeIcon.setOnClickListener { onCloseIconClicked(it) }
    }

    /**
     * When a sheet closes, the window's soft input mode is set to keep the keyboard hidden.
     */
    override fun handleBottomSheetClose() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    override fun onClick(v: View?) {
        when {
            // Focus moves to the layout first, so the edit text that had it gets
            // onFocusChange(false) before the sheet is requested. Setting accountTypeSheet on the
            // main thread makes its observer call showAccountTypeSheet at once.
            v?.id == R.id.et_account_type -> {
                accountTypeLayout?.requestFocus()
                viewModel?.apply {
                    showKeyboard.value = false
                    showKeyboard.value = false
                    accountTypeSheet.value = LayoutIds.account_type_bottom_sheet_layout
                }
            }

            v?.id == R.id.et_verification_mode -> {
                verificationModeLayout?.requestFocus()
                viewModel?.apply {
                    showKeyboard.value = false
                    showKeyboard.value = false
                    verificationModeSheet.value = LayoutIds.mode_of_verification_type_bottom_sheet_layout
                }
            }

            // With no connection, a network receiver is registered, a snackbar is shown and
            // nothing is submitted. Otherwise any snackbar is dismissed and the current field
            // values go to submitDetails.
            v?.id == R.id.btnPay -> {
                when {
                   !ViewUtils.isInternetAvailable(context) ->{
                       NetworkManager.registerReceiver(requireContext().applicationContext)
                       ViewUtils.showSnackBar(
                           resources.getString(StringIds.payu_no_internet_connection),
                           DrawableRes.payu_no_internet
                           ,
                           activity
                       )
                       return
                   }
                }
                ViewUtils.dismissSnackBar()
                viewModel?.submitDetails(
                    accountHolderNameInput?.text.toString(),
                    accountNumberInput?.text.toString(),
                    ifscInput?.text.toString(),
                    selectedAccountType
                )
            }
            // Removing the offer goes through the shared view model, whose offerSummaryVisible
            // then drives updateOfferSummary.
            v?.id == R.id.tvRemoveOfferButton -> {
                sharedViewModel?.showChangeOfferView(false)
            }
        }
    }

    //region ================= BOTTOM SHEETS =================

    private fun onNetBankingSelected(view: View) {
        // This constant matches the "NET_BANKING" comparison in getInflatedView, which decides the
        // preselected radio button.
        viewModel?.selectPaymentType("NET_BANKING")
    }

    private fun onDebitCardSelected(view: View) {
        viewModel?.selectPaymentType("DEBIT_CARD")
    }

    /**
     * Stores both the id (for the restore in getInflatedView) and the label. Writing the label
     * into accountTypeInput also runs afterTextChanged, and so validateForm, before refresh is
     * called.
     */
    private fun onAccountTypeChecked(group: RadioGroup, checkedId: Int) {
        selectedAccountTypeId = checkedId
        val rb = group.findViewById<RadioButton>(checkedId)
        selectedAccountType = rb?.text?.toString()

        viewModel?.selectAccountTypeName(selectedAccountType)
        accountTypeInput?.setText(selectedAccountType)
        viewModel?.refresh()
    }

    private fun onCloseIconClicked(view: View) {
        viewModel?.refresh()
    }

    //endregion


    override fun onCreate(savedInstanceState: Bundle?) {
        // The paymentModel argument is read once here, before onCreateView needs it for the view
        // model factory.
        super.onCreate(savedInstanceState)
        arguments?.let {
            paymentModel = it.getParcelable("paymentModel")
        } ?: return
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Views are bound before the view models exist, so initViews must not depend on viewModel;
        // observers are attached only later.
        val view = inflater.inflate(LayoutIds.add_net_banking_details_layout, container, false)

        initViews(view)

        // The factory receives paymentModel under the "paymentModel" key; a null model is passed
        // as it is.
        val map = hashMapOf<String, Any?>(
            "paymentModel" to paymentModel
        )
        activity?.let {
            // A finishing or destroyed activity skips view model creation, so both view models
            // stay null, observeViewModel observes nothing and the bare layout is still returned.
            if (it.isFinishing || it.isDestroyed) return@let
            // Scoped to this fragment, so the same NetBankingViewModel is returned across view
            // recreation, and the factory is used only when none exists yet.
            viewModel = ViewModelProvider(
                this, ViewModelFactory(
                    it.application,
                    map
                )
            )[NetBankingViewModel::class.java]

            sharedViewModel = activity?.run {
               ViewModelProvider(this)[PaymentFlowViewModel::class.java]
           } ?: throw Exception("Invalid Activity")

            // The offer's totalDiscountedAmount is passed as the first amount when present,
            // otherwise null. Additional charge, GST percentage and the eNACH flag come from
            // paymentModel's payment option in both cases.
            when {
                InternalConfig.selectedOfferInfo?.totalDiscountedAmount != null -> {
                        sharedViewModel?.updateAmounts(
                            InternalConfig.selectedOfferInfo?.totalDiscountedAmount,
                            paymentModel?.paymentOption?.additionalCharge,
                            null,
                            paymentModel?.paymentOption?.gstPercentageValue,
                            isEnachPayment = Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType)

                        )
                    }

                else -> {
                        sharedViewModel?.updateAmounts(
                            null,
                            paymentModel?.paymentOption?.additionalCharge,
                            null,
                            paymentModel?.paymentOption?.gstPercentageValue,
                            isEnachPayment = Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType)
                        )
                }
            }
        }

        // Observation starts after both view models are set. Account number focus is requested
        // afterwards, and setFocusState(true) tells the view model it is the focused field.
        observeViewModel()
        accountNumberInput?.requestFocus()
        viewModel?.setFocusState(true)
        return view
    }

    /**
     * Called on focus gain and loss for the account number, holder name and IFSC inputs. Each call
     * first clears the view model's account number focus and sheet-open flags, then handles the
     * specific field.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        viewModel?.setAccountNumberFocus(false)
        viewModel?.setSheetOpen(false)
        when (v?.id) {

            R.id.et_account_number -> {
                viewModel?.setFocusState(hasFocus)
                // The current text is re-sent with the new focus state, so the view model can
                // update the account number stroke and error on blur as well as on edit.
                viewModel?.onAccountNumberChanged(
                    accountNumberInput?.text?.toString(),
                    hasFocus
                )
            }

            // On gaining focus, a pending error is cleared only when ifscValid is false, and the
            // stroke gets the primary color. On losing focus, a valid code gets
            // payu_color_338f9dbd, and anything else gets the invalid IFSC message and
            // payu_color_de350b.
            R.id.etIfsc -> {
                if (hasFocus) {
                    // Clear previous error on focus
                    if (viewModel?.ifscValid==false) {
                        viewModel?.ifscError?.value = null
                    }

                    // The stroke value is either the configured color String or an Int resource
                    // id. updateIfscStroke branches on that type and does not read the String
                    // itself.
                    val color = if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty())
                        SdkUiInitializer.apiLayer?.config?.primaryColor
                    else ColorIds.one_payu_colorPrimary

                    viewModel?.ifscStroke?.value = color

                } else {
                    if (viewModel?.ifscValid == true) {
                        viewModel?.ifscStroke?.value = ColorIds.payu_color_338f9dbd
                    } else {
                        // Invalid IFSC: red stroke and error message
                        viewModel?.ifscError?.value = viewModel?.application?.getString(StringIds.payu_invalid_ifsc_code)
                        viewModel?.ifscStroke?.value = ColorIds.payu_color_de350b
                    }
                }
            }

            // Losing focus uses the neutral stroke only when siEnabled is true; otherwise it
            // always sets payu_color_de350b, whatever name was entered.
            R.id.et_account_holder_name -> {
                if (hasFocus) {
                    viewModel?.apply {
                        showKeyboard.value = true
                        accountHolderStroke.value =
                            if (SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                                ColorIds.one_payu_colorPrimary
                            } else SdkUiInitializer.apiLayer?.config?.primaryColor
                    }
                } else {
                    when {
                        viewModel?.siEnabled == true -> {
                            viewModel?.apply {
                                showKeyboard.value = false
                                accountHolderStroke.value = ColorIds.payu_color_338f9dbd
                            }
                        }

                        else -> {
                            viewModel?.showKeyboard?.value = false
                            viewModel?.accountHolderStroke?.value =ColorIds.payu_color_de350b
                        }
                    }

                }
            }
        }
    }

    //region ================= UI UPDATERS =================
    private fun updateIfscStroke(value: Any?) {
        when (value) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                ifscLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorIds.one_payu_colorPrimary
            )
            else -> ViewUtils.updateStrokeColor(requireContext(), ifscLayout, value as Int)
        }
    }

    /**
     * A null message hides the text. ifscError is shared with showIfscHint, so an error and a hint
     * overwrite each other's text and color. context!! needs the fragment to be attached.
     */
    private fun showIfscError(message: String?) {
        if (message != null) {
            ifscError?.text = message
            ifscError?.setTextColor(
                ContextCompat.getColor(context!!, ColorIds.payu_color_de350b)
            )
            ifscError?.visibility = View.VISIBLE
        } else {
            ifscError?.visibility = View.GONE
        }
    }

    private fun updateAccountHolderStroke(value: Any?) {
        when (value) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                accountHolderNameLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorIds.one_payu_colorPrimary
            )
            else -> ViewUtils.updateStrokeColor(requireContext(), accountHolderNameLayout, value as Int)
        }
    }


    /**
     * Always shows the view, even for a null message, in the primary color or payu_color_0065ff
     * when none is configured.
     */
    private fun showIfscHint(message: String?) {
        ifscError?.text = message
        ViewUtils.updateTextColor(
            requireContext(),
            ifscError,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorIds.payu_color_0065ff
        )
        ifscError?.visibility = View.VISIBLE
    }

    private fun setVerificationModeText(text: String?) {
        verificationModeInput?.setText(text)
    }

    /**
     * verificationModeGroup is a ConstraintLayout Group, so its visibility applies to every view
     * it references.
     */
    private fun setVerificationModeGroupVisible(visible: Boolean) {
        if (visible) verificationModeGroup?.visibility = View.VISIBLE
        else verificationModeGroup?.visibility = View.GONE
    }

    private fun updateBankImage(details: ImageDetails?) {
        ImageViewUtils.setImage(bankImage, details)
    }

    /**
     * Driven by showKeyboard; onClick sets it to false before opening a sheet so the keyboard does
     * not stay over it.
     */
    private fun toggleKeyboard(show: Boolean) {
        if (show) {
            ViewUtils.showSoftKeyboard(activity)
        } else {
            ViewUtils.hideSoftKeyboard(activity)
        }
    }

    /**
     * Same type rule as updateIfscStroke: a String selects the configured primary color, anything
     * else is cast to an Int resource id.
     */
    private fun updateAccountNumberStroke(value: Any?) {
        when (value) {
            is String -> {
                ViewUtils.updateStrokeColor(
                    requireActivity(),
                    accountNumberLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    ColorIds.one_payu_colorPrimary
                )
            }

            else -> {
                ViewUtils.updateStrokeColor(
                    requireContext(),
                    accountNumberLayout, value as Int
                )
            }
        }
    }

    /**
     * The tag passed here is the one getInflatedView compares to pick the verification mode
     * branch.
     */
    private fun showVerificationModeSheet(layoutId: Int) {
        showBottomSheet(
            layoutId,
            "VerificationMode_Bottom_Sheet_Tag")
    }

    /**
     * Any tag other than the verification mode tag falls into the account type branch of
     * getInflatedView.
     */
    private fun showAccountTypeSheet(layoutId: Int) {
        showBottomSheet(
            layoutId,
            "AccountType_Bottom_Sheet_Tag")
    }

    /**
     * The button starts disabled in initViews and is enabled only when the view model emits true.
     */
    private fun setPayButtonEnabled(enable: Boolean) {
        if (enable) ViewUtils.enableView(payButton)
        else ViewUtils.disableView(payButton)
    }

    /**
     * A false value is ignored, so the view model can only request dismissal through this
     * LiveData.
     */
    private fun dismissBottomSheet(dismiss: Boolean) {
        if (dismiss.not()) return
        bottomSheet?.dismiss()
    }

    private fun setConsentVisible(visible: Boolean) {
        if (visible) consentText?.visibility = View.VISIBLE
        else consentText?.visibility = View.GONE
    }

    private fun setAccountNumberErrorVisible(visible: Boolean) {
        if (visible) accountNumberMinLengthError?.visibility = View.VISIBLE
        else accountNumberMinLengthError?.visibility = View.GONE
    }

    private fun updateAccountTypeStroke(value: Any?) {
        when (value) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                accountTypeLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorIds.one_payu_colorPrimary
            )
            else -> ViewUtils.updateStrokeColor(requireContext(), accountTypeLayout, value as Int)
        }
    }

    private fun updateVerificationModeStroke(value: Any?) {
        when (value) {
            is String -> ViewUtils.updateStrokeColor(
                requireActivity(),
                verificationModeLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                ColorIds.one_payu_colorPrimary
            )
            else -> ViewUtils.updateStrokeColor(requireContext(), verificationModeLayout, value as Int)
        }
    }
    /**
     * The bar is recolored only when a primary color is configured; otherwise the layout's color
     * stays.
     */
    private fun updateProgressBar(show: Boolean) {
        if (show) {
            ifscProgressBar?.visibility = View.VISIBLE
            if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty())
                ViewUtils.changeProgressBarColor(
                    ifscProgressBar,
                    SdkUiInitializer.apiLayer?.config?.primaryColor
                )
        } else {
            ifscProgressBar?.visibility = View.GONE
        }
    }
    private fun setAccountNumberLabel(label: String?) {
        accountNumberLabel?.text = label
    }

    /**
     * A null or empty title returns early without hiding the layout, so once shown the summary
     * stays visible.
     */
    private fun showSiSummary(title: String?) {
        if (title.isNullOrEmpty()) return
        siSummaryTitleLayout?.visibility = View.VISIBLE
        siSummaryTitle?.text = title
    }

    /**
     * Only true does anything; false or null leaves the TPV views as they are. Each true emission
     * builds a new layout manager and adapter, and a null recommended list becomes an empty one.
     */
    private fun showTpvOptions(showTpv:Boolean?) {
        if(showTpv==true){
            val recommendedItems = sharedViewModel?.tpvRecommendedOptionsList?:ArrayList()
            tpvAccountOptions?.visibility=View.VISIBLE
            tpvInfo?.visibility=View.VISIBLE
            tpvInfo?.text = requireContext().getString(StringIds.payu_tpv_info_summary)
            recommendedOptionsRecycler?.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL, false
            )
            val adapter = HorizontalTilesAdapter(
                recommendedItems
            )
            recommendedOptionsRecycler?.adapter = adapter
        }
    }

    //endregion
    //region ================= INIT =================

    private fun initViews(view: View) {
        // The IFSC input forces upper case and accepts at most 11 characters. The pay button
        // starts disabled. accountTypeInput gets a text watcher and click listener but no focus
        // listener, and verificationModeInput only a click listener.
        accountNumberInput = view?.findViewById(R.id.et_account_number)
        accountHolderNameInput = view?.findViewById(R.id.et_account_holder_name)
        ifscInput = view?.findViewById(R.id.etIfsc)
        ifscInput?.filters=
            arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(11))
        ifscError = view?.findViewById(R.id.tvIfscError)
        ifscProgressBar = view?.findViewById(R.id.pbfetchIfsc)
        accountTypeInput = view?.findViewById(R.id.et_account_type)
        bankImage = view?.findViewById(R.id.iv_bank_image)
        accountNumberLayout = view?.findViewById(R.id.rlAccountNumber)
        payButton = view?.findViewById(R.id.btnPay)
        consentText = view?.findViewById(R.id.tv_consent_text)
        accountNumberMinLengthError = view?.findViewById(R.id.tvAccountNumberMinLengthError)
        accountHolderNameLayout = view?.findViewById(R.id.rlAccountHolderName)
        ifscLayout = view?.findViewById(R.id.rlIfsc)
        accountTypeLayout = view?.findViewById(R.id.rlAccountType)
        accountNumberLabel = view?.findViewById(R.id.tvAccountNumberLabel)
        verificationModeLayout = view?.findViewById(R.id.rlVerificationMode)
        verificationModeGroup = view?.findViewById(R.id.llVerificationMode)
        verificationModeInput = view?.findViewById(R.id.et_verification_mode)
        siSummaryTitle = view?.findViewById(R.id.tv_si_summary_title)
        siSummaryTitleLayout = view?.findViewById(R.id.tv_si_summary_title_layout)
        offerTitle = view?.findViewById(R.id.tvOfferTitle)
        offerDetails = view?.findViewById(R.id.tvOfferDetails)
        removeOfferButton = view?.findViewById(R.id.tvRemoveOfferButton)
        changeOfferOption = view?.findViewById(R.id.changeOfferOption)
        offerDiscount=view?.findViewById(R.id.tvOfferDisc)
        tpvAccountOptions = view?.findViewById(R.id.tpvAccountOptions)
        tpvInfo = view?.findViewById(R.id.tvTpvInfo)
        recommendedOptionLayout = view?.findViewById(R.id.recommendedOption)
        // The recycler is looked up inside recommendedOptionLayout rather than the root, so it is
        // null if that layout is missing.
        recommendedOptionsRecycler = recommendedOptionLayout?.findViewById(R.id.rvrecommendedoptions)
        removeOfferButton?.setOnClickListener(this)
        ViewUtils.disableView(payButton)
        accountNumberInput?.onFocusChangeListener = this
        accountHolderNameInput?.onFocusChangeListener = this
        ifscInput?.onFocusChangeListener = this
        accountTypeInput?.setOnClickListener(this)
        verificationModeInput?.setOnClickListener(this)
        accountNumberInput?.addTextChangedListener(this)
        accountHolderNameInput?.addTextChangedListener(this)
        ifscInput?.addTextChangedListener(this)
        accountTypeInput?.addTextChangedListener(this)
        payButton?.setOnClickListener(this)
        // Pay button background and text color follow the configured primary and base text colors,
        // with one_payu_colorPrimary as the background fallback.
        ViewUtils.updateBackgroundColor(
            requireContext(),
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            ColorIds.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            payButton,
            SdkUiInitializer.apiLayer?.config?.baseTextColor
        )
    }

    /**
     * Skipped when the activity is finishing or destroyed. The listener is set after show so that
     * getInflatedView and the close callbacks reach this fragment.
     */
    private fun showBottomSheet(layoutId: Int, tag: String) {
        activity?.let {
            if (it.isFinishing || it.isDestroyed) return@let
            bottomSheet = RoundedCornerBottomSheet.newInstance(layoutId)
            bottomSheet?.show(it.supportFragmentManager, tag)
            bottomSheet?.setListener(this)
        }
    }

    companion object {
    }



    /**
     * Any value other than true hides the offer row. Otherwise distinct non-null offerKey values
     * are counted across offerMap: for entries keyed A, A and B the count is 2, so the title uses
     * payu_offer_applied_text with "2" and the discount line is hidden. A count of 1 shows the
     * first map entry's title and description, and a count of 0 hides the row again.
     */
    private fun updateOfferSummary(offerActivated: Boolean?) {
        if (offerActivated != true) {
            changeOfferOption?.visibility = View.GONE
            return
        }

        changeOfferOption?.visibility = View.VISIBLE
        val uniqueOfferKeys = mutableSetOf<String>()
        InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach {
            it.offerKey?.let { key-> uniqueOfferKeys.add(key) }
        }

        val uniqueOffersCount = uniqueOfferKeys.size

        if (uniqueOffersCount > 1) {
            offerTitle?.text = requireContext().getString(
                StringIds.payu_offer_applied_text,
                uniqueOffersCount.toString()
            )
            offerDiscount?.visibility = View.GONE
        }
        else if(uniqueOffersCount==1){
            val selectedOfferInfo = InternalConfig.selectedOfferInfo
            val offerKey = selectedOfferInfo?.offerMap?.keys?.first()
            offerTitle?.text = selectedOfferInfo?.offerMap?.get(offerKey)?.title
            offerDiscount?.visibility=View.VISIBLE
            offerDiscount?.text= InternalConfig.selectedOfferInfo?.offerMap?.get(offerKey)?.description
        }else{
            changeOfferOption?.visibility = View.GONE
        }

        // The offer details view depends only on isSkuOffer, separately from the offer count.
        if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
            offerDetails?.visibility = View.VISIBLE
        } else {
            offerDetails?.visibility = View.GONE
        }
    }
    

}
