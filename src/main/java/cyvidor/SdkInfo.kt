package cyvidor

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

const val UNKNOWN_VERSION = "unknown"

/**
 * The SDK version string, which can be replaced at runtime.
 */
var sdkVersion = "0.15.1"

val sdkInt: String
    get() = Build.VERSION.SDK_INT.toString()

/**
 * Retrieves the version name of the current app.
 * @return The version name of the app, or "unknown" if the version name cannot be retrieved.
 */
fun getVersionName(context: Context): String {
    // Any exception, such as an unknown package, or a null versionName falls back to
    // UNKNOWN_VERSION.
    return runCatching {
        val packageManager = context.packageManager
        // TIRAMISU (API 33) added the PackageInfoFlags overload; older levels use the int-flags
        // overload. Flags of 0 request no extra package data.
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager?.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0)
            )
        } else {
            packageManager?.getPackageInfo(context.packageName, 0)
        }
        packageInfo?.versionName
    }.getOrNull() ?: UNKNOWN_VERSION
}

/**
 * Retrieves the package name of the current app.
 * @return The package name of the app, or "unknown" if the package name cannot be retrieved.
 */
fun getPackageName(context: Context): String {
    // This falls back to the same "unknown" constant, so an unknown package name and an unknown
    // version look alike.
    return runCatching { context.packageName }.getOrNull() ?: UNKNOWN_VERSION
}

/**
 * Returns the version of the SDK currently in use.
 *
 * @return The SDK version as a String.
 */
fun getVersion(): String {
    return sdkVersion
}

/**
 * Returns the current Orbu hash, or an empty string if no Orbu code runtime is loaded or the
 * hash cannot be read.
 */
fun getOrbuHash(): String {
    return try {
        // With no runtime loaded, the empty string is returned without logging.
        if (SandboxManager.getInstance().orbuCodeRuntime == null)
            return ""
        OrbuCodeHolder().getVersion()
    } catch (throwable: Throwable) {
        // Every Throwable, including Errors, ends here. It is logged, and the caller gets "".
        SdkLogger.logError("Orbuhash value is not available at this time", "DeviceUtils")
        ""
    }
}
