/*
 * Exposes metadata getters as extension functions on android.media.MediaMetadataRetriever, each
 * reading one metadata key as a nullable String. Every getter runs inside executeMetadata, which
 * logs the call and its outcome. Each getter reads SystemApiManager.enableSystemApi2 at call time
 * to choose a path. When the flag is true, it delegates to the same-named extension on
 * MediaMetadataRetrieverWrapper. Otherwise it calls extractMetadataHooked with the matching
 * METADATA_KEY constant, which wraps the real extractMetadata call in the hook's preInvoke and
 * postInvoke and may return a value supplied by the hook instead.
 */
package com.bytedance.privacy.sandbox.channel.system.wrapper

import com.bytedance.helios.statichook.api.ExtraInfo
import com.bytedance.helios.statichook.api.HeliosApiHook
import com.bytedance.pns.wrapper.metadata.MediaMetadataRetrieverWrapper
import com.bytedance.privacy.sandbox.channel.system.SystemApiManager

object MediaMetadataRetriever {
  /**
   * with(MediaMetadataRetrieverWrapper) brings that object's member extensions into scope, and
   * inside it a bare this would be the wrapper object, so the receiver is named as
   * this@getDuration. In the else branch the lambda has no receiver of its own, so this is the
   * retriever. Example: with the flag false, the call becomes extractMetadataHooked(retriever,
   * METADATA_KEY_DURATION, extra), and its result, null included, is returned unchanged.
   */
  fun android.media.MediaMetadataRetriever.getDuration(): String? {
    return executeMetadata("getDuration") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getDuration.getDuration() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  /**
   * Same shape as getDuration; only the logged name, the wrapper method and the key differ. A new
   * getter must keep all three matching, or the log names one read while the other path does
   * another.
   */
  fun android.media.MediaMetadataRetriever.getVideoRotation(): String? {
    return executeMetadata("getVideoRotation") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getVideoRotation.getVideoRotation() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  /**
   * The value comes back as the raw String, not a Boolean, so callers interpret it themselves;
   * null can come from either path.
   */
  fun android.media.MediaMetadataRetriever.hasAudio(): String? {
    return executeMetadata("hasAudio") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@hasAudio.hasAudio() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getVideoWidth(): String? {
    return executeMetadata("getVideoWidth") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getVideoWidth.getVideoWidth() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getVideoHeight(): String? {
    return executeMetadata("getVideoHeight") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getVideoHeight.getVideoHeight() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getBitRate(): String? {
    return executeMetadata("getBitRate") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getBitRate.getBitRate() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getCaptureFrameRate(): String? {
    return executeMetadata("getCaptureFrameRate") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getCaptureFrameRate.getCaptureFrameRate() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getMimeType(): String? {
    return executeMetadata("getMimeType") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getMimeType.getMimeType() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getDate(): String? {
    return executeMetadata("getDate") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getDate.getDate() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_DATE,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  /**
   * Offset and length are separate reads returning strings, so a caller combining them must parse
   * each and handle a null from either.
   */
  fun android.media.MediaMetadataRetriever.getExifOffset(): String? {
    return executeMetadata("getExifOffset") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getExifOffset.getExifOffset() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_EXIF_OFFSET,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getExifLength(): String? {
    return executeMetadata("getExifLength") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getExifLength.getExifLength() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_EXIF_LENGTH,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.hasImage(): String? {
    return executeMetadata("hasImage") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@hasImage.hasImage() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_HAS_IMAGE,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.hasVideo(): String? {
    return executeMetadata("hasVideo") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@hasVideo.hasVideo() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getImageWidth(): String? {
    return executeMetadata("getImageWidth") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getImageWidth.getImageWidth() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_IMAGE_WIDTH,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  fun android.media.MediaMetadataRetriever.getImageHeight(): String? {
    return executeMetadata("getImageHeight") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getImageHeight.getImageHeight() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_IMAGE_HEIGHT,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  /**
   * Uses METADATA_KEY_IMAGE_ROTATION, a different key from the one getVideoRotation reads.
   */
  fun android.media.MediaMetadataRetriever.getImageRotation(): String? {
    return executeMetadata("getImageRotation") {
      if (SystemApiManager.enableSystemApi2) {
        with(MediaMetadataRetrieverWrapper) { this@getImageRotation.getImageRotation() }
      } else {
        extractMetadataHooked(this,
            android.media.MediaMetadataRetriever.METADATA_KEY_IMAGE_ROTATION,
            "dzBzEgAjS8/YVFkiQFyUdB4SbAK2yJGvjH+jjKf8xtQ7xV6ItqdcVY0tGZPeoLBAQpXuCIhz10hd6FCXpt44IxcJ3WmM+j3CscTt")
      }
    }
  }

  /**
   * Being inline, block is inlined into each getter. runCatching catches any Throwable from block,
   * logWrapperError records it, then getOrThrow rethrows the same exception, so failures are
   * logged but never swallowed; on success the value is returned as-is.
   */
  private inline fun android.media.MediaMetadataRetriever.executeMetadata(
      methodName: String,
      block: () -> String?
  ): String? {
    // The flag is logged before block runs, and block reads it again to pick its path.
    logWrapperDebug(TAG, "call method=$methodName, , enableWrapper=${SystemApiManager.enableSystemApi2}")
    return runCatching { block() }
      .onSuccess { logWrapperDebug(TAG, "success method=$methodName") }
      .onFailure { logWrapperError(TAG, "failed method=$methodName, ", it) }
      .getOrThrow()
  }

  // Routes extractMetadata through the Helios API hook, which may intercept the call.
  @JvmStatic
  private fun extractMetadataHooked(
      retriever: android.media.MediaMetadataRetriever,
      key: Int,
      extra: String
  ): String? {
    // A fresh HeliosApiHook is built per call; this function keeps no hook instance between reads.
    val helios = HeliosApiHook()
    // The int key is boxed into an Any array, the argument list handed to the hook for this call.
    val args = arrayOf<Any>(key)
    // The descriptor is the JVM signature of extractMetadata: one int parameter, String return.
    val extraInfo = ExtraInfo(false, "(I)Ljava/lang/String;", extra)
    // The owner class name, method name, receiver, args and extraInfo given here are repeated in
    // both postInvoke calls below and must stay in step with them.
    val invokeData = helios.preInvoke(
        800,
        "android/media/MediaMetadataRetriever",
        "extractMetadata",
        retriever,
        args,
        "java.lang.String",
        extraInfo
    )

    // On interception the real extractMetadata is never called; postInvoke is still made, with a
    // null result and false as its last argument.
    if (invokeData.isIntercept) {
      helios.postInvoke(
          null,
          800,
          "android/media/MediaMetadataRetriever",
          "extractMetadata",
          retriever,
          args,
          extraInfo,
          false
      )
      // The as String? cast passes null through but throws ClassCastException if the hook supplies
      // a non-String value.
      return invokeData.returnValue as String?
    }

    // The platform returns null when the data source has no value for the key.
    val result: String? = retriever.extractMetadata(key)
    // The real result is reported with true as the last argument, then the local value is returned
    // unchanged whatever postInvoke does.
    helios.postInvoke(
        result,
        800,
        "android/media/MediaMetadataRetriever",
        "extractMetadata",
        retriever,
        args,
        extraInfo,
        true
    )
    return result
  }

  /**
   * Tag shared by the call, success and failure log lines in executeMetadata.
   */
  private const val TAG = "Sandbox_LOG-MediaMetadataRetrieverWrapper"
}
