/*
 * Runs one of many small jobs chosen by an integer kind, with the job's inputs held in three
 * untyped slots that each branch of run() casts to the types it expects. The jobs include
 * forwarding web-view callbacks, loading emoji fonts, copying picked content into cache files and
 * reporting their paths, setting up surface processors, configuring a video encoder session,
 * registering audio callbacks, updating track lists, handling a codec stop, scheduling events,
 * persisting sessions, applying a screen flash and starting camera focus and metering. Kind 8
 * chains to kind 9 on the UI thread once its copies succeed. run() tests kinds 0 to 27 in turn and
 * treats every other value as a focus-metering request. Callers must therefore pair each kind with
 * arguments of the matching types, or the task fails with ClassCastException when it runs.
 */
package app.task;

import webview.bridge.WebViewClientDelegate;
import webview.bridge.WebViewClientWrapper;
import webview.bridge.CallbackResult;

import camera.CameraRequest;
import camera.FocusMeteringAction;
import camera.Threads;
import camera.OperationCanceledException;
import camera.SurfaceRequest;

import collect.MediaFormatList;
import collect.ImmutableTrackList;
import collect.TrackListSnapshot;

import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import emoji.DefaultEmojiCompatConfig;
import emoji.EmojiCompatState;
import emoji.EmojiFontLoader;
import emoji.FontRequestResult;
import emoji.LoadCallbackTask;
import emoji.MetadataRepoLoaderCallback;

import surface.EncoderProfile;
import surface.SurfaceUpdateController;
import surface.SurfaceRequestNode;
import surface.SurfaceCallback;
import surface.SurfaceOutput;
import surface.SurfaceOutputMediator;
import surface.SurfaceTarget;

import logging.Log2;

import tracks.TrackSet;
import tracks.TrackFormat;

import recorder.MediaSpecWrapper;
import recorder.RecorderSessionController;
import recorder.RecordingState;
import recorder.RecordingCallback;
import recorder.SessionStateCallback;
import recorder.AudioCallback;
import recorder.VideoSpec;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Preconditions;
import completer.CallbackToFutureAdapter;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.webkit.ClientCertRequest;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.camera.video.internal.compat.quirk.MediaCodecDefaultDataSpaceQuirk;
import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk;

import player.TimelineSource;
import player.TrackSelector;

import codec.CodecDecoder;
import codec.CodecSession;
import codec.DataSpace;
import codec.EncoderErrorHandler;
import codec.EncoderException;
import codec.EncoderExecutorHolder;
import codec.EncoderTask;
import codec.SurfaceInput;
import codec.VideoEncoderConfig;
import codec.VideoEncoderConfigBuilder;

import app.bridge.ResultHandler;
import app.bridge.ResultTask;

import messaging.ResultListener;

import metering.MeteringPointHolder;

import media.CoroutineHandler;
import media.ExecutorHolder;

import camera2.CameraCharacteristicsHolder;
import camera2.CameraControl;
import camera2.ScreenFlashTask;
import camera2.FocusMeteringCallback;
import camera2.FocusMeteringTask;
import camera2.FocusTimeoutTask;
import camera2.TrackBuilder;
import camera.CodecStates;

import audio.AudioRecordingCallback;
import audio.AudioSource;
import audio.AudioStream;
import audio.BufferedAudioStream;
import audiocompat.AudioRecordCompat;
import backend.TransportBackend;
import backendimpl.DefaultBackend;
import commands.CallbackInfo;
import common.EventPriority;
import common.PlaybackInfo;
import completer.Completer;
import completer.CompleterFuture;
import concurrent.PendingFuture;
import dualprocessing.DualSurfaceProcessor;
import encoderconfig.DefaultConfigSupplier;
import encoderconfig.EncoderConfigResolver;
import encoderconfig.VideoMimeInfo;
import entries.EntryProcessor;
import executors.CallbackExecutor;
import executors.SchedulingExecutor;
import flash.ScreenFlashListener;
import futures.FailedFuture;
import futures.FutureUtils;
import mediasession.SessionHolder;
import processing.ProcessingOutput;
import processing.SurfaceProcessor;
import processing.VideoEncoderSession;
import quirks.QuirkRegistry;
import scheduler.EventScheduler;
import session.SessionContext;
import session.SessionController;
import session.SessionDispatcher;
import session.SessionEvents;
import session.SessionPersister;
import session.SessionSnapshot;
import states.StateNames;
import store.EventStore;
import surfaceinput.InputSurface;
import sync.SynchronizationGuard;
import tasks.TaskCallback;
import transport.EventInternal;
import transport.TransportContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Runnable that carries up to three arguments and performs the task selected by {@code kind}.
 */
public final class DispatchTask implements Runnable {

    /**
     * Argument slots filled by the constructors. run() casts each slot to the type its branch
     * expects, so a mismatched kind and argument set fails with ClassCastException when the task
     * runs.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * Selects the branch of run(). Values 0 to 27 name specific jobs, and any other value runs the
     * focus-and-metering job at the end.
     */
    public final int kind;

