/*
 * Pairs a string-to-string header map with an ordered list of FileStatus entries.
 */
package cyvidor

data class CrashlogData(
    val headers: Map<String, String>,
    val data: List<FileStatus>
)
