package iplist

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One row per address; a click reports that address.
 */
class IpListAdapter(private val items: List<IpData>, private val onClick: (IpData) -> Unit) :
    RecyclerView.Adapter<IpListAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].ip
        holder.text.setOnClickListener { onClick(items[position]) }
    }

    override fun getItemCount() = items.size
}
