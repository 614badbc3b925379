/*
 * Exposes PFile's companion functions under ...ByJs names, and each one forwards its arguments
 * unchanged. chooseFileByJs wraps the MyCallBackJSONObject in a MyCallBack, which passes the
 * string result (a path, "", or "失败") straight through to it.
 */
package uts.sdk.modules.pChooseFile

import android.content.Context
import android.net.Uri

open class PFileByJs:PFile(){
    companion object{
        fun copyUriToFileByJs(context: Context, uri: Uri): String{
            return PFile.copyUriToFile(context,uri)
        }
        fun generateUniqueFileNameByJs(originalName: String, mimeType: String): String{
            return PFile.generateUniqueFileName(originalName,mimeType)
        }
        fun getExtensionFromMimeTypeByJs(mimeType: String): String{
            return PFile.getExtensionFromMimeType(mimeType)
        }
        fun getFileNameFromUriByJs(context: Context, uri: Uri): String{
            return PFile.getFileNameFromUri(context,uri)
        }
        fun chooseFileByJs(callback:MyCallBackJSONObject):Unit{
            return PFile.chooseFile(MyCallBack(){ res ->
                callback.complete(res)
            })
        }
    }
}
