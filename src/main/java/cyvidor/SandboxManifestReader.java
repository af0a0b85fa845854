/*
 * Validates a sandbox bundle directory by reading its signed manifest JSON, parsing it into a
 * ConfigResult and accepting it only if its source is GECKO. Every failure is caught into a Kotlin
 * Result, logged with the path and then rethrown as a ValidationException whose error code depends
 * on the cause. On success the manifest is returned, wrapped by Result.constructor_impl.
 */
package cyvidor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Reflection;
import kotlin.text.Charsets;

import org.json.JSONException;

import ttp.orbu.sdk.app.domain.entity.gecko.GeckoValidationError;

public final class SandboxManifestReader implements GeckoValidator {
    public final String logTag = Reflection.getOrCreateKotlinClass(SandboxManifestReader.class).getSimpleName();

    @Override
    public Object validate(String path, Continuation<? super ConfigResult> continuation) {
        Object result;
        try {
            Result.Companion companion = Result.Companion;
            // For path "/data/sb" on a platform using '/', the file read is
            // "/data/sb/manifest-sandbox-signed.json".
            File file = new File(path + File.separator + ManifestFileNames.SIGNED_MANIFEST_FILE);
            // A missing path, or a directory with the manifest's name, both end in
            // PathDoesNotExist below.
            if (file.exists()) {
                if (file.isFile()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    String manifestJson;
                    try {
                        manifestJson = new String(ByteStreamsKt.readBytes(fileInputStream), Charsets.UTF_8);
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(fileInputStream, th);
                        throw th;
                    }
                    CloseableKt.closeFinally(fileInputStream, null);
                    ConfigResult manifest = ConfigResult.Companion.fromJson(manifestJson);
                    // A manifest that parses but names another source is rejected as
                    // InvalidManifest.
                    if (manifest.getSource() == ConfigSource2.GECKO) {
                        return Result.constructor_impl(manifest);
                    }
                    throw new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest);
                }
            }
            throw new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.PathDoesNotExist);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            result = Result.constructor_impl(ResultKt.createFailure(th));
        }
        Throwable failure = Result.exceptionOrNull_impl(result);
        if (failure == null) {
            return result;
        }
        StringBuilder sb = new StringBuilder("Error while getting Manifest from path:");
        sb.append(path);
        sb.append(' ');
        String message = failure.getMessage();
        // A null message is logged as empty text instead of "null".
        if (message == null) {
            message = "";
        }
        sb.append((Object) message);
        Logger2.LoggerDelegate2.DEFAULT_LOGGER.logError(sb.toString(), this.logTag, failure);
        // Validation errors pass through unchanged. Other causes map to codes:
        // FileNotFoundException or NullPointerException become PathDoesNotExist,
        // IllegalArgumentException or JSONException become UnableToBuildManifest, and everything
        // else becomes InvalidManifest. FileNotFoundException is tested before its superclass
        // IOException, so it gets PathDoesNotExist.
        if (failure instanceof GeckoValidator.ValidationException) {
            throw sneakyThrow(failure);
        } else if ((failure instanceof FileNotFoundException) || (failure instanceof NullPointerException)) {
            throw sneakyThrow(new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.PathDoesNotExist));
        } else if ((failure instanceof IllegalArgumentException) || (failure instanceof JSONException)) {
            throw sneakyThrow(new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.UnableToBuildManifest));
        } else {
            if (failure instanceof IOException) {
                throw sneakyThrow(new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest));
            }
            if (failure instanceof SecurityException) {
                throw sneakyThrow(new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest));
            }
            if (failure instanceof UnsupportedOperationException) {
                throw sneakyThrow(new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest));
            }
            throw sneakyThrow(new GeckoValidator.ValidationException.InvalidValidationError(GeckoValidationError.InvalidManifest));
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
