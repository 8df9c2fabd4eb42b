/*
 * Wraps a RoundedCornerBottomSheet that is created for the action-sheet layout, with this object
 * as the sheet's listener. Callers fill a Builder with the title, icon, button flags, button texts
 * and callbacks. build creates the sheet and sets whether it can be cancelled, and show then adds
 * it through the builder's fragment manager under the builder's tag. When the sheet inflates its
 * view, getInflatedView fills in the title and icon and passes both buttons to bindButton, which
 * sets each button's visibility, text and click handling.
 */
package com.payu.ui.view.customViews

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.payu.ui.IdRes
import com.payu.ui.LayoutIds
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/**
 * A bottom sheet with an icon, a title and optional confirm and skip buttons, made by its Builder.
 * Confirm hands true to onResult, skip calls onSkipClickListener; either then calls the close
 * listener.
 */
class ActionBottomSheet private constructor(private val builder: Builder) : RoundedCornerBottomSheet.OnBottomSheetListener {

    /**
     * Created together with the instance, so build can set isCancelable on it before show is ever
     * called.
     */
    val bottomSheet: RoundedCornerBottomSheet = RoundedCornerBottomSheet.newInstance(LayoutIds.payu_action_bottom_sheet, this)

    fun show() = bottomSheet.show(builder.fragmentManager, builder.tag)

    override fun getInflatedView(view: View, roundedCornerBottomSheet: RoundedCornerBottomSheet) {
        view.findViewById<TextView>(IdRes.tvActionTitle)?.text = builder.title
        // A null icon leaves the layout's own image in place instead of clearing it.
        builder.icon?.let { view.findViewById<ImageView>(IdRes.ivActionIcon)?.setImageDrawable(it) }
        bindButton(view, IdRes.btnActionConfirm, builder.showConfirmButton, builder.confirmButtonText) { builder.onResult?.invoke(true) }
        bindButton(view, IdRes.btnActionSkip, builder.showSkipButton, builder.skipButtonText) { builder.onSkipClickListener?.onClick(it) }
    }

    private fun bindButton(view: View, id: Int, show: Boolean, text: String?, onClick: (View) -> Unit) {
        view.findViewById<Button>(id)?.apply {
            // Every button gets its text and listener whether it is shown or not; GONE only keeps
            // a hidden button from being seen or tapped.
            visibility = if (show) View.VISIBLE else View.GONE
            this.text = text
            setOnClickListener {
                onClick(it)
                // Runs after the button's own action on every tap; nothing here dismisses the
                // sheet, so closing depends on what the listener does.
                builder.onClose?.invoke()
            }
        }
    }

    class Builder(val fragmentManager: FragmentManager, val tag: String) {
        var title: String? = null
        var icon: Drawable? = null
        var showConfirmButton = false
        var confirmButtonText: String? = null
        var showSkipButton = false
        var skipButtonText: String? = null
        var onSkipClickListener: View.OnClickListener? = null
        var onResult: ((Any?) -> Unit)? = null
        internal var onClose: (() -> Unit)? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setOnCloseListener(listener: () -> Unit) = apply { onClose = listener }

        /** cancelable: whether a back press or a touch outside closes the sheet. */
        fun build(cancelable: Boolean) = ActionBottomSheet(this).apply { bottomSheet.isCancelable = cancelable }
    }
}
