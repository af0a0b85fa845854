/*
 * Represents a stored event, made of a UUID, a timestamp, a kind and a metadata string, that can
 * be passed through an Android Parcel. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order. A Parcel is read back in sequence with no field names.
 */
package ttp.orbu.sdk.repository.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date
import java.util.UUID

data class DBEvent(
    @JvmField val id: UUID,
    @JvmField val timestamp: Date,
    @JvmField val kind: String,
    @JvmField val metadata: String,
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DBEvent> = object : Parcelable.Creator<DBEvent> {
            override fun createFromParcel(source: Parcel): DBEvent {
                // The reads follow writeToParcel's order. The casts and the !! calls throw if the
                // parcel holds other types or null strings at those positions.
                return DBEvent(
                    source.readSerializable() as UUID,
                    source.readSerializable() as Date,
                    source.readString()!!,
                    source.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<DBEvent?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(id)
        parcel.writeSerializable(timestamp)
        parcel.writeString(kind)
        parcel.writeString(metadata)
    }
}
