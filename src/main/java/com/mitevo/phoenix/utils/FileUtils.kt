/*
 * Builds an in-memory tree of adapter File nodes over a directory on disk, with entry counts and
 * readable subtitles, and copies or exports such trees while reporting byte progress.
 * buildFileList creates the tree; updateFileCounts recomputes counts and subtitles after nodes
 * change. copyFiles mirrors files to another root and skips targets already present at the same
 * length, while exportToDownloads writes them through MediaStore. Both copy routines size the work
 * with getTotalSize first and report to a ProgressListener as bytes are counted.
 */
package com.mitevo.phoenix.utils

import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.mitevo.phoenix.adapters.File
import com.mitevo.phoenix.devicediscovery.DeviceCloser
import logging.Logger
import res.Drawables
import app.resources.StringRes
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Declared abstract so it only holds the companion helpers and the nested listener interface.
 */
abstract class FileUtils {
    companion object {
        /**
         * Extensions are matched case-sensitively against the whole name, so "clip.MP4" is treated
         * as neither video nor image.
         */
        private val videoRegex = """.*\.mp4$""".toRegex()
        private val imageRegex = """.*\.(jpg|jpeg|png)$""".toRegex()

        /**
         * Appends one node per visible child of root.file to files, recursing into directories,
         * and returns the entries below root plus one for root. Subdirectories add their own
         * returned count, so directories are counted too: root holding dir A (2 files) and 1 file
         * gets fileCount 3 + 1 = 4 and returns 5.
         */
        fun buildFileList(
            resources: Resources,
            root: File,
            files: MutableList<File>
        ): Int {
            var fileCount = 0

            // listFiles gives null when root is not a readable directory; then nothing is added
            // and root ends with a count of zero.
            root.file.listFiles()?.forEach {
                if (isHiddenFile(it)) return@forEach
                val file = File(getFileName(it), it, getIconRes(it))
                files += file

                if (file.isDirectory) {
                    // The child list must exist before recursing, because the recursive call
                    // appends into it.
                    file.files = ArrayList()
                    fileCount += buildFileList(resources, file, file.files)
                } else {
                    fileCount++
                    file.subtitle = describeFile(resources, file)
                }
            }

            // The count is set before the subtitle, because describeFile reads fileCount for
            // directories.
            root.fileCount = fileCount
            root.subtitle = describeFile(resources, root)
            // Each level is sorted by title, ignoring case, once filled; titles come from
            // getFileName, so recordings and screenshots sort by their renamed form.
            files.sortWith { a, b -> a.title.compareTo(b.title, ignoreCase = true) }

            return fileCount + 1
        }

        /**
         * A directory adds both its children's total and its own length(), so totalSize includes
         * the directory sizes that the copy routines also add to totalRead.
         */
        private fun getTotalSize(files: Array<java.io.File>?): Long {
            var totalSize: Long = 0
            if (null == files) return totalSize
            for (file in files) {
                if (isHiddenFile(file)) continue
                if (file.isDirectory) totalSize += getTotalSize(file.listFiles())
                totalSize += file.length()
            }
            return totalSize
        }

        /**
         * Dot-prefixed names such as ".nomedia" count as hidden and are skipped when listing,
         * sizing and copying.
         */
        private fun isHiddenFile(file: java.io.File): Boolean {
            return file.name.startsWith(".")
        }

        /**
         * Maps a path under internalRoot to the same relative path under externalRoot by string
         * replacement: /a/in/x.mp4 with roots /a/in and /b/out gives /b/out/x.mp4. Missing parent
         * directories are created, so the caller can open the result for writing at once.
         */
        private fun toExternalFile(
            internalRoot: String,
            externalRoot: String,
            file: java.io.File
        ): java.io.File {
            val externalFile = java.io.File(file.absolutePath.replace(internalRoot, externalRoot))
            val parent = externalFile.parentFile

            if (null != parent && !parent.exists()) {
                parent.mkdirs()
            }

            return externalFile
        }

        private fun getTypeName(resources: Resources, fileName: String): String {
            return if (videoRegex.matches(fileName))
                resources.getString(StringRes.fileTypeVideo)
            else if (imageRegex.matches(fileName))
                resources.getString(StringRes.fileTypeImage)
            else
                resources.getString(StringRes.fileTypeOther)
        }

        /**
         * Cuts everything from the first dot and adds a suffix: "clip.mp4" becomes
         * "clip_recording" and "Snapshot_12.png" becomes "12_screenshot"; other names stay
         * unchanged.
         */
        private fun getFileName(file: java.io.File): String =
            if (videoRegex.matches(file.name))
                "${file.name.replace("""\..*$""".toRegex(), "")}_recording"
            else if (imageRegex.matches(file.name))
                "${file.name.replace("""\..*$""".toRegex(), "").replace("Snapshot_", "")}_screenshot"
            else
                file.name

        /**
         * Directories show their entry count with a singular or plural label; files pass the type
         * name and the size in MiB to fileDetails, so 5242880 bytes gives 5.0.
         */
        private fun describeFile(resources: Resources, file: File): String {
            return if (file.isDirectory) {
                if (file.fileCount != 1)
                    "${file.fileCount} ${resources.getString(StringRes.filesLabel)}"
                else
                    "1 ${resources.getString(StringRes.fileLabel)}"
            } else {
                resources.getString(
                    StringRes.fileDetails,
                    getTypeName(resources, file.name),
                    file.length.toFloat() / 1024f / 1024f
                )
            }
        }

        /**
         * Children are deleted before their parent, because java.io.File.delete removes only empty
         * directories. Returns the number of entries visited, nested ones included; a null list
         * gives 0.
         */
        fun deleteFiles(list: MutableList<File>?): Int {
            var deleted = 0

            if (null == list) return deleted

            list.forEach {
                if (it.isDirectory) {
                    deleted += deleteFiles(it.files)
                }

                it.file.delete()
                deleted++
            }

            return deleted
        }

        /**
         * Only directories and .mp4 names get their own icons; images fall back to the generic
         * file icon.
         */
        fun getIconRes(file: java.io.File): Int {
            return when {
                file.isDirectory -> Drawables.folderIcon
                videoRegex.matches(file.name) -> Drawables.videoIcon
                else -> Drawables.fileIcon
            }
        }

        /**
         * Takes the text after the last dot of the final path segment and looks it up in the
         * platform MimeTypeMap, so ".../clip.mp4" yields extension "mp4"; "text/plain" is returned
         * when the lookup gives nothing.
         */
        fun getMimeType(uri: Uri): String {
            val uriString = uri.lastPathSegment ?: "text/plain"
            val extensionIndex = uriString.lastIndexOf('.')

            // A segment ending in a dot, such as "name.", has no extension, so the default is
            // returned.
            if (extensionIndex >= uriString.length - 1) return "text/plain"

            val extension = uriString.substring(extensionIndex + 1)

            var mimeType: String? = null

            if (!TextUtils.isEmpty(extension)) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            }

            return mimeType ?: "text/plain"
        }

        /**
         * Updates file counts on all nested subdirectories and refreshes each directory's
         * subtitle with an updated human readable file count.
         *
         * @param resources Application resources.
         * @param root The root of the file tree whose file counts will be updated.
         *
         * @return Returns the number of files below `root`, plus one for `root` itself.
         */
        fun updateFileCounts(resources: Resources, root: File): Int {
            var fileCount = 0

            // Walks the existing node tree rather than the disk, so nodes dropped from a files
            // list no longer count.
            root.files.forEach {
                if (it.isDirectory) {
                    fileCount += updateFileCounts(resources, it)
                } else {
                    fileCount++
                }
            }

            root.fileCount = fileCount
            root.subtitle = describeFile(resources, root)

            return fileCount + 1
        }

        /**
         * Copies level by level: each pass handles the current list and collects the children of
         * directories into nextFileList, which becomes the next pass's list until none remain. The
         * first IOException reports onError and returns, so onComplete is reached only when every
         * level finishes.
         */
        fun copyFiles(
            internalRoot: java.io.File,
            externalRoot: java.io.File,
            files: Array<java.io.File>,
            listener: ProgressListener
        ) {
            val totalSize = getTotalSize(files)
            var totalRead: Long = 0
            val buffer = ByteArray(10240)
            var written = 0

            Logger.debug("Starting file copy…")

            val fileList: MutableList<java.io.File> = files.toMutableList()
            val nextFileList = mutableListOf<java.io.File>()
            val internalRootPath = internalRoot.absolutePath
            val externalRootPath = externalRoot.absolutePath

            while (true) {
                for (file in fileList) {
                    if (isHiddenFile(file)) continue

                    val externalFile = toExternalFile(internalRootPath, externalRootPath, file)

                    // Equal length is the only check, so a target of the same size is left as it
                    // is and only its size counts toward progress.
                    if (!externalFile.exists() || externalFile.length() != file.length()) {
                        if (file.isDirectory) {
                            externalFile.mkdirs()
                            // A directory's own length is added because getTotalSize counted it as
                            // well.
                            totalRead += file.length()
                            listener.onProgress(totalSize, totalRead)
                            file.listFiles()?.also { nextFileList.addAll(it) }
                            continue
                        }

                        var inStream: FileInputStream? = null
                        var outStream: FileOutputStream? = null

                        try {
                            inStream = file.inputStream()
                            outStream = externalFile.outputStream()

                            // read returns -1 at end of stream; progress is reported after each
                            // chunk, so a 25600-byte file gives three callbacks (10240, 10240,
                            // 5120).
                            while (true) {
                                written = inStream.read(buffer)
                                if (-1 == written) break
                                totalRead += written
                                outStream.write(buffer, 0, written)
                                listener.onProgress(totalSize, totalRead)
                            }
                        } catch (ex: IOException) {
                            Logger.error(ex, "Failed to copy file…%d", file.length())
                            listener.onError(totalSize, totalRead)
                            return
                        } finally {
                            // Both streams are closed even after a failure; a partly written
                            // target keeps a shorter length, so a later run copies it again.
                            DeviceCloser.closeAll(inStream, outStream)
                        }
                    } else {
                        totalRead += externalFile.length()
                        listener.onProgress(totalSize, totalRead)
                        if (externalFile.isDirectory) {
                            file.listFiles()?.also { nextFileList.addAll(it) }
                        }
                    }
                }

                fileList.clear()
                fileList.addAll(nextFileList)
                nextFileList.clear()

                if (fileList.size <= 0) break
            }
            listener.onComplete(totalSize, totalRead)
        }

        /**
         * Writes through MediaStore into the public downloads folder under "MiteVo", keeping
         * each file's folder path relative to internalRoot. A failure on one file is logged and
         * the export goes on; onError is never called. MediaStore.Downloads needs API 29 or later.
         */
        fun exportToDownloads(
            internalRoot: java.io.File,
            context: Context,
            files: Array<java.io.File>,
            listener: ProgressListener
        ) {
            val totalSize: Long = getTotalSize(files)
            var totalRead: Long = 0
            val buffer = ByteArray(10240)
            var written = 0
            val downloadDirPath: String =
                Environment.DIRECTORY_DOWNLOADS + java.io.File.separator + "MiteVo" + java.io.File.separator
            val fileList = files.toMutableList()

            while (fileList.size > 0) {
                // The list works as a FIFO queue: entries are taken from the front and directory
                // children are appended at the back, so the walk is breadth first.
                val file = fileList.removeAt(0)
                // Length is added before any check, so hidden, skipped, failed and directory
                // entries all advance totalRead alike.
                totalRead += file.length()
                if (isHiddenFile(file)) {
                    listener.onProgress(totalSize, totalRead)
                    continue
                }

                if (!file.isDirectory) {
                    val downloadsCollection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                    val newFile = ContentValues().apply {
                        put(MediaStore.Downloads.DISPLAY_NAME, file.name)
                        // For internalRoot/a/b/x.mp4 this gives "Download/MiteVo/a/b/"; the
                        // name is removed wherever it appears in the relative path.
                        put(
                            MediaStore.Downloads.RELATIVE_PATH,
                            downloadDirPath + file.relativeTo(internalRoot).path
                                .replace(file.name, "").trim()
                        )
                    }
                    var fileAlreadyExists = false
                    var query: Cursor? = null
                    try {
                        // A row with the same name, size and relative path is taken as an earlier
                        // export, and the file is skipped. A failing query is swallowed, leaving
                        // fileAlreadyExists false, so the file is written again.
                        query = context.contentResolver.query(
                            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                            arrayOf(
                                MediaStore.Downloads.DISPLAY_NAME,
                                MediaStore.Downloads.SIZE,
                                MediaStore.Downloads.RELATIVE_PATH,
                            ),
                            "${MediaStore.Downloads.DISPLAY_NAME} = ? AND " +
                                    "${MediaStore.Downloads.SIZE} = ? AND " +
                                    "${MediaStore.Downloads.RELATIVE_PATH} = ?",
                            arrayOf(
                                file.name,
                                file.length().toString(),
                                newFile.getAsString(MediaStore.Downloads.RELATIVE_PATH)
                            ),
                            null,
                        )
                        if (null != query && query.moveToNext()) {
                            fileAlreadyExists = true
                        }
                    } catch (e: Exception) {
                        // Silently catch...
                    } finally {
                        query?.close()
                    }
                    if (fileAlreadyExists) {
                        listener.onProgress(totalSize, totalRead)
                        continue
                    }

                    var downloadedFile: Uri? = null
                    var os: OutputStream? = null
                    var inStream: InputStream? = null

                    try {
                        // The record is created before any bytes are written; a null result throws
                        // before downloadedFile is set, so the catch has no record to delete.
                        downloadedFile =
                            context.contentResolver.insert(downloadsCollection, newFile)
                                ?: throw IOException("Failed to create new MediaStore record.")

                        os = context.contentResolver.openOutputStream(downloadedFile)
                            ?: throw IOException("Failed to get output stream.")

                        inStream = BufferedInputStream(file.inputStream())
                        while (true) {
                            written = inStream.read(buffer)
                            if (-1 == written) break
                            os.write(buffer, 0, written)
                        }
                    } catch (exception: Exception) {
                        if (null != downloadedFile) {
                            // Removes the incomplete MediaStore record.
                            context.contentResolver.delete(downloadedFile, null, null)
                        }
                        Logger.exception(exception)
                    } finally {
                        os?.close()
                        inStream?.close()
                    }
                } else {
                    file.listFiles()?.also { fileList.addAll(it) }
                }
                // Progress is reported once per finished entry, not per chunk as in copyFiles.
                listener.onProgress(totalSize, totalRead)
            }
            listener.onComplete(totalSize, totalRead)
        }
    }

    /**
     * The ``ProgressListener`` can be used to track progress of time-consuming, potentially
     * asynchronous file operations.
     */
    interface ProgressListener {
        /**
         * Called periodically during the progress of the file operation.
         *
         * @param total The size of the entire file or list of files.
         * @param progress The current progress down the `total` file(s).
         */
        fun onProgress(total: Long, progress: Long): Boolean

        /**
         * Called when the file operation fails and stops.
         *
         * @param total The size of the entire file or list of files.
         * @param progress The progress reached before the failure.
         */
        fun onError(total: Long, progress: Long)

        /**
         * Called once when all files have been processed.
         */
        fun onComplete(total: Long, progress: Long)
    }
}
