/*
 * Lists Meeting entries with their subject and start time, and passes the tapped meeting to the
 * listener given at construction. Each holder gets one click listener, which recovers the meeting
 * from the container's tag; bindMeeting resets that tag on every bind. setMeetings diffs the
 * current list against the new one with MeetingDiffCallback and dispatches the result to this
 * adapter.
 */
package com.mitevo.phoenix.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.mitevo.phoenix.R
import com.mitevo.phoenix.meeting.provider.model.Meeting
import com.mitevo.phoenix.utils.isToday
import com.mitevo.phoenix.utils.isTomorrow
import java.text.DateFormat
import java.util.Date

class MeetingAdapter(private val listener: (Meeting) -> Unit) : RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder>() {

    /**
     * Both formats are built once, with the default locale at construction time.
     */
    private val timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT)
    private val dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT)

    private var meetings: List<Meeting> = ArrayList()

    private val onItemClick = View.OnClickListener { onMeetingClicked(it) }

    /**
     * Today and tomorrow get a localized word plus a short time, such as the today string followed
     * by "14:30" in a 24-hour locale. Any other date, including a past one, gets the full date
     * with a short time.
     */
    private fun formatStartTime(date: Date, res: Resources): String {
        return when {
            date.isToday() -> "%s %s".format(res.getString(R.string.today), timeFormat.format(date))
            date.isTomorrow() -> "%s %s".format(res.getString(R.string.tomorrow), timeFormat.format(date))

            else -> dateTimeFormat.format(date)
        }
    }

    inner class MeetingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val container: View = view.findViewById(R.id.teams_event_item_container)
        val title: TextView = view.findViewById(R.id.teams_event_item_title)
        val from: TextView = view.findViewById(R.id.teams_event_item_from)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): MeetingViewHolder {
        val layout = LayoutInflater.from(viewGroup.context).inflate(R.layout.teams_event_item, viewGroup, false)
        val viewHolder = MeetingViewHolder(layout)

        viewHolder.container.setOnClickListener(onItemClick)
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: MeetingViewHolder, position: Int) {
        bindMeeting(viewHolder, position)
    }

    private fun bindMeeting(viewHolder: MeetingViewHolder, position: Int) {
        val meeting = meetings[position]
        // The tag has to be set on every bind because holders are reused for other meetings and
        // onMeetingClicked reads it.
        viewHolder.container.tag = meeting

        viewHolder.title.text = meeting.subject;

        val resources = viewHolder.from.resources

        val startDate = meeting.start
        when {
            // Visibility is set in both branches because a recycled holder may have hidden the
            // start line for an earlier meeting without a start date.
            startDate != null -> {
                viewHolder.from.text = formatStartTime(startDate, resources)
                viewHolder.from.visibility = View.VISIBLE
            }
            else -> viewHolder.from.visibility = View.GONE
        }
    }

    fun setMeetings(newMeetings: List<Meeting>) {
        computeDiff(meetings, newMeetings)
            .dispatchUpdatesTo(this)

        meetings = newMeetings
    }

    private fun computeDiff(oldMeetings: List<Meeting>?, newMeetings: List<Meeting>?) : DiffUtil.DiffResult {
        val callback = MeetingDiffCallback(oldMeetings, newMeetings)
        return DiffUtil.calculateDiff(callback)
    }

    override fun getItemCount(): Int = meetings.size

    /**
     * The cast relies on the container's tag, which bindMeeting always sets to the bound Meeting.
     */
    private fun onMeetingClicked(view: View) = listener.invoke(view.tag as Meeting)


    class MeetingDiffCallback(
        private val oldList: List<Meeting>?,
        private val newList: List<Meeting>?
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            // A null list counts as empty, so DiffUtil asks for no positions on that side and the
            // non-null assertions below are not reached for it.
            return oldList?.size ?: 0
        }

        override fun getNewListSize(): Int {
            return newList?.size ?: 0
        }

        // Identity uses Meeting's equals, while contents compare only meetingUrl, so a pair
        // matched as the same item is rebound only when that URL differs.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList!![oldItemPosition] == newList!![newItemPosition];
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList!![oldItemPosition].meetingUrl == newList!![newItemPosition].meetingUrl;
        }
    }
}
