/*
 * Runs the SDK sandbox lifecycle. activate sets global context and state, builds essential
 * components synchronously when they are needed, then launches core setup, service activation and
 * schedulers on AppScope, and reports readiness through a callback. Config comes in through
 * loadLocalConfig2 and a repeating cloud loop, either sequential (loadCloudConfigV142) or parallel
 * through the fetch jobs (loadCloudConfigV152). Both paths end in onConfigLoaded, which applies
 * the general config or rebuilds the code runtime and native validator under LOCK. Most
 * collaborators are lateinit fields that initEssentialComponents must fill before later steps read
 * them. cancelSchedulers, clearData and cleanup undo this by clearing flags, cancelling
 * schedulerJob and resetting stores.
 */
package cyvidor

import android.content.Context
import android.util.Log
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ttp.orbu.sdk.TTPOrbuSdk.OrbuState
import ttp.orbu.sdk.TTPOrbuUtil
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.GeneralConfig
import ttp.orbu.sdk.configuration.model.OrbuCodeConfig
import ttp.orbu.sdk.configuration.model.ServerAPIType
import ttp.orbu.sdk.configuration.model.ServerConfig
import ttp.orbu.sdk.configuration.model.orbuCode
import ttp.orbu.sdk.init.TTPOrbuActiveResult
import ttp.orbu.sdk.init.TTPOrbuContext
import ttp.orbu.sdk.init.TTPOrbusActiveCallback
import ttp.orbu.sdk.netnative.TTPOrbuNetworkCaller

class SandboxManager2 {

    /**
     * Builds the database, upload and challenge clients on top of the essential components. It
     * reads networkModule, serverConfigManager, networkManager, appId and sessionIdManager, so
     * initEssentialComponents must run first. Each HTTP client gets its own
     * ServerConfigInterceptor keyed by a ServerAPIType, so logging, sampling and challenge
     * requests follow separate server configs. It runs inside the coroutine launched by activate.
     */
    private fun initCoreComponents() {
        Logger2.logi("Init essential but time consuming components", TAG)
        // databaseManager is assigned here and not during essential init, so
        // isComponentReady("databaseManager") stays false until this background coroutine reaches
        // this point.
        this.databaseManager = DatabaseManager(appContext)
        val database = RoomDatabaseHolder.getDatabase(this.databaseManager.context)
        val loggingApi = networkModule.createLoggingService(
            networkModule.createOkHttpClient(
                ServerConfigInterceptor(
                    ServerAPIType.LOGGING,
                    serverConfigManager,
                )
            )
        )
        val sampleApi = networkModule.createSamplingApi(
            networkModule.createOkHttpClient(
                ServerConfigInterceptor(
                    ServerAPIType.SAMPLING,
                    serverConfigManager,
                )
            )
        )
        val logUploader = LogUploader(
            networkManager,
            loggingApi,
            serverConfigManager,
            appId,
        )
        val sampleUploader = SampleUploaderImpl(
            networkManager,
            sampleApi,
            appContext,
            GeneralConfigStore(),
        )
        val challengeApi = networkModule.createChallengeApi(
            networkModule.createOkHttpClient(
                ServerConfigInterceptor(
                    ServerAPIType.CHALLENGE,
                    serverConfigManager,
                )
            )
        )
        val eventRepository = ServiceLocator.components().storage().eventRepository()
        val eventReposioty = SentEventRepository(database.getSentEventDao())

        // eventsHandler is the field created with the manager, so these dependencies go into the
        // same instance that applyGeneralConfig updates and activateSchedulers starts.
        eventsHandler.initialize(
            eventRepository,
            eventReposioty,
            logUploader,
            sessionIdManager,
            sampleUploader,
            ChallengeRepository(challengeApi, networkManager, serverConfigManager, appId),
            HashCashResolver(),
        )

        // Crash log collection starts only after event handling is wired, and it runs on its own
        // coroutine.
        collectCrashLogs()
    }

