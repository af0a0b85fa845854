/*
 * Loads and checks a signed sandbox manifest inside a directory, returning the parsed
 * SignedArtefact or throwing a GeckoValidator.ValidationException. validate maps the file
 * read-only into memory, decodes it as UTF-8 and parses it with SignedArtefact.ManifestParser. It
 * accepts the result only when its source is GECKO. Every failure is logged and rethrown as a
 * ValidationException.
 */
package cyvidor

import java.io.File
import java.io.IOException
import java.nio.ReadOnlyBufferException
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import org.json.JSONException
import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationError

class ManifestLoader : GeckoValidator {

    val logTag = ManifestLoader::class.simpleName

    override suspend fun validate(path: String): SignedArtefact {
        return try {
            // For path "/data/app" on a system whose separator is "/", this resolves
            // "/data/app/manifest-sandbox-signed.json". A missing file or a directory at that name
            // gives PathDoesNotExist.
            val manifestPath = Paths.get("$path${File.separator}manifest-sandbox-signed.json")
            if (Files.exists(manifestPath) && Files.isRegularFile(manifestPath)) {
                // use closes the channel once the mapped bytes have been decoded into a String,
                // even if decoding throws.
                val manifest = FileChannel.open(manifestPath, StandardOpenOption.READ).use { fc ->
                    val mbb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size())
                    StandardCharsets.UTF_8.decode(mbb).toString()
                }
                // A manifest that parses but comes from any other source is rejected as
                // InvalidManifest.
                SignedArtefact.ManifestParser.parse(manifest).takeIf { it.source == ConfigSource2.GECKO }
                    ?: throw GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest)
            } else {
                throw GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.PathDoesNotExist)
            }
        } catch (e: Throwable) {
            Logger.loge("Error while getting Manifest from path:$path ${e.message ?: ""}", logTag, e)
            // The ValidationExceptions thrown above are caught here too, and are logged and
            // rethrown unchanged. IllegalArgumentException and JSONException become
            // UnableToBuildManifest, and everything else becomes InvalidManifest.
            throw when (e) {
                is GeckoValidator.ValidationException -> e
                is IllegalArgumentException, is JSONException ->
                    GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.UnableToBuildManifest)
                is IOException, is SecurityException, is UnsupportedOperationException, is ReadOnlyBufferException ->
                    GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest)
                else ->
                    GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest)
            }
        }
    }
}
