package uts.sdk.modules.pChooseFile

/**
 * The callback chooseFile answers once with the picked file's copy path, or "失败".
 */
open class MyCallBack(private val onComplete: (String) -> Unit) {
    fun complete(res: String) {
        onComplete(res)
    }
}