    // Invoked in Essential component target state
    fun loadLocalConfig2() {
        // runBlocking holds the caller until both local configs are stored and applied, so
        // initEssentialComponents sets isEssentialInitDone only after the config is in place.
        runBlocking {
            var tt0 = Tracer.startTrace()
            val newGeneralConfigResult =
                ServiceLocator.components().useCases().setLocalGeneralConfig().invoke()
            val func = "${TAG}.loadLocalConfig().SetLocalGeneralConfigUseCase"
            Tracer.getInstance().trace(func, tt0, true, TAG)
            when (newGeneralConfigResult) {
                is UseCaseResult.Success -> {
                    Logger2.logi("${func} -> Result: ${newGeneralConfigResult.value}", TAG)
                }

                is UseCaseResult.Error -> {
                    Logger2.logi("${func} -> Result: ${newGeneralConfigResult.error}", TAG)
                }
            }
            val func2 = "${TAG}.loadLocalConfig().onConfigLoaded(genConfig)"
            tt0 = Tracer.startTrace()
            // onConfigLoaded runs whether the use case returned Success or Error, so whatever
            // GeneralConfigStore.config holds is applied either way.
            onConfigLoaded(ConfigType.General)
            Tracer.getInstance().trace(func2, tt0, true, TAG)

            tt0 = Tracer.startTrace()
            val newOrbuResult =
                ServiceLocator.components().useCases().setLocalOrbucodeConfig().invoke()
            val func3 = "${TAG}.loadLocalConfig().SetLocalOrbucodeConfigUseCase"
            Tracer.getInstance().trace(func3, tt0, true, TAG)
            when (newOrbuResult) {
                is UseCaseResult.Success -> {
                    Logger2.logi("${func3} -> Result: ${newOrbuResult.value}", TAG)
                }

                is UseCaseResult.Error -> {
                    Logger2.logi("${func3} -> Result: ${newOrbuResult.error}", TAG)
                }
            }
            val func4 = "${TAG}.loadLocalConfig().onConfigLoaded(orbuConfig)"
            tt0 = Tracer.startTrace()
            // As with the general config, the runtime is rebuilt from the configurations component
            // even when the local use case returned Error.
            onConfigLoaded(ConfigType.OrbuCode)
            Tracer.getInstance().trace(func4, tt0, true, TAG)
        }
    }

    /**
     * Launches a coroutine that hands the crash directory under filesDir to the crash log use case
     * and logs every result the returned flow emits. The method returns before any log is
     * processed.
     */
    fun collectCrashLogs() {
        AppScope.launch {
            val filesDir = appContext.filesDir.toString()
            ServiceLocator.components().appState()
            val crashLogPath = filesDir + "/npth/crash"
            ServiceLocator.components().useCases().crashLogProcess().invoke(CrashLogRequest(crashLogPath))
                .collect(CrashLogCollector(this@SandboxManager2))
        }
    }

    /**
     * Assigned in initEssentialComponents. startPkiJob later gives it its API client and fetches
     * keys.
     */
    lateinit var pkiRepository: AttestationKeyProvider
    /**
     * Holds the SDK state that activate was given. initOrbuCodeRuntime reads it to decide whether
     * a new runtime starts enabled.
     */
    var state: OrbuStatus = OrbuStatus.InActive
    lateinit var ttpOrbuContext: TTPOrbuContext

    /**
     * Stays false until the native validator is first initialized with result 0. After that,
     * initOrbuCodeRuntime updates the validator instead of initializing it again. Nothing in this
     * class sets it back to false.
     */
    var nativeValidatorReady: Boolean = false
        private set
    /**
     * Holds the PKI fetch coroutine launched by startPkiJob.
     */
    private var servicesJob: Job? = null
    /**
     * Holds the latest iteration of the cloud config loop. startPkiJob checks whether it is
     * active, and cancelSchedulers and clearData cancel it.
     */
    private var schedulerJob: Job? = null
    /**
     * Set to true by setActive for any state except PRE_ACTIVE. Only cancelSchedulers and
     * clearData reset it.
     */
    var active: Boolean = false
        private set
    /**
     * Together with ConfigDelay.forceReinit, this flag decides essentialInitNeeded. cleanupResult
     * refuses to run while it is true.
     */
    var isEssentialInitDone: Boolean = false

    lateinit var databaseManager: DatabaseManager
    lateinit var networkManager: NetworkCallHandler
    lateinit var networkModule: NetworkModule
    lateinit var serverConfigManager: ServerConfigManager
    lateinit var sessionIdManager: SessionIdHandler
        private set
    lateinit var eventsRegistry: EventRegistry
    /**
     * It is written under LOCK in onConfigLoaded but read without the lock by
     * notifyPredefinedFlow, setState and isOrbuCodeRuntimeActive; volatile makes the latest write
     * visible to those readers. It is null when no runtime could be built, and after clearData.
     */
    @Volatile
    var orbuCodeRuntime: ResponseHandler? = null
    lateinit var appContext: Context
    lateinit var appId: String
    lateinit var configurationInterceptor: ServerConfigInterceptor3
    var eventsHandler: EventScheduler = EventScheduler()
    /**
     * simpleName is nullable, so logPerf calls receive TAG.orEmpty(). The field is internal so the
     * collectors and fetch jobs can tag their logs the same way.
     */
    internal val TAG = SandboxManager2::class.simpleName

