/*
 * Wraps reads of MediaMetadataRetriever metadata so that each one passes through a HeliosApiHook
 * before and after the platform call. Every getter hands a key constant and a fixed extra string
 * to the private extractMetadata. That method calls preInvoke, then either returns a value the
 * hook supplies or calls the platform extractMetadata, and reports the outcome through postInvoke.
 * getLocation also needs a Cert: it builds a CertContext, runs the read inside
 * BaseAuthEntry.checkAndCall, parses the signed latitude and longitude out of the text and returns
 * them only after LocationSDKEntry.encryptLocation. No state is kept between calls, and only the
 * companion constants are shared.
 */
package com.bytedance.pns.wrapper.metadata

import android.media.MediaMetadataRetriever
import com.bytedance.bpea.basics.BPEAException
import com.bytedance.bpea.basics.Cert
import com.bytedance.bpea.basics.CertContext
import com.bytedance.bpea.basics.EntryCategory
import com.bytedance.bpea.entry.api.location.sdk.LocationSDKEntry
import com.bytedance.bpea.entry.common.BaseAuthEntry
import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook

class MediaMetadataRetrieverWrapper {
    companion object {
        /**
         * 获取 METADATA_KEY_LOCATION 时
         * 需要创建 [com.bytedance.bpea.basics.Cert] [com.bytedance.bpea.entry.api.location.sdk] 对应的entry 会给结果加密
         *
         */

        const val entryToken = "MediaMetadataRetriever_extractMetadata"
        /**
         * Passed as the API id to every preInvoke and postInvoke call in this file and to the
         * CertContext of getLocation, so the plain getters and the location read report the same
         * id.
         */
        const val METADATA_KEY_LOCATION_ApiId = 800
        /**
         * Sent to the CertContext as the single data type of the location read.
         */
        const val METADATA_KEY_LOCATION_DataType = "location"

        /**
         * 整型。播放时长，单位为毫秒。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getDuration(): String? {
            // Like every getter below, this returns the platform string, or whatever string the
            // hook supplies when it intercepts; nothing is parsed, so the duration stays text and
            // may be null when the retriever has no value for the key.
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_DURATION,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 字符串。代表视频旋转的角度。一般为 "0"、"90"、"180" 或 "270"，以度为单位。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getVideoRotation(): String? {
            // The rotation comes back as text, so a caller converts it to a number itself.
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 字符串。如果数据源包含音频，则将此项设置为 "yes"。
         */
        @JvmStatic
        fun MediaMetadataRetriever.hasAudio(): String? {
            // The result is the raw flag text rather than a Boolean, so a caller has to handle
            // both a null return and any value other than "yes".
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。视频帧的宽度。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getVideoWidth(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。视频帧的高度。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getVideoHeight(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。数字，以每秒比特为单位，用于视频编码。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getBitRate(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_BITRATE,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 浮点型。视频录制时的采集帧率。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getCaptureFrameRate(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 字符串。数据源的 MIME 类型。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getMimeType(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 字符串。数据源创建或修改的日期。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getDate(): String? {
            // The date comes back in whatever text form the source holds; no parsing or time zone
            // conversion is done here.
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_DATE,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。EXIF 数据在文件中的字节偏移。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getExifOffset(): String? {
            // Offset and length (next getter) are both returned as decimal text, so a caller
            // parses both before reading the EXIF block.
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_EXIF_OFFSET,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。EXIF 数据的字节长度。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getExifLength(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_EXIF_LENGTH,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 字符串。如果数据源含有图片，则将此项设置为“yes”。
         */
        @JvmStatic
        fun MediaMetadataRetriever.hasImage(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_HAS_IMAGE,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 字符串。如果数据源包含视频，则将此项设置为“yes”。
         */
        @JvmStatic
        fun MediaMetadataRetriever.hasVideo(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。主图像的宽度（以像素为单位）。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getImageWidth(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_IMAGE_WIDTH,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。主图像的高度（以像素为单位）。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getImageHeight(): String? {
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_IMAGE_HEIGHT,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 整型。主图像的旋转角度（以度为单位）。<br>
         * 典型值为 0、90、180、270。
         */
        @JvmStatic
        fun MediaMetadataRetriever.getImageRotation(): String? {
            // Last of the plain getters; unlike getLocation it needs no Cert and is not wrapped in
            // BaseAuthEntry.checkAndCall, only in the hook.
            return extractMetadata(
                this,
                MediaMetadataRetriever.METADATA_KEY_IMAGE_ROTATION,
                "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
            )
        }

        /**
         * 读取位置字符串（如 "+37.5090-127.0620/"），解析出纬度和经度，<br>
         * 经 [LocationSDKEntry] 加密后返回。位置不可用或无法解析时返回 null。
         */
        @JvmStatic
        @Throws(BPEAException::class, NumberFormatException::class)
        fun MediaMetadataRetriever.getLocation(cert: Cert): Array<String>? {
            // The context ties the read to entryToken, the location data type, the BPEA entry
            // category, the "Collect" action and the API id; checkAndCall gets it together with
            // the read.
            val ctx = CertContext(
                cert,
                entryToken,
                arrayOf(METADATA_KEY_LOCATION_DataType),
                EntryCategory.BPEA_ENTRY.type,
                "Collect",
                METADATA_KEY_LOCATION_ApiId
            )
            // The read runs inside the lambda, so whether it executes depends on checkAndCall; a
            // BPEAException from it reaches the caller, as the @Throws declares.
            val sContent = BaseAuthEntry.checkAndCall(ctx) {
                extractMetadataForLocation(
                    this,
                    MediaMetadataRetriever.METADATA_KEY_LOCATION,
                    "dzBzEgAjS8/YVFkiQFyUaP/mqC5RLlqtbe36LtVGH/KjmBqnU8Oh8UPnA3naxTYRzK3xGiG6X9+gTFYttt1eFA=="
                )
            } as String?
            if (sContent.isNullOrEmpty()) {
                // An absent or empty location string ends here with null, before any parsing.
                return null
            }

            // Keeps only the text before the first slash; for "+37.5090-127.0620/" that is
            // "+37.5090-127.0620". With no slash, the whole string is kept.
            val unDecodeDownLatitude = sContent.split("/")[0]
            // The first sign belongs to the latitude, the second one to the longitude
            var flagDownLatitude = 0
            // Both flags start at 0, meaning no sign seen yet, and end as +1 or -1.
            var flagDownLongitude = 0
            // The first sign character sets the latitude sign and the second sets the longitude
            // sign and stops the loop; in the example '+' gives latitude 1 and '-' gives longitude
            // -1.
            for (i in unDecodeDownLatitude.indices) {
                if (unDecodeDownLatitude[i] == '+' || unDecodeDownLatitude[i] == '-') {
                    if (flagDownLatitude == 0) {
                        flagDownLatitude = if (unDecodeDownLatitude[i] == '-') -1 else 1
                    } else {
                        flagDownLongitude = if (unDecodeDownLatitude[i] == '-') -1 else 1
                        break
                    }
                }
            }

            // Fewer than two sign characters leaves a flag at 0, so text such as "37.5/" returns
            // null.
            if (flagDownLatitude == 0 || flagDownLongitude == 0) {
                return null
            }

            // Splits on every '+' or '-', which drops the signs; the example becomes ["",
            // "37.5090", "127.0620"], with an empty first part because the text starts with a
            // sign. A third sign, as before an altitude, only adds a part that is ignored.
            val decodeDownLatitude = unDecodeDownLatitude.split("+", "-")

            // Fewer than three parts means the two numbers cannot be found by index, so the method
            // returns null.
            if (decodeDownLatitude.size < 3) {
                return null
            }

            var downLatitude = decodeDownLatitude[1].trim().toDouble() * flagDownLatitude
            var downLongitude = flagDownLongitude * decodeDownLatitude[2].trim().toDouble()

            // The plain coordinates go to LocationSDKEntry.encryptLocation with the same Cert;
            // only its output leaves this method.
            val decrity = LocationSDKEntry.encryptLocation(downLatitude, downLongitude, cert)

            // Index 0 holds the encrypted latitude and index 1 the encrypted longitude.
            return arrayOf(decrity.latitude, decrity.longitude)
        }

        private fun extractMetadata(
            thiz: MediaMetadataRetriever,
            keyCode: Int,
            extra: String
        ): String? {
            // A fresh hook per call, so no hook state carries over between reads.
            val help = HeliosApiHook()
            val args = arrayOf<Any>(keyCode)
            // The descriptor string is the JVM signature of extractMetadata(int) returning String,
            // matching the class and method names passed to preInvoke.
            val extraInfo = ExtraInfo(
                false,
                "(I)Ljava/lang/String;",
                extra
            )
            // preInvoke sees the receiver, the key and the expected return type before the
            // platform method runs, and its result decides which path follows.
            val result = help.preInvoke(
                METADATA_KEY_LOCATION_ApiId,
                "android/media/MediaMetadataRetriever",
                "extractMetadata",
                thiz,
                args,
                "java.lang.String",
                extraInfo
            )
            // When the hook intercepts, the platform method is never called: postInvoke gets null
            // and false, and the hook's returnValue is returned in its place, cast to String?.
            if (result.isIntercept) {
                help.postInvoke(
                    null,
                    METADATA_KEY_LOCATION_ApiId,
                    "android/media/MediaMetadataRetriever",
                    "extractMetadata",
                    thiz,
                    args,
                    extraInfo,
                    false
                )
                return result.returnValue as String?
            }
            // Otherwise the real read runs and postInvoke receives its actual result with true, so
            // the hook sees both outcomes; that same value is then returned.
            val originalResult = thiz.extractMetadata(keyCode)
            help.postInvoke(
                originalResult,
                METADATA_KEY_LOCATION_ApiId,
                "android/media/MediaMetadataRetriever",
                "extractMetadata",
                thiz,
                args,
                extraInfo,
                true
            )
            return originalResult
        }

        /**
         * Runs the same preInvoke, intercept check, platform read and postInvoke sequence as
         * extractMetadata, with the same API id and descriptor; getLocation calls it only from
         * inside checkAndCall.
         */
        private fun extractMetadataForLocation(
            thiz: MediaMetadataRetriever,
            keyCode: Int,
            extra: String
        ): String? {
            val help = HeliosApiHook()
            val args = arrayOf<Any>(keyCode)
            val extraInfo = ExtraInfo(
                false,
                "(I)Ljava/lang/String;",
                extra
            )
            val result = help.preInvoke(
                METADATA_KEY_LOCATION_ApiId,
                "android/media/MediaMetadataRetriever",
                "extractMetadata",
                thiz,
                args,
                "java.lang.String",
                extraInfo
            )
            // An intercepted location read returns the hook's value, which getLocation then parses
            // like real metadata text.
            if (result.isIntercept) {
                help.postInvoke(
                    null,
                    METADATA_KEY_LOCATION_ApiId,
                    "android/media/MediaMetadataRetriever",
                    "extractMetadata",
                    thiz,
                    args,
                    extraInfo,
                    false
                )
                return result.returnValue as String?
            }
            // The key here is METADATA_KEY_LOCATION, the only key getLocation passes.
            val originalResult = thiz.extractMetadata(keyCode)
            help.postInvoke(
                originalResult,
                METADATA_KEY_LOCATION_ApiId,
                "android/media/MediaMetadataRetriever",
                "extractMetadata",
                thiz,
                args,
                extraInfo,
                true
            )
            return originalResult
        }
    }
}
