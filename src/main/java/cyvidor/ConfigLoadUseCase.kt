/*
 * Loads and installs a signed configuration, and reports every failure as a ConfigLoadError result
 * instead of throwing. Each exception from the artefact, key, signature, parser or store
 * collaborators is caught and mapped to one error value. A signature that verifies as false is
 * treated differently from a verifier that throws. A false result also deletes the artefact it
 * came from.
 */
package cyvidor

import ttp.orbu.sdk.app.domain.usecase.UseCaseResult
import ttp.orbu.sdk.configuration.model.Config
import ttp.orbu.sdk.configuration.model.ConfigType

/**
 * ConfigLoadUseCase :
 *
 * Flow:
 * 1. Picks the local config artefact if present, else the built-in one.
 * 2. Verifies the signature of the picked artefact; an invalid artefact is deleted.
 * 3. Parses the config.
 * 4. Stores the parsed config in the configuration repository.
 */
class ConfigLoadUseCase(

    val builtInArtefactRepository: ArtefactRepository,
    val localArtefactRepository: ArtefactRepository,
    val publicKeyRepository: KeyProvider,
    val publicKeySignatureRepository: SignatureVerifier3,
    val configurationRepository: ConfigStore,
    val configParserRepository: ConfigParser,
    val configType: ConfigType = ConfigType.General,
) : LoadUseCase<ConfigState, ConfigLoadError> {


    override suspend fun load(): UseCaseResult<ConfigState, ConfigLoadError> {
        return try {

            // The local artefact wins whenever it exists, even if a built-in one is also present.
            // When neither exists, Unavailable is returned directly without passing through the
            // catch block.
            val repository = when {
                localArtefactRepository.exists(configType) -> {
                    localArtefactRepository
                }

                builtInArtefactRepository.exists(configType) -> {
                    builtInArtefactRepository
                }

                else -> {
                    return UseCaseResult.Failure(ConfigLoadError.Unavailable)
                }
            }

            val artefact = repository.read(configType)
            val keyId = artefact.keyId
            // The key is looked up under the CONFIG source whatever configType is set; a missing
            // or failing key surfaces through KeyProviderFailure.
            val publicKey = publicKeyRepository.findKey(ConfigSource2.CONFIG, keyId)

            val isValid = publicKeySignatureRepository.verify(
                artefact.payload,
                artefact.signature,
                publicKey
            )

            // Deleting the rejected artefact means that, when it was the local one, the next load
            // falls through to the built-in artefact if that exists. This case returns NotFound;
            // SignatureError is kept for a verifier that throws.
            if (!isValid) {
                repository.delete(configType)
                return UseCaseResult.Failure(ConfigLoadError.NotFound)
            }

            val config = configParserRepository.parse(artefact.payload)
            // save is reached only after parsing succeeds, so a parse failure never writes to the
            // configuration store.
            configurationRepository.save(config)

            UseCaseResult.Success(ConfigState.ConfigLoaded(config))
        } catch (failure: Throwable) {
            // Missing and Unreadable share Unavailable with the no-artefact case above. Any
            // throwable not listed here becomes Unknown.
            val error = when (failure) {

                is ArtefactRepository.ArtefactException.Missing,
                is ArtefactRepository.ArtefactException.Unreadable -> {
                    ConfigLoadError.Unavailable
                }

                is KeyProvider.KeyProviderException.KeyProviderFailure -> {
                    ConfigLoadError.KeyError
                }

                is SignatureVerifier3.Failure.ThrowableFailure -> {
                    ConfigLoadError.SignatureError
                }

                is ArtefactRepository.ArtefactException.Corrupt -> {
                    ConfigLoadError.ArtefactCorrupt
                }

                is ConfigParser.Failure.ParseFailure -> {
                    ConfigLoadError.ParseError
                }

                is ConfigStore.ConfigException.ConfigLoadException -> {
                    ConfigLoadError.ConfigStoreError
                }

                else -> {
                    ConfigLoadError.Unknown
                }
            }

            UseCaseResult.Failure(error)
        }
    }
}
