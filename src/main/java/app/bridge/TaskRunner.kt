/*
 * Runs one of seven small jobs from a single Runnable: run() switches on kind, casts target to the
 * object that job acts on and passes value as its integer argument. Kind 0 is a download worker
 * that takes byte-range segments from the loader's shared queues under its lock. It fetches each
 * segment over HTTP with retries, writes it at its file offset and updates shared counters that
 * drive progress and completion events. The other kinds update a recorder's video source state,
 * resize an audio buffer to whole frames, react to an audio focus change, feed an encoder input
 * index, report system UI visibility, forward to an int callback or close camera session surfaces.
 * Download workers compare value, as a generation, with the loader's current one so that stale
 * workers stop quietly.
 */
package app.bridge

import android.media.AudioAttributes
import android.media.AudioManager
import android.util.Log
import android.view.View
import audio.BufferedAudioStream
import camera.CaptureSession
import camera.CodecStates
import codec.CodecSession
import io.flutter.plugin.platform.SystemUiListener
import logging.Log2
import playback.AudioFocusListener
import recorder.RecorderSessionController
import surface.IntCallback
import text.StateNames
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.util.Arrays

/**
 * Runnable that performs one of several small tasks: [kind] selects the task,
 * [target] is the object it works on and [value] its integer argument.
 */
