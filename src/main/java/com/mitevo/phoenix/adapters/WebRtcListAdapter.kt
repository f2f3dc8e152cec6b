package com.mitevo.phoenix.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.R
import com.mitevo.phoenix.meeting.provider.WebRtcData

/**
 * The stored WebRTC services, each with an edit and a delete button.
 */
class WebRtcListAdapter(private val onEdit: (WebRtcData) -> Unit, private val onDelete: (WebRtcData) -> Unit) :
    ListAdapter<WebRtcData, WebRtcListAdapter.ServiceViewHolder>(object : DiffUtil.ItemCallback<WebRtcData>() {
        override fun areItemsTheSame(oldItem: WebRtcData, newItem: WebRtcData) = oldItem == newItem
        override fun areContentsTheSame(oldItem: WebRtcData, newItem: WebRtcData) = oldItem == newItem
    }) {

    class ServiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.web_rtc_item_name)
        val edit: View = view.findViewById(R.id.web_rtc_item_edit)
        val delete: View = view.findViewById(R.id.web_rtc_item_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ServiceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_web_rtc_service, parent, false))

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        val data = getItem(position)
        holder.name.text = data.serviceName
        holder.edit.setOnClickListener { onEdit(data) }
        holder.delete.setOnClickListener { onDelete(data) }
    }
}
