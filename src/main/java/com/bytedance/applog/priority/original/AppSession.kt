/*
 * Turns app sessions into "launch" and "terminate" events sent through EventTracker, and uses
 * SessionDatabase to keep whatever could not be sent yet. newSession first tries to track a launch
 * directly and writes it to the store only if tracking fails. When the session id changes, it
 * replays stored history and notifies the listener. Replaying runs under a mutex: it tracks every
 * stored launch, then the stored terminates of all sessions except the current one. Each stored
 * row is deleted only after its event is accepted, so rows that fail stay stored for a later pass.
 */
package com.bytedance.applog.priority.original

import com.bytedance.applog.priority.PriorityContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class AppSession(val context: PriorityContext, private val listener: AppSessionListener, private val eventTracker: EventTracker) {
    /**
     * Volatile because it is written by newSession on the caller's thread and read by packing code
     * that may run on the IO thread.
     */
    @Volatile
    private var currentSessionId: String? = null
    /**
     * Serializes history passes so one pass finishes reading, tracking and removing rows before
     * another starts. Without it, two passes could read the same stored rows and track them twice.
     */
    private val packingHistorySessionMutex = Mutex()
    /**
     * Created on first use, so a session that only tracks launches directly may never open the
     * database.
     */
    private val store by lazy {
        SessionDatabase(
            context.logger,
            context.context,
            context.config.appId
        )
    }

    /**
     * @return true if the launch was tracked or saved to the store, false otherwise.
     */
    fun newSession(sessionId: String, isForegroundSession: Boolean, timestamp: Long, extraParams: String?): Boolean {
        context.logger.info("AppSession:newSession") {
            "start to new field, sessionId = $sessionId, isForegroundSession = $isForegroundSession"
        }
        // The old id is captured before the overwrite so the change check below can compare the
        // two.
        val last = currentSessionId
        currentSessionId = sessionId

        val launch = AppSessionLaunch(sessionId, isForegroundSession, extraParams.toJson(), timestamp)
        // runBlocking holds the calling thread until tracking and any fallback insert finish, so
        // the Boolean result is final when it is returned.
        val success = runBlocking {
            // removable is false because this launch has not been written to the store, so there
            // is no row to delete.
            if (trackLaunch(launch, false)) {
                return@runBlocking true
            }
            if (store.insertLaunch(sessionId, isForegroundSession, extraParams, timestamp)) {
                true
            } else {
                context.logger.err("AppSession:newSession", null) {
                    "failed to insert field, sessionId = $sessionId"
                }
                false
            }
        }
        // currentSessionId was already set to sessionId above, so it keeps the new id even when
        // false is returned here.
        if (!success) {
            return false
        }
        // Only a real id change packs history and notifies the listener. For example, null then
        // "a" takes this branch; calling with "a" again skips it.
        if (last != currentSessionId) {
            context.logger.info("AppSession:newSession") {
                "activate field change from $last to $sessionId. isForegroundSession = $isForegroundSession."
            }
            // Runs asynchronously, so this call returns before the history is tracked.
            packHistorySessionEvents()
            // A listener exception is logged and swallowed, so a launch that was recorded still
            // returns true.
            try {
                listener.onSessionChanged(currentForeground = isForegroundSession, currentSessionId = sessionId, lastSessionId = last)
            } catch (t: Throwable) {
                context.logger.err("AppSession:newSession", t) {
                    "call AppSessionListener#onSessionChanged() error."
                }
            }
        }
        return true
    }

    /**
     * Saves the duration of [pageName] to the store.
     */
    fun addPageDuration(sessionId: String, pageName: String, duration: Long, extraParams: String?) {
        context.logger.info("AppSession:addDuration") {
            "start save page to persistable store, pageName = $pageName, duration = $duration"
        }
        store.insertPage(sessionId, pageName, duration, extraParams)
    }

    fun removeLaunch(sessionId: String) {
        context.logger.info("AppSession:removeSessionLaunch") {
            "start remove session launch data, sessionId = $sessionId"
        }
        store.removeLaunch(sessionId)
        context.logger.info("AppSession:removeSessionLaunch") {
            "finish remove session launch data, sessionId = $sessionId"
        }
    }

    /**
     * Removes the stored pages of the session from the database.
     */
    fun removeTerminate(sessionId: String) {
        context.logger.info("AppSession:removeSessionTerminate") {
            "start remove session terminate data, sessionId = $sessionId"
        }
        store.removePages(sessionId)
        context.logger.info("AppSession:removeSessionTerminate") {
            "finish remove session terminate data, sessionId = $sessionId"
        }
    }

    /**
     * Fire-and-forget variant; syncPackHistorySessionEvents does the same work in the caller's
     * coroutine.
     */
    fun packHistorySessionEvents() {
        context.logger.info("AppSession:packHistorySessionEvents") {
            "$this start to pack history session on ui thread..."
        }

        // Snapshots the id before dispatching, so a newSession call made afterwards cannot change
        // which session the queued pass excludes.
        val currentSessionId = currentSessionId
        runOnIOThread {
            packHistorySessionEventsExcludeSession(currentSessionId)
        }
    }

    suspend fun syncPackHistorySessionEvents() {
        context.logger.info("AppSession:packHistorySessionEvents") {
            "$this start to pack history session on ui thread..."
        }
        packHistorySessionEventsExcludeSession(currentSessionId)
    }

    /**
     * Returns whatever EventTracker reports. With the default removable = true, an accepted launch
     * also has its stored row deleted, which is how replayed history is cleared.
     */
    suspend fun trackLaunch(launch: AppSessionLaunch, removable: Boolean = true): Boolean {
        context.logger.info("AppSession:trackLaunch") {
            "start track session launch: sessionId = ${launch.sessionId}"
        }
        // The payload is lazy, so the JSON and the eventMetaFactory calls run only if the tracker
        // reads the value.
        val insert = eventTracker.onEvent("launch", Model.EventType.Launch.type, lazy {
            JSONObject().apply {
                launch.extraParams?.also {
                    // The fixed keys are put after this merge, so any extra param with the same
                    // name is replaced.
                    mergeJson(this@apply, it)
                }
                put("session_id", launch.sessionId)
                // Foreground launches omit the key entirely instead of writing false.
                if (!launch.isForeground) {
                    put("is_background", true)
                }
                put("datetime", formatDateTime(launch.timestamp))
                put("local_time_ms", launch.timestamp)
                put("nt", context.config.eventMetaFactory.nt())
                // Launch events always carry index 0, while terminate events carry 999999.
                put("tea_event_index", 0)
                val eventId = context.config.eventMetaFactory.eventId()
                put("event_id", eventId)
                // monitor_id repeats the same eventId value as a string.
                put("monitor_id", eventId.toString())
                val abSdkVersion = context.config.eventMetaFactory.abSdkVersion()
                if (!abSdkVersion.isNullOrEmpty()) {
                    put("ab_sdk_version", abSdkVersion)
                }
                val stainedValue = context.config.eventMetaFactory.sentryStainedValue("launch")
                // Values of zero or below are left out of the payload.
                if (stainedValue > 0) {
                    put("event_stained", stainedValue)
                }
                // User fields are added only when the flag is on and user() is non-null.
                if (context.config.eventUidEnabled) {
                    context.config.eventMetaFactory.user()?.also {
                        put("user_id", it.userId)
                        put("user_unique_id", it.uuid)
                        put("uid", it.uid)
                        put("user_type", it.userType)
                        put("user_is_login", it.userIsLogin)
                        put("user_is_auth", it.userIsAuth)
                    }
                }
            }
        })
        // Counted on every attempt, whether or not the tracker accepted the event.
        context.config.priorityCallback.monitorIncreaseStats("priority_collect_launch", 1)
        context.logger.info("AppSession:trackLaunch") {
            "track session launch (sessionId = ${launch.sessionId}) inserted: $insert"
        }
        if (insert && removable) {
            removeLaunch(launch.sessionId)
        }
        return insert
    }

    /**
     * Like trackLaunch, but it has no return value and always deletes the stored pages of the
     * session once the event is accepted.
     */
    suspend fun trackTerminate(session: AppSessionTerminate) {
        context.logger.info("AppSession:trackTerminate") {
            "start track session events: sessionId = ${session.sessionId}"
        }
        val insert = eventTracker.onEvent("terminate", Model.EventType.Terminate.type, lazy {
            JSONObject().apply {
                // Time fields reflect when the terminate is tracked, not when the session ended.
                val timeMills = System.currentTimeMillis()
                if (session.extraParams.length() > 0) {
                    mergeJson(this, session.extraParams)
                }
                put("session_id", session.sessionId)
                put("duration", session.duration / 1000)
                put("activities", session.pageNames)
                put("datetime", formatDateTime(timeMills))
                put("local_time_ms", timeMills)
                // Seconds by integer division; for example, 1700000000999 becomes 1700000000.
                put("stop_ts", timeMills / 1000)
                put("nt", context.config.eventMetaFactory.nt())
                put("tea_event_index", 999999)
                val eventId = context.config.eventMetaFactory.eventId()
                put("event_id", eventId)
                put("monitor_id", eventId.toString())
                val abSdkVersion = context.config.eventMetaFactory.abSdkVersion()
                if (!abSdkVersion.isNullOrEmpty()) {
                    put("ab_sdk_version", abSdkVersion)
                }
                val stainedValue = context.config.eventMetaFactory.sentryStainedValue("terminate")
                if (stainedValue > 0) {
                    put("event_stained", stainedValue)
                }
                if (context.config.eventUidEnabled) {
                    context.config.eventMetaFactory.user()?.also {
                        put("user_id", it.userId)
                        put("user_unique_id", it.uuid)
                        put("uid", it.uid)
                        put("user_type", it.userType)
                        put("user_is_login", it.userIsLogin)
                        put("user_is_auth", it.userIsAuth)
                    }
                }
            }
        })
        context.config.priorityCallback.monitorIncreaseStats("priority_collect_terminate", 1)
        context.logger.info("AppSession:trackTerminate") {
            "track session terminate (sessionId = ${session.sessionId}) inserted: $insert"
        }
        // Pages are removed only on acceptance; if the tracker refuses, they remain for the next
        // history pass.
        if (insert) {
            removeTerminate(session.sessionId)
        }
    }

    /**
     * Launches are not filtered by session, but terminates exclude currentSessionId so the live
     * session's pages are not closed early. A throw from any step stops the rest of this pass and
     * is only logged; unprocessed rows stay stored.
     */
    private suspend fun packHistorySessionEventsExcludeSession(currentSessionId: String?) {
        packingHistorySessionMutex.withLock {
            try {
                val launches = store.getAllLaunch()
                context.logger.info("AppSession:packHistorySessionEvents") {
                    "$this start to pack history ${launches.size} launch event on ui thread with locked..."
                }
                launches.forEach {
                    trackLaunch(it)
                }

                val terminates = store.queryTerminates(currentSessionId)
                context.logger.info("AppSession:packHistoryTerminates") {
                    "$this start to pack history ${terminates.size} terminate event on ui thread with locked..."
                }
                terminates.forEach {
                    trackTerminate(it)
                }
            } catch (t: Throwable) {
                context.logger.err("AppSession:packHistoryTerminates", t) {
                    "$this track history terminates failed."
                }
            }
        }
    }


}
