/*
 * Groups stateless file utilities in a companion object: creating files (optionally inside a
 * subdirectory made on demand), writing or appending text, reading text from a File, a content Uri
 * or a stream, and building File paths under the app's private files directory or the public
 * Downloads folder. A File from a path builder or from create can be passed on to write, read,
 * delete or isFileExist. Failures are logged through CvLogger and turned into null or an empty
 * string instead of being thrown, so callers must check the results.
 */
package hu.belnenia.cvframeworklibrary.utility

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter

class FileHelper {
    companion object {

        /**
         * Resolves the target as path/directoryName/fileNameWithExtension, or
         * path/fileNameWithExtension when directoryName is null or blank, and creates missing
         * directories and an empty file; an existing file is returned with its content untouched.
         * Any exception, including a SecurityException when storage permission is missing, is
         * logged and gives null.
         */
        fun create(fileNameWithExtension: String, path: File, directoryName: String? = null): File? {
            return try {
                var dirPath = path
                if(!directoryName.isNullOrBlank()) {

                    val dir = File(path, directoryName)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }

                    dirPath = dir
                }
                val file = File(dirPath, fileNameWithExtension)

                if(!file.exists())
                    file.createNewFile()

                file
            } catch (e: Exception) {
                CvLogger.log("Something went wrong, did you set \\\"<uses-permission android:name=\\\"android.permission.WRITE_EXTERNAL_STORAGE\\\"/>\" in AndroidManifest.xml, and request permission from the user?")
                null
            }
        }

        /**
         * Uses the same path resolution as the other create, then replaces the file's content with
         * data, because a FileWriter opened without the append flag truncates the file. An
         * IOException is logged with the file name, any other exception logs the permission hint,
         * and both return null.
         */
        fun create(data: String, fileNameWithExtension: String, path: File, directoryName: String? = null): File? {
            return try {
                var dirPath = path
                if(!directoryName.isNullOrBlank()) {

                    val dir = File(path, directoryName)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }

                    dirPath = dir
                }
                val file = File(dirPath, fileNameWithExtension)

                if(!file.exists())
                    file.createNewFile()

                val fw = FileWriter(file)
                val printWriter = PrintWriter(fw)

                printWriter.write("")
                fw.append(data)
                fw.flush()
                fw.close()

                file
            } catch (e: IOException) {
                CvLogger.log("Cannot create file: ${fileNameWithExtension}, exception: $e")
                null
            }
            catch (e: Exception) {
                CvLogger.log("Something went wrong, did you set \\\"<uses-permission android:name=\\\"android.permission.WRITE_EXTERNAL_STORAGE\\\"/>\" in AndroidManifest.xml, and request permission from the user?")
                null
            }
        }

        /**
         * The second FileWriter argument is the append flag, so data is appended when
         * clearFileBeforeWrite is false and the file is truncated first when it is true. Errors
         * are only logged, so the caller cannot tell whether the write succeeded.
         */
        fun write(data: String, file: File, clearFileBeforeWrite: Boolean) {
            try {
                val bufferedWriter = BufferedWriter(FileWriter(file.absoluteFile, !clearFileBeforeWrite))
                bufferedWriter.write(data)
                bufferedWriter.close()

            } catch (e: IOException) {
                CvLogger.log("Cannot write to file: ${file.name}, exception: $e")
            }
        }

        /**
         * Returns false when the file does not exist or could not be removed, for example a
         * non-empty directory.
         */
        fun delete(file: File) : Boolean {
            return file.delete()
        }

        /**
         * Joins all lines with no separator, since readLine strips line terminators: a file
         * holding "a\nb" reads as "ab". On IOException it logs and returns whatever was read
         * before the failure, which is empty if opening failed.
         */
        fun read(file: File): String {
            val stringBuilder = StringBuilder()
            try {
                val buffer = BufferedReader(FileReader(file))
                var line: String? = buffer.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = buffer.readLine()
                }
                buffer.close()
            } catch (e: IOException) {
                CvLogger.log("Cannot read from file: ${file.name}, exception: $e")
            }

            return stringBuilder.toString()
        }

        /**
         * Opens the Uri through the ContentResolver. A null stream from openInputStream and any
         * IOException both give an empty string, discarding partly read text; line breaks are
         * dropped as in read(File).
         */
        fun read(context: Context, uri: Uri): String {
            val stringBuilder = StringBuilder()
            try {
                val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return String()
                val buffer = BufferedReader(InputStreamReader(inputStream))
                var line: String? = buffer.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = buffer.readLine()
                }
                buffer.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return String()
            }

            return stringBuilder.toString()
        }

        /**
         * Closing the BufferedReader after a full read also closes the caller's stream. On
         * IOException the error is logged and an empty string is returned.
         */
        fun read(inputStream: InputStream): String {
            val stringBuilder = StringBuilder()
            try {
                val buffer = BufferedReader(InputStreamReader(inputStream))
                var line: String? = buffer.readLine()
                while (line != null) {
                    stringBuilder.append(line)
                    line = buffer.readLine()
                }
                buffer.close()
            } catch (e: IOException) {
                CvLogger.log("Cannot read from input stream, exception: $e")
                return String()
            }

            return stringBuilder.toString()
        }

        /**
         * filesDir is the app's private internal directory, which needs no storage permission.
         */
        fun getAppDataPath(applicationContext: Context): File {
            return applicationContext.filesDir
        }

        /**
         * Looked up again on every access; it points to shared external storage rather than
         * app-private space.
         */
        val downloadFolder: File
            get() {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            }

        /**
         * Only builds a path and creates nothing, e.g. fileName "a.json" with directoryName "cfg"
         * gives <filesDir>/cfg/a.json. Only null skips the subdirectory part, unlike create, which
         * also skips a blank name.
         */
        fun getFileFromAppDataFolder(applicationContext: Context, fileName: String, directoryName: String? = null): File {
            return File(getAppDataPath(applicationContext).toString() + (if(directoryName != null) "/$directoryName/" else "/") + fileName)
        }

        /**
         * Builds the path the same way as getFileFromAppDataFolder, but under the Downloads
         * folder, and likewise creates nothing.
         */
        fun getFileFromDownloadFolder(fileName: String, directoryName: String? = null): File {
            return File(downloadFolder.toString() + (if(directoryName != null) "/$directoryName/" else "/") + fileName)
        }

        fun isFileExist(file: File) : Boolean {
            return file.exists()
        }
    }
}
