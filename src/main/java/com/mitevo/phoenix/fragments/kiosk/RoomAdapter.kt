/*
 * Shows PeripheralControl items as text labels and reports which one was tapped. setControls
 * replaces the backing list and lets DiffUtil work out the changes against the previous list.
 * Binding stores each item in its label's tag, and onItemClick reads it back for the constructor
 * callback.
 */
package com.mitevo.phoenix.fragments.kiosk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import resources.LayoutIds
import com.mitevo.phoenix.commands.PeripheralControl

class RoomAdapter(private val onItemClickListener: (PeripheralControl) -> Unit) :
    RecyclerView.Adapter<RoomAdapter.ControlViewHolder>() {

    /**
     * The holder is an inner class so its listener can call the adapter's onItemClick. That
     * listener is attached once per holder and finds its item through the tag, so rebinding needs
     * no new listener.
     */
    inner class ControlViewHolder(val label: TextView) : RecyclerView.ViewHolder(label) {
        init {
            label.setOnClickListener(::onItemClick)
        }
    }

    private var items: List<PeripheralControl> = ArrayList()

    private fun dispatchDiffUpdates(before: List<PeripheralControl>, after: List<PeripheralControl>) =
        DiffUtil
            .calculateDiff(DiffCallback(before, after))
            .dispatchUpdatesTo(this)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ControlViewHolder {
        val label = LayoutInflater.from(parent.context)
            .inflate(LayoutIds.item_kiosk_room_control, parent, false) as TextView

        return ControlViewHolder(label)
    }

    override fun onBindViewHolder(holder: ControlViewHolder, position: Int) {
        val item = items[position]
        holder.label.text = item.name
        holder.label.tag = item
    }

    private fun onItemClick(view: View) {
        val item = view.tag as PeripheralControl
        onItemClickListener(item)
    }

    override fun getItemCount(): Int = items.size

    fun setControls(actions: List<PeripheralControl>) {
        val old = items
        // items must be replaced before dispatching, because the notify calls that follow read
        // getItemCount and bind rows from the new list. For example, going from [A, B] to [B, C]
        // yields a removal of A and an insertion of C.
        items = actions
        dispatchDiffUpdates(old, actions)
    }

    private class DiffCallback(
        val before: List<PeripheralControl>,
        val after: List<PeripheralControl>
    ) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return before.size
        }

        override fun getNewListSize(): Int {
            return after.size
        }

        /**
         * Both checks compare with equals. An item whose fields change therefore counts as a
         * different item, so it is removed and reinserted rather than rebound in place.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return before[oldItemPosition] == after[newItemPosition]
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return before[oldItemPosition] == after[newItemPosition]
        }

    }

}
