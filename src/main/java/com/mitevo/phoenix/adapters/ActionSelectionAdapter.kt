/*
 * Shows a list of ActionSelectionMode entries as text cells with a leading icon, each cell forced
 * to the width given at construction. setActions replaces the whole backing list and lets DiffUtil
 * work out and dispatch which rows changed. Binding reads the entry at the bound position and
 * wires a click on the text view straight to that entry's action lambda.
 */
package com.mitevo.phoenix.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.R

/**
 * Adapter for displaying a number of different actions
 *
 * @param itemWidth Width of the Action-Text
 */
class ActionSelectionAdapter(private val itemWidth: Int) :
    RecyclerView.Adapter<ActionSelectionAdapter.ActionViewHolder>() {

    /**
     * Backing list read by getItemCount and bindAction; it is replaced only in setActions.
     */
    private var actions: List<ActionSelectionMode> = ArrayList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_fullscreen_slider, parent, false)
        // The cast requires the root of the inflated layout to be a TextView, which the holder
        // uses as both the title and the click target.
        return ActionViewHolder(layout as TextView)
    }

    /**
     * The list is swapped before the diff is dispatched, so rows rebound by DiffUtil's
     * notifications already read from newActions.
     */
    fun setActions(newActions: List<ActionSelectionMode>) {
        val oldActions = actions
        actions = newActions

        dispatchDiff(oldActions, newActions)
    }

    override fun getItemCount() = actions.size

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        bindAction(holder, position)
    }

    private fun bindAction(holder: ActionViewHolder, position: Int) {
        val actionSelectionMode = actions[position]
        // The icon goes in the start (left) drawable slot; zero in the other three slots means no
        // drawable there.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(actionSelectionMode.drawableId, 0, 0, 0)
        holder.title.setText(actionSelectionMode.stringId)

        // A new listener on each bind captures the entry for this position, so a recycled holder
        // fires the action of the entry it currently shows.
        holder.title.setOnClickListener { onActionClicked(actionSelectionMode, it) }
    }


    private fun onActionClicked(action: ActionSelectionMode, view: View) {
        action.action.invoke()
    }

    private fun dispatchDiff(old: List<ActionSelectionMode>, new: List<ActionSelectionMode>) {
        val callback = ActionDiffCallback(old, new)
        val result = DiffUtil.calculateDiff(callback)
        result.dispatchUpdatesTo(this);
    }

    class ActionDiffCallback  constructor(
        private val oldList: List<ActionSelectionMode>,
        private val newList: List<ActionSelectionMode>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Both checks use data-class equality over drawableId, stringId and action. Two entries
         * with equal ids but different lambda instances count as different items, so they produce
         * a remove plus an insert rather than a change.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition];
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition] == newList[newItemPosition];
        }
    }

    inner class ActionViewHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        var title: TextView = view

        init {
            // Sets the width on the layout params that inflation with the parent produced, before
            // the holder is attached.
            view.layoutParams.width = itemWidth
        }
    }
}