    /**
     * Activates the sandbox for the given context and reports the outcome through [callback].
     */
    @Synchronized
    fun activate(context: TTPOrbuContext, state: OrbuState, callback: TTPOrbusActiveCallback) {
        try {
            // The instance is published first, so getInstance() and current() return this manager
            // to any code that runs during activation.
            instance = this
            ttpOrbuContext = context
            appContext = context.applicationContext

            // metrics reporter is initialized after we set global context
            Tracer.getInstance().initialize(appContext)
            var tt = Tracer.getInstance().start()

            // set global context to runtimeInfoService
            ServiceLocator.components().runtimeInfo().setContext(ttpOrbuContext)

            Logger2.logPerf(null, TAG.orEmpty(), "activate")
            Logger2.logi("Activate sandbox with ttpOrbuContext $context", TAG)
            this.state = OrbuStatus.fromSdkState(state)
            ServiceLocator.components().appState().sdkState = state

            // On the first activation, or when forceReinit is set, essential components are built
            // on the caller thread and heavier setup follows in the background. Otherwise only the
            // experiment group is refreshed and services are activated again.
            if (essentialInitNeeded()) {
                val ttInit = Tracer.getInstance().start()
                initEssentialComponents(ttpOrbuContext.applicationContext)
                Tracer.getInstance().trace("$TAG.initEssentialComponents", ttInit, true, TAG)

                // PreActive is pushed to the runtime and native layer before the background work
                // starts. The requested state replaces it further down, after setActive.
                setState(appContext, OrbuStatus.PreActive)

                // Core components, services and schedulers run strictly in this order on one
                // coroutine. activate returns without waiting for them.
                AppScope.launch { // this: CoroutineScope
                    initCoreComponents()
                    activateServices()
                    activateSchedulers()
                }
                // This call returns at once; it launches the PKI fetch when its flag is on and
                // starts the cloud config loop.
                startPkiJob()
            } else {
                // This branch is reached only when isEssentialInitDone is true, so
                // configurationInterceptor has already been created by an earlier activation.
                applyExperimentGroup()
                AppScope.launch {
                    activateServices()
                }
            }
            setActive(state)
            sessionIdManager.clearSessionId()
            setState(appContext, this.state)
            notifyPredefinedFlow(state)
            // readiness depends only on native init. The callback gets true for both fields only
            // when TTPOrbuNetworkCaller.init returns true.
            val ready = setStateAndUnlock(InitGate.InitState.Ready)
            Tracer.getInstance().trace("$TAG.activate", tt, true, TAG)
            Logger2.logi("Activating OrbuSDK result: $ready", TAG)
            callback.response(TTPOrbuActiveResult(ready, ready))
        } catch (e: Throwable) {
            // Any throwable, such as reading an uninitialized lateinit field, marks the gate
            // Broken and still answers the callback with false, false.
            Log.e(LogTag.getTag(), "Error when activating OrbuSDK", e)
            setStateAndUnlock(InitGate.InitState.Broken)
            callback.response(TTPOrbuActiveResult(false, false))
        }
    }

    /**
     * Records the init state and unlocks the runtime layer
     */
    fun setStateAndUnlock(initState: InitGate.InitState): Boolean {
        // The gate state is released before the native call, so it is recorded even when native
        // init fails or throws. The predefined data flow lock opens only when init returns true,
        // and exceptions become false.
        return try {
            stateStore.release(initState)
            val pass = TTPOrbuNetworkCaller.init(appContext)
            if (pass) {
                TTPOrbuNetworkCaller.unlockPredefinedDataFlowLock()
            }
            pass
        } catch (e: Throwable) {
            Logger2.loge("exception while unlockPredefinedDataFlowLock: ", TAG, e)
            false
        }
    }

    /**
     * PRE_ACTIVE leaves active unchanged, so a manager that was active stays active. ENABLE and
     * DISABLE both set it to true.
     */
    fun setActive(state: OrbuState) {
        when (state) {
            OrbuState.PRE_ACTIVE -> {
                // Do nothing. Intentional, ignore PRE-active state.
            }

            else -> {
                active = true
            }
        }
    }


    /**
     * Returns false only when init is done and forceReinit is off. For example, done plus
     * forceReinit gives true, so every component is rebuilt.
     */
    fun essentialInitNeeded(): Boolean {
        if (isEssentialInitDone && !ConfigDelay.getInstance().forceReinit) {
            return false
        }
        return true
    }

