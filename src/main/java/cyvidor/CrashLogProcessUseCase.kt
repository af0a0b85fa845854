package cyvidor

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult

/** Where the crash logs to watch are kept. */
data class CrashLogRequest(val path: String)

/**
 * Looks over the crash-log folder: each file or folder created, changed or deleted since the last
 * look (tracked in the preferences "ttpCrashlog") is reported in one crashLog event with its
 * content, and then marked as seen. Emits the number of changes reported, or the failure.
 */
class CrashLogProcessUseCase(
    private val context: () -> Context = { requireNotNull(ServiceLocator.components().runtimeInfo().appContext) { "SDK is not activated" } },
    private val events: () -> EventScheduler = { SandboxManager2.instance.eventsHandler },
    private val clientIdentifier: () -> String = { ServiceLocator.components().storage().userRepository().currentUser()?.clientIdentifier.orEmpty() },
) {
    operator fun invoke(request: CrashLogRequest): Flow<UseCaseResult<*, *>> = flow {
        val result = try {
            val tracker = SharedPrefsFileTracker(context().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))
            val root = File(request.path)
            val present = if (root.exists()) root.walkTopDown().drop(1).toList() else emptyList()
            val presentFiles = present.filter { it.isFile }.map { it.path }
            val presentFolders = present.filter { it.isDirectory }.map { it.path }
            // Present entries, then the tracked ones that have gone.
            val entries = presentFiles.map { it to false } + presentFolders.map { it to true } +
                tracker.sendLogs(presentFiles).map { it to false } + tracker.sendSamples(presentFolders).map { it to true }
            val changes = entries.map { (path, isDirectory) -> tracker.prepareFile(path, isDirectory) }
                .filter { it.fileChangeState != FileChangeState.UNCHANGED && it.fileChangeState != FileChangeState.NOT_CREATED }
            if (changes.isNotEmpty()) {
                events().handle(CrashlogEvent(metadata = CrashlogEvent.Metadata(data = changes, clientIdentifier = clientIdentifier())))
            }
            changes.forEach { tracker.cleanupFile(it.filePath, it.isDirectory) }
            UseCaseResult.Success(changes.size)
        } catch (t: Throwable) {
            Logger.loge("Crash log collection failed", TAG, t)
            UseCaseResult.Error(t)
        }
        emit(result)
    }

    private companion object {
        const val PREFERENCES = "ttpCrashlog"
        const val TAG = "CrashLogProcessUseCase"
    }
}

/** Cancels the SDK's running background work. */
object ActiveCoroutines {
    fun cancel() = AppScope.cancel()
}
