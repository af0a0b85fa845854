/*
 * Wipes the SDK's local state on cleanup: the database, both preference stores, both config
 * handlers, the sandbox runtime and schedulers, component storage and active coroutines. The steps
 * run in a fixed order. Each step's failure is rethrown as a CleanUpFailure tagged with that
 * step's error type, which skips all later steps. The outer handler logs the failure and rethrows
 * it, wrapping any other throwable as a CleanUpFailure of type Unknown.
 */
package cyvidor

import android.content.SharedPreferences
import ttp.orbu.sdk.app.domain.entity.cleanup.CleanUpSystemErrorType

class SystemCleaner(
    private val databaseManager: DatabaseManager,
    private val configSharedPreferences: SharedPreferences,
    private val crashlogSharedPreferences: SharedPreferences,
    private val generalConfigHandler: ConfigurationHandler,
    private val orbucodeConfigHandler: ConfigurationHandler
) : CleanUpListener {
    private val tag = SystemCleaner::class.simpleName.toString()
    override fun onCleanUp() {
        // The outer runCatching catches the CleanUpFailure thrown from an inner onFailure, so one
        // log line is written before it is rethrown.
        runCatching {
            runCatching {
                databaseManager.deleteDatabase()
            }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.DeleteDatabase,
                    it
                )
            }
            runCatching {
                // commit writes synchronously, so the config preferences are emptied on disk
                // before the handlers are reset.
                configSharedPreferences.edit().clear().commit()
            }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.ClearConfigPreferences,
                    it
                )
            }
            runCatching {
                crashlogSharedPreferences.edit().clear().commit()
            }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.ClearCrashLogPreferences,
                    it
                )
            }
            runCatching {
                generalConfigHandler.reset()
            }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.ResetGeneralConfig,
                    it
                )
            }
            runCatching {
                orbucodeConfigHandler.reset()
            }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.ResetOrbucodeConfig,
                    it
                )
            }
            runCatching {
                // After this, SandboxInterceptor treats requests as Success until a new runtime is
                // assigned.
                SandboxManager.getInstance().orbuCodeRuntime = null
            }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.ClearRuntime,
                    it
                )
            }
            runCatching {
                SandboxManager.getInstance().cancelSchedulers()
            }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.CleanOldComponentInstance,
                    it
                )
            }
            // Resets component storage, which is tagged separately from the scheduler cancellation
            // above.
            runCatching { ServiceLocator.components().storage().reset() }
                .onFailure {
                    throw CleanUpListener.CleanUpError.CleanUpFailure(
                        CleanUpSystemErrorType.CleanNewComponentInstance,
                        it
                    )
                }

            // Reached only if every earlier step succeeded.
            runCatching { ActiveCoroutines.cancel() }.onFailure {
                throw CleanUpListener.CleanUpError.CleanUpFailure(
                    CleanUpSystemErrorType.CancelActiveCoroutines,
                    it
                )
            }

        }.onFailure { throwable ->
            when (throwable) {
                is CleanUpListener.CleanUpError.CleanUpFailure -> {
                    // A step failure keeps its own error type in the log and is rethrown
                    // unchanged.
                    Logger.loge(
                        "Error while trying to clean up the system with code: ${throwable.errorType}",
                        tag,
                        throwable
                    )
                    throw throwable
                }

                else -> {
                    // Any other throwable is logged under Unknown and wrapped, so the failure
                    // leaving this handler is a CleanUpFailure.
                    Logger.loge(
                        "Error while trying to clean up the system with code: ${CleanUpSystemErrorType.Unknown}",
                        tag,
                        throwable
                    )
                    throw CleanUpListener.CleanUpError.CleanUpFailure(
                        CleanUpSystemErrorType.Unknown,
                        throwable
                    )
                }
            }
        }
    }

}
