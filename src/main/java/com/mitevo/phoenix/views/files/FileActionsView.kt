/*
 * Provides a toolbar for a file list with select, cancel, select-all or unselect-all, download and
 * delete controls, and forwards each tap to the FileActions callback. Setting any of the four
 * state flags reruns updateVisibility, which derives every control's visibility from those flags.
 * Where the large_screen resource is true, the controls appear inline. Otherwise they stay hidden,
 * and a "more" control opens a PopupWindow whose items follow the same rules through
 * applyVisibility. The popup is dropped when it is dismissed and on configuration changes, when
 * screen size is read again.
 */
package com.mitevo.phoenix.views.files

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.PopupWindow
import resources.Bools
import resources.Ids
import resources.Layouts
import app.resources.StringRes
import logging.Logger

class FileActionsView(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs) {
    /**
     * Must be set before any control is tapped, because the listeners call it directly.
     */
    lateinit var fileActions: FileActions
    private var optionsPopup: PopupWindow? = null

    /**
     * Chooses both the label and the action of the select-all button: true shows unselect_all and
     * calls onUnselectAll.
     */
    var allItemsChecked = false
        set(value) {
            field = value
            updateVisibility()
        }

    var showButtons = false
        set(value) {
            field = value
            updateVisibility()
        }

    var inSelectionMode = false
        set(value) {
            field = value
            updateVisibility()
        }

    var enableOperations = false
        set(value) {
            Logger.debug("Enable operations: %s", value)
            field = value
            updateVisibility()
        }

    private val downloadView: View
    private val deleteView: View
    private val selectView: View
    private val cancelView: View
    private val selectUnselectAllButton: Button
    private val moreView: View

    init{
         LayoutInflater.from(ctx).inflate(Layouts.view_file_actions, this)

        downloadView = findViewById(Ids.view_file_actions_download)
        downloadView.setOnClickListener {
            fileActions.onDownload()
        }

        deleteView = findViewById<View>(Ids.view_file_actions_delete)
        deleteView.setOnClickListener {
            fileActions.onDelete()
        }

        selectView = findViewById<View>(Ids.view_file_actions_select)
        selectView.setOnClickListener {
            fileActions.onEnableSelection()
        }

        cancelView = findViewById<View>(Ids.view_file_actions_cancel)
        cancelView.setOnClickListener {
            fileActions.onCancel()
        }

        selectUnselectAllButton = findViewById<Button>(Ids.view_file_actions_select_all)
        selectUnselectAllButton.setOnClickListener {
            if(allItemsChecked) fileActions.onUnselectAll()
            else fileActions.onSelectAll()
        }

        moreView = findViewById<View>(Ids.view_file_actions_more)
        moreView.setOnClickListener {
            if(optionsPopup?.isShowing == true) dismissPopup()
            else showPopup()
        }

        // Runs only after every view is found, because the setter calls updateVisibility, which
        // uses those views.
        showButtons = isLargeScreen()
        // Animates the visibility changes of both this view and the inner container.
        layoutTransition = LayoutTransition()
        (findViewById<ViewGroup>(Ids.view_file_actions_container)).layoutTransition = LayoutTransition()
    }

    /**
     * Hides moreView on large screens, or when both operations and selection mode are off. For
     * example, on a small screen with enableOperations false and inSelectionMode true, it shows,
     * since the popup still offers cancel and select all.
     */
    private fun updateVisibility() {
        if(showButtons || !enableOperations && !inSelectionMode) moreView.visibility = View.GONE
        else moreView.visibility = View.VISIBLE

        applyVisibility(
            show = showButtons,
            downloadView = downloadView,
            deleteView = deleteView,
            selectView = selectView,
            selectUnselectAllButton = selectUnselectAllButton,
            cancelView = cancelView
        )
    }

    /**
     * Takes the views as parameters so the inline controls and the popup's copies share one rule
     * set. With show false, every control is hidden. With show true, selection mode shows cancel
     * and select all, operations outside selection mode show select, and operations inside
     * selection mode show delete and download.
     */
    private fun applyVisibility(show: Boolean, downloadView: View, deleteView: View, selectView: View, selectUnselectAllButton: Button, cancelView: View) {
        // Display the selection controls if user can see the buttons at all
        // and the selection mode is enabled
        if(show && inSelectionMode) {
            cancelView.visibility = View.VISIBLE
            selectUnselectAllButton.visibility = View.VISIBLE
            if (allItemsChecked) {
                selectUnselectAllButton.setText(StringRes.unselect_all)
            } else {
                selectUnselectAllButton.setText(StringRes.select_all)
            }
        } else {
            cancelView.visibility = View.GONE
            selectUnselectAllButton.visibility = View.GONE
        }

        // Display the select actions
        if(show && enableOperations && !inSelectionMode) {
            selectView.visibility = View.VISIBLE
        } else {
            selectView.visibility = View.GONE
        }

        // Display the operations like download or delete if they are user visible at all
        // AND the selection mode is enabled
        if(show && enableOperations && inSelectionMode) {
            deleteView.visibility = View.VISIBLE
            downloadView.visibility = View.VISIBLE
        } else {
            deleteView.visibility = View.GONE
            downloadView.visibility = View.GONE
        }
    }

    private fun dismissPopup() {
        optionsPopup?.dismiss()
        optionsPopup = null
    }

    /**
     * The new configuration may change large_screen, and an open popup anchored to moreView would
     * otherwise stay open across the layout switch.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        showButtons = isLargeScreen()
        dismissPopup()
    }

    /**
     * A transparent background, outside touch and focus let a tap outside the popup dismiss it.
     * Its items are set once from the current flags and do not follow later flag changes while it
     * is open.
     */
    private fun showPopup() {
        val popup = PopupWindow(context).apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            isOutsideTouchable = true
            isFocusable = true
        }

        val contentView = LayoutInflater.from(context).inflate(Layouts.popup_file_actions, null)

        val downloadView = contentView.findViewById<View>(Ids.popup_file_actions_download)
        downloadView.setOnClickListener {
            fileActions.onDownload()
            popup.dismiss()
        }

        val deleteView = contentView.findViewById<View>(Ids.popup_file_actions_delete)
        deleteView.setOnClickListener {
            fileActions.onDelete()
            popup.dismiss()
        }

        val selectView = contentView.findViewById<View>(Ids.popup_file_actions_select)
        selectView.setOnClickListener {
            fileActions.onEnableSelection()
            popup.dismiss()
        }

        val cancelView = contentView.findViewById<View>(Ids.popup_file_actions_cancel)
        cancelView.setOnClickListener {
            fileActions.onCancel()
            popup.dismiss()
        }

        val selectUnselectView = contentView.findViewById<Button>(Ids.popup_file_actions_select_all)
        selectUnselectView.setOnClickListener {
            if(allItemsChecked) fileActions.onUnselectAll()
            else fileActions.onSelectAll()
            popup.dismiss()
        }

        // Drops the reference on any dismissal, including outside taps, so optionsPopup only holds
        // a popup that is showing.
        popup.setOnDismissListener { optionsPopup = null }
        applyVisibility(true, downloadView, deleteView, selectView, selectUnselectView, cancelView)

        popup.contentView = contentView
        popup.showAsDropDown(moreView)
        optionsPopup = popup
    }

    private fun isLargeScreen(): Boolean {
        return context.getResources().getBoolean(Bools.large_screen)
    }

    interface FileActions {
        fun onCancel()
        fun onSelectAll()
        fun onUnselectAll()
        fun onDelete()
        fun onDownload()
        fun onEnableSelection()
    }
}
