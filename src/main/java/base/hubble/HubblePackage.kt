/*
 * Fetches device timeline events through the Retrofit service from Api.getInstance(), with one
 * function per query shape. Each fetch asks for PAGE_SIZE events of the given page, wraps each raw
 * event in a DeviceEvent and passes the list to the caller's callback. Failed requests are logged
 * or ignored, and the callback is then never called. The device-and-day fetch also keeps only the
 * three highest-valued alert-36 events, caches the server's total and reports that total minus the
 * alert-36 events it dropped. Deletion instead returns the Response to its caller, or null when
 * the call throws.
 */
package base.hubble

import android.util.Log

import base.hubble.database.DeviceEvent
import base.hubble.database.DeviceProfile

import com.jalbebex.HubbleApplication

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

val TAG = "EventLog"

/**
 * Page size sent with every timeline request in this file; the count parameters do not change it.
 */
val PAGE_SIZE = 500

fun getTimelineForDevice(apiKey: String?, device: DeviceProfile?, page: Int, count: Int, callback: (List<DeviceEvent>) -> Unit) {

    // A null device sends a null registration id to the service.
    Api.getInstance().getService().getTimelineEventsForDevice(device?.registrationId, apiKey, null, null, null,  page, PAGE_SIZE, true, object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
        override fun success(t: Models.ApiResponse<Models.TimelineEventList>?, response: Response?) {

            var events = t?.data?.events
            // The callback fires only when the response carries an event list; an empty list is
            // still delivered as an empty result.
            if (events != null) {
                var newArray = ArrayList<DeviceEvent>()
                for(e in events) {
                    newArray.add(DeviceEvent(e))
                }
                callback(newArray)
            }
        }

        override fun failure(error: RetrofitError?) {
            error!!.printStackTrace()
        }
    })
}

fun getTimelineEvents(apiKey: String?, page: Int, count: Int, callback: (List<DeviceEvent>) -> Unit) {

    // Same as the per-device fetch, but across all devices of the account, with no device id and
    // no flag argument.
    Api.getInstance().getService().getTimelineEvents(apiKey, null, null, null, page, PAGE_SIZE, object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
        override fun success(t: Models.ApiResponse<Models.TimelineEventList>?, response: Response?) {

            var events = t?.data?.events
            if (events != null) {
                var newArray = ArrayList<DeviceEvent>()
                for(e in events) {
                    newArray.add(DeviceEvent(e))
                }
                callback(newArray)
            }
        }

        override fun failure(error: RetrofitError?) {
            error!!.printStackTrace()
        }
    })
}

fun getTimelineEventsByDay(apiKey: String?, afterDay: String, page: Int, callback: (List<DeviceEvent>) -> Unit) {

    // The try only covers building and enqueueing the request; errors inside the asynchronous
    // success or failure handlers happen later and are not caught here.
    try {
        Api.getInstance().getService().getTimelineEventsByDay(apiKey, afterDay, null, null, page, PAGE_SIZE, object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
            override fun success(t: Models.ApiResponse<Models.TimelineEventList>?, response: Response?) {

                var events = t?.data?.events
                if (events != null) {
                    var newArray = ArrayList<DeviceEvent>()
                    for (e in events) {
                        newArray.add(DeviceEvent(e))
                    }
                    callback(newArray)
                }
            }

            override fun failure(error: RetrofitError?) {
                error!!.printStackTrace()
            }
        })
    }
    catch (e: Exception) {
        e.printStackTrace()
    }
}

