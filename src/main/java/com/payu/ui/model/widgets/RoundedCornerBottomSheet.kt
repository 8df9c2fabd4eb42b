/*
 * A Material bottom-sheet fragment whose layout id travels in its arguments, so a fragment the
 * framework recreates can still inflate it. The listener lives only in a field. newInstance builds
 * the sheet, onCreateView inflates the layout, and onViewCreated hands the view to the listener.
 * The listener wires up the controls and can dismiss the sheet through the reference it receives.
 */
package com.payu.ui.model.widgets

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A bottom sheet showing the layout given to newInstance; its listener fills the inflated view
 * and hears the sheet attach, detach and close (a back press or a touch outside).
 */
class RoundedCornerBottomSheet : BottomSheetDialogFragment() {

    interface OnBottomSheetListener {
        fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet)
        fun bottomSheetAttach() {}
        fun bottomSheetDetach() {}
        fun handleBottomSheetClose() {}
    }

    private var listener: OnBottomSheetListener? = null

    fun setListener(listener: OnBottomSheetListener?) {
        this.listener = listener
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs after super, so the fragment is already attached when the listener hears of it.
        listener?.bottomSheetAttach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(requireArguments().getInt(LAYOUT_ID), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.getInflatedView(view, this)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // onCancel runs for back and outside touches but not for dismiss(), so a sheet closed by
        // its own button never reaches handleBottomSheetClose.
        listener?.handleBottomSheetClose()
    }

    override fun onDetach() {
        super.onDetach()
        listener?.bottomSheetDetach()
    }

    companion object {
        private const val LAYOUT_ID = "layoutId"

        fun newInstance(layoutId: Int, listener: OnBottomSheetListener? = null) = RoundedCornerBottomSheet().apply {
            arguments = Bundle().apply { putInt(LAYOUT_ID, layoutId) }
            // Set directly instead of through setListener; both do the same.
            this.listener = listener
        }
    }
}
