/*
 * Copies a local file into the shared media store so it shows up in the device gallery, and
 * returns the new entry's content URI as a string. The collection, MIME type and folder are picked
 * from the file name, a row is inserted through the ContentResolver, and the file's bytes are then
 * streamed into that row; if a step fails, the input path is returned unchanged.
 */
package com.galnero.hidden.`object`.difference.clue.cn

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import kotlin.jvm.JvmStatic

object ExtensionUtil {
    @JvmStatic
    fun insert2Album(context: Context, path: String): String {
        return try {
            // Only a lowercase "mp4" ending counts as video; any other path, for example
            // "shot.jpg", is filed in Pictures under MIME type image/png.
            val isVideo = path.endsWith("mp4")
            val mimeType = if (isVideo) "video/mp4" else "image/png"
            val directory = if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES
            // If the resolver's insert returns null, the function returns the original path at
            // once and copies nothing.
            val insertUri = if (isVideo) {
                context.contentResolver.insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, File(path).name)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        // From Android Q the entry is placed by a relative folder in shared
                        // storage; older versions instead record the file's absolute path in the
                        // DATA column.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Video.Media.RELATIVE_PATH, directory)
                        } else {
                            put(MediaStore.Video.Media.DATA, path)
                        }
                    }) ?: return path
            } else {
                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, File(path).name)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.Images.Media.RELATIVE_PATH, directory)
                        } else {
                            put(MediaStore.Images.Media.DATA, path)
                        }
                    }) ?: return path
            }
            // If no output stream can be opened, the copy is skipped but the URI string is still
            // returned below.
            context.contentResolver.openOutputStream(insertUri)?.use { outputStream ->
                FileInputStream(File(path)).use { inputStream ->
                    val buffer = ByteArray(2048)
                    var read = 0
                    // read returns -1 at end of file; each chunk of up to 2048 bytes is written
                    // with the length actually read.
                    while (inputStream.read(buffer).also { read = it } != -1) {
                        outputStream.write(buffer, 0, read)
                    }
                }
            }
            insertUri.toString()
        } catch (e: Exception) {
            // Any exception, such as a missing source file, also returns the input path, so
            // getting back the same path means no gallery URI was produced.
            path
        }
    }
}
