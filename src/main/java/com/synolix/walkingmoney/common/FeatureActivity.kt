package com.synolix.walkingmoney.common

import android.os.Bundle
import android.widget.TextView
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R

/** The screen of a feature that the home screen opens and this app does not hold: it tells what it is. */
open class FeatureActivity(private val titleRes: Int, private val descRes: Int) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature)
        setToolbar(getString(titleRes))
        findViewById<TextView>(R.id.featureText).text = featureText()
    }

    protected open fun featureText(): CharSequence = getString(descRes)
}
