package com.bytedance.pumbaa.inventory

import android.content.Context
import com.bytedance.pumbaa.common.business.worker.PumbaaWorkerThread
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Collects API call events per time grid (period seconds): each event is counted into an
 * [AggregatedEvent]; on each new grid the counts are flushed to a file of this process and the
 * files of earlier grids are merged and uploaded through the event monitor.
 */
object ReportManager {
    const val SERVICE_NAME = "pumbaa_api_calling"
    private const val DIR_NAME = "pumbaa_api_calling"

    /** Length of a time grid, in seconds. */
    @Volatile
    var period: Long = 60 * 60
        private set

    @Volatile
    var needReportFields: List<String> = emptyList()
        private set

    private var eventMonitor: IEventMonitor? = null
    private var baseDir: File? = null
    private var lastGrid = -1L
    private var flushTask: PumbaaWorkerThread.ScheduleTask? = null

    fun init(context: Context, eventMonitor: IEventMonitor?, period: Long, reportFields: List<String>) {
        this.eventMonitor = eventMonitor
        this.period = if (period > 0) period else this.period
        this.needReportFields = reportFields
        baseDir = File(context.filesDir, DIR_NAME).apply { mkdirs() }
        lastGrid = currentTimeGrid()
        flushTask?.cancel()
        // Events of grids that ended before this start are uploaded now; then once per grid.
        PumbaaWorkerThread.getHandler().post { baseDir?.let { AggregatedEvent.reportInNeed(it) } }
        flushTask = PumbaaWorkerThread.schedule({ onGridTick() }, this.period * 1000, true)
    }

    /**
     * Index of the current time grid: seconds since the epoch, rounded down to the period.
     */
    fun currentTimeGrid(): Long {
        val seconds = System.currentTimeMillis() / 1000
        return seconds - seconds % period
    }

    fun reportLocal(event: ApiCallingEvent) {
        AggregatedEvent.count(event, !ApiCallingServiceImpl.isInitSucc())
        val grid = currentTimeGrid()
        if (lastGrid != -1L && grid != lastGrid) {
            PumbaaWorkerThread.getHandler().post { onGridTick() }
        }
    }

    /** Flushes this process's counts and uploads what earlier grids left. Runs on the worker. */
    fun flushAndReport() {
        val dir = baseDir ?: return
        AggregatedEvent.flush(dir)
        AggregatedEvent.reportInNeed(dir)
    }

    private fun onGridTick() {
        lastGrid = currentTimeGrid()
        flushAndReport()
    }

    fun upload(event: AggregatedEvent) {
        val monitor = eventMonitor ?: return
        val category = JSONObject()
        event.statusMap().forEach { (k, v) -> category.put(k, v.toString()) }
        val metric = JSONObject().put("count", event.count())
        val extra = JSONObject().put("call_stacks", JSONArray(event.getCallStacks().toList()))
        monitor.monitorEvent(SERVICE_NAME, category, metric, extra)
    }
}
