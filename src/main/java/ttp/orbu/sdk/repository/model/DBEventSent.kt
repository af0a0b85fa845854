/*
 * Records, for each event kind, when that kind was last sent, stored as a Long, and lets the
 * record cross Parcel boundaries.
 */
package ttp.orbu.sdk.repository.model

import android.os.Parcel
import android.os.Parcelable

data class DBEventSent(
    @JvmField val kind: String,
    @JvmField val lastSentDate: Long,
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The order written here, kind then lastSentDate, is the layout that createFromParcel reads
     * back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(kind)
        parcel.writeLong(lastSentDate)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DBEventSent> = object : Parcelable.Creator<DBEventSent> {
            override fun createFromParcel(source: Parcel): DBEventSent {
                // A null kind in the parcel throws at the !! call.
                return DBEventSent(
                    source.readString()!!,
                    source.readLong(),
                )
            }

            override fun newArray(size: Int): Array<DBEventSent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
