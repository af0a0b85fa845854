package cyvidor

/** One tracked crash-log file: where it is, how it changed since the last look, and its bytes. */
class FileStatus(
    val filePath: String,
    val fileChangeState: FileChangeState,
    val isDirectory: Boolean,
    val byteArray: ByteArray?,
) {
    val path: String get() = filePath
    val operationType: FileChangeState get() = fileChangeState
    val isFolder: Boolean get() = isDirectory
    val content: ByteArray? get() = byteArray
}
