package uts.sdk.modules.pChooseFile

/**
 * The callback chooseFileByJs takes from JavaScript; it is answered with the value chooseFile gives.
 */
open class MyCallBackJSONObject(private val onComplete: (Any) -> Unit) {
    fun complete(res: Any) {
        onComplete(res)
    }
}
