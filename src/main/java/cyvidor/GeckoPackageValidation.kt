package cyvidor

import java.io.File
import org.json.JSONObject
import ttp.orbu.sdk.app.domain.entity.gecko.GeckoPackageType
import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationError
import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationType
import ttp.orbu.sdk.app.domain.usecase.UseCaseResult

/** What reading a Gecko package's signed manifest gives. */
typealias ConfigResult = SignedArtefact

/** One file a Gecko manifest lists: its path in the package and its SHA-256 (lower-case hex). */
data class GeckoFileEntry(val path: String, val sha256: String)

/** Why a Gecko package was refused, with the text the interceptor reports. */
data class GeckoFailure(val error: GeckoValidationError) {
    val reason: String get() = "Gecko package validation failed: $error"
}

/**
 * Builds the [GeckoManifest] from the signed manifest's payload:
 * {"version": 1, "packageType": "full", "files": {"<path>": "<sha256>", ...}}.
 */
class GeckoManifestBuilder(private val reader: GeckoValidator = ManifestLoader()) : GeckoValidator2 {
    override suspend fun validate(input: String): GeckoManifest {
        val artefact = reader.validate(input)
        return try {
            val json = JSONObject(artefact.payload)
            val files = json.getJSONObject("files")
            GeckoManifest(
                version = json.getInt("version"),
                packageType = GeckoPackageType.fromValue(json.getString("packageType"))
                    ?: throw IllegalArgumentException("Unknown package type"),
                fileEntries = files.keys().asSequence().associateWith { GeckoFileEntry(it, files.getString(it)) },
            )
        } catch (e: Exception) {
            Logger.loge("Gecko manifest of $input cannot be built", TAG, e)
            throw GeckoValidator2.GeckoValidationException.InvalidGeckoValidationException(GeckoValidationError.UnableToBuildManifest)
        }
    }

    private companion object {
        const val TAG = "GeckoManifestBuilder"
    }
}

/** Checks that every file the manifest lists is in the package with the listed hash. */
class GeckoFileVerifier : GeckoValidator3 {
    override suspend fun validate(packageName: String, geckoManifest: GeckoManifest) {
        geckoManifest.fileEntries.values.forEach { entry ->
            val file = File(packageName, entry.path)
            if (!file.isFile) {
                throw GeckoValidator3.GeckoValidationException.InvalidGeckoValidation(GeckoValidationError.PathDoesNotExist)
            }
            if (!file.sha256HexOfFileSafe().equals(entry.sha256, ignoreCase = true)) {
                throw GeckoValidator3.GeckoValidationException.InvalidGeckoValidation(GeckoValidationError.InvalidManifest)
            }
        }
    }
}

/**
 * The validateGeckoPackage use case: NONE accepts any package; STRUCTURE needs a manifest that
 * builds; SIGNED and PRODUCTION also need every listed file to match its hash.
 */
class GeckoPackageValidation(
    private val builder: GeckoValidator2 = GeckoManifestBuilder(),
    private val verifier: GeckoValidator3 = GeckoFileVerifier(),
) {
    suspend fun execute(params: GeckoPackageInputParams): UseCaseResult<GeckoManifest?, GeckoFailure> = try {
        when (params.validationType) {
            GeckoValidationType.NONE -> UseCaseResult.Success(null)
            GeckoValidationType.STRUCTURE -> UseCaseResult.Success(builder.validate(params.manifestPath))
            GeckoValidationType.SIGNED, GeckoValidationType.PRODUCTION -> {
                val manifest = builder.validate(params.manifestPath)
                verifier.validate(params.manifestPath, manifest)
                UseCaseResult.Success(manifest)
            }
        }
    } catch (e: GeckoValidator.ValidationException) {
        UseCaseResult.Failure(GeckoFailure(e.error))
    } catch (e: GeckoValidator2.GeckoValidationException) {
        UseCaseResult.Failure(GeckoFailure(e.validationError))
    } catch (e: GeckoValidator3.GeckoValidationException) {
        UseCaseResult.Failure(GeckoFailure(e.validationError))
    }
}
