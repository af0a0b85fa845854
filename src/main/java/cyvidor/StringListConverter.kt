/*
 * Room converter that stores a string list as one comma-joined column and splits it back.
 */
package cyvidor

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter

@ProvidedTypeConverter
class StringListConverter {

    @TypeConverter
    fun splitToList(stringListString: String): List<String> {
        // Without this check, splitting an empty string would give a one-element list holding an
        // empty string.
        return if (stringListString.isNotEmpty()) {
            stringListString.split(",")
        } else {
            listOf()
        }
    }

    @TypeConverter
    fun joinToString(stringList: List<String>): String {
        return if (stringList.isNotEmpty()) {
            stringList.joinToString(separator = ",")
        } else {
            ""
        }
    }
}
