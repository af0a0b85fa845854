package cyvidor

interface ConfigRepository {

    @Throws(ConfigError.NetworkError::class)
    suspend fun sendLogs(eventList: List<String>): List<String>

    @Throws(ConfigError.ParseError::class)
    suspend fun sendSamples(sampleList: List<String>): List<String>

    @Throws(ConfigError.FileReadError::class)
    suspend fun prepareFile(path: String, isDirectory: Boolean): FileStatus 
    
    @Throws(ConfigError.FileWriteError::class)
    suspend fun cleanupFile(path: String, isDirectory: Boolean)

    /**
     * All of these extend ApiException. The file errors keep the path and directory flag of the failed
     * call.
     */
    sealed class ConfigError : ApiException() {
        class ParseError : ConfigError()
        class FileReadError(val filePath: String, val isDirectory: Boolean) : ConfigError()
        class FileWriteError(val filePath: String, val isDirectory: Boolean) : ConfigError()
        class NetworkError : ConfigError()
    }
}
