package cyvidor

import android.content.Context
import android.content.SharedPreferences
import java.security.SecureRandom
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import ttp.orbu.sdk.TTPOrbuSdk
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.init.TTPOrbuActiveResult
import ttp.orbu.sdk.init.TTPOrbuContext
import ttp.orbu.sdk.init.TTPOrbusActiveCallback

/**
 * Hands out the SDK's shared state and use cases: what the host gave at activation (runtimeInfo),
 * the SDK state (appState), storage (feature flags, events, users), the configs in force and the
 * use cases the engine runs.
 */
object ServiceLocator {
    private val component = Component()

    @JvmStatic
    fun components(): Component = component

    @JvmStatic
    fun getComponent(): Component = component

    @JvmStatic
    fun component(): Component = component

    @JvmStatic
    fun eventRepository(): EventRepository2 = component.storage().eventRepository()

    @JvmStatic
    fun features(): FeatureRepository = component.storage().featureFlags()

    @JvmStatic
    fun activateService(): ActivationService = ActivationService

    class Component {
        private val runtime = RuntimeInfo()
        private val state = AppState()
        private val store = Storage(runtime)
        private val cases = UseCases(runtime)
        private val configs = Configurations()

        fun runtimeInfo(): RuntimeInfo = runtime
        fun appState(): AppState = state
        fun storage(): Storage = store
        fun useCases(): UseCases = cases
        fun configurations(): Configurations = configs
        fun configManager(): Configurations = configs
    }

    /** What the host handed over at activation. */
    class RuntimeInfo {
        @Volatile
        var orbuContext: TTPOrbuContext? = null
            private set

        @Volatile
        var appContext: Context? = null

        private val delay = DelayState()

        fun setContext(context: TTPOrbuContext) {
            orbuContext = context
            appContext = context.applicationContext
        }

        fun delayState(): DelayState = delay

        /** The SDK's "config" preferences (experiment group and the like), cleared on cleanup. */
        fun preferences(): SharedPreferences =
            requireNotNull(appContext) { "SDK is not activated" }.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    /** Whether the next config fetch waits the extra or the perf-score delay. */
    class DelayState {
        @Volatile
        var extraDelay: Boolean = false

        @Volatile
        var nonZeroScoreDelay: Boolean = false
    }

    class AppState {
        @Volatile
        var sdkState: TTPOrbuSdk.OrbuState? = null
    }

    class Storage(private val runtime: RuntimeInfo) {
        private val features = FeatureRepository()

        @Volatile
        private var events: EventRepositoryImpl? = null

        fun featureFlags(): FeatureRepository = features

        /** The event store over the SDK's database; built on first use after activation. */
        @Synchronized
        fun eventRepository(): EventRepositoryImpl = events ?: run {
            val database = RoomDatabaseHolder.getDatabase(requireNotNull(runtime.appContext) { "SDK is not activated" })
            EventRepositoryImpl(
                database.getEventsDao(),
                database.getSentEventDao(),
                GeneralConfigStore(),
                SandboxManager2.instance.eventsRegistry,
                SecureRandom(),
            ).also { events = it }
        }

        fun userRepository(): UserStore = UserStore(runtime)

        /** Drops the stores built over the database (after it was reset). */
        @Synchronized
        fun reset() {
            events = null
        }
    }

    /** The user record of this install, read on the caller's thread. */
    class UserStore(private val runtime: RuntimeInfo) {
        fun currentUser(): TtpUser? = runCatching {
            val database = RoomDatabaseHolder.getDatabase(requireNotNull(runtime.appContext))
            runBlocking { UserRepositoryImpl(database.getUserDao()).getCurrent() }
        }.getOrNull()
    }

    /** The configs in force. */
    class Configurations {
        fun general(): GeneralConfig = GeneralConfigStore.config as GeneralConfig

        fun orbuCode(): OrbuCodeConfig = OrbuCodeHolder().getConfig()
    }

    class UseCases(private val runtime: RuntimeInfo) {
        fun setLocalGeneralConfig() = LocalConfigUseCase(ConfigType.General)

        fun setLocalOrbucodeConfig() = LocalConfigUseCase(ConfigType.OrbuCode)

        fun getExternalGeneralConfig() = ExternalConfigUseCase(ConfigType.General)

        fun getExternalOrbucodeConfig() = ExternalConfigUseCase(ConfigType.OrbuCode)

        fun crashLogProcess() = CrashLogProcessUseCase()

        fun configDelayRetrieval() = ConfigDelayRetrieval(runtime)

        fun activation() = EventUseCase { ActivationEvent() }

        fun heartbeat() = EventUseCase { HeartbeatEvent() }

        fun eventHandler() = SchedulerUseCase()

        fun validateGeckoPackage() = GeckoPackageValidation()
    }

    /** Waits the delay before the next config fetch. */
    class ConfigDelayRetrieval(private val runtime: RuntimeInfo) {
        suspend operator fun invoke(params: ConfigDelayParams): UseCaseResult<Any, Any> =
            ConfigRefreshUseCase(
                GeneralConfigRepository(GeneralConfigStore()),
                requireNotNull(runtime.orbuContext) { "SDK is not activated" },
                features(),
            ).execute(params)
    }

    /** Hands an event built by [event] to the engine's event scheduler. */
    class EventUseCase(private val event: () -> TtpEvent<out Payload>) {
        suspend operator fun invoke(): UseCaseResult<TtpEvent<out Payload>, Throwable> =
            runCatching { event() }.fold(
                onSuccess = {
                    SandboxManager2.instance.eventsHandler.handle(it)
                    UseCaseResult.Success(it)
                },
                onFailure = { UseCaseResult.Error(it) },
            )
    }

    /** Starts the periodic event upload and reports once it runs. */
    class SchedulerUseCase {
        operator fun invoke(): Flow<UseCaseResult<Unit, Throwable>> = flow {
            val result = runCatching { SandboxManager2.instance.eventsHandler.startScheduler() }
            emit(result.fold(onSuccess = { UseCaseResult.Success(Unit) }, onFailure = { UseCaseResult.Error(it) }))
        }
    }

    /** The suspending form of activation; the result is what the callback gets. */
    object ActivationService {
        suspend fun activate(context: TTPOrbuContext, state: TTPOrbuSdk.OrbuState): TTPOrbuActiveResult =
            suspendCoroutine { continuation ->
                SandboxManager2.getInstance().activate(context, state, object : TTPOrbusActiveCallback {
                    override fun response(result: TTPOrbuActiveResult) {
                        continuation.resume(result)
                    }
                })
            }
    }

    private const val PREFERENCES = "config"
}

/** The feature switches of the General config in force. */
class FeatureRepository {
    fun isEnabled(name: String): Boolean =
        (GeneralConfigStore.config as? GeneralConfig)?.isFeatureEnabled(name) ?: false

    fun isFeatureEnabled(name: String): Boolean = isEnabled(name)
}