    /**
     * Builds, on the caller thread, the components the rest of the manager reads, and traces each
     * step. The guard turns a repeat call into a no-op unless reinit is forced. It reads
     * ttpOrbuContext, so activate must set that first. loadLocalConfig2 comes after the server
     * config manager, session manager and interceptor exist, because applying the general config
     * writes into them.
     */
    fun initEssentialComponents(context: Context) {
        if (!essentialInitNeeded()) {
            Logger2.logi("Already init essential components, skip", TAG)
            return
        }
        Logger2.logi("initEssentialComponents()", TAG)
        val logTag = "${TAG}.initEssentialComponents(appContext)"

        var tt = Tracer.startTrace()
        networkManager = NetworkCallHandler()
        Tracer.getInstance().trace("$logTag.networkManager", tt, true, TAG)

        tt = Tracer.startTrace()
        networkModule = NetworkModule()
        Tracer.getInstance().trace("$logTag.networkModule", tt, true, TAG)

        tt = Tracer.startTrace()
        // The store is seeded from the general config ConfigRepository2 holds at this moment. as?
        // yields null when that config is absent or of another type.
        serverConfigManager =
            ServerConfigStore(ConfigRepository2.getConfig(ConfigType.General) as? GeneralConfig)
        Tracer.getInstance().trace("$logTag.serverConfigManager", tt, true, TAG)

        tt = Tracer.startTrace()
        sessionIdManager = SessionIdHandler()
        Tracer.getInstance().trace("$logTag.sessionIdManager", tt, true, TAG)

        tt = Tracer.startTrace()
        // The registry is assigned to eventsRegistry only after all twelve event kinds are
        // registered under their string keys.
        val registry = EventRegistryImpl()
        registry.register("activation", ActivationEvent)
        registry.register("invalidSignature", InvalidSignatureEvent)
        registry.register("configuration", ConfigurationEvent)
        registry.register("nativeNetworkValidation", NativeNetworkValidationEvent)
        registry.register("compromisedDb", CompromisedDbEvent)
        registry.register("sample", SampleEvent)
        registry.register("orbuCodeLog", OrbuCodeLogEvent)
        registry.register("heartbeat", HeartbeatEvent)
        registry.register("bundleValidation", BundleValidationEvent)
        registry.register("crashLog", CrashlogEvent)
        registry.register("pki", PkiEvent)
        registry.register("cleanup", CleanupEvent)
        eventsRegistry = registry
        Tracer.getInstance().trace("$logTag.eventRegistry", tt, true, TAG)

        tt = Tracer.startTrace()
        // The PKI provider is created without its API here. startPkiJob supplies that later
        // through setCallback.
        pkiRepository = AttestationKeyProviderImpl(eventsHandler, networkManager, null)
        Tracer.getInstance().trace("$logTag.pkiRepository", tt, true, TAG)

        tt = Tracer.getInstance().start()
        Tracer.getInstance().trace("$logTag.signatureHandler", tt, true, TAG)

        tt = Tracer.getInstance().start()
        Tracer.getInstance().trace("$logTag.configParser", tt, true, TAG)

        tt = Tracer.getInstance().start()
        Tracer.getInstance().trace("$logTag.localPersistenceRepository", tt, true, TAG)

        tt = Tracer.startTrace()
        appId = AppInfo.appId(context)
        Tracer.getInstance().trace("$logTag.appId", tt, true, TAG)

        tt = Tracer.startTrace()
        // experimentGroup is read with optString here, and applyExperimentGroup replaces it on
        // later activations that skip essential init.
        configurationInterceptor = ServerConfigInterceptor3(
            ConfigRequestInfo(
                appVersion = AppInfo.appVersion(context),
                experimentGroup = ttpOrbuContext.extraInfo.optString(EXPERIMENT_GROUP_KEY),
                osVersion = AppInfo.osVersion(),
                sdkVersion = AppInfo.sdkVersion,
            ),
            serverConfigManager,
        )
        Tracer.getInstance().trace("$logTag.configRepo", tt, true, TAG)

        tt = Tracer.getInstance().start()
        // loadLocalConfig2 blocks until both local configs have been applied.
        loadLocalConfig2()
        Tracer.getInstance().trace("$logTag.loadLocalConfig", tt, true, TAG)

        tt = Tracer.getInstance().start()
        Tracer.getInstance().trace("$logTag.printOrbuVersion", tt, true, TAG)

        tt = Tracer.startTrace()
        // The flag is set last, so an exception in any earlier step leaves it false and the next
        // activate retries essential init.
        isEssentialInitDone = true
        Tracer.getInstance().trace("$logTag.initialisedEssentialComponents", tt, true, TAG)
    }

    /**
     * Stores the current user, then runs activation. On Error it logs and returns, so heartbeat
     * runs only after a successful activation. Heartbeat errors are only logged.
     */
    private suspend fun activateServices() {
        Logger2.logd("activateServices -> Start", TAG)
        storeUser()
        var tt = Tracer.startTrace()
        val result = ServiceLocator.components().useCases().activation().invoke()
        val func = "$TAG.ActivationUseCase"
        Tracer.getInstance().trace(func, tt, true, TAG)
        when (result) {
            is UseCaseResult.Success -> {
                Logger2.logi("activateServices -> ActivationUseCase Result: ${result.value::class.simpleName}", TAG)
            }

            is UseCaseResult.Error -> {
                Logger2.logi("activateServices -> ActivationUseCase Result: ${result.error::class.simpleName}", TAG)
                Logger2.logi("activateServices -> All services activated using NewArch activation and heartbeat", TAG)
                return
            }
        }

        tt = Tracer.startTrace()
        val heartbeatResult = ServiceLocator.components().useCases().heartbeat().invoke()
        val func2 = "$TAG.HeartbeatUseCase"
        Tracer.getInstance().trace(func2, tt, true, TAG)
        when (heartbeatResult) {
            is UseCaseResult.Success -> {
                Logger2.logi("activateServices -> HeartbeatUseCase Result: ${heartbeatResult.value::class.simpleName}", TAG)
            }

            is UseCaseResult.Error -> {
                Logger2.logi("activateServices -> HeartbeatUseCase Result: ${heartbeatResult.error::class.simpleName}", TAG)
            }
        }

        Logger2.logi("activateServices -> All services activated using NewArch activation and heartbeat", TAG)
    }

