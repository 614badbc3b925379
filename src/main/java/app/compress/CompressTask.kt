/*
 * Runs one conversion job: it reads positional arguments from request.payload.values, finds a
 * FormatHandler by output format number, and encodes the source file. When asked, it reads the
 * source's EXIF orientation, swaps the target width and height for 90 and 270, and adds the
 * orientation to the requested rotation. Mode 0 completes the request with the encoded bytes. Any
 * other mode writes to a destination path and completes with that path. Failures go to
 * ErrorReporter instead of being thrown, and a missing handler ends the job without completing the
 * request.
 */
package app.compress

import exif.ExifReader
import config.Debug
import formats.FormatRegistry
import codec.FormatHandler
import android.content.Context
import logging.Logs
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

class CompressTask(val request: ConvertRequest, val context: Context, val mode: Int) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (mode) {
            0 -> {
                // mode 0: return the bytes directly
                val list = request.payload.values as List<Any?>
                // Mode 0 expects ten elements in this order. These casts run before the try block,
                // so a mismatched element type throws out of run rather than reaching
                // ErrorReporter.
                val src = list[0] as String
                val wantW = list[1] as Int
                val wantH = list[2] as Int
                val wantQ = list[3] as Int
                val degrees = list[4] as Int
                val autoOrient = list[5] as Boolean
                val outFormat = list[6] as Int
                val hasAlpha = list[7] as Boolean
                val saturation = list[8] as Int
                val sharpen = list[9] as Int

                // The format number indexes FormatRegistry.handlers; no match is reported as
                // unsupported_format and the request is never completed.
                val handler = FormatRegistry.handlers[outFormat] as FormatHandler?
                if (handler == null) {
                    Logs.warn("No support format.")
                    ErrorReporter.report(request, "unsupported_format", "No handler for format=$outFormat")
                    return
                }
                val buf = ByteArrayOutputStream()
                try {
                    var srcOrientation = 0
                    if (autoOrient) {
                        // The whole source file is read into memory for EXIF parsing. A read
                        // failure lands in the outer catch as "unknown", while a parse failure
                        // only leaves the orientation at 0.
                        val srcBytes = File(src).readBytes()
                        try {
                            srcOrientation = ExifReader(ByteArrayInputStream(srcBytes)).orientation()
                        } catch (ignored: Exception) {
                            // no orientation
                        }
                    }
                    // If rotated 90/270, swap target dimensions
                    var w = wantW
                    var h = wantH
                    // E.g. a requested 800x600 with orientation 90 is encoded as 600x800, so the
                    // result matches the upright image.
                    if (srcOrientation == 90 || srcOrientation == 270) { w = wantH; h = wantW }
                    // The rotation is the sum and is not wrapped here; e.g. 90 requested plus 270
                    // from EXIF passes 360.
                    handler.encode(context, src, buf, w, h, wantQ,
                        degrees + srcOrientation, hasAlpha, saturation, sharpen)
                    request.complete(buf.toByteArray())
                } catch (e: Exception) {
                    if (Debug.enabled) e.printStackTrace()
                    ErrorReporter.report(request, "unknown", e.message ?: "compress failed")
                } finally {
                    buf.close()
                }
                return
            }
            else -> {
                // other modes: save to a file
                val list = request.payload.values as List<Any?>
                val src = list[0] as String
                val wantW = list[1] as Int
                val wantH = list[2] as Int
                val wantQ = list[3] as Int
                // The file modes put the destination path at index 4, which shifts every later
                // argument one place down from the mode 0 layout.
                val dst = list[4] as String
                val degrees = list[5] as Int
                val autoOrient = list[6] as Boolean
                val outFormat = list[7] as Int
                val hasAlpha = list[8] as Boolean
                val saturation = list[9] as Int
                val sharpen = list[10] as Int

                val handler = FormatRegistry.handlers[outFormat] as FormatHandler?
                if (handler == null) {
                    Logs.warn("No support format.")
                    ErrorReporter.report(request, "unsupported_format", "No handler for format=$outFormat")
                    return
                }
                var fos: OutputStream? = null
                try {
                    var srcOrientation = 0
                    if (autoOrient) {
                        val file = File(src)
                        // The EXIF reader is given the file path here instead of an in-memory
                        // copy, and any failure leaves the orientation at 0.
                        try { srcOrientation = ExifReader(file.absolutePath).orientation() } catch (ignored: Exception) {}
                    }
                    var w = wantW
                    var h = wantH
                    if (srcOrientation == 90 || srcOrientation == 270) { w = wantH; h = wantW }
                    // Ensure the output directory exists
                    File(dst).parentFile?.mkdirs()
                    // The stream is opened after the parent directories are created, and
                    // FileOutputStream replaces any existing file at dst.
                    fos = FileOutputStream(File(dst))
                    handler.encode(context, src, fos, w, h, wantQ,
                        degrees + srcOrientation, hasAlpha, saturation, sharpen)
                    // Return the output path on success
                    request.complete(dst)
                } catch (e: Exception) {
                    if (Debug.enabled) e.printStackTrace()
                    ErrorReporter.report(request, "unknown", e.message ?: "compress failed")
                } finally {
                    // fos is still null if the failure came before the stream was opened, so the
                    // safe call skips close in that case.
                    fos?.close()
                }
                return
            }
        }
    }
}
