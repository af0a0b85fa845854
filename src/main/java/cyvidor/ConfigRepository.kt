package cyvidor

interface ConfigRepository {

    @Throws(ConfigError.NetworkError::class)
    suspend fun sendLogs(eventList: List<String>): List<String>

    @Throws(ConfigError.ParseError::class)
    suspend fun sendSamples(sampleList: List<String>): List<String>

    @Throws(ConfigError.FileReadError::class)
    suspend fun prepareFile(path: String, forTesting: Boolean): FileStatus 
    
    @Throws(ConfigError.FileWriteError::class)
    suspend fun cleanupFile(path: String, forTesting: Boolean)

    /**
     * All of these extend ApiException. The file errors keep the path and test flag of the failed
     * call.
     */
    sealed class ConfigError : ApiException() {
        class ParseError : ConfigError()
        class FileReadError(val filePath: String, val forTesting: Boolean) : ConfigError()
        class FileWriteError(val filePath: String, val forTesting: Boolean) : ConfigError()
        class NetworkError : ConfigError()
    }
}
