/*
 * Looks up every view of the feedback form by id once, when bind runs, and keeps them as fields;
 * it holds no other state. Each field has a non-null type, so a layout that lacks one of these ids
 * makes bind throw a NullPointerException.
 */
package com.pelsavex.network.wire.databinding

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelsavex.network.wire.R

/** Binding for R.layout.du, the feedback form. */
class WfFeedbackBinding private constructor(val root: View) {
    val ivBack: ImageView = root.findViewById(R.id.iv_back)
    val etContact: EditText = root.findViewById(R.id.et_contact)
    val layoutSelectTrigger: LinearLayout = root.findViewById(R.id.layout_select_trigger)
    val layoutSelectMenu: LinearLayout = root.findViewById(R.id.layout_select_menu)
    /**
     * There are five option views, each looked up by its own id.
     */
    val tvOption1: TextView = root.findViewById(R.id.tv_option1)
    val tvOption2: TextView = root.findViewById(R.id.tv_option2)
    val tvOption3: TextView = root.findViewById(R.id.tv_option3)
    val tvOption4: TextView = root.findViewById(R.id.tv_option4)
    val tvOption5: TextView = root.findViewById(R.id.tv_option5)
    val tvSelectedType: TextView = root.findViewById(R.id.tv_selected_type)
    /**
     * It is typed as a TextView, so the layout may use any TextView subclass for the submit
     * control.
     */
    val btnSubmit: TextView = root.findViewById(R.id.btn_submit)
    val flLoading: FrameLayout = root.findViewById(R.id.fl_loading)

    companion object {
        @JvmStatic
        fun bind(view: View): WfFeedbackBinding = WfFeedbackBinding(view)
    }
}