    /**
     * Stores the user that activation names as the current user. A known user keeps its client
     * identifier and region history; a new one gets its own identifier.
     */
    private suspend fun storeUser() = runCatching {
        // runCatching turns any database failure into a logged error, so activateServices still
        // goes on to activation.
        val users = UserRepositoryImpl(RoomDatabaseHolder.getDatabase(appContext).getUserDao())
        val known = users.findByKey(ttpOrbuContext.userId)
        // A known user keeps its identifier and region history. If the stored region differs from
        // the new one, the old region is passed to addExRegion; for example, stored A and new B
        // adds A.
        users.store(TtpUser(ttpOrbuContext.userId, ttpOrbuContext.deviceId, ttpOrbuContext.region, System.currentTimeMillis(),
            known?.clientIdentifier ?: UUID.randomUUID().toString(), known?.exRegions ?: mutableListOf(), known?.regionStatus, true)
            .apply { if (known != null && known.region != region) addExRegion(known.region) })
    }.onFailure { Logger2.loge("Failed to store the user", TAG, it) }

    /**
     * Feeds the perf score from extraInfo, the server defer interval in seconds and the feature
     * flags to DelayCalc. A result of zero or less returns null, so startPkiJob skips delay().
     */
    fun getServiceDelay(): Long? {
        val tmpDelay = DelayCalc.compute(
            ExtraInfo.get(ttpOrbuContext.extraInfo, PERF_SCORE_KEY),
            serverConfigManager.getServerConfig(ServerAPIType.CONFIGURATION).serviceDeferIntervalInSeconds,
            ServiceLocator.components().storage().featureFlags(),
        )

        return if (tmpDelay <= 0) null else tmpDelay

    }

    /**
     * Acts only when a runtime exists. It maps the SDK state to a lifecycle stage, queues that
     * stage as a text event, then runs the native predefined flow with the stage's code. With no
     * runtime, nothing reaches the native layer.
     */
    fun notifyPredefinedFlow(state: OrbuState) {
        orbuCodeRuntime?.also {

            val status = when (state) {
                OrbuState.PRE_ACTIVE -> SandboxLifecycleStage.SandboxPreActivate
                OrbuState.ENABLE -> SandboxLifecycleStage.SandboxActivate
                OrbuState.DISABLE -> SandboxLifecycleStage.SandboxDeactivate
            }
            it.enqueueTextEvent(LifecycleEvents.of(status), null)
            TTPOrbuNetworkCaller.processPredefinedFlow(status.code)
        }
    }

    /**
     * Spreads one general config across the event handler, the session id header frequency, the
     * server configs and the interceptor's version.
     */
    fun applyGeneralConfig(config: GeneralConfig) {
        // update states and initialize loggers
        eventsHandler.updateConfigProperties(
            config.events,
            config.logIdOverride,
            config.sendInterval,
            config.requestValidation.challengeType
        )

        sessionIdManager.setHeaderFrequency(config.sessionIdHeaderFrequency)

        // Every ServerAPIType gets an entry: the config's first entry with a matching name, or a
        // default ServerConfig. For example, a config listing only LOGGING yields defaults for all
        // other types.
        serverConfigManager.setServerConfigs(
            ServerAPIType.values().map { type ->
                config.serverConfigs.find { it.name == type } ?: ServerConfig(name = type)
            }
        )

        configurationInterceptor.setCurrentVersion(config.version.toString())
        Logger2.logi("GeneralConfig is loaded", TAG)
    }

    /**
     * Clearing the flag makes the next activate rerun essential init. Cancelling schedulerJob
     * makes the running iteration fail its isActive check, so it does not start the next one.
     */
    fun cancelSchedulers() {
        isEssentialInitDone = false
        active = false
        schedulerJob?.cancel()
        schedulerJob = null
    }

    /**
     * The same ConfigDelay flag that chooses the sequential config loop here chooses the event
     * handler's own scheduler over the event handler use case flow.
     */
    private fun activateSchedulers() {
        AppScope.launch {
            if (ConfigDelay.getInstance().isUseInitialDelay) {
                eventsHandler.startScheduler()
            } else {
                ServiceLocator.components().useCases().eventHandler().invoke()
                    .collect(SchedulerEventCollector(this@SandboxManager2))
            }
        }
    }

    fun cleanup() {
        // The check lets cleanup run before any activate, since stop and setState need appContext.
        // AppScope is cancelled in every case.
        if (::appContext.isInitialized) {
            eventsHandler.stop()
            setState(appContext, OrbuStatus.InActive)
        }
        AppScope.cancel()
        Logger2.logi("Cleaned all resources", TAG)
    }

