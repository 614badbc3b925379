/*
 * Runnable that switches on kind to one of five unrelated jobs, reusing its four generic slots
 * differently for each. Kind 0 loads an image thumbnail and posts it to the UI thread, kind 1
 * forwards a DownloadManager event, kind 2 reports a VideoEncoder error, kind 3 handles one
 * MediaCodec output buffer, and any other kind runs an upload attempt. The typed constructors fix
 * kind and put each argument in the slot run expects. The five-argument constructor leaves that
 * pairing to the caller.
 */
package app.bridge;

import webview.bridge.WebCallbackTask;

import android.support.v4.util.Preconditions;

import logging.Log2;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Size;
import android.widget.ImageView;

import androidx.camera.video.internal.compat.quirk.PrematureEndOfStreamVideoQuirk;

import camera.CodecStates;

import com.v20262972.uch.OrderedPhotoPickerActivity;

import codec.EncodedData;
import codec.EncoderErrorHandler;
import codec.EncoderTask;
import codec.MediaCodecCallback;
import codec.VideoEncoder;

import java.util.Objects;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import quirks.QuirkRegistry;

import scheduler.RescheduleTask;
import scheduler.Uploader;
import scheduler.WorkScheduler;

import store.EventStore;
import store.SQLiteEventStore;

import sync.CriticalSection;
import sync.SynchronizationException;
import sync.SynchronizationGuard;

import text.StateNames;

import transport.TransportContext;

