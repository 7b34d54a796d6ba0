package com.synolix.walkingmoney.common.view

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.synolix.walkingmoney.R

/**
 * An alert with a title, a text and two buttons: cancel closes it, ensure closes it and calls
 * [ensureButtonListener]. With no ensure text, only the cancel button shows.
 */
open class CommonChooseAlert(
    activity: Activity,
    private val title: CharSequence,
    private val desc: CharSequence,
    private val cancelText: CharSequence,
    private val ensureText: CharSequence?
) : Dialog(activity) {
    var ensureButtonListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common)
        findViewById<TextView>(R.id.alertTitle).text = title
        findViewById<TextView>(R.id.alertDesc).text = desc
        findViewById<Button>(R.id.cancelButton).run {
            text = cancelText
            setOnClickListener { dismiss() }
        }
        findViewById<Button>(R.id.ensureButton).run {
            text = ensureText
            visibility = if (ensureText == null) View.GONE else View.VISIBLE
            setOnClickListener {
                dismiss()
                ensureButtonListener?.invoke()
            }
        }
    }
}
