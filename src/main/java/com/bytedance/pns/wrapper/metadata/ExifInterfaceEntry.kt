/*
 * Reads an image's EXIF latitude and longitude only through a certificate check and returns
 * encrypted coordinates instead of raw ones. The check context bundles the cert with this entry's
 * token, data type, category, action and API id, and checkAndCall decides whether getLatLong runs.
 */
package com.bytedance.pns.wrapper.metadata

import android.media.ExifInterface
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.EntryCategory
import com.bytedance.bpea.entry.api.location.sdk.LocationSDKEntry
import com.bytedance.bpea.entry.common.BaseAuthEntry

class ExifInterfaceEntry {
    companion object {
        const val entryToken = "ExifInterface_getLocation"

        const val getLatLongDataType = "location"
        const val getLatLongApiId = 771

        @JvmStatic
        @Throws(BPEAException::class, NumberFormatException::class)
        fun ExifInterface.getLatLong(
            output: Array<String?>,
            cert: Cert
        ): Boolean {
            val checkContext = CertContext(
                cert,
                entryToken,
                arrayOf(getLatLongDataType),
                EntryCategory.BPEA_ENTRY.type,
                "Collect",
                getLatLongApiId
            )
            val floatArrayVar = FloatArray(2)
            // When checkAndCall yields false, output is left untouched and false is returned.
            if (BaseAuthEntry.checkAndCall(checkContext) {
                    getLatLong(floatArrayVar)
                }) {
                // Index 0 is latitude and index 1 is longitude, and both are parsed back to
                // doubles for encryption.
                val latitude = floatArrayVar[0].toString()
                val longitude = floatArrayVar[1].toString()
                val geoCoordinatesV2 = LocationSDKEntry.encryptLocation(
                    latitude.toString().toDouble(),
                    longitude.toString().toDouble(),
                    cert
                )
                // Output needs at least two slots.
                output[0] = geoCoordinatesV2.latitude
                output[1] = geoCoordinatesV2.longitude
                return true
            }
            return false
        }
    }
}
