package cyvidor

import android.content.Context
import kotlin.coroutines.cancellation.CancellationException
import ttp.orbu.sdk.app.domain.usecase.TTPResult
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.ConfigType
import ttp.orbu.sdk.configuration.model.ServerAPIType

/** The keys the PKI service delivered, once activation has set up the key provider. */
private fun pkiKeys(): AttestationKeyProvider? = runCatching { SandboxManager2.instance.pkiRepository }.getOrNull()

/** The store that holds the config of a type in force. */
fun configStoreFor(type: ConfigType): ConfigStore = when (type) {
    ConfigType.General -> GeneralConfigRepository(GeneralConfigStore())
    ConfigType.OrbuCode -> OrbuCodeConfigStore()
}

/** The parser of a config type's payload. */
fun configParserFor(type: ConfigType): ConfigParser = when (type) {
    ConfigType.General -> GeneralConfigParser()
    ConfigType.OrbuCode -> OrbuCodeConfigParser()
}

/**
 * Loads the config of one type from its signed artefact: the one fetched earlier (files folder)
 * or else the one built into the app (handed over by the host at activation, or in the assets).
 * The artefact's signature is checked with the shipped keys (or a key the PKI service delivered
 * for the same number) before its payload is parsed and put in force. With no artefact the
 * built-in defaults (ConfigRepository2) stay in force and the result is Unavailable.
 */
class LocalConfigUseCase(
    private val type: ConfigType,
    private val context: () -> Context = { requireNotNull(ServiceLocator.components().runtimeInfo().appContext) { "SDK is not activated" } },
    private val keyProvider: KeyProvider = BuildConfigKeyProvider(pkiKeys()),
    private val verifier: SignatureVerifier3 = EcdsaSignatureVerifier(),
) {
    suspend operator fun invoke(): UseCaseResult<ConfigState, ConfigLoadError> {
        val appContext = context()
        return ConfigLoadUseCase(
            builtInArtefactRepository = BuiltInArtefactRepository(appContext) { ServiceLocator.components().runtimeInfo().orbuContext },
            localArtefactRepository = FileArtefactRepository(appContext.filesDir),
            publicKeyRepository = keyProvider,
            publicKeySignatureRepository = verifier,
            configurationRepository = configStoreFor(type),
            configParserRepository = configParserFor(type),
            configType = type,
        ).load()
    }
}

/**
 * Fetches the signed config of one type from the configuration server, checks its signature,
 * and when it differs from the config in force puts it in force and keeps the artefact for the
 * next start. An artefact with a bad signature is dropped and reported as an invalidSignature
 * event.
 */
class ExternalConfigUseCase(
    private val type: ConfigType,
    private val api: () -> ConfigApi = { SandboxManager2.instance.configApi() },
    private val networkClient: () -> RetrofitExecutor = { SandboxManager2.instance.networkManager },
    private val appId: () -> String = { SandboxManager2.instance.appId },
    private val context: () -> Context = { requireNotNull(ServiceLocator.components().runtimeInfo().appContext) { "SDK is not activated" } },
    private val keyProvider: KeyProvider = BuildConfigKeyProvider(pkiKeys()),
    private val verifier: SignatureVerifier3 = EcdsaSignatureVerifier(),
    private val events: () -> EventScheduler = { SandboxManager2.instance.eventsHandler },
    private val configListener: () -> SharedPreferenceConfigListener = { ExperimentGroupStore.listener(context()) },
) {
    suspend operator fun invoke(): UseCaseResult<ExternalConfigResult, Any> = try {
        val configApi = api()
        val id = appId()
        val response = networkClient().execute {
            when (type) {
                ConfigType.General -> configApi.getGeneralConfiguration(id)
                ConfigType.OrbuCode -> configApi.getOrbuCodeConfiguration(id)
            }
        }
        when (response) {
            is TTPResult.Failure -> UseCaseResult.Error(response.error)
            is TTPResult.Success -> apply(SignedArtefact.from(response.data))
        }
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        Logger.loge("Fetching the ${type.type} config failed", TAG, t)
        UseCaseResult.Error(t)
    }

    private suspend fun apply(artefact: SignedArtefact): UseCaseResult<ExternalConfigResult, Any> {
        val key = keyProvider.findKey(artefact.source, artefact.keyId)
        if (!verifier.verify(artefact.payload, artefact.signature, key)) {
            events().handle(SignatureEvent(metadata = SignatureEvent.Metadata(artefact.source, artefact.keyId)))
            return UseCaseResult.Error(ConfigLoadError.SignatureError)
        }
        val config = configParserFor(type).parse(artefact.payload)
        val store = configStoreFor(type)
        if (store.get() == config) return UseCaseResult.Success(ExternalConfigResult.Unchanged)
        store.save(config)
        store.clear()
        FileArtefactRepository(context().filesDir).save(type, artefact)
        configListener().onConfigSaved(type)
        return UseCaseResult.Success(ExternalConfigResult.Updated(config))
    }

    private companion object {
        const val TAG = "ExternalConfigUseCase"
    }
}

/** The configuration API client, on the SDK's configuration server settings. */
private fun SandboxManager2.configApi(): ConfigApi =
    networkModule.createConfigurationApi(
        networkModule.createOkHttpClientWithInterceptor(
            ServerConfigInterceptor(ServerAPIType.CONFIGURATION, serverConfigManager),
            configurationInterceptor,
        )
    )

/**
 * The experiment group the host gave at activation (extra info "sandbox_rules_experiment_group")
 * is kept in the preferences "config" once both configs have been fetched under it.
 */
object ExperimentGroupStore {
    const val KEY = "sandbox_rules_experiment_group"
    private const val PREFERENCES = "config"

    @Volatile
    private var shared: SharedPreferenceConfigListener? = null

    fun listener(context: Context): SharedPreferenceConfigListener = shared ?: synchronized(this) {
        shared ?: SharedPreferenceConfigListener(
            experimentGroup = { ServiceLocator.components().runtimeInfo().orbuContext?.extraInfo?.optString(KEY).orEmpty() },
            configSharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE),
        ).also { shared = it }
    }

    /** The group the configs in force were fetched under (empty when none yet). */
    fun saved(context: Context): String =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, "").orEmpty()
}