class TaskRunner(
    @JvmField val value: Int,
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : Runnable {

    // Worker loop of the progressive PDF download: takes queued segments
    // until none are left, the generation changes or the download is cancelled.
    private fun downloadChunks() {
        val loader = target as DownloadManager
        // This worker's generation; each loop and every error or event path compares it with
        // loader.generation, so a worker from an earlier download stops and reports nothing once
        // the loader moves on.
        val generation = value
        // With no open channel there is nowhere to write, so the worker ends at once.
        val channel = loader.channel ?: return
        while (generation == loader.generation && !loader.cancelled.get()) {
            // chunks are drained before pendingChunks, and the lock gives each segment to only one
            // of the workers running this loop; when both queues are empty the block yields null
            // and the worker returns.
            val segment = synchronized(loader.lock) {
                if (loader.chunks.isNotEmpty()) {
                    loader.chunks.removeAt(0)
                } else if (loader.pendingChunks.isNotEmpty()) {
                    loader.pendingChunks.removeAt(0)
                } else {
                    null
                }
            } ?: return

            val start = segment.start
            val end = segment.end
            val cancelled = loader.cancelled
            var attempt = 0
            var lastError: Throwable? = null
            var bytes: ByteArray? = null
            // At most three attempts per segment; for example two failures then a success sleep
            // 300 ms and then 600 ms before the third try.
            while (attempt < 3 && generation == loader.generation && !cancelled.get()) {
                var connection: HttpURLConnection? = null
                try {
                    connection = URL(loader.url).openConnection() as HttpURLConnection
                    connection.connectTimeout = 15000
                    connection.readTimeout = 20000
                    // Range ends are inclusive, so start 100 and end 199 ask for 100 bytes, the
                    // same count the length check below expects.
                    connection.setRequestProperty("Range", "bytes=$start-$end")
                    val responseCode = connection.responseCode
                    // Only 206 Partial Content is accepted; any other code, including 200, throws
                    // and counts as a failed attempt.
                    if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                        throw IOException("HTTP $responseCode")
                    }
                    val data = connection.inputStream.use { input ->
                        val stream = ByteArrayOutputStream(maxOf(8192, input.available()))
                        input.copyTo(stream)
                        stream.toByteArray()
                    }
                    // A body of any other length than end - start + 1 throws and is retried like a
                    // network error.
                    val expected = (end - start + 1L).toInt()
                    if (data.size != expected) {
                        throw IOException("short read ${data.size}/$expected")
                    }
                    bytes = data
                    break
                } catch (e: Exception) {
                    lastError = e
                    attempt++
                    // Back off a little longer after each failed attempt.
                    Thread.sleep(attempt * 300L)
                } finally {
                    // Runs on success, on failure and after the break alike, so each attempt
                    // releases its connection.
                    connection?.disconnect()
                }
            }
            // bytes is still null either because all three attempts failed or because the
            // generation changed or the download was cancelled; only the first case reports
            // onError, and setting cancelled also stops the other workers sharing the flag.
            if (bytes == null) {
                if (attempt >= 3 && generation == loader.generation && !cancelled.get()) {
                    Log.e("ProgressivePdf", "chunk $start-$end failed after retries", lastError)
                    val message = "chunk download failed: ${lastError?.message}"
                    loader.cancelled.set(true)
                    loader.sendEvent(generation, "onError", mapOf("message" to message))
                }
                return
            }

            try {
                val buffer = ByteBuffer.wrap(bytes)
                // Positional writes at each segment's own offset let segments finish in any order.
                var position = segment.start
                // A channel write may store fewer bytes than remain, so the loop advances position
                // by what was written until the buffer is empty; a non-positive count throws
                // rather than looping forever.
                while (buffer.hasRemaining()) {
                    val written = channel.write(buffer, position)
                    if (written <= 0) {
                        throw IOException("zero-byte disk write")
                    }
                    position += written.toLong()
                }
            } catch (e: Exception) {
                if (generation == loader.generation && !loader.cancelled.get()) {
                    Log.e("ProgressivePdf", "write failed", e)
                    val message = "disk write failed: ${e.message}"
                    loader.cancelled.set(true)
                    loader.sendEvent(generation, "onError", mapOf("message" to message))
                }
                return
            }

            loader.bytesDownloaded.addAndGet(bytes.size.toLong())
            val chunkIndex = segment.idx
            // A segment whose idx falls outside chunkDone skips the contiguous-end bookkeeping but
            // still counts toward progress and completion below.
            if (chunkIndex >= 0 && chunkIndex < loader.chunkDone.size) {
                synchronized(loader.stateLock) {
                    loader.chunkDone[segment.idx] = true
                    // Advance the contiguous end only through consecutively completed chunks.
                    while (loader.nextChunk < loader.state.size) {
                        val next = loader.nextChunk
                        if (!loader.chunkDone[next]) {
                            break
                        }
                        // Example: chunks 0 and 2 done with nextChunk 0 sets contiguousEnd to
                        // state[0].second + 1 and stops at chunk 1; when chunk 1 completes the
                        // loop runs on through chunk 2.
                        loader.contiguousEnd = loader.state[next].second + 1L
                        loader.nextChunk++
                    }
                }
            }
            loader.reportProgress(generation, false)
            // Only phase1 segments count down remainingChunks; the atomic decrement lets exactly
            // one worker see zero and send onDocReady once.
            if (segment.phase1 && loader.remainingChunks.decrementAndGet() == 0) {
                loader.sendEvent(generation, "onDocReady", emptyMap<String, Any>())
            }
            // pendingTasks counts every segment, so the worker finishing the last one sends the
            // final progress report and onComplete.
            if (loader.pendingTasks.decrementAndGet() == 0) {
                loader.reportProgress(generation, true)
                loader.sendEvent(generation, "onComplete", emptyMap<String, Any>())
            }
        }
    }

    override fun run() {
        // Kinds 0 to 6 pick a job; any other kind treats target as a set of camera sessions.
        when (kind) {
            0 -> {
                downloadChunks()
                return
            }
            1 -> {
                val recorder = target as RecorderSessionController
                // The new state is stored even when unchanged; the old one is kept only to choose
                // which message to log and whether to act.
                val oldState = recorder.videoSourceState
                recorder.videoSourceState = value
                if (oldState != value) {
                    Log2.debug(
                        "Recorder",
                        "Video source has transitioned to state: " + StateNames.videoSourceStateName(value)
                    )
                    // For state 3 with no active surface, any pending timeout is marked cancelled,
                    // its future cancelled without interrupting and cleared, then the recorder is
                    // reset; with an active surface the reset is deferred through needsReset and
                    // the in-progress recording gets error code 4.
                    if (value == 3) {
                        if (recorder.activeSurface == null) {
                            val timeout = recorder.pendingTimeout
                            if (timeout != null) {
                                if (!timeout.cancelled) {
                                    timeout.cancelled = true
                                    val future = timeout.future
                                    if (future != null) {
                                        future.cancel(false)
                                        timeout.future = null
                                    }
                                }
                                recorder.pendingTimeout = null
                            }
                            recorder.reset(false)
                        } else {
                            recorder.needsReset = true
                            val recording = recorder.inProgressRecording
                            if (recording != null) {
                                recorder.onRecordingError(recording, 4, null)
                            }
                        }
                    } else if (value == 2) {
                        val future = recorder.nonStreamingTimeout
                        // cancel(false) returns true only if the timeout had not yet run or been
                        // cancelled, so the encoder is notified just in that case.
                        if (future != null && future.cancel(false)) {
                            val encoder = recorder.videoEncoder
                            if (encoder != null) {
                                RecorderSessionController.notifySourceStopped(encoder)
                            }
                        }
                    }
                } else {
                    Log2.debug(
                        "Recorder",
                        "Video source transitions to the same state: " + StateNames.videoSourceStateName(value)
                    )
                }
                return
            }
            2 -> {
                val stream = target as BufferedAudioStream
                val oldSize = stream.bufferSize
                if (oldSize != value) {
                    // Example: a requested size of 1001 with 4 bytes per frame stores 1000.
                    val frameSize = stream.bytesPerFrame
                    // Round the new size down to whole frames.
                    stream.bufferSize = value / frameSize * frameSize
                    Log2.debug("BufferedAudioStream", "Update buffer size from $oldSize to ${stream.bufferSize}")
                }
                return
            }
            3 -> {
                val listener = target as AudioFocusListener
                val manager = listener.manager
                // Both transient losses go to the lower branch; full loss, gain and any other
                // value are handled here.
                if (value != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK &&
                    value != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                ) {
                    if (value != AudioManager.AUDIOFOCUS_LOSS) {
                        if (value != AudioManager.AUDIOFOCUS_GAIN) {
                            StateNames.logWithValue(value, "Unknown focus change type: ", "AudioFocusManager")
                        } else {
                            // On gain the focus state becomes 2 and the player is updated while
                            // keeping its current play-when-ready flag.
                            manager.setFocusState(2)
                            val control = manager.playerControl
                            if (control != null) {
                                val player = control.player
                                player.updatePlayWhenReady(1, 1, player.isPlayWhenReady())
                            }
                        }
                    } else {
                        // On full loss the player is updated before focus is abandoned and the
                        // state set to 1.
                        val control = manager.playerControl
                        if (control != null) {
                            val player = control.player
                            player.updatePlayWhenReady(-1, 2, player.isPlayWhenReady())
                        }
                        manager.abandonFocus()
                        manager.setFocusState(1)
                    }
                } else {
                    // A can-duck loss for content other than speech only sets state 4 and leaves
                    // the player alone; speech content or a plain transient loss falls through to
                    // pause handling and state 3.
                    if (value != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        val attributes = manager.audioAttributes
                        if (attributes == null || attributes.contentType != AudioAttributes.CONTENT_TYPE_SPEECH) {
                            manager.setFocusState(4)
                            return
                        }
                    }
                    val control = manager.playerControl
                    if (control != null) {
                        val player = control.player
                        player.updatePlayWhenReady(0, 1, player.isPlayWhenReady())
                    }
                    manager.setFocusState(3)
                }
                return
            }
            4 -> {
                val session = target as CodecSession
                val encoder = session.encoder
                // Frames that arrive after reset are logged and dropped without queueing their
                // index.
                if (session.isReset) {
                    Log2.warn(encoder.tag, "Receives input frame after codec is reset.")
                } else {
                    // States 0, 7 and 8 ignore the index, 1 to 6 queue it and process input, and
                    // any other ordinal throws.
                    when (CodecStates.ordinal(encoder.state)) {
                        0, 7, 8 -> {}
                        1, 2, 3, 4, 5, 6 -> {
                            // The index is queued before processInput so that call can use it.
                            encoder.inputBufferIndices.offer(value)
                            encoder.processInput()
                        }
                        else -> throw IllegalStateException(
                            "Unknown state: " + StateNames.encoderStateName(encoder.state)
                        )
                    }
                }
                return
            }
            5 -> {
                val listener = target as SystemUiListener
                val channel = listener.owner.channel
                // Flag 4 marks the system UI as hidden.
                if ((value and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // Sends true when the fullscreen bit is clear and false when it is set; the
                    // null callback means no reply is handled.
                    channel.methodChannel
                        .invokeMethod("SystemChrome.systemUIChange", Arrays.asList(true), null)
                } else {
                    channel.methodChannel
                        .invokeMethod("SystemChrome.systemUIChange", Arrays.asList(false), null)
                }
                return
            }
            6 -> {
                (target as IntCallback).onValue(value)
                return
            }
            else -> {
                // Every session is visited, but only value 5 does anything: it closes an open
                // session's surfaces.
                val sessions = target as LinkedHashSet<CaptureSession>
                for (session in sessions) {
                    if (value == 5) {
                        // Holding stateLock keeps the open check and the closing together relative
                        // to other code that locks the same object.
                        synchronized(session.stateLock) {
                            if (session.isOpen() && session.surfaces != null) {
                                session.debugLog("Close DeferrableSurfaces for CameraDevice error.")
                                for (surface in session.surfaces) {
                                    surface.close()
                                }
                            }
                        }
                    }
                }
                return
            }
        }
    }
}
