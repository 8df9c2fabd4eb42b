/*
 * Shows a caller-chosen layout in a bottom sheet that cannot be dragged or closed by tapping
 * outside, and reports its lifecycle through BottomSheetListener. The layout id comes from the
 * layoutId field or from the "layoutId" argument. That argument is read in onCreate, before
 * onCreateView inflates the layout. The listener is either assigned directly or taken from the
 * host context. onViewCreated hands the inflated view to the listener, and onCancel tells it the
 * sheet was closed.
 */
package com.payu.commonui.model.widgets

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.payu.commonui.ThemeResources

/**
 * A [BottomSheetDialogFragment] implementation for bottom sheet UI.
 */
class BottomSheetFragment : BottomSheetDialogFragment() {

    @JvmField
    @LayoutRes
    var layoutId: Int? = null

    @JvmField
    var listener: BottomSheetListener? = null

    override fun getTheme(): Int = ThemeResources.PayU_BottomSheetDialogTheme

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A listener assigned before attach takes precedence. The host context is used only if it
        // implements BottomSheetListener.
        if (listener != null) return

        (context as? BottomSheetListener)?.let { listener = it }
    }

    /**
     * Runs only when the sheet is cancelled, not when it is dismissed from code.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        listener?.handleBottomSheetClose() ?: return
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When arguments exist they replace any layoutId set on the field, and a bundle without
        // the key yields 0 from getInt.
        val bundle = arguments ?: return
        layoutId = bundle.getInt("layoutId")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(
            requireContext(),
            ThemeResources.PayU_BottomSheetDialogTheme
        ).apply {
            setCanceledOnTouchOutside(false)
            behavior.setDraggable(false)
        }

    /**
     * By this point layoutId must be set from the field or from the arguments, or the !! throws.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(layoutId!!, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.onSheetCreated(view, this) ?: return
    }

    /**
     * A listener interface for bottom sheet events.
     */
    interface BottomSheetListener {

        /**
         * Called when the bottom sheet is created.
         *
         * @param view The root view of the bottom sheet.
         * @param sheetFragment The [BottomSheetFragment] associated with the bottom sheet.
         */
        fun onSheetCreated(view: View, sheetFragment: BottomSheetFragment)

        /**
         * Called when the bottom sheet is closed.
         */
        fun handleBottomSheetClose()
    }

    companion object {}
}