/**
 * Runnable that performs one of several unrelated actions, selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {
    /**
     * Integer slot: thumbnail edge in pixels for kind 0, download generation for kind 1, error
     * code for kind 2, output buffer index for kind 3, attempt number otherwise.
     */
    public final int generation;
    public final Object target;
    public final Object method;
    public final Object payload;
    public final int kind;

    /**
     * Builds a kind 1 task; generation is the run the event came from and is compared again when
     * the task runs.
     */
    public DispatchTask(int generation, DownloadManager downloadManager, String method, Map<String, ? extends Object> payload) {
        this.kind = 1;
        this.generation = generation;
        this.target = downloadManager;
        this.method = method;
        this.payload = payload;
    }

    /**
     * Nothing is checked here, so slots that do not match kind only fail, with ClassCastException,
     * when run casts them.
     */
    public DispatchTask(Object target, Object method, int generation, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.method = method;
        this.generation = generation;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Load a thumbnail off the UI thread, then hand it to the UI.
                    OrderedPhotoPickerActivity activity = (OrderedPhotoPickerActivity) target;
                    Uri uri = (Uri) method;
                    int size = this.generation;
                    ImageView imageView = (ImageView) payload;
                    Bitmap bitmap = null;
                    try {
                        // On API 29 and later the ContentResolver returns a square thumbnail of
                        // generation pixels. Older versions look up the MINI_KIND thumbnail by the
                        // numeric id parsed from the URI's last segment.
                        bitmap = Build.VERSION.SDK_INT >= 29
                                ? activity.getContentResolver().loadThumbnail(uri, new Size(size, size), null)
                                : MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
                                ContentUris.parseId(uri), MediaStore.Images.Thumbnails.MINI_KIND, null);
                    } catch (Exception ignored) {}
                    // Any failure above is swallowed and leaves bitmap null, and the callback is
                    // still posted in that case, so the receiver must accept a null bitmap.
                    activity.runOnUiThread(new WebCallbackTask(activity, imageView, uri, bitmap, 12));
                    return;
                }
            case 1:
                {
                    // Deliver an event only if it belongs to the current download (errors always pass).
                    int gen = this.generation;
                    DownloadManager downloadManager = (DownloadManager) target;
                    String event = (String) method;
                    Map arguments = (Map) payload;
                    // The generation is compared when the handler runs, not when the event was
                    // posted. An event queued before cancel or start raised
                    // downloadManager.generation is therefore dropped: an onProgress posted with 3
                    // after the manager moved to 5 is discarded. onError always passes.
                    if (gen == downloadManager.generation || event.equals("onError")) {
                        downloadManager.eventSink.invokeMethod(event, arguments, null);
                    }
                    return;
                }
            case 2:
                ((VideoEncoder) target).notifyError(this.generation, (String) method, (Throwable) payload);
                return;
            case 3:
                {
                    MediaCodecCallback codecCallback = (MediaCodecCallback) target;
                    MediaCodec.BufferInfo bufferInfo = (MediaCodec.BufferInfo) method;
                    MediaCodec codec = (MediaCodec) payload;
                    int outputBufferIndex = this.generation;
                    // After a reset the frame is only logged; the state switch and all buffer
                    // handling below are skipped.
                    if (codecCallback.isReset) {
                        Log2.warn(codecCallback.encoder.tag, "Receives frame after codec is reset.");
                    } else {
                        // Ordinals 0, 7 and 8 ignore the frame, 1 through 6 process it, and any
                        // other ordinal throws with the state's name.
                        switch (CodecStates.ordinal(codecCallback.encoder.state)) {
                            case 0:
                            case 7:
                            case 8:
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                {
                                    EncoderErrorHandler eventCallback;
                                    Executor eventExecutor;
                                    // The callback and its executor are copied together under the
                                    // encoder's lock so they are a matching pair, then used
                                    // outside the lock.
                                    synchronized (codecCallback.encoder.lock) {
                                        VideoEncoder owner = codecCallback.encoder;
                                        eventCallback = owner.t;
                                        eventExecutor = owner.u;
                                    }
                                    // Because c is set before posting and not cleared here,
                                    // EncoderTask with code 0 is posted at most once per callback
                                    // object. A rejecting executor is logged, not retried.
                                    if (!codecCallback.c) {
                                        codecCallback.c = true;
                                        try {
                                            Objects.requireNonNull(eventCallback);
                                            eventExecutor.execute(new EncoderTask(eventCallback, 0));
                                        } catch (RejectedExecutionException exception) {
                                            Log2.error(codecCallback.encoder.tag, "Unable to post to the supplied executor.", exception);
                                        }
                                    }
                                    // When a(bufferInfo) is true the buffer is wrapped and passed
                                    // on with its shifted time; otherwise it is released back to
                                    // the codec without rendering.
                                    if (codecCallback.a(bufferInfo)) {
                                        // d limits the timebase debug line to the first delivered
                                        // frame.
                                        if (!codecCallback.d) {
                                            codecCallback.d = true;
                                            Log2.debug(codecCallback.encoder.tag,
                                                    "data timestampUs = " + bufferInfo.presentationTimeUs + ", data timebase = "
                                                    + codecCallback.encoder.inputTimebase + ", current system uptimeMs = "
                                                    + SystemClock.uptimeMillis() + ", current system realtimeMs = "
                                                    + SystemClock.elapsedRealtime());
                                        }
                                        long timeOffset = codecCallback.encoder.totalPausedDurationUs;
                                        // A positive offset in totalPausedDurationUs is subtracted: 5,000,000 µs
                                        // with an offset of 1,000,000 becomes 4,000,000. A zero or
                                        // negative offset leaves the time unchanged.
                                        long presentationTimeUs = timeOffset > 0L
                                                ? bufferInfo.presentationTimeUs - timeOffset
                                                : bufferInfo.presentationTimeUs;
                                        MediaCodec.BufferInfo adjustedInfo;
                                        // Without a shift the codec's BufferInfo is passed on as
                                        // is; a shifted time gets a fresh BufferInfo so the
                                        // original object stays unchanged.
                                        if (bufferInfo.presentationTimeUs == presentationTimeUs) {
                                            adjustedInfo = bufferInfo;
                                        } else {
                                            // A shifted timestamp must be strictly greater than g,
                                            // the last time passed on, or checkState throws
                                            // IllegalStateException.
                                            Preconditions.checkState(presentationTimeUs > codecCallback.g);
                                            adjustedInfo = new MediaCodec.BufferInfo();
                                            adjustedInfo.set(bufferInfo.offset, bufferInfo.size, presentationTimeUs, bufferInfo.flags);
                                        }
                                        // Every delivered time is recorded so the next shifted
                                        // frame is checked against it.
                                        codecCallback.g = adjustedInfo.presentationTimeUs;
                                        try {
                                            codecCallback.sendEncodedData(new EncodedData(codec, outputBufferIndex, adjustedInfo), eventCallback, eventExecutor);
                                        } catch (MediaCodec.CodecException exception) {
                                            // A codec failure goes to handleEncodeError with code
                                            // 1, and break skips the end-of-stream checks for this
                                            // frame.
                                            codecCallback.encoder.handleEncodeError(1, exception.getMessage(), exception);
                                            break;
                                        }
                                    } else {
                                        try {
                                            codecCallback.encoder.mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                                        } catch (MediaCodec.CodecException exception) {
                                            // Same handling when releasing the buffer fails.
                                            codecCallback.encoder.handleEncodeError(1, exception.getMessage(), exception);
                                            break;
                                        }
                                    }
                                    // Once hasEndData is set, none of this runs. An end-of-stream
                                    // flag calls b() unless k is set and
                                    // PrematureEndOfStreamVideoQuirk is registered; then the frame
                                    // counts as ordinary. An ordinary frame calls b() only when b
                                    // and D are set and its unshifted timestamp exceeds v's upper
                                    // bound.
                                    if (!codecCallback.hasEndData) {
                                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0
                                                || codecCallback.k && QuirkRegistry.INSTANCE.get(PrematureEndOfStreamVideoQuirk.class) != null) {
                                            if (codecCallback.b) {
                                                VideoEncoder owner = codecCallback.encoder;
                                                if (owner.D && bufferInfo.presentationTimeUs > (Long) owner.v.getUpper()) {
                                                    codecCallback.b();
                                                }
                                            }
                                        } else {
                                            codecCallback.b();
                                        }
                                    }
                                    // Clearing k here means the quirk exemption above can only
                                    // apply to a frame processed while k was still set.
                                    if (codecCallback.k) {
                                        codecCallback.k = false;
                                    }
                                    break;
                                }
                            default:
                                throw new IllegalStateException("Unknown state: ".concat(StateNames.encoderStateName(codecCallback.encoder.state)));
                        }
                    }
                    return;
                }
            default:
                {
                    // The store cleanup runs first inside the guard's critical section. The upload
                    // proceeds only when the active network reports connected; otherwise a
                    // RescheduleTask for the same attempt runs in the critical section.
                    Uploader uploader = (Uploader) target;
                    TransportContext transportContext = (TransportContext) method;
                    int attemptNumber = this.generation;
                    Runnable completion = (Runnable) payload;
                    SynchronizationGuard guard = uploader.guard;
                    try {
                        EventStore eventStore = uploader.eventStore;
                        Objects.requireNonNull(eventStore);
                        CriticalSection cleanUp = new CriticalSection(10, eventStore);
                        ((SQLiteEventStore) guard).runCriticalSection(cleanUp);
                        // A null result means no active network and is handled like a disconnected
                        // one.
                        NetworkInfo activeNetworkInfo = ((ConnectivityManager) uploader.a.getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getActiveNetworkInfo();
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            uploader.a(transportContext, attemptNumber);
                            return;
                        }
                        RescheduleTask reschedule = new RescheduleTask(attemptNumber, uploader, transportContext);
                        ((SQLiteEventStore) guard).runCriticalSection(reschedule);
                    } catch (SynchronizationException exception) {
                        // When the guard throws SynchronizationException, the scheduler receives the context with
                        // the attempt number raised by one.
                        WorkScheduler scheduler = uploader.workScheduler;
                        attemptNumber++;
                        scheduler.a(transportContext, attemptNumber, false);
                    } finally {
                        // completion runs on every path, including the early return after
                        // uploading and any exception other than SynchronizationException.
                        completion.run();
                    }
                    return;
                }
        }
    }

    /**
     * Builds a kind 3 task; the buffer index travels in generation and the codec in payload.
     */
    public DispatchTask(MediaCodecCallback codecCallback, MediaCodec.BufferInfo bufferInfo, MediaCodec codec, int outputBufferIndex) {
        this.kind = 3;
        this.target = codecCallback;
        this.method = bufferInfo;
        this.payload = codec;
        this.generation = outputBufferIndex;
    }

    /**
     * Builds a kind 2 task; the error code travels in generation.
     */
    public DispatchTask(VideoEncoder encoder, int errorCode, String message, Throwable cause) {
        this.kind = 2;
        this.target = encoder;
        this.generation = errorCode;
        this.method = message;
        this.payload = cause;
    }
}
