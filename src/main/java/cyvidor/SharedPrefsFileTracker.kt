/*
 * Tracks files and folders by storing each one's last-modified time as a string in
 * SharedPreferences, with folder keys carrying a "[FOLDER]" prefix. prepareFile compares the
 * stored time with the file on disk to classify it as not created, created, modified, unchanged or
 * deleted. cleanupFile records the current time, or an empty string when the file is gone, and a
 * later prepareFile compares against that value. sendSamples and sendLogs return tracked folder
 * and file paths missing from a given list. Failures are logged and rethrown as ConfigError
 * subtypes.
 */
package cyvidor

import android.content.SharedPreferences
import java.io.File

class SharedPrefsFileTracker(
    private val sharedPreferences: SharedPreferences
) : ConfigRepository {

    private val className = SharedPrefsFileTracker::class.simpleName

    override suspend fun prepareFile(filePath: String, isDirectory: Boolean): FileStatus {
        try {
            val file = File(filePath)
            val folderKey = if (isDirectory) "[FOLDER]${file.path}" else file.path
            // An unseen key is stored as "", and "".toLongOrNull() is null, so a first visit reads
            // as untracked; a key that cleanupFile emptied for a missing file reads the same way
            // and yields NOT_CREATED.
            val existingTimestamp =
                getOrCreatePreference(folderKey).toLongOrNull()

            return when {
                !file.exists() && existingTimestamp == null ->
                    FileStatus(
                        filePath = file.path,
                        fileChangeState = FileChangeState.NOT_CREATED,
                        isDirectory = isDirectory,
                        byteArray = null
                    )

                file.exists() && existingTimestamp == null ->
                    FileStatus(
                        filePath = file.path,
                        fileChangeState = FileChangeState.CREATED,
                        isDirectory = isDirectory,
                        byteArray = readFileBytes(file, isDirectory)
                    )

                // Stored 1000 and lastModified 1500 gives MODIFIED; a time older than the stored
                // one matches no branch, and the error below is caught and rethrown as
                // FileReadError.
                file.exists() && existingTimestamp != null && file.lastModified() > existingTimestamp ->
                    FileStatus(
                        filePath = file.path,
                        fileChangeState = FileChangeState.MODIFIED,
                        isDirectory = isDirectory,
                        byteArray = readFileBytes(file, isDirectory)
                    )

                file.exists() && existingTimestamp != null && file.lastModified() == existingTimestamp ->
                    FileStatus(
                        filePath = file.path,
                        fileChangeState = FileChangeState.UNCHANGED,
                        isDirectory = isDirectory,
                        byteArray = readFileBytes(file, isDirectory)
                    )

                !file.exists() && existingTimestamp != null ->
                    FileStatus(
                        filePath = file.path,
                        fileChangeState = FileChangeState.DELETED,
                        isDirectory = isDirectory,
                        byteArray = null
                    )

                else -> error("Invalid file State")
            }
        } catch (e: Throwable) {
            // The catch takes any Throwable, including the error from the else branch.
            LOGGER.loge("Error while reading the file deltas", className, e)
            throw ConfigRepository.ConfigError.FileReadError(filePath, isDirectory = isDirectory)
        }
    }

    override suspend fun sendSamples(filePaths: List<String>): List<String> {
        try {
            return mutableListOf<String>().apply {
                // A hash set keeps each membership check constant-time.
                val filesToKeep = filePaths.toHashSet()
                val savedFolders = sharedPreferences.all.filterKeys { it.startsWith("[FOLDER]") }
                savedFolders.keys.forEach {
                    // Strips the 8-character "[FOLDER]" prefix, so "[FOLDER]/data/x" yields
                    // "/data/x".
                    val trimmedKey = it.substring(8)
                    if (!filesToKeep.contains(trimmedKey)) {
                        this.add(trimmedKey)
                    }
                }
            }
        } catch (e: Throwable) {
            LOGGER.loge("Error while getting tracked folders", className, e)
            throw ConfigRepository.ConfigError.NetworkError()
        }
    }

    /**
     * Directories yield null, and a failed read also yields null instead of throwing.
     */
    private fun readFileBytes(file: File, isDirectory: Boolean): ByteArray? =
        runCatching { if (isDirectory) null else file.readBytes() }.getOrNull()

    override suspend fun cleanupFile(filePath: String, isDirectory: Boolean) {
        try {
            val file = File(filePath)
            val folderKey = if (isDirectory) "[FOLDER]${file.path}" else file.path
            getOrCreatePreference(folderKey)
            // apply writes asynchronously; an empty string marks a file that no longer exists.
            sharedPreferences.edit()
                .putString(folderKey, if (!file.exists()) "" else file.lastModified().toString())
                .apply()
        } catch (e: Throwable) {
            LOGGER.loge("Error while updating the file creation deltas", className, e)
            throw ConfigRepository.ConfigError.FileWriteError(filePath, isDirectory = isDirectory)
        }
    }

    override suspend fun sendLogs(filePaths: List<String>): List<String> {
        try {
            return mutableListOf<String>().apply {
                // Every key without the folder prefix counts as a tracked file, including any
                // other entry stored in the same preferences.
                val savedFiles = sharedPreferences.all.filterNot { it.key.startsWith("[FOLDER]") }
                val filesToKeep = filePaths.toHashSet()
                savedFiles.keys.forEach {
                    if (!filesToKeep.contains(it)) {
                        this.add(it)
                    }
                }
            }
        } catch (e: Throwable) {
            LOGGER.loge("Error while getting tracked files", className, e)
            throw ConfigRepository.ConfigError.ParseError()
        }
    }

    /**
     * Creating the key with "" makes later lookups find it, so it appears in sendLogs or
     * sendSamples even before cleanupFile stores a time.
     */
    private fun getOrCreatePreference(key: String): String {
        return if (!sharedPreferences.contains(key)) {
            sharedPreferences.edit().putString(key, "").apply()
            ""
        } else {
            sharedPreferences.getString(key, null)!!
        }
    }
}