    /**
     * Builds a new runtime from the config, then, when the native caller initializes, initializes
     * or updates the native validator. It returns false if building throws or the native call
     * returns a non-zero code. A runtime built before a native failure stays assigned. When init
     * returns false, the native step is skipped and the result is true.
     */
    fun initOrbuCodeRuntime(
        config: OrbuCodeConfig,
        context: Context,
        forceReloadNative: Boolean = true
    ): Boolean {
        try {

            ServiceLocator.components().appState()
            GeneralConfigStore()
            val generalConfig = GeneralConfigStore.config as GeneralConfig
            // Every extraInfo value is turned into a string and nested under the single key
            // "extraInfo".
            val extraInfo = mapOf(
                "extraInfo" to JsonConverter.toMap(ttpOrbuContext.extraInfo).map {
                    it.key to it.value.toString()
                }.toMap()
            )

            // Initialize runtime layer
            val runtime = ResponseHandlerImpl(
                config,
                sessionIdManager,
                generalConfig,
                extraInfo,
                SampleBuffer(config.samplingBufferSize),
                lazy { ServiceLocator.components().storage().userRepository().currentUser()?.let { CompletableDeferred(it) } },
            )
            // As in setState: a runtime built while the SDK is disabled stays disabled.
            runtime.setEnabled(state != OrbuStatus.InActive)
            // The runtime is assigned only after its enabled flag is set.
            orbuCodeRuntime = runtime
            OrbuCodeHolder().refreshHash()

        } catch (e: Throwable) {
            Logger2.loge("Failed to load orbuCodeRuntime", TAG, e)
            return false
        }

        if (TTPOrbuNetworkCaller.init(context)) {
            // isOrbuCodeRuntimeActive reads the runtime assigned just above, so the native side
            // receives its enabled flag.
            if (!nativeValidatorReady) {
                val rcResult = TTPOrbuNetworkCaller.initializeNativeValidator(
                    config.orbuCode,
                    config.samplingBufferSize,
                    isOrbuCodeRuntimeActive(),
                    config.strategy,
                )
                if (rcResult != 0) {
                    return false
                }
                nativeValidatorReady = true
            } else {
                val updateResult =
                    TTPOrbuNetworkCaller.updateNativeValidator(
                        config.orbuCode,
                        isOrbuCodeRuntimeActive(),
                        config.strategy
                    )
                if (updateResult != 0) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Serializes config application on the shared LOCK, so the local load, both cloud loops and
     * onConfigUpdated never apply configs at the same time. OrbuCode tries building the runtime,
     * resets OrbuCodeHolder, tries once more, and clears the runtime if both attempts fail.
     */
    fun onConfigLoaded(configType: ConfigType, forceNativeValidatorInit: Boolean = true) {
        synchronized(LOCK) {
            Logger2.logi("onConfigLoaded gets called", TAG)
            when (configType) {
                ConfigType.General -> {
                    ServiceLocator.components().appState()
                    GeneralConfigStore()
                    applyGeneralConfig(GeneralConfigStore.config as GeneralConfig)
                }

                ConfigType.OrbuCode -> {
                    if (!initOrbuCodeRuntime(
                            ServiceLocator.components().configurations().orbuCode(),
                            appContext,
                            forceNativeValidatorInit
                        )
                    ) {
                        OrbuCodeHolder().reset()
                        if (!initOrbuCodeRuntime(
                                ServiceLocator.components().configurations().orbuCode(),
                                appContext,
                                forceNativeValidatorInit
                            )
                        ) {
                            // With a null runtime, isOrbuCodeRuntimeActive returns false, and
                            // notifyPredefinedFlow and setState skip the runtime.
                            orbuCodeRuntime = null
                        }
                    }
                    // Process on "DataLoad" predefined dataflow after orbuCodeRuntime is created
                    val status = SandboxLifecycleStage.OrbuCodeDataLoad
                    orbuCodeRuntime?.also {
                        it.enqueueTextEvent(LifecycleEvents.of(status), null)
                    }
                    // The native DataLoad flow runs even when no runtime exists, so the native
                    // library is loaded first (a runtime that failed to build has not loaded it).
                    TTPOrbuNetworkCaller.init(appContext)
                    TTPOrbuNetworkCaller.processPredefinedFlow(status.code)
                    Logger2.logi("Predefined dataflow OrbuCodeDataLoad is finished", TAG)
                }
            }
        }
    }

    /**
     * runtimeInfo's appContext is set before delegating, so appContext must already be
     * initialized. forceNativeValidatorInit keeps its default of true.
     */
    fun onConfigUpdated(configType: ConfigType) {
        ServiceLocator.components().runtimeInfo().appContext = appContext
        when (configType) {
            ConfigType.General -> {
                onConfigLoaded(ConfigType.General)
            }

            ConfigType.OrbuCode -> {
                onConfigLoaded(ConfigType.OrbuCode)
            }
        }
    }


    /**
     * Matches the name against five lateinit property names and reports whether that field is
     * initialized; for example, "networkManager" is false before essential init. Any other name,
     * including "sessionIdManager", throws.
     */
    fun isComponentReady(componentName: String): Boolean {
        when (componentName) {
            ::databaseManager.name -> return ::databaseManager.isInitialized
            ::networkManager.name -> return ::networkManager.isInitialized
            ::networkModule.name -> return ::networkModule.isInitialized
            ::serverConfigManager.name -> return ::serverConfigManager.isInitialized
            ::eventsRegistry.name -> return ::eventsRegistry.isInitialized
        }
        throw Exception("Unknown property name [$componentName]")
    }

    /**
     * LOCK is shared by every instance. instance starts as a fresh manager and is replaced on each
     * activate.
     */
    companion object {
        const val EXPERIMENT_GROUP_KEY = "sandbox_rules_experiment_group"
        const val PERF_SCORE_KEY = "perfScore"
        @JvmStatic
        val LOCK = Object()
        @get:JvmName("currentInstance")
        var instance: SandboxManager2 = SandboxManager2()
            private set

        @JvmStatic
        fun getInstance(): SandboxManager2 = instance

        @JvmStatic
        fun current(): SandboxManager2 = instance
        private val stateStore: InitGate = InitGate

    }


    /**
     * Called on activations that skip essential init, so the experiment group follows the current
     * extraInfo.
     */
    fun applyExperimentGroup() {
        configurationInterceptor.requestInfo.experimentGroup =
            ExtraInfo.getString(ttpOrbuContext.extraInfo, EXPERIMENT_GROUP_KEY)
    }

    fun onStopHook() {

    }

    /**
     * True only for a non-null runtime that reports itself enabled.
     */
    fun isOrbuCodeRuntimeActive(): Boolean {
        return orbuCodeRuntime?.isEnabled() == true
    }

    fun startPkiJob() {
        // PKI work runs only with the "pki" feature flag on. After the optional service delay, it
        // gives the provider an API client and then fetches the key list.
        if (ServiceLocator.components().storage().featureFlags().isEnabled("pki")) {
            servicesJob = AppScope.launch {
                getServiceDelay()?.also {
                    delay(it)
                }
                pkiRepository.setCallback(
                    networkModule.createPkiApi(
                        networkModule.createOkHttpClient(
                            ServerConfigInterceptor(
                                ServerAPIType.PKI,
                                serverConfigManager,
                            )
                        )
                    )
                )
                pkiRepository.fetchKeyList()
            }
        }
        // An active schedulerJob means a config loop is already running, so a second one is not
        // started.
        if (schedulerJob?.isActive != true) {
            // The first pass of either loop runs with the extra delay flag set to true; every
            // later pass uses false.
            if (ConfigDelay.getInstance().isUseInitialDelay) {
                loadCloudConfigV142(true)
            } else {
                loadCloudConfigV152(true)
            }
        }
    }

    /**
     * Runs one iteration: get the delay through the use case (Error ends the loop), clear both
     * delay flags, run both fetch jobs as parallel child coroutines, then launch the next
     * iteration unless cancelled. This code adds no wait between iterations; any spacing comes
     * from ConfigDelayRetrievalUseCase.
     */
    private fun loadCloudConfigV152(isExtraDelay: Boolean) {
        val launchAction = AppScope.launch {
            Logger2.logi("${TAG}.loadCloudConfigV15() -> Start", TAG)
            val t = Tracer.startTrace()
            val result = ServiceLocator.components().useCases().configDelayRetrieval().invoke(
                ConfigDelayParams(isExtraDelay)
            )
            Tracer.getInstance().trace("${TAG}.ConfigDelayRetrievalUseCase", t, true, TAG)
            when (result) {
                is UseCaseResult.Success -> {
                    Logger2.logi("${TAG}.loadCloudConfigV15().ConfigDelayRetrievalUseCase -> Result: ${result.value}", TAG)
                }

                is UseCaseResult.Error -> {
                    Logger2.logi("${TAG}.loadCloudConfigV15().ConfigDelayRetrievalUseCase -> Result: ${result.error}", TAG)
                    return@launch
                }
            }

            ServiceLocator.components().runtimeInfo().delayState().let {
                it.extraDelay = false
                it.nonZeroScoreDelay = false
            }

            // Both config fetches run in parallel and are awaited before rescheduling
            val generalConfigJob = launch {
                GeneralConfigFetchJob(this@SandboxManager2).run()
            }
            val orbuCodeConfigJob = launch {
                OrbuCodeConfigFetchJob(this@SandboxManager2).run()
            }
            generalConfigJob.join()
            orbuCodeConfigJob.join()
            Logger2.logi("${TAG}.loadCloudConfigV15() -> End", TAG)
            // isActive turns false once this job is cancelled, which is how cancelSchedulers and
            // clearData end the loop.
            if (!isActive) return@launch
            loadCloudConfigV152(false)
        }
        // schedulerJob is replaced with each new iteration, so cancelling it always reaches the
        // latest one.
        schedulerJob = launchAction
    }

    /**
     * Returns INVALID_SEQUENCE while essential init is done; cancelSchedulers or clearData reset
     * that flag. Otherwise it cancels AppScope and wipes data, and any throwable gives
     * GENERAL_ERROR.
     */
    fun cleanupResult(context: Context): TTPOrbuUtil.TTPCleanupResult {
        return if (isEssentialInitDone) {
            TTPOrbuUtil.TTPCleanupResult.INVALID_SEQUENCE
        } else {
            try {
                AppScope.cancel()
                clearData(context)
                TTPOrbuUtil.TTPCleanupResult.SUCCESS
            } catch (e: Throwable) {
                Logger2.logw("clean up error: ", TAG, e)
                TTPOrbuUtil.TTPCleanupResult.GENERAL_ERROR
            }
        }
    }

    /**
     * Drops the runtime and flags, stops the config loop, then clears preferences, the general
     * config store, the code holder, the database and storage. The parameter shadows the
     * appContext field. nativeValidatorReady keeps its value, so a later runtime build updates the
     * validator instead of initializing it.
     */
    fun clearData(appContext: Context) {
        orbuCodeRuntime = null
        isEssentialInitDone = false
        active = false
        schedulerJob?.cancel()
        schedulerJob = null
        ServiceLocator.components().runtimeInfo().preferences().edit().clear().apply()
        ServiceLocator.components().appState()
        GeneralConfigStore().clear()
        OrbuCodeHolder().reset()
        DatabaseManager(appContext).reset()
        ServiceLocator.components().storage().reset()
    }

    /**
     * Every state except InActive enables the runtime and native validator; for example, PreActive
     * counts as enabled. The native layer also receives the state's wire name and the extraInfo
     * values as strings.
     */
    fun setState(context: Context, activationState: OrbuStatus) {
        val bValActive = activationState != OrbuStatus.InActive
        orbuCodeRuntime?.setEnabled(bValActive)
        TTPOrbuNetworkCaller.apply {
            init(context)
            setNativeValidatorEnable(bValActive)
            setNativeActivationState(activationState.wireName)
            val map = JsonConverter.toMap(ttpOrbuContext.extraInfo).map {
                it.key to it.value.toString()
            }.toMap()
            setExtraInfo(map)
        }
        Logger2.logi("orbuCodeRuntime is activated: state - $activationState", TAG)
    }

    /**
     * Works like loadCloudConfigV152, except that it fetches the general config and then the code
     * config one after another in this coroutine. It calls onConfigLoaded directly for each
     * Updated result and then reschedules itself.
     */
    private fun loadCloudConfigV142(isExtraDelay: Boolean) {
        val launchAction = AppScope.launch {
            Logger2.logi("${TAG}.loadCloudConfigV14() -> Start", TAG)
            var t = Tracer.startTrace()
            val result = ServiceLocator.components().useCases().configDelayRetrieval().invoke(
                ConfigDelayParams(isExtraDelay)
            )
            Tracer.getInstance().trace("${TAG}.ConfigDelayRetrievalUseCase", t, true, TAG)
            when (result) {
                is UseCaseResult.Success -> {
                    Logger2.logi("${TAG}.loadCloudConfigV14().ConfigDelayRetrievalUseCase -> Result: ${result.value}", TAG)
                }

                is UseCaseResult.Error -> {
                    Logger2.logi("${TAG}.loadCloudConfigV14().ConfigDelayRetrievalUseCase -> Result: ${result.error}", TAG)
                    return@launch
                }
            }

            t = Tracer.startTrace()
            ServiceLocator.components().runtimeInfo().delayState().let {
                it.extraDelay = false
                it.nonZeroScoreDelay = false
            }

            val state = ServiceLocator.components().useCases().getExternalGeneralConfig().invoke()
            if (state is UseCaseResult.Success) {
                when (state.value) {
                    is ExternalConfigResult.Updated -> {
                        onConfigLoaded(ConfigType.General)
                    }

                    else -> {}
                }
            }
            Tracer.getInstance().trace("${TAG}.GetExternalGeneralConfigUseCase", t, true, TAG)
            Logger2.logi("${TAG}.loadCloudConfigV14().GetExternalGeneralConfigUseCase -> Result: $state", TAG)

            t = Tracer.startTrace()
            val orbuCodeState = ServiceLocator.components().useCases().getExternalOrbucodeConfig().invoke()
            if (orbuCodeState is UseCaseResult.Success) {
                when (orbuCodeState.value) {
                    is ExternalConfigResult.Updated -> {
                        onConfigLoaded(ConfigType.OrbuCode)
                    }

                    else -> {}
                }
            }
            Tracer.getInstance().trace("${TAG}.GetExternalOrbucodeConfigUseCase", t, true, TAG)
            Logger2.logi("${TAG}.loadCloudConfigV14().GetExternalOrbucodeConfigUseCase -> Result: $orbuCodeState", TAG)

            Logger2.logi("${TAG}.loadCloudConfigV14() -> End", TAG)
            // Cancelling schedulerJob makes this check fail, so no further iteration is launched.
            if (!isActive) return@launch
            loadCloudConfigV142(
                false
            )
        }
        schedulerJob = launchAction
    }
}
