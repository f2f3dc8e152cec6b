/*
 * Defines per-provider API calls that fetch upcoming meetings and meeting invitations with the
 * credentials' bearer token. Both base methods throw UnsupportedOperationException, and each
 * nested subclass overrides what its provider supports: Zoom overrides both, Teams only the
 * meeting list. Each call builds an OkHttp request with bearer and JSON headers, sends it through
 * the provider's OAuth flavor, and parses the JSON body with Gson.
 */
package com.mitevo.phoenix.meeting.provider

import android.content.Context
import com.google.gson.Gson
import com.mitevo.phoenix.meeting.provider.model.Meeting
import com.mitevo.phoenix.meeting.provider.model.OAuthCredentials
import com.mitevo.phoenix.meeting.provider.model.impl.TeamsEvent
import com.mitevo.phoenix.meeting.provider.model.impl.TeamsEventResult
import com.mitevo.phoenix.meeting.provider.model.impl.ZoomInvitation
import com.mitevo.phoenix.meeting.provider.model.impl.ZoomMeetingResult
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import logging.Logger
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

abstract class Requests : Serializable {
    open fun getMeetings(context: Context, client: OkHttpClient, tc: OAuthCredentials, count: Int): List<Meeting> {
        throw UnsupportedOperationException()
    }

    open fun getInvitation(context: Context, client: OkHttpClient, tc: OAuthCredentials, meetingId: String): String {
        throw UnsupportedOperationException()
    }

    class ZoomRequest : Requests() {

        /**
         * Reads only one page, with page_size set to count, and trims the parsed list as well, so
         * at most count meetings come back.
         */
        override fun getMeetings(context: Context, client: OkHttpClient, tc: OAuthCredentials, count: Int): List<Meeting> {
            val url = "${OAuthFlavor.baseUrl}/v2/users/me/meetings"
            val parsedUrl = url.toHttpUrl()
            val request = Request.Builder()
                    .url(parsedUrl.newBuilder()
                            .addQueryParameter("type", "upcoming")
                            .addQueryParameter("page_size", count.toString()).build())
                    .withBearerAuth(tc.auth?.access_token!!)
                    .withJsonContentType()
                    .build()
            val json = Provider.ZOOM.oAuthFlavor.executeRequest(context, request, client)
            return Gson().fromJson(json, ZoomMeetingResult::class.java).meetings.run {
                // For example, count 5 with 8 meetings parsed returns the first 5 through subList.
                if (size > count)
                    subList(0, count)
                else
                    this
            }
        }

        /**
         * meetingId is put into the URL path as given and the parsed invitation text is returned.
         */
        override fun getInvitation(context: Context, client: OkHttpClient, tc: OAuthCredentials, meetingId: String): String {
            val url = "${OAuthFlavor.baseUrl}/v2/meetings/$meetingId/invitation"
            val parsedUrl = url.toHttpUrl()
            val request = Request.Builder()
                    .url(parsedUrl)
                    .withBearerAuth(tc.auth?.access_token!!)
                    .withJsonContentType()
                    .build()
            val json = Provider.ZOOM.oAuthFlavor.executeRequest(context, request, client)
            return Gson().fromJson(json, ZoomInvitation::class.java).invitation
        }
    }

    class TeamsRequest : Requests() {

        /**
         * Collects events from three hours ago to thirty days ahead, ten per page. It keeps only
         * online meetings with a start and an end still after now. It stops once count are found,
         * a page comes back short, or 100 pages have been read.
         */
        override fun getMeetings(context: Context, client: OkHttpClient, tc: OAuthCredentials, count: Int): List<Meeting> {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.HOUR, -3)
            val start = calendar.time
            val cal = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_YEAR, 30)
            val end = cal.time
            var page = 0
            val result = ArrayList<Meeting>()
            val now = Date()

            // at most 100 pages
            repeat(100) {
                val dateTimeFormatter = TeamsEvent.DateTimeTimeZone.getDateFormatter(null)
                // The placeholders are the base URL, the start and end times, and the skip offset;
                // the time window is the same for every page.
                val url = String.format(
                        Locale.US,
                        TEAMS_EVENT_URL, //order by start time ascending
                        OAuthFlavor.baseUrl,
                        dateTimeFormatter.format(start),
                        dateTimeFormatter.format(end), page)
                Logger.log("Url: %s", url)
                val request = Request.Builder()
                        .get().url(url)
                        .withBearerAuth(tc.auth?.access_token!!)
                        .withJsonContentType()
                        .build()
                val json = Provider.TEAMS.oAuthFlavor.executeRequest(context, request, client)
                val models = Gson().fromJson(json, TeamsEventResult::class.java)
                for (event in models.teamsEvents) {
                    // Stops inside a page once count is reached, so the rest of that page is
                    // dropped.
                    if (result.size >= count) break
                    if (event.onlineMeeting != null
                            && event.start != null
                            && event.end != null
                            && event.end!!.after(now)) {
                        result.add(event)
                    }
                }
                // A page shorter than the page size means no events remain; for example, 7 events
                // on a page ends the paging.
                if (models.teamsEvents.size < TEAMS_EVENT_TOP_COUNT) {
                    Logger.log("Not more events...")
                    return result
                }
                if (result.size >= count) {
                    Logger.log("Found needed events...")
                    return result
                }
                // page holds the skip offset, not a page index: 0, 10, 20 and so on.
                page += TEAMS_EVENT_TOP_COUNT
            }
            // Reached only after 100 full pages, 1000 events in all, without finding count
            // matches.
            return result
        }

        companion object {
            const val TEAMS_EVENT_TOP_COUNT = 10
            /**
             * The dollar signs are escaped so Kotlin keeps the query operators literal; results
             * are sorted by start time, cancelled events are filtered out, and the page size comes
             * from TEAMS_EVENT_TOP_COUNT.
             */
            const val TEAMS_EVENT_URL = "%s/v1.0/me/calendarView?startDateTime=%s&endDateTime=%s&\$orderBy=start/dateTime&\$filter=isCancelled eq false&\$top=$TEAMS_EVENT_TOP_COUNT&\$skip=%d"
        }
    }
}
