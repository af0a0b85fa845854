package cyvidor

import java.util.regex.Pattern

object PathUtils {

    //Pattern to match an array index like [1], [2], etc
    private val arrayPatternLazy = lazy { Pattern.compile("\\[(\\d+)\\]") }

    //Pattern to match any key in an object, excluding special characters      and spaces
    private val objectKeyPatternLazy = lazy { Pattern.compile("^[^\\\\.\\s]+$") }

    /**
     * Each pattern is compiled on first access and reused after that.
     */
    val arrayPattern: Pattern
        get() = arrayPatternLazy.value
    val objectKeyPattern: Pattern
        get() = objectKeyPatternLazy.value


    /**
     * Marks every part after index as not yet traversed (false) and returns the same map, changed
     * in place. Example: parts [a, b, c], index 0, array index 2 gives b=false and c[2]=false.
     */
    fun collectKeysFrom(
        index: Int,
        parts: List<String>,
        traversedPaths: MutableMap<String, Boolean>,
        arrayAccessResult: ArrayAccessResult
    ):Map<String, Boolean> =
        traversedPaths.apply {
            parts.drop(index + 1).forEachIndexed { idx, key ->
                // Only the last part carries the array index
                if (index + 1 + idx == parts.lastIndex && arrayAccessResult.isArrayAccess) {
                    traversedPaths[key + "[${arrayAccessResult.index}]"] = false
                } else {
                    traversedPaths[key] = false
                }
            }
        }

    /**
     *  Resolves and returns a path entry based on the provided arguments which indicate whether the key is part of an array access pattern
     *
     */
    fun resolveEntryFrom(
        traversedPaths: MutableMap<String, Boolean>?,
        arrayAccessResult: ArrayAccessResult,
        key: String,
        path: String,
        current: Any?
    ) = traversedPaths.resolveEntry(arrayAccessResult, key, path, current)

    /**
     * Applies only to array access with an index on a List. The plain key is replaced by "key[i]",
     * and a null map records nothing. In every other case current comes back unchanged and the map
     * is not touched.
     */
    private fun MutableMap<String, Boolean>?.resolveEntry(
        arrayAccessResult: ArrayAccessResult,
        key: String,
        path: String,
        current: Any?
    ): PathEntry {
        val updatedValue = if (arrayAccessResult.isArrayAccess) {
            if (arrayAccessResult.index != null && current is List<*>) {
                this?.remove(key)
                // An out-of-range index records false and gives a null value. Example: key
                // "items", index 3, a list of size 2 gives "items[3]"=false.
                if (arrayAccessResult.index >= current.size) {
                    this?.put(key + "[${arrayAccessResult.index}]", false)
                    path to null
                } else {
                    this?.put(key + "[${arrayAccessResult.index}]", true)
                    path to current[arrayAccessResult.index]
                }
            } else {
                path to current
            }
        } else {
            path to current
        }

        return PathEntry(
            traversedPaths = this,
            updatedValue = updatedValue
        )
    }


}
