/*
 * Shows up to four meetings of one provider in each of two lists and keeps them current by
 * polling. loadMeetings first shows the cached list from the activity-scoped
 * MeetingCacheViewModel, then runs refreshCallback, which fetches through ProviderClient.
 * EventsCallback fills the lists and the cache, then reposts the same callback after five seconds,
 * so the fetch repeats. The provider field lets late callbacks for a previously loaded provider
 * discard their results.
 */
package com.mitevo.phoenix.views.actionselection

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import resources.Ids
import resources.Layouts
import com.mitevo.phoenix.adapters.MeetingAdapter
import com.mitevo.phoenix.meeting.provider.Provider
import com.mitevo.phoenix.meeting.provider.ProviderApiException
import com.mitevo.phoenix.meeting.provider.ProviderClient
import com.mitevo.phoenix.meeting.provider.model.Meeting
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.utils.getActivityViewModel
import com.mitevo.phoenix.viewmodels.MeetingCacheViewModel
import logging.Logger
import java.io.IOException

class ProviderMeetingView(ctx: Context, attrs: AttributeSet?) : FrameLayout(ctx, attrs) {
    private var refreshCallback: Runnable? = null
    private var provider: Provider? = null
    /**
     * Called on a tap on a row of either list, so it must be set before any row can be tapped.
     */
    lateinit var meetingListener: (Meeting) -> Unit
    /**
     * Called when a fetch fails with status code 401; it must be set before the first fetch
     * completes.
     */
    lateinit var destroyCredentials: () -> Unit
    /**
     * Assigned in onAttachedToWindow, so loadMeetings must not run before the view is attached.
     */
    private lateinit var meetingDataViewModel: MeetingCacheViewModel

    private val adapter = MeetingAdapter { meeting ->
        meetingListener.invoke(meeting)
    }
    private val recurringAdapter = MeetingAdapter { meeting ->
        meetingListener.invoke(meeting)
    }

    private val recurringTitleView: View
    private val titleView: View
    private val progressBar: View
    private val meetingRecyclerView: RecyclerView
    private val recurringRecyclerView: RecyclerView

    init{
        LayoutInflater.from(context).inflate(Layouts.view_provider_meetings, this)

        recurringTitleView = findViewById(Ids.view_provider_meetings_title_recurring)
        titleView = findViewById(Ids.view_provider_meetings_title)
        progressBar = findViewById(Ids.view_provider_meetings_progressbar)
        meetingRecyclerView = createRecyclerView(Ids.view_provider_meetings_list, adapter)
        recurringRecyclerView = createRecyclerView(Ids.view_provider_meetings_list_recurring, recurringAdapter)

        progressBar.visibility = View.VISIBLE
    }

    private fun createRecyclerView(resId: Int, adapter: MeetingAdapter): RecyclerView {
        val recyclerView = findViewById<RecyclerView>(resId)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        return recyclerView
    }

    /**
     * Splits the meetings by whether start is set and keeps at most four of each. For example,
     * with six meetings, five with a start and one without, adapter gets four and recurringAdapter
     * gets one. The whole view hides on empty input, each title hides when its list is empty, and
     * the spinner is always hidden.
     */
    private fun setData(meetings: List<Meeting>) {
        val recurringMeetings = meetings.filter {
            it.start != null
        }.take(4)

        val singleMeetings = meetings.filter {
            it.start == null
        }.take(4)

        adapter.setMeetings(recurringMeetings)
        recurringAdapter.setMeetings(singleMeetings)

        visibility = if (meetings.isEmpty()) View.GONE else View.VISIBLE
        titleView.visibility = if (recurringMeetings.isEmpty()) View.GONE else View.VISIBLE
        recurringTitleView.visibility = if (singleMeetings.isEmpty()) View.GONE else View.VISIBLE

        progressBar.visibility = View.GONE
    }

    fun cancelRefresh() {
        refreshCallback?.let {
            removeCallbacks(it)
        }
    }

    /**
     * A repeat call with an equal provider is ignored, so a running loop is not restarted. The old
     * pending callback is removed before the new one replaces it, and a late success for the old
     * provider is discarded.
     */
    fun loadMeetings(creds: OAuthCredentials, provider: Provider) {
        if(this.provider == provider) return
        this.provider = provider
        meetingDataViewModel.meetings[provider]?.value?.let {
            setData(it)
        }
        refreshCallback?.let {
            removeCallbacks(it)
        }
        refreshCallback = Runnable {
            fetchMeetings(creds, provider)
        }.also { it.run() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        meetingDataViewModel = getActivityViewModel(MeetingCacheViewModel::class.java)
    }

    private fun fetchMeetings(creds: OAuthCredentials, provider: Provider) {
        val client = ProviderClient(context, provider, false)
        client.fetchMeetings(creds, false, EventsCallback(provider, this), 30)
    }

    /**
     * Removes any pending repost and then fetches at once; does nothing before the first
     * loadMeetings call.
     */
    fun refreshNow() {
        cancelRefresh()
        refreshCallback?.run()
    }

    class EventsCallback(private val provider: Provider, private val view: ProviderMeetingView) : ProviderClient.MeetingsCallback<List<Meeting>> {
        override fun onSuccess(data: List<Meeting>) {
            // Results for a provider that is no longer loaded are dropped without a repost, which
            // ends polling for that provider.
            if (view.provider != provider) return
            Logger.debug("Events loaded again\u2026%s", provider)
            view.setData(data)
            view.meetingDataViewModel.updateMeetings(provider, data)
            // handler is null while the view is detached; in that case nothing is reposted and
            // polling stops.
            view.handler?.postDelayed(view.refreshCallback!!, 5000)
        }

        override fun onFailure(exc: IOException) {
            Logger.error(exc, "Retrieval of events failed\u2026")
            // A 401 clears the credentials and ends polling, even if the view has since switched
            // provider; other failures retry after five seconds.
            if (exc is ProviderApiException) {
                if (exc.statusCode == 401) {
                    view.destroyCredentials()
                    return
                }
            }
            if (view.provider != provider) return
            view.handler?.postDelayed(view.refreshCallback!!, 5000)
            view.progressBar.visibility = View.GONE
        }
    }

    companion object
}
