/*
 * Lets the user pick any openable document with the system picker and returns the path of a copy
 * in the app's external cache. chooseFile registers one activity-result listener, replacing the
 * previous one, and then starts an ACTION_GET_CONTENT intent under customRequestCode. When a
 * matching result arrives, copyUriToFile asks getFileNameFromUri for the display name, builds a
 * "temp_<millis><ext>" name with generateUniqueFileName and getExtensionFromMimeType, and streams
 * the bytes across. The listener and request code live in the companion object, so every caller
 * shares them. Exceptions thrown while copying reach the callback as "失败".
 */
package uts.sdk.modules.pChooseFile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.substring
import io.dcloud.uts.toString
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

open class PFile{
    companion object{
        /**
         * The listener compares each result's request code with this value, so results of other
         * activities are ignored.
         */
        private var customRequestCode: Number = 12000;
        /**
         * Kept so the next chooseFile can unregister this listener before adding its own.
         */
        private var activityResultCallback: ((Int, Int, Intent?) -> Unit)? = null
        // 将URI对应的内容拷贝到指定文件
        fun copyUriToFile(context: Context, uri: Uri): String {
            val contentResolver = context.contentResolver
            var inputStream: InputStream? = null
            var outputStream: FileOutputStream? = null
            //定义你要拷贝到的新文件路径    /storage/emulated/0/Android/data/包名/cache/
            // 通过 URI 获取文件名或MIME类型
            val originalFileName = getFileNameFromUri(context, uri)
            // If the provider reports no MIME type, this throws before the try block, so no file
            // has been created yet.
            val mimeType = contentResolver.getType(uri)!!

            // 生成不重复的文件名（使用获取的MIME类型推导扩展名）
            val uniqueFileName = generateUniqueFileName(originalFileName, mimeType)

            // 创建目标文件
            var outputFile = File(context.externalCacheDir,uniqueFileName)
            try {
                inputStream = contentResolver.openInputStream(uri)
                outputStream = FileOutputStream(outputFile)
                // FileOutputStream has already created outputFile by this point, so returning here
                // leaves an empty file and gives the caller an empty path.
                if (inputStream == null) {
                    return ""
                }
                val buffer = ByteArray(1024 * 64)
                var len = 0
                while (true) {
                    // read returns -1 at end of stream; otherwise only the first len bytes of the
                    // buffer are valid, so only those are written.
                    len = inputStream.read(buffer)
                    if (len == -1) {
                        break
                    }
                    outputStream.write(buffer, 0, len)
                }
                // The finally block closes both streams again on every path, including the early
                // return and thrown exceptions.
                inputStream.close()
                outputStream.close()
            } catch (e: Throwable) {
                console.log(e)
                // A partial copy is removed and the failure passed on, so chooseFile answers "失败".
                outputFile.delete()
                throw e
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
            return outputFile.path
        }

        fun generateUniqueFileName(originalName: String, mimeType: String): String {
            val timestamp = Date.now()
            val originalExt = originalName.let {
                val dotIndex = it.lastIndexOf(".")
                // lastIndexOf takes the last dot, so "a.tar.gz" gives ".gz". "a." gives ".", which
                // is not empty, so the MIME fallback is skipped.
                if (it.isNotEmpty() && dotIndex >= 0) {
                    it.substring(dotIndex)  // 包含点号（如 ".jpg"）
                } else {
                    ""
                }
            }

            // 如果原始扩展名为空，则从 MIME 类型推导
            val extension = if (originalExt.isEmpty() && mimeType.isNotEmpty()) {
                getExtensionFromMimeType(mimeType)
            } else {
                originalExt
            }

            // For example, "photo.jpg" at 5000 ms gives "temp_5000.jpg". A nameless "image/png"
            // pick gives "temp_5000.png" if MimeTypeMap knows the type.
            return "temp_${timestamp.toString(10)}$extension"
        }
        fun getExtensionFromMimeType(mimeType: String): String {
            val singleton = MimeTypeMap.getSingleton()
            // A MIME type that MimeTypeMap does not know gives null, so the result is "" and the
            // file name has no extension.
            return singleton.getExtensionFromMimeType(mimeType)?.let {
                ".$it"  // 转换为带点的格式（如 "jpeg" → ".jpeg"）
            } ?: ""
        }
        fun getFileNameFromUri(context: Context, uri: Uri): String {
            val contentResolver = context.contentResolver
            val projection = arrayOf(MediaStore.MediaColumns.DISPLAY_NAME)

            // A null cursor, a missing DISPLAY_NAME column or an empty cursor all end in the ""
            // return below. The exception from !! is swallowed here.
            val cursor = contentResolver.query(uri, projection, null, null, null)
            try {
                val index = cursor!!.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                if (index != -1 && cursor.moveToFirst()) {
                    return cursor.getString(index)
                }
            } catch (e: Throwable) {
            } finally {
                cursor?.close()
            }
            return ""
        }
        fun chooseFile(callback:MyCallBack):Unit{
            // 添加回调结果, in place of the one an earlier call added
            activityResultCallback?.let { UTSAndroid.offAppActivityResult(it) }
            // resultCode is not checked. A pick that returns no Intent produces no callback at
            // all.
            activityResultCallback = { requestCode, resultCode, data ->
                if(requestCode == customRequestCode && data != null){
                    try {
                        // If the Intent carries no URI, this throws and the callback receives
                        // "失败".
                        val uri = data.data!!
                        val path = copyUriToFile(UTSAndroid.appContext!!,uri)
                        callback.complete(path)
                    }catch (e:Throwable){
                        callback.complete("失败")
                    }
                }
            }
            UTSAndroid.onAppActivityResult(activityResultCallback!!)
            // 创建打开文件选择器并添加筛选条件
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setType("*/*")//"*/*"相当于通配符
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            // If no activity can handle the intent, nothing is started and the callback never
            // fires.
            if (intent.resolveActivity(UTSAndroid.uniActivity!!.packageManager) != null) {
                UTSAndroid.uniActivity!!.startActivityForResult(intent, customRequestCode.toInt())
            }
        }
    }
}
