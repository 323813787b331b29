package com.xd.powersave.optimization.ui.clean.scan

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import com.xd.powersave.optimization.ui.clean.bean.AppJunkInfo
import com.xd.powersave.optimization.ui.clean.bean.JunkGroup
import com.xd.powersave.optimization.ui.clean.bean.JunkInfo
import java.io.File

/**
 * Finds the audio, video, image and APK files on the device's shared storage, newest first, and
 * deletes them. The media store's entries are joined with the files found by walking the external
 * storage directory (picked by extension), so files the store has not indexed yet are listed too.
 * Only files that still exist are listed. Scans run on the caller's thread.
 */
class MediaScanner private constructor(private val context: Context) {

    /** Every video file, with count 2 (the video kind of the list). */
    val videos: MutableList<JunkGroup>
        get() = find(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, VIDEO_EXT)
            .mapTo(ArrayList()) { JunkGroup(it.path, it.name, it.length(), 2) }

    /** Every image file, with count 1 (the photo kind of the list). */
    val images: MutableList<JunkGroup>
        get() = find(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, IMAGE_EXT)
            .mapTo(ArrayList()) { JunkGroup(it.path, it.name, it.length(), 1) }

    fun getAudioFiles(): MutableList<JunkInfo> =
        find(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, AUDIO_EXT)
            .mapTo(ArrayList()) { JunkInfo(it.name, it.path, it.length()) }

    /**
     * Type 1 lists the APK packages, with the path as appName and the file name as packageName,
     * as FFInstallPkgAdapter reads them. No other type is asked for; any other gives an empty list.
     */
    fun getFiles(type: Int): MutableList<AppJunkInfo> {
        if (type != 1) return ArrayList()
        return find(MediaStore.Files.getContentUri("external"), "%.apk", APK_EXT)
            .mapTo(ArrayList()) { AppJunkInfo(it.path, it.name, it.length()) }
    }

    fun deleteAudio(junk: JunkInfo): Boolean = delete(junk.path)

    fun deleteFile(info: AppJunkInfo): Boolean = delete(info.appName)

    fun deleteMedia(media: JunkGroup): Boolean = delete(media.name)

    /**
     * Deletes the file, then asks the media scanner to drop its entry.
     */
    private fun delete(path: String?): Boolean {
        if (path == null) return false
        val file = File(path)
        if (!file.delete()) return false
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        return true
    }

    private fun find(uri: Uri, pathPattern: String?, extensions: Set<String>): List<File> {
        val files = (query(uri, pathPattern).orEmpty() + walk(extensions)).distinctBy { it.absolutePath }
        return files.filter { it.isFile }.sortedByDescending { it.lastModified() }
    }

    /**
     * The paths the media store holds under uri, only those LIKE pathPattern when it is given;
     * null when no media provider answers.
     */
    private fun query(uri: Uri, pathPattern: String?): List<File>? {
        val column = MediaStore.MediaColumns.DATA
        val cursor = context.contentResolver.query(
            uri, arrayOf(column),
            if (pathPattern == null) null else "$column LIKE ?",
            if (pathPattern == null) null else arrayOf(pathPattern),
            null
        ) ?: return null
        cursor.use {
            val files = ArrayList<File>()
            val index = it.getColumnIndexOrThrow(column)
            while (it.moveToNext()) {
                it.getString(index)?.let { path -> files.add(File(path)) }
            }
            return files
        }
    }

    private fun walk(extensions: Set<String>): List<File> =
        Environment.getExternalStorageDirectory().walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in extensions }
            .toList()

    companion object {
        private val AUDIO_EXT = setOf("mp3", "wav", "aac", "m4a", "flac", "ogg", "amr", "wma")
        private val VIDEO_EXT = setOf("mp4", "3gp", "mkv", "avi", "mov", "webm", "flv", "wmv")
        private val IMAGE_EXT = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic")
        private val APK_EXT = setOf("apk")

        /** A scanner on the application context; it keeps no state, so each call makes one. */
        fun getInstance(context: Context): MediaScanner = MediaScanner(context.applicationContext)
    }
}