    /**
     * General constructor. The caller chooses the kind and must supply the arguments in the order
     * and types that branch of run() reads.
     */
    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        firstArg = first;
        secondArg = second;
        thirdArg = third;
    }

    /**
     * Builds the kind 13 task, which initialises the dual processor's renderer with the request
     * and then completes resultCompleter.
     */
    public DispatchTask(DualSurfaceProcessor source, CameraRequest request, Completer resultCompleter) {
        kind = 13;
        firstArg = source;
        secondArg = request;
        thirdArg = resultCompleter;
    }

    /**
     * Builds the kind 10 task, the single-processor form of kind 13.
     */
    public DispatchTask(SurfaceProcessor source, CameraRequest request, Completer resultCompleter) {
        kind = 10;
        firstArg = source;
        secondArg = request;
        thirdArg = resultCompleter;
    }

    /**
     * Builds the kind 20 task. sourceCode is not stored, so only the message and the cause reach
     * the handler's EncoderException.
     */
    public DispatchTask(EncoderErrorHandler errorHandler, int sourceCode, String message, Throwable cause) {
        kind = 20;
        firstArg = errorHandler;
        secondArg = message;
        thirdArg = cause;
    }

    /**
     * Builds the kind 24 task. priority is not stored, and the third slot holds the event that
     * kind 24 decorates and writes to the store.
     */
    public DispatchTask(EventScheduler source, TransportContext transportContext, EventPriority priority, EventInternal failureCallback) {
        kind = 24;
        firstArg = source;
        secondArg = transportContext;
        thirdArg = failureCallback;
    }

    @Override
    public void run() {
        // Logs the finished request listener and drops its future from the monitor's pending list.
        // List.remove(Object) removes only the first equal entry and does nothing if the entry is
        // absent.
        if (kind == 0) {
            RequestMonitor requestMonitor = (RequestMonitor) firstArg;
            CameraCaptureCallbackHolder cameraCaptureCallbackHolder = (CameraCaptureCallbackHolder) secondArg;
            PendingFuture callback = (PendingFuture) thirdArg;
            Log.d("RequestMonitor", "RequestListener " + cameraCaptureCallbackHolder + " done " + requestMonitor);
            ((List) requestMonitor.pendingFutures).remove(callback);
            return;
        }
        if (kind == 1) {
            WebViewClientDelegate view = (WebViewClientDelegate) firstArg;
            WebView webView = (WebView) secondArg;
            ClientCertRequest request = (ClientCertRequest) thirdArg;
            // Kinds 1 and 2 forward to the delegate's api with a CallbackResult built with 3,
            // while kinds 3 and 4 do the same for the wrapper with 4. The web view and the request
            // pass through unchanged.
            view.api.onReceivedClientCertRequest(view, webView, request, new CallbackResult(3));
            return;
        }
        if (kind == 2) {
            WebViewClientDelegate view3 = (WebViewClientDelegate) firstArg;
            WebView webView2 = (WebView) secondArg;
            WebResourceRequest request2 = (WebResourceRequest) thirdArg;
            view3.api.onResourceRequest(view3, webView2, request2, new CallbackResult(3));
            return;
        }
        if (kind == 3) {
            WebViewClientWrapper view2 = (WebViewClientWrapper) firstArg;
            WebView webView3 = (WebView) secondArg;
            ClientCertRequest request3 = (ClientCertRequest) thirdArg;
            view2.api.onReceivedClientCertRequest(view2, webView3, request3, new CallbackResult(4));
            return;
        }
        if (kind == 4) {
            WebViewClientWrapper view4 = (WebViewClientWrapper) firstArg;
            WebView webView4 = (WebView) secondArg;
            WebResourceRequest request4 = (WebResourceRequest) thirdArg;
            view4.api.onResourceRequest(view4, webView4, request4, new CallbackResult(4));
            return;
        }
        if (kind == 5) {
            EmojiFontLoader fontLoader = (EmojiFontLoader) firstArg;
            MetadataRepoLoaderCallback loaderCallback = (MetadataRepoLoaderCallback) secondArg;
            ThreadPoolExecutor executor = (ThreadPoolExecutor) thirdArg;
            try {
                // Creates the font-based config from the loader's context. A null result means no
                // provider was found; it is turned into an exception so that the catch below
                // reports it.
                FontRequestResult config = DefaultEmojiCompatConfig.create(fontLoader.context);
                if (config == null) {
                    throw new RuntimeException("EmojiCompat font provider not available on this device.");
                }
                EmojiCompatState loader = config.loader;
                // Sets the loader's executor while holding loader.lock, before the load is started
                // with the same executor.
                synchronized (loader.lock) {
                    loader.executor = executor;
                }
                config.loader.load(new LoadCallbackTask(loaderCallback, executor));
                return;
            } catch (Throwable th) {
                loaderCallback.onFailed(th);
                executor.shutdown();
                return;
            }
        }
        if (kind == 6) {
            DispatchCallback dispatchCallback = (DispatchCallback) firstArg;
            SurfaceOutput oldProvider = (SurfaceOutput) secondArg;
            SurfaceOutput newProvider = (SurfaceOutput) thirdArg;
            // Swaps the mediator's sources. The old output is removed only when it is non-null, so
            // a first call with no previous output just adds the new one.
            SurfaceOutputMediator mediator = (SurfaceOutputMediator) dispatchCallback.target;
            if (oldProvider != null) {
                mediator.removeSource(oldProvider);
            }
            mediator.addSource(newProvider);
            return;
        }
        if (kind == 7) {
            ResultListener listener = (ResultListener) firstArg;
            String code = (String) secondArg;
            String message = (String) thirdArg;
            // Reports the code and message as an error with no details. A null listener makes this
            // task a no-op.
            if (listener != null) {
                listener.error(code, message, null);
                return;
            }
            return;
        }
        if (kind == 8) {
            List<Uri> uris = (List<Uri>) firstArg;
            ResultHandler resultHandler = (ResultHandler) secondArg;
            Activity activity = resultHandler.activity;
            ResultListener listener = (ResultListener) thirdArg;
            // Holds every temp file created so far, so the failure path can delete partial copies
            // as well as complete ones.
            ArrayList<File> copies = new ArrayList<>();
            // Copies each selected item into a temporary file; on failure the copies are deleted.
            try {
                for (Uri uri : uris) {
                    // Maps the item's MIME type to an extension. MimeTypeMap returns null for an
                    // unknown type.
                    String mimeType = activity.getContentResolver().getType(uri);
                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (extension != null) {
                        // Accepts only 1 to 8 ASCII letters or digits as the suffix. For example,
                        // "png" passes, while anything containing a dot or a slash, or longer than
                        // 8 characters, is dropped, so the temp file name stays a plain name.
                        if (!Pattern.compile("[a-zA-Z0-9]{1,8}").matcher(extension).matches()) {
                            extension = null;
                        }
                    }
                    // Falls back to jpg when the type is unknown or its extension was rejected.
                    // For example, a null MIME type gives a null extension and the file ends in
                    // ".jpg".
                    extension = extension != null ? extension : "jpg";
                    // The file is added to copies right after it is created and before any read,
                    // so a failed open or copy still leaves it listed for deletion.
                    File file = File.createTempFile("paper-selected-", "." + extension, activity.getCacheDir());
                    copies.add(file);
                    InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                    try {
                        // openInputStream can return null; that case is treated as a failure of
                        // the whole batch.
                        if (inputStream == null) {
                            throw new IllegalStateException("Selected photo is unavailable");
                        }
                        FileOutputStream output = new FileOutputStream(file);
                        try {
                            // Copies with an 8192-byte buffer. On a throw, closeFinally closes the
                            // stream while keeping the original exception, which is rethrown to
                            // the outer handler.
                            ByteStreamsKt.copyTo(inputStream, output, 8192);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(output, th);
                            throw th;
                        }
                        // On the success path the streams are closed explicitly, the output first
                        // and then the input at the end of the loop body.
                        output.close();
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(inputStream, th);
                        throw th;
                    }
                    inputStream.close();
                }
                // Results are delivered on the UI thread by a kind 9 task carrying the copied
                // files, in the same order as the input uris.
                activity.runOnUiThread(new DispatchTask(resultHandler, listener, copies, 9));
                return;
            } catch (Exception ignored) {
                for (File copy : copies) {
                    copy.delete();
                }
            }
            // Reached only after an Exception was caught and the copies were deleted. The listener
            // is then notified on the UI thread through ResultTask kind 0.
            activity.runOnUiThread(new ResultTask(0, resultHandler, listener));
            return;
        }
        if (kind == 9) {
            ResultHandler handler = (ResultHandler) firstArg;
            ResultListener listener = (ResultListener) secondArg;
            ArrayList<File> savedCopies = (ArrayList<File>) thirdArg;
            // Clears the handler's pending result before the listener is called, so this success
            // callback ends that pending request.
            handler.pendingResult = null;
            // collectionSizeOrDefault returns the list's own size here, so the path list is
            // presized. Three copies give capacity 3 and three absolute paths in the same order.
            ArrayList paths = new ArrayList(CollectionsKt.collectionSizeOrDefault(savedCopies, 10));
            for (File copy : savedCopies) {
                paths.add(copy.getAbsolutePath());
            }
            listener.success(paths);
            return;
        }
        if (kind == 10) {
            SurfaceProcessor source = (SurfaceProcessor) firstArg;
            CameraRequest request5 = (CameraRequest) secondArg;
            Completer resultCompleter = (Completer) thirdArg;
            try {
                // Initialises the renderer with the request. Only a RuntimeException is passed to
                // the completer; any Error propagates out of run().
                source.renderer.init(request5);
                resultCompleter.set(null);
                return;
            } catch (RuntimeException e) {
                resultCompleter.setException(e);
                return;
            }
        }
        if (kind == 11) {
            SurfaceProcessor processor = (SurfaceProcessor) firstArg;
            Runnable onFailure = (Runnable) secondArg;
            Runnable task = (Runnable) thirdArg;
            // Runs onFailure instead of task once the processor has been released, so work queued
            // after release does not touch it. Exactly one of the two runnables runs.
            if (processor.released) {
                onFailure.run();
                return;
            } else {
                task.run();
                return;
            }
        }
        if (kind == 12) {
            EntryProcessor processor = (EntryProcessor) firstArg;
            ProcessingOutput output = (ProcessingOutput) secondArg;
            // Passes the output and the entry from the third slot to the processor unchanged.
            processor.process(output, (Map.Entry) thirdArg);
            return;
        }
        if (kind == 13) {
            DualSurfaceProcessor source2 = (DualSurfaceProcessor) firstArg;
            CameraRequest request6 = (CameraRequest) secondArg;
            Completer resultCompleter2 = (Completer) thirdArg;
            try {
                // Same flow as kind 10 for the dual-surface processor: the completer is set to
                // null on success or to the RuntimeException on failure.
                source2.renderer.init(request6);
                resultCompleter2.set(null);
                return;
            } catch (RuntimeException e2) {
                resultCompleter2.setException(e2);
                return;
            }
        }
        if (kind == 14) {
            DualSurfaceProcessor dualProcessor = (DualSurfaceProcessor) firstArg;
            Runnable onFailure = (Runnable) secondArg;
            Runnable task = (Runnable) thirdArg;
            // Same release check as kind 11, applied to the dual-surface processor.
            if (dualProcessor.released) {
                onFailure.run();
                return;
            } else {
                task.run();
                return;
            }
        }
        if (kind == 15) {
            RecorderSessionController controller = (RecorderSessionController) firstArg;
            SurfaceRequest surfaceRequest = (SurfaceRequest) secondArg;
            SurfaceRequestNode surfaceRequestNode = (SurfaceRequestNode) thirdArg;
            // A request that is already serviced skips configuration and falls through to the
            // warning at the end.
            if (!surfaceRequest.isServiced()) {
                VideoEncoderSession current = controller.recorder.encoderSession;
                // Ordinals 0, 2 and 4 leave alreadyConfigured false, so a new session is built.
                // Any ordinal outside 0 to 4 throws IllegalStateException.
                int stateIndex = CodecStates.ordinal(current.state);
                boolean alreadyConfigured = false;
                // States 1 and 3 keep a session that was configured for this very request.
                if (stateIndex == 1 || stateIndex == 3) {
                    alreadyConfigured = current.surfaceRequest == surfaceRequest;
                } else if (stateIndex != 0 && stateIndex != 2 && stateIndex != 4) {
                    throw new IllegalStateException("State " + StateNames.nameOf(current.state) + " is not handled");
                }
                // Reaching the warning below therefore means either a serviced request or a
                // current session already bound to this request.
                if (!alreadyConfigured) {
                    RecordingState recorder = controller.recorder;
                    // A fresh session is built from the recorder's encoder factory and executors.
                    // The previous session is replaced in encoderSession below; it is not released
                    // here.
                    VideoEncoderSession session = new VideoEncoderSession(recorder.encoderFactory, recorder.sequentialExecutor, recorder.executor);
                    MediaSpecWrapper mediaSpecWrapper = (MediaSpecWrapper) RecordingState.getValue(controller.recorder.mediaSpec);
                    CameraRequest dynamicRange = surfaceRequest.dynamicRange;
                    // Resolves the MIME type and an optional profile from the request's dynamic
                    // range, the current media spec and the video capabilities.
                    VideoMimeInfo videoEncoderConfig = EncoderConfigResolver.resolve(dynamicRange, mediaSpecWrapper, controller.recorder.videoCapabilities);
                    VideoSpec videoSpec = mediaSpecWrapper.videoSpec;
                    Size resolution = surfaceRequest.resolution;
                    Range frameRate = surfaceRequest.expectedFrameRate;
                    EncoderProfile profile = videoEncoderConfig.profile;
                    // With a profile, the config comes from MeteringPointHolder with the extra
                    // argument 3; without one, DefaultConfigSupplier builds it. Either way, get()
                    // yields the VideoEncoderConfig.
                    VideoEncoderConfig encoderConfig = (VideoEncoderConfig) (profile != null
                            ? new MeteringPointHolder(videoEncoderConfig.mimeType, surfaceRequestNode, videoSpec, resolution, profile, dynamicRange, frameRate, 3)
                            : new DefaultConfigSupplier(videoEncoderConfig.mimeType, surfaceRequestNode, videoSpec, resolution, dynamicRange, frameRate)).get();
                    boolean hasGlProcessing = controller.recorder.hasGlProcessing;
                    // The data space is rewritten only when it is UNSPECIFIED, GL processing is on
                    // and the quirk is registered. Otherwise the supplied config is kept as it is.
                    if (encoderConfig.dataSpace == DataSpace.UNSPECIFIED) {
                        MediaCodecDefaultDataSpaceQuirk quirk = (MediaCodecDefaultDataSpaceQuirk) QuirkRegistry.INSTANCE.get(MediaCodecDefaultDataSpaceQuirk.class);
                        if (hasGlProcessing && quirk != null) {
                            DataSpace newDataSpace = DataSpace.SDR;
                            // The builder copies every field of the current config, and the second
                            // dataSpace assignment then replaces the copied value with SDR. The
                            // rebuilt config therefore differs only in its data space.
                            VideoEncoderConfigBuilder configBuilder = new VideoEncoderConfigBuilder();
                            configBuilder.mimeType = encoderConfig.mimeType;
                            configBuilder.profile = encoderConfig.profile;
                            configBuilder.inputTimebase = encoderConfig.inputTimebase;
                            configBuilder.resolution = encoderConfig.resolution;
                            configBuilder.colorFormat = encoderConfig.colorFormat;
                            configBuilder.dataSpace = encoderConfig.dataSpace;
                            configBuilder.captureFrameRate = encoderConfig.captureFrameRate;
                            configBuilder.encodeFrameRate = encoderConfig.encodeFrameRate;
                            configBuilder.iFrameInterval = encoderConfig.iFrameInterval;
                            configBuilder.bitrate = encoderConfig.bitrate;
                            configBuilder.dataSpace = newDataSpace;
                            encoderConfig = configBuilder.build();
                        }
                    }
                    // The chosen config is stored on the recorder before the session is
                    // configured.
                    controller.recorder.videoEncoderConfig = encoderConfig;
                    PendingFuture sessionReady;
                    // A new session whose state ordinal is not 0 yields a failed future instead of
                    // being configured.
                    if (CodecStates.ordinal(session.state) != 0) {
                        IllegalStateException error = new IllegalStateException("configure() shouldn't be called in "
                                .concat(StateNames.nameOf(session.state)));
                        sessionReady = new FailedFuture(1, error);
                    } else {
                        // Moves the session to state 2 and binds it to this request. A later
                        // request reads this binding in the state 1 and 3 comparison above.
                        session.state = 2;
                        session.surfaceRequest = surfaceRequest;
                        Log2.debug("VideoEncoderSession", "Create VideoEncoderSession: " + session);
                        // Creates the two release futures before the configure future, so both are
                        // set before configuration starts.
                        session.readyToReleaseFuture = CallbackToFutureAdapter.getFuture(new SessionStateCallback(session, 0));
                        session.releasedFuture = CallbackToFutureAdapter.getFuture(new SessionStateCallback(session, 1));
                        CompleterFuture configured = CallbackToFutureAdapter.getFuture(new SurfaceCallback(session, surfaceRequest, encoderConfig, 1));
                        FutureUtils.addCallback(configured, new TaskCallback(15, session), (Executor) session.executor);
                        // The recorder waits on a nonCancellationPropagating wrapper of the
                        // configure future rather than on the future itself.
                        sessionReady = FutureUtils.nonCancellationPropagating(configured);
                    }
                    RecordingState videoSource = controller.recorder;
                    // The new session replaces the recorder's current one before the callback is
                    // added, so the callback, which runs on the sequential executor, finds it
                    // installed.
                    videoSource.encoderSession = session;
                    FutureUtils.addCallback(sessionReady, new DispatchCallback(controller, session, 27, false), videoSource.sequentialExecutor);
                    return;
                }
            }
            // Logs isServiced again along with the current session, so the two ignored cases can
            // be told apart.
            Log2.warn("Recorder", "Ignore the SurfaceRequest " + surfaceRequest + " isServiced: " + surfaceRequest.isServiced() + " VideoEncoderSession: " + controller.recorder.encoderSession + " has been configured with a persistent in-progress recording.");
            return;
        }
        if (kind == 16) {
            AtomicBoolean atomicBoolean = (AtomicBoolean) firstArg;
            SurfaceUpdateController controller2 = (SurfaceUpdateController) secondArg;
            RecordingCallback recordingCallback = (RecordingCallback) thirdArg;
            // Must run on the main thread. checkState throws otherwise, before any state is
            // changed.
            Preconditions.checkState(Threads.isMainThread(), "Surface update cancellation should only occur on main thread.");
            // Sets the shared flag first, then removes the callback from the source's listener
            // list and from the pending callbacks.
            atomicBoolean.set(true);
            ((ArrayList) controller2.source.listeners).remove(recordingCallback);
            controller2.pendingCallbacks.remove(recordingCallback);
            return;
        }
        if (kind == 17) {
            AudioSource audioSource = (AudioSource) firstArg;
            Executor executor2 = (Executor) secondArg;
            DispatchCallback recordingListener = (DispatchCallback) thirdArg;
            // Ordinal 0 accepts the executor and the callback, and ordinals 1 and 2 throw an
            // AssertionError. Any other ordinal returns without registering anything.
            int stateIndex = CodecStates.ordinal(audioSource.state);
            if (stateIndex != 0) {
                if (stateIndex != 1 && stateIndex != 2) {
                    return;
                }
                throw new AssertionError("The audio recording callback must be registered before the audio source is started.");
            }
            audioSource.callbackExecutor = executor2;
            audioSource.callback = recordingListener;
            return;
        }
        if (kind == 18) {
            BufferedAudioStream bufferedStream = (BufferedAudioStream) firstArg;
            AudioCallback callback4 = (AudioCallback) secondArg;
            CallbackExecutor executor3 = (CallbackExecutor) thirdArg;
            AudioStream audioStream = bufferedStream.stream;
            // The stream must be neither started nor released. Both checks throw before any field
            // is set.
            Preconditions.checkState(!audioStream.started.get(), "AudioStream can not be started when setCallback.");
            audioStream.checkNotReleased();
            audioStream.callback = callback4;
            audioStream.callbackExecutor = executor3;
            // AudioRecord recording callbacks exist only from API 29. Below that, only the
            // callback and the executor are stored.
            if (Build.VERSION.SDK_INT >= 29) {
                // Unregisters any existing recording callback, then reuses that same instance or
                // creates one, and registers it with the new executor. The old registration is
                // therefore dropped before the new one is made.
                AudioRecordingCallback previousCallback = audioStream.recordingCallback;
                if (previousCallback != null) {
                    AudioRecordCompat.unregisterCallback(audioStream.audioRecord, previousCallback);
                }
                if (audioStream.recordingCallback == null) {
                    audioStream.recordingCallback = new AudioRecordingCallback(audioStream);
                }
                AudioRecordCompat.registerCallback(audioStream.audioRecord, executor3, audioStream.recordingCallback);
            }
            return;
        }
        if (kind == 19) {
            TrackSelector trackSelector = (TrackSelector) firstArg;
            MediaFormatList formatList = (MediaFormatList) secondArg;
            ExecutorHolder executorHolder = (ExecutorHolder) thirdArg;
            PlaybackInfo playbackInfo = trackSelector.playbackInfo;
            // Takes a snapshot of the format list and copies it into an immutable list on the
            // track builder.
            TrackListSnapshot languages = formatList.snapshot();
            TrackBuilder builder = playbackInfo.trackBuilder;
            TrackSet initParams = playbackInfo.trackSet;
            builder.tracks = ImmutableTrackList.copyOf(languages);
            // With at least one track, the first becomes firstTrack and the given holder becomes
            // selectedTrack. An empty list leaves both fields as they were.
            if (!languages.isEmpty()) {
                builder.firstTrack = (ExecutorHolder) languages.get(0);
                builder.selectedTrack = executorHolder;
            }
            // currentTrack is resolved only once; a builder that already has one keeps it.
            if (builder.currentTrack == null) {
                builder.currentTrack = TrackBuilder.resolve(initParams, (ImmutableTrackList) builder.tracks, (ExecutorHolder) builder.firstTrack, (TrackFormat) builder.format);
            }
            // Refreshes the builder from the track set's current timeline.
            builder.update(((TimelineSource) initParams).currentTimeline());
            return;
        }
        if (kind == 20) {
            EncoderErrorHandler errorHandler = (EncoderErrorHandler) firstArg;
            String errorMessage = (String) secondArg;
            Throwable cause = (Throwable) thirdArg;
            // Wraps the message and the cause in an EncoderException for the handler, on whatever
            // thread runs this task.
            errorHandler.onError(new EncoderException(errorMessage, cause));
            return;
        }
        if (kind == 21) {
            CodecSession codecSession = (CodecSession) firstArg;
            ArrayList arrayList = (ArrayList) secondArg;
            Runnable onStopped = (Runnable) thirdArg;
            // When the state is 8, the codec is neither stopped nor flushed, but onStopped and the
            // follow-up steps still run.
            if (codecSession.state != 8) {
                if (!arrayList.isEmpty()) {
                    Log2.debug(codecSession.tag, "encoded data and input buffers are returned");
                }
                // Flush-or-stop is used only for a surface input whose source has not stopped and
                // only when the quirk is absent. stopOnFlush then picks stop over flush, and
                // either way flushed is set.
                if ((codecSession.input instanceof SurfaceInput) && !codecSession.sourceStopped && QuirkRegistry.INSTANCE.get(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk.class) == null) {
                    if (codecSession.stopOnFlush) {
                        codecSession.mediaCodec.stop();
                    } else {
                        codecSession.mediaCodec.flush();
                    }
                    codecSession.flushed = true;
                } else {
                    codecSession.mediaCodec.stop();
                }
            }
            onStopped.run();
            // The state read after onStopped decides what follows. State 7 releases the codec; any
            // other value resets it unless it was flushed, then moves it to state 1.
            int stoppingCause = codecSession.state;
            if (stoppingCause == 7) {
                codecSession.release();
                return;
            }
            if (!codecSession.flushed) {
                codecSession.reset();
            }
            codecSession.setState(1);
            // States 5 and 6 restart the codec, and state 6 also pauses it. For example, state 6
            // with a non-surface input goes stop, reset, setState(1), start, pause.
            if (stoppingCause == 5 || stoppingCause == 6) {
                codecSession.start();
                if (stoppingCause == 6) {
                    codecSession.pause();
                    return;
                }
                return;
            }
            return;
        }
        if (kind == 22) {
            EncoderExecutorHolder encoderExecutorHolder = (EncoderExecutorHolder) firstArg;
            SurfaceTarget key = (SurfaceTarget) secondArg;
            Executor value = (Executor) thirdArg;
            // Adds or replaces the executor for this target, then posts a ResultTask kind 27 with
            // the current input surface to that executor, so the target receives the surface on
            // its own executor.
            Map executors = encoderExecutorHolder.executors;
            executors.put(key, value);
            InputSurface inputSurface = encoderExecutorHolder.inputSurface;
            value.execute(new ResultTask(27, key, inputSurface));
            return;
        }
        if (kind == 23) {
            CodecDecoder surfaceToStreamMap = (CodecDecoder) firstArg;
            Executor executor4 = (Executor) secondArg;
            EncoderErrorHandler onSurfaceUpdateListener = (EncoderErrorHandler) thirdArg;
            CodecSession codecSession2 = surfaceToStreamMap.session;
            // Skips posting when the session state is 8.
            if (codecSession2.state != 8) {
                try {
                    executor4.execute(new EncoderTask(onSurfaceUpdateListener, 1));
                    return;
                } catch (RejectedExecutionException e) {
                    Log2.error(codecSession2.tag, "Unable to post to the supplied executor.", e);
                    return;
                }
            }
            return;
        }
        if (kind == 24) {
            EventScheduler eventScheduler = (EventScheduler) firstArg;
            TransportContext transportContext = (TransportContext) secondArg;
            String backendName = transportContext.backendName;
            EventInternal failureCallback = (EventInternal) thirdArg;
            Logger logger = EventScheduler.LOGGER;
            try {
                // Looks up the backend by the context's name. An unregistered name only logs a
                // warning, and the event is not stored.
                TransportBackend registeredBackends = eventScheduler.backendRegistry.get(backendName);
                if (registeredBackends == null) {
                    logger.warning("Transport backend '" + backendName + "' is not registered");
                    new IllegalArgumentException("Transport backend '" + backendName + "' is not registered");
                    return;
                }
                // The backend decorates the event. The decorated event is then written to the
                // store inside a transaction that the guard runs through a kind 3 SurfaceCallback.
                EventInternal eventInternal = ((DefaultBackend) registeredBackends).decorate(failureCallback);
                SynchronizationGuard executor5 = eventScheduler.guard;
                SurfaceCallback surfaceCallback = new SurfaceCallback(eventScheduler, transportContext, eventInternal, 3);
                ((EventStore) executor5).runInTransaction(surfaceCallback);
                return;
            } catch (Exception e2) {
                logger.warning("Error scheduling event " + e2.getMessage());
                return;
            }
        }
        if (kind == 25) {
            SessionDispatcher dispatcher = (SessionDispatcher) firstArg;
            String str2 = (String) secondArg;
            SessionEvents sessionEvents = (SessionEvents) thirdArg;
            SessionContext sessionCancellations = (SessionContext) dispatcher.owner.context;
            SessionController sessionController = sessionCancellations.controller;
            // Records the dispatched id on the shared context before persisting.
            sessionCancellations.currentId = str2;
            SessionSnapshot state2 = sessionEvents.snapshot();
            // A null snapshot stores nothing. Otherwise the snapshot is put under the event's
            // message id, replacing any earlier entry with that id, and the controller is marked
            // dirty.
            if (state2 != null) {
                SessionPersister sessionPersister = sessionController.persister;
                int nextMessageId = sessionEvents.messageId();
                sessionPersister.store.entries.put(nextMessageId, state2);
                sessionController.dirty = true;
            }
            // save() runs on both paths, including when nothing was stored.
            sessionController.save();
            return;
        }
        if (kind == 26) {
            // Hands the holder's session and controller, with the callback info, to the handler in
            // the second slot.
            SessionHolder sessionHolder = (SessionHolder) firstArg;
            Object sessionAccess = secondArg;
            CallbackInfo callbackInfo = (CallbackInfo) thirdArg;
            ((CoroutineHandler) sessionAccess).handle(sessionHolder.session, sessionHolder.controller, callbackInfo);
            return;
        }
        if (kind == 27) {
            ScreenFlashTask screenFlashTask = (ScreenFlashTask) firstArg;
            AtomicReference atomicReference = (AtomicReference) secondArg;
            Completer completer = (Completer) thirdArg;
            Log2.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
            // Gives the UI a deadline of now plus 3000 ms. The listener is whatever the reference
            // holds, which is null if nothing was set.
            screenFlashTask.screenFlash.apply(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(3L), (ScreenFlashListener) atomicReference.get());
            // The completer is set as soon as apply returns.
            completer.set(null);
            return;
        }
        // Any kind not matched above, including values outside 0 to 27, runs this
        // focus-and-metering request.
        FocusMeteringTask focusMeteringTask = (FocusMeteringTask) firstArg;
        Completer completer2 = (Completer) secondArg;
        FocusMeteringAction cameraMetering = (FocusMeteringAction) thirdArg;
        // An inactive camera fails the request with OperationCanceledException before any listener
        // or timer changes.
        if (!focusMeteringTask.active) {
            completer2.setException(new OperationCanceledException("Camera is not active."));
            return;
        }
        Rect cropSensorRegion = ((CameraCharacteristicsHolder) focusMeteringTask.camera.cropControl.impl).getCropSensorRegion();
        Rational rational;
        // Metering points are mapped using the preview aspect ratio when it is known, otherwise
        // the crop region's own ratio. For example, a 4000x3000 crop gives 4000/3000.
        if (focusMeteringTask.previewAspectRatio != null) {
            rational = focusMeteringTask.previewAspectRatio;
        } else {
            Rect fullRegion = ((CameraCharacteristicsHolder) focusMeteringTask.camera.cropControl.impl).getCropSensorRegion();
            rational = new Rational(fullRegion.width(), fullRegion.height());
        }
        List afPoints = cameraMetering.afPoints;
        // AF, AE and AWB each use the camera's maximum region count, or 0 when the key is missing.
        // Each also passes its own flag, 1, 2 or 4, to toMeteringRectangles.
        Integer num = (Integer) focusMeteringTask.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        List afRectangles = focusMeteringTask.toMeteringRectangles(afPoints, num != null ? num.intValue() : 0, rational, cropSensorRegion, 1);
        List aePoints = cameraMetering.aePoints;
        Integer num2 = (Integer) focusMeteringTask.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        List aeRectangles = focusMeteringTask.toMeteringRectangles(aePoints, num2 != null ? num2.intValue() : 0, rational, cropSensorRegion, 2);
        List awbPoints = cameraMetering.awbPoints;
        Integer num3 = (Integer) focusMeteringTask.camera.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
        List awbRectangles = focusMeteringTask.toMeteringRectangles(awbPoints, num3 != null ? num3.intValue() : 0, rational, cropSensorRegion, 4);
        // The request fails only when all three lists are empty. A camera that supports some of
        // the types proceeds with those.
        if (afRectangles.isEmpty() && aeRectangles.isEmpty() && awbRectangles.isEmpty()) {
            completer2.setException(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
            return;
        }
        // Before the new request is installed, the previous result listener and cancel listener
        // are removed and their pending completers failed, so each earlier caller gets a
        // cancellation instead of waiting.
        focusMeteringTask.camera.removeCaptureResultListener(focusMeteringTask.sessionListener);
        Completer runningCompleter = focusMeteringTask.runningCompleter;
        if (runningCompleter != null) {
            runningCompleter.setException(new OperationCanceledException("Cancelled by another startFocusAndMetering()"));
            focusMeteringTask.runningCompleter = null;
        }
        focusMeteringTask.camera.removeCaptureResultListener(focusMeteringTask.cancelListener);
        Completer cancelCompleter = focusMeteringTask.cancelCompleter;
        if (cancelCompleter != null) {
            cancelCompleter.setException(new OperationCanceledException("Cancelled by another startFocusAndMetering()"));
            focusMeteringTask.cancelCompleter = null;
        }
        // Stops any pending auto-cancel left from the previous request.
        Future scheduledFuture = focusMeteringTask.autoCancelHandle;
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            focusMeteringTask.autoCancelHandle = null;
        }
        focusMeteringTask.runningCompleter = completer2;
        MeteringRectangle[] meteringRectangleArr = FocusMeteringTask.EMPTY_RECTANGLES;
        // toArray with the shared empty array returns a new array sized to each list.
        MeteringRectangle[] meteringRectangleArr2 = (MeteringRectangle[]) afRectangles.toArray(meteringRectangleArr);
        MeteringRectangle[] meteringRectangleArr3 = (MeteringRectangle[]) aeRectangles.toArray(meteringRectangleArr);
        MeteringRectangle[] meteringRectangleArr4 = (MeteringRectangle[]) awbRectangles.toArray(meteringRectangleArr);
        SchedulingExecutor executor6 = focusMeteringTask.executor;
        CameraControl camera = focusMeteringTask.camera;
        // Repeats the listener removal and the auto-cancel cancellation, and also cancels the
        // focus timeout, so no earlier timer survives.
        camera.removeCaptureResultListener(focusMeteringTask.sessionListener);
        Future scheduledFuture2 = focusMeteringTask.autoCancelHandle;
        if (scheduledFuture2 != null) {
            scheduledFuture2.cancel(true);
            focusMeteringTask.autoCancelHandle = null;
        }
        Future scheduledFuture3 = focusMeteringTask.timeoutHandle;
        if (scheduledFuture3 != null) {
            scheduledFuture3.cancel(true);
            focusMeteringTask.timeoutHandle = null;
        }
        focusMeteringTask.afRectangles = meteringRectangleArr2;
        focusMeteringTask.aeRectangles = meteringRectangleArr3;
        focusMeteringTask.awbRectangles = meteringRectangleArr4;
        long configId;
        // With AF regions, focus starts as not completed and AF is triggered after the session
        // config update. Without them, focus counts as completed at once.
        if (meteringRectangleArr2.length > 0) {
            focusMeteringTask.triggeringAf = true;
            focusMeteringTask.focusCompleted = false;
            focusMeteringTask.focusSucceeded = false;
            configId = camera.updateSessionConfig();
            focusMeteringTask.triggerAf(true);
        } else {
            focusMeteringTask.triggeringAf = false;
            focusMeteringTask.focusCompleted = true;
            focusMeteringTask.focusSucceeded = false;
            configId = camera.updateSessionConfig();
        }
        focusMeteringTask.afState = 0;
        // Records whether AF mode 1 is supported. This flag is passed to the new listener together
        // with the config id that updateSessionConfig returned.
        boolean z = camera.getSupportedAfMode(1) == 1;
        FocusMeteringCallback state3 = new FocusMeteringCallback(focusMeteringTask, z, configId);
        focusMeteringTask.sessionListener = state3;
        camera.addCaptureResultListener(state3);
        // Each request increments the counter, and both timeout tasks carry the new value; for
        // example, the counter reads 4 after three earlier requests.
        long j = focusMeteringTask.focusTimeoutCounter + 1;
        focusMeteringTask.focusTimeoutCounter = j;
        FocusTimeoutTask state4 = new FocusTimeoutTask(0, j, focusMeteringTask);
        // Schedules the focus timeout 5000 ms later on the task's executor.
        focusMeteringTask.timeoutHandle = executor6.schedule(state4, 5000L, TimeUnit.MILLISECONDS);
        long j2 = cameraMetering.autoCancelDuration;
        // Auto-cancel is scheduled only for a positive duration. A duration of 0 or less leaves
        // autoCancelHandle null.
        if (j2 > 0) {
            FocusTimeoutTask state5 = new FocusTimeoutTask(1, j, focusMeteringTask);
            focusMeteringTask.autoCancelHandle = executor6.schedule(state5, j2, TimeUnit.MILLISECONDS);
        }
    }
}
