/*
 * Keeps a user in a Parcelable form and converts it to and from the TtpUser record type.
 * fromUserRecord and toRecord copy the fields one to one, except regionStatus. That field is held
 * here as a String and goes through LocaleRegion in each direction. writeToParcel and
 * createFromParcel must keep the same eight-field order, because the parcel carries values with no
 * names.
 */
package ttp.orbu.sdk.repository.model

import android.os.Parcel
import android.os.Parcelable
import cyvidor.LocaleRegion
import cyvidor.TtpUser

data class DBUser(
    @JvmField val userId: String,
    @JvmField val deviceId: String,
    @JvmField val region: String,
    @JvmField val lastUpdateTime: Long,
    @JvmField val clientIdentifier: String,
    @JvmField val regionStatus: String = DEFAULT_REGION_STATUS,
    @JvmField val exRegions: List<String> = emptyList(),
    @JvmField val activated: Boolean,
) : Parcelable {

    companion object {
        const val DEFAULT_REGION_STATUS = ""

        /**
         * A null regionStatus on the record becomes an empty string, the same value as
         * DEFAULT_REGION_STATUS.
         */
        fun fromUserRecord(user: TtpUser): DBUser = DBUser(
            userId = user.userId,
            deviceId = user.deviceId,
            region = user.region,
            lastUpdateTime = user.lastUpdateTime,
            clientIdentifier = user.clientIdentifier,
            regionStatus = user.regionStatus?.name ?: "",
            exRegions = user.exRegions,
            activated = user.activated,
        )

        @JvmField
        val CREATOR: Parcelable.Creator<DBUser> = object : Parcelable.Creator<DBUser> {
            override fun createFromParcel(source: Parcel): DBUser {
                // Reads the fields in writeToParcel's order. activated comes back true for any
                // non-zero int, and each !! throws if a string or the list was null.
                return DBUser(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readLong(),
                    source.readString()!!,
                    source.readString()!!,
                    source.createStringArrayList()!!,
                    source.readInt() != 0,
                )
            }

            override fun newArray(size: Int): Array<DBUser?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * exRegions is copied into a new mutable list, so changes to the returned record's list do not
     * reach this DBUser.
     */
    fun toRecord(): TtpUser = TtpUser(
        userId = userId,
        deviceId = deviceId,
        region = region,
        lastUpdateTime = lastUpdateTime,
        clientIdentifier = clientIdentifier,
        regionStatus = LocaleRegion.fromValue(regionStatus),
        exRegions = exRegions.toMutableList(),
        activated = activated,
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(deviceId)
        parcel.writeString(region)
        parcel.writeLong(lastUpdateTime)
        parcel.writeString(clientIdentifier)
        parcel.writeString(regionStatus)
        parcel.writeStringList(exRegions)
        parcel.writeInt(if (activated) 1 else 0)
    }
}
