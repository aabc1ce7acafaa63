/*
 * Writes JPEG bytes into the shared image collection and returns the file name it chose. On
 * Android 10 and later, the entry is created as pending in a Pictures subfolder, then written,
 * then marked as no longer pending, so other apps see it only once it is complete.
 */
package com.wellanex.monitor.mobile

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ScreenshotSaver {
  fun saveJpegToGallery(context: Context, jpegBytes: ByteArray): String {
    val fileName = "wellanex-monitor-${timestamp()}.jpg"
    val values = ContentValues().apply {
      put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
      put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/WellanexMonitor")
        put(MediaStore.Images.Media.IS_PENDING, 1)
      }
    }

    val resolver = context.contentResolver
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
      ?: throw IllegalStateException("无法创建相册文件。")

    // If the resolver returns a null stream, the method throws instead of returning a name.
    resolver.openOutputStream(uri)?.use { output ->
      output.write(jpegBytes)
    } ?: throw IllegalStateException("无法写入相册文件。")

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      values.clear()
      values.put(MediaStore.Images.Media.IS_PENDING, 0)
      resolver.update(uri, values, null, null)
    }
    return fileName
  }

  private fun timestamp(): String {
    // Formats the current time down to the second, so the generated names sort in time order.
    val formatter = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA)
    return formatter.format(Date())
  }
}