fun getTimelineEventsByDayForDevice(apiKey: String?, page: Int, device: DeviceProfile?, startTime: String, endTime: String, callback: (List<DeviceEvent>, totalPage: Int, totalRecords: Int) -> Unit)
{
    try {
        // Unlike the first two functions, this endpoint takes PAGE_SIZE before page.
        Api.getInstance().getService().getTimelineEventsByDayForDevice(device?.registrationId, apiKey, startTime, endTime, PAGE_SIZE, page, object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
            override fun success(t: Models.ApiResponse<Models.TimelineEventList>?, response: Response?) {
                var events = t?.data?.events
                if (events != null) {
                    var newArray = ArrayList<DeviceEvent>()
                    for(e in events) {
                        // First pass collects only alert-36 events so they can be ranked by value.
                        if (e.alert == 36) {
                            newArray.add(DeviceEvent(e))
                        }
                    }

                    // Highest value first
                    Collections.sort(newArray, object : Comparator<DeviceEvent> {
                        // Collections.sort is stable, so events with equal values keep their
                        // server order.
                        override fun compare(lhs: DeviceEvent, rhs: DeviceEvent): Int {
                            return rhs.value.compareTo(lhs.value)
                        }
                    });

                    // Collects the ids of up to three top-valued events, one per guard below, so
                    // fewer than three events causes no index error.
                    var topActivityEvents = ArrayList<Int>()
                    if (newArray.size > 0) {
                        topActivityEvents.add(newArray[0].eventID)
                        Log.d(TAG, "top 3: id = ${newArray[0].eventID} value = ${newArray[0].value}")
                    }
                    if (newArray.size > 1) {
                        topActivityEvents.add(newArray[1].eventID)
                        Log.d(TAG, "top 3: id = ${newArray[1].eventID} value = ${newArray[1].value}")
                    }
                    if (newArray.size > 2) {
                        topActivityEvents.add(newArray[2].eventID)
                        Log.d(TAG, "top 3: id = ${newArray[2].eventID} value = ${newArray[2].value}")
                    }

                    // Number of alert-36 events dropped from this page, e.g. 5 such events gives 5
                    // - 3 = 2, and 2 or fewer gives 0.
                    var decrease = newArray.size - topActivityEvents.size

                    Log.d(TAG, "bta event : ${newArray.size} top : ${topActivityEvents.size} - decrease : $decrease")

                    // The list is rebuilt from the raw events so that kept events stay in server
                    // order, not sorted order.
                    newArray.clear()

                    // Keep all non-activity events plus only the top activity events
                    for (e in events) {
                        // The raw eventId is matched against DeviceEvent.eventID values taken from
                        // the sorted list; every event whose alert is not 36 passes.
                        if (e.alert != 36 || topActivityEvents.contains(e.eventId)) {
                            newArray.add(DeviceEvent(e))
                        }
                    }

                    // Caches the unadjusted server total under "registrationId_startTime_endTime";
                    // device must be non-null here.
                    HubbleApplication.AppConfig.putInt(device!!.registrationId + "_" + startTime + "_" + endTime, t!!.data.total_events)
                    // Reported total is the server total minus this page's drops, e.g. 120 - 2 =
                    // 118.
                    callback(newArray, t!!.data!!.totalPages, t!!.data.total_events - decrease)
                }
            }

            override fun failure(error: RetrofitError?) {
                Log.e(TAG, "getTimelineEventsByDayForDevice failed", error)
            }
        })
    }
    catch (e: Exception) {
        e.printStackTrace()
    }
}

fun getTimelineEventsByDayForDeviceBeforeStartTime(apiKey: String?, page: Int, device: DeviceProfile?, existingEvents : List<DeviceEvent>, beforeStartTime: String, callback: (List<DeviceEvent>, List<DeviceEvent>) -> Unit)
{
    try {
        // Asks for events before beforeStartTime rather than within a start and end window.
        Api.getInstance().getService().getTimelineEventsByDayForDeviceBeforeStartTime(device?.registrationId, apiKey, beforeStartTime, PAGE_SIZE, page, object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
            override fun success(t: Models.ApiResponse<Models.TimelineEventList>?, response: Response?) {
                var events = t?.data?.events
                if (events != null) {
                    var newArray = ArrayList<DeviceEvent>()
                    for (e in events) {
                        // Stamps the device's registration id onto each raw event before wrapping,
                        // so every returned DeviceEvent carries it; a null device stamps null.
                        e.device_registration_id = device?.registrationId
                        newArray.add(DeviceEvent(e))
                    }
                    // existingEvents is handed back untouched next to the new page, so the caller
                    // can merge the two.
                    callback(existingEvents, newArray)
                }
            }

            override fun failure(error: RetrofitError?) {

            }
        })
    }
    catch (e: Exception) {
        e.printStackTrace()
    }
}

fun getTimelineEventsByDayForDeviceBeforeStartTimeByScrolling(apiKey: String?, page: Int, device: DeviceProfile?, beforeStartTime: String, callback: (List<DeviceEvent>) -> Unit)
{
    try {
        // Same endpoint as the previous function, but it neither stamps the registration id nor
        // carries existing events.
        Api.getInstance().getService().getTimelineEventsByDayForDeviceBeforeStartTime(device?.registrationId, apiKey, beforeStartTime, PAGE_SIZE, page, object : Callback<Models.ApiResponse<Models.TimelineEventList>> {
            override fun success(t: Models.ApiResponse<Models.TimelineEventList>?, response: Response?) {
                var events = t?.data?.events
                if (events != null) {
                    var newArray = ArrayList<DeviceEvent>()
                    for (e in events) {
                        newArray.add(DeviceEvent(e))
                    }
                    callback(newArray)
                }
            }

            override fun failure(error: RetrofitError?) {

            }
        })
    }
    catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Synchronous call that runs on the calling thread; eventIds is passed through as one string.
 */
fun deleteTimelineEvent(deviceId: String?, apiKey: String?, eventIds: String?):Response?
{
    var response: Response? = null
    try
    {
        val apiClient:Api = Api.getInstance()

        response = apiClient.service.deleteTimelineEvents(deviceId, apiKey, eventIds, true)
    }
    catch (e:Exception) {
        e.printStackTrace()
    }

    // Null when the call threw; otherwise the service's Response.
    return response

}
