/*
 * Inflates a provider row that shows a name and forwards a tap anywhere on the view to
 * logoutListener. setName only changes the displayed text.
 */
package com.mitevo.phoenix.views.actionselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import resources.Ids
import resources.Layouts

class ProviderLogoutView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
    private val nameView: TextView
    /**
     * While null, taps on the view do nothing.
     */
    var logoutListener: Runnable? = null

    init {
        LayoutInflater.from(context).inflate(Layouts.view_provider_logout, this)

        setOnClickListener {
            logoutListener?.run()
        }

        nameView = findViewById(Ids.view_provider_logout_name)
    }

    fun setName(name: String?) {
        nameView.text = name
    }
}
