/*
 * Renders a remote video stream onto a SurfaceView by acting as a video sink that hands frames to
 * a BaseVideoRenderer, which owns EGL setup, start, stop and release. Byte-array frames take a
 * longer path through processVideoFrame: late frames are dropped, a pending screenshot is
 * captured, face detection runs on a throttle, and frames are blurred until a face is found, with
 * blurring switched off once it proves too slow. Surface creation starts a watchdog that reports
 * frozen video. init must run before onInitialize, and setRemoteVideoStopTimeout before
 * surfaceCreated, for the renderer and watchdog to use their values.
 */
package chat.meet.date.me.videochat;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.renderscript.RenderScript;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import chat.meet.date.me.videochat.imageprocessors.AgoraFaceDetector;
import chat.meet.date.me.videochat.imageprocessors.BlurBuilder;
import chat.meet.date.me.videochat.imageprocessors.YuvUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.RendererCommon;
import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.utils.ThreadUtils;

import java.nio.ByteBuffer;

public class AgoraCustomSurfaceView extends SurfaceView implements IVideoSink, SurfaceHolder.Callback, AgoraFaceDetector.FaceDetectorListener, VideoChatFaceDetectorWrapper, AgoraVideoView {
    /**
     * Starts true, so frames are blurred until the detector reports a face; notFoundAFace turns it
     * back on.
     */
    private boolean mBlurVideo = true;

    private BaseVideoRenderer mRender;
    private int[] mConfigAttributes;
    private EglBase.Context mEglContext;
    private AgoraFaceDetector faceDetector;
    private AgoraFaceDetector.FaceDetectorListener mFaceDetectorListener;
    /**
     * Keeps detector calls from overlapping; set when a check starts and cleared by either
     * detector callback or by a thrown error.
     */
    private boolean hasAnActiveFaceDetection = false;
    private long mLastFaceCheck = 0;
    /**
     * Minimum gap between recorded face checks; 250 allows at most four checks per second.
     */
    private long mFaceCheckIntervalMS = 250;
    private boolean mRunFaceDetection = true;
    /**
     * Volatile because the delayed re-enable posted by pauseFaceDetectionForAWhile reads it; once
     * stopFaceDetection sets it, that pending re-enable does nothing.
     */
    private volatile boolean mFaceDetectionStopped = false;
    /**
     * Wall-clock time of the last arrived or rendered frame, read by the frozen-video watchdog.
     */
    private long lastVideoFrameTimeMS;
    private Handler remoteVideoTimeoutHandler;
    private Runnable remoteVideoTimeoutRunnable;
    /**
     * Milliseconds without frames before the listener is told the video froze; zero means
     * surfaceCreated starts no watchdog.
     */
    private int remoteVideoStopTimeout;
    private AgoraRemoteVideoStateListener mRemoteVideoStateListener;
    /**
     * Counts consecutive blurred frames that took longer than mBlurMaxFeasibleTimeMS; any fast
     * frame resets it.
     */
    private int continuousAboveLimitCount;
    private RenderScript mRenderScript;
    private Context mContext;
    private boolean mSurfaceAvailable;
    /**
     * Enables the blur branch; cleared by stopBlur or when isBlurCapable fails, and only init sets
     * it again.
     */
    private boolean mHandleBlurOperations;

    private static final String TAG = AgoraCustomSurfaceView.class.getSimpleName();
    private AgoraSurfaceBlurCapabilityListener mBlurCapabilityListener;

    private ScreenshotReadyListener mScreenshotReadyListener;
    private boolean takeScreenshot;
    /**
     * Volatile so the frame thread sees the background task release it; it keeps a second capture
     * from starting while one is running.
     */
    private volatile boolean screenshotInProgress;

    private static final int continuousAboveLimitCountMax = 15;
    private static float mBlurRadius = 5f;
    /**
     * Frames whose timestamp lags the wall clock by more than this many milliseconds are dropped
     * without rendering.
     */
    private static int mRenderTimeoutMS = 250;
    private static int mBlurMaxFeasibleTimeMS = 50;


    public AgoraCustomSurfaceView(Context context) {
        super(context);
        // This view is passed both as the render target and as the SurfaceHolder callback, which
        // is why it implements SurfaceHolder.Callback.
        mRender = new BaseVideoRenderer(TAG);
        mRender.setRenderView(this, this);
        this.mContext = context;
    }

    public AgoraCustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRender = new BaseVideoRenderer(TAG);
        mRender.setRenderView(this, this);
        this.mContext = context;
    }

    /**
     * Stores the EGL context used later by onInitialize; resetting lastVideoFrameTimeMS here keeps
     * the watchdog from comparing against zero and reporting a freeze before any frame could
     * arrive.
     */
    public void init(EglBase.Context eglContext, boolean handleBlurOperations) {
        this.mEglContext = eglContext;
        this.mHandleBlurOperations = handleBlurOperations;
        this.lastVideoFrameTimeMS = System.currentTimeMillis();
    }

    /**
     * Same as the two-argument init, but also supplies EGL config attributes and a drawer, which
     * onInitialize uses only when both are non-null.
     */
    public void init(EglBase.Context eglContext, int[] configAttributes, RendererCommon.GlDrawer drawer, boolean handleBlurOperations) {
        this.mEglContext = eglContext;
        this.mConfigAttributes = configAttributes;
        this.mDrawer = drawer;
        this.mHandleBlurOperations = handleBlurOperations;
        this.lastVideoFrameTimeMS = System.currentTimeMillis();
    }

    public void setmBlurCapabilityListener(AgoraSurfaceBlurCapabilityListener mBlurCapabilityListener) {
        this.mBlurCapabilityListener = mBlurCapabilityListener;
    }

    public void setmScreenshotReadyListener(ScreenshotReadyListener mScreenshotReadyListener) {
        this.mScreenshotReadyListener = mScreenshotReadyListener;
    }

    private RendererCommon.GlDrawer mDrawer;

    @Override
    public long getEGLContextHandle() {
        return mRender.getEGLContextHandle();
    }

    @Override
    public boolean onInitialize() {
        if (mConfigAttributes != null && this.mDrawer != null) {
            mRender.init(mEglContext, mConfigAttributes, mDrawer);
        }else {
            mRender.init(mEglContext);
        }

        return true;
    }

    @Override
    public boolean onStart() {
        return mRender.start();
    }

    @Override
    public void onStop() {
        mRender.stop();
    }

    @Override
    public void onDispose() {
        mRender.release();
    }

    /**
     * Buffer and texture frames go straight to the renderer, skipping the drop, blur, face and
     * screenshot steps and not refreshing the watchdog time.
     */
    @Override
    public void consumeByteBufferFrame(ByteBuffer byteBuffer, int pixelFormat, int width, int height, int rotation, long timestamp) {
        Log.d("SurfaceView", "consume byte buffer");
        mRender.consume(byteBuffer, pixelFormat, width, height,  rotation, timestamp);
    }

    @Override
    public void consumeByteArrayFrame(byte[] bytes, int pixelFormat, int width, int height, int rotation, long timestamp) {
        Log.d("SurfaceView", "consume byte array");
        // The watchdog time is refreshed on arrival, before any drop, so frames that are later
        // dropped as late still count as live video.
        lastVideoFrameTimeMS = System.currentTimeMillis();
        processVideoFrame(bytes, pixelFormat, width, height, rotation, timestamp);
    }

    @Override
    public void consumeTextureFrame(int i, int pixelFormat, int width, int height, int rotation, long timestamp, float[] matrix) {
        Log.d("SurfaceView", "consume texture");
        mRender.consume(i, pixelFormat, width, height, rotation, timestamp, matrix);
    }

    @Override
    public int getBufferType() {
        // -1 means setBufferType was never called, so the sink must be configured before it is
        // queried.
        int type = mRender.getBufferType();
        if (type == -1) {
            throw new IllegalArgumentException("Buffer type is not set");
        }
        return type;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        mRender.setBufferType(bufferType);
    }

    @Override
    public int getPixelFormat() {
        // Same -1 check as getBufferType, applied to the pixel format.
        int pixelFormat = mRender.getPixelFormat();
        if (pixelFormat == -1) {
            throw new IllegalArgumentException("Pixel format is not set");
        }
        return pixelFormat;
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        mRender.setPixelFormat(pixelFormat);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("SurfaceView", "Surface created");
        mSurfaceAvailable = true;
        // Example: with a 3000 ms timeout and the last frame at wall time 10000, each 500 ms tick
        // after 13000 calls onRemoteVideoFrozen again until frames resume.
        if (remoteVideoStopTimeout != 0) {
            remoteVideoTimeoutHandler = new Handler();
            remoteVideoTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastVideoFrameTimeMS > remoteVideoStopTimeout
                            && mRemoteVideoStateListener != null) {
                        mRemoteVideoStateListener.onRemoteVideoFrozen();
                    }
                    remoteVideoTimeoutHandler.postDelayed(this, 500);
                }
            };
            remoteVideoTimeoutHandler.post(remoteVideoTimeoutRunnable);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("SurfaceView", "Surface destroyed");
        mSurfaceAvailable = false;
        // Listeners are dropped here, so a view whose surface is recreated needs them set again;
        // the timeout value is kept, so the watchdog restarts but reports nothing until a listener
        // is given.
        mRemoteVideoStateListener = null;
        mFaceDetectorListener = null;
        mBlurCapabilityListener = null;

        if (remoteVideoTimeoutHandler != null) {
            remoteVideoTimeoutHandler.removeCallbacks(remoteVideoTimeoutRunnable);
            remoteVideoTimeoutHandler = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.i(TAG, "surfaceChanged: format: " + format + " size: " + w + "x" + h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ThreadUtils.checkIsOnMainThread();
        // The ratio is width over height of the new bounds; for example 720 by 1280 gives 0.5625.
        mRender.getEglRender().setLayoutAspectRatio((float)(r - l) / (float)(b - t));
    }

    @Override
    public void foundAFace() {
        // Clearing the in-flight flag lets the next throttled frame start another check; with a
        // face present, later frames are rendered unblurred.
        hasAnActiveFaceDetection = false;
        mBlurVideo = false;
        if (mFaceDetectorListener != null) {
            mFaceDetectorListener.foundAFace();
        }
    }

    @Override
    public void notFoundAFace() {
        // With no face, frames are blurred again and checks pause for one second before resuming.
        hasAnActiveFaceDetection = false;
        mBlurVideo = true;
        pauseFaceDetectionForAWhile(1000);
        if (mFaceDetectorListener != null) {
            mFaceDetectorListener.notFoundAFace();
        }
    }

    private void pauseFaceDetectionForAWhile(int milliseconds) {
        mRunFaceDetection = false;
        // The new Handler uses the Looper of the calling thread, and the re-enable is skipped if
        // stopFaceDetection ran during the pause.
        new Handler().postDelayed(() -> {
            if (!mFaceDetectionStopped) {
                mRunFaceDetection = true;
            }
        }, milliseconds);
    }

    /**
     * Offset from the stream's timestamps to wall-clock time, captured from the first processed
     * frame and never reset afterwards.
     */
    private boolean firstFrameRelativeMsIsSet = false;
    private long firstFrameRelativeMS = 0;

    /**
     * Example with the 50 ms limit and a maximum of 15: fourteen slow frames in a row still return
     * true, the fifteenth returns false, and any frame taking 50 ms or less resets the count to
     * zero.
     */
    private boolean isBlurCapable(float timeTookMillis) {
        if (timeTookMillis > mBlurMaxFeasibleTimeMS) {
            continuousAboveLimitCount += 1;
            if (continuousAboveLimitCount < continuousAboveLimitCountMax) {
                return true;
            } else {
                return false;
            }
        } else {
            this.continuousAboveLimitCount = 0;
            return true;
        }
    }

    private AgoraFaceDetector getFaceDetector() {
        // The detector comes from getInstance; registering this view as its listener routes its
        // results to foundAFace and notFoundAFace.
        if (faceDetector == null) {
            faceDetector = AgoraFaceDetector.getInstance();
            faceDetector.setListener(this);
        }
        return faceDetector;
    }

    private void runFaceDetection(byte[] yuv, int width, int height, int rotation) {
        // The throttle is tested inside the background task, so each frame may queue a task; a
        // task returns early while a check is active or within mFaceCheckIntervalMS of the last
        // recorded one, and the time recorded is the one taken before calling the detector.
        AsyncTask.execute(() -> {
            try {
                long nowInMS = System.currentTimeMillis();
                if (hasAnActiveFaceDetection || nowInMS <= mLastFaceCheck + mFaceCheckIntervalMS) {
                    return;
                }
                hasAnActiveFaceDetection = true;
                getFaceDetector().hasFaceML(yuv, width, height, rotation);
                mLastFaceCheck = nowInMS;
            } catch (Throwable e) {
                // face detection failures are ignored
                hasAnActiveFaceDetection = false;
            }
        });
    }

    private void prepareScreenshot(byte[] yuv, int width, int height, int rotation) {
        // The frame is converted from I420 to NV21 before being handed over. takeScreenshot is
        // cleared only on success, so a failed capture is retried on a later frame, while
        // screenshotInProgress is always released.
        AsyncTask.execute(() -> {
            try {
                mScreenshotReadyListener.onScreenshotReady(
                    new ScreenshotVideoFrame(width, height, rotation,
                    YuvUtils.I420toNV21(yuv, null, width, height))
                );
                takeScreenshot = false;
            } catch (Throwable e) {
                // screenshot failures are ignored
            } finally {
                screenshotInProgress = false;
            }
        });
    }

    private void processVideoFrame(byte[] bytes, int pixelFormat, int width, int height, int rotation, long syncMS) {
        // the surface may already be destroyed while frames are still arriving
        if(!mSurfaceAvailable) {
            return;
        }

        if (!firstFrameRelativeMsIsSet) {
            // offset between the wall clock and the first frame's timestamp
            firstFrameRelativeMS = System.currentTimeMillis() - syncMS;
            firstFrameRelativeMsIsSet = true;
        }
        // Example: the first frame is stamped 1000 at wall time 50000, giving an offset of 49000;
        // a frame stamped 1500 that arrives at 50800 is 300 ms behind and is dropped, since 300
        // exceeds 250.
        long behindInMS = System.currentTimeMillis() - (firstFrameRelativeMS + syncMS);
        if (behindInMS > mRenderTimeoutMS) { // drop frames that are too far behind
            Log.d("NotProcessVideoFrame", "behindInMS: " + behindInMS);
            return;
        }

        // The screenshot and face detection tasks receive the incoming frame bytes, not the
        // blurred output.
        if (takeScreenshot && !screenshotInProgress) {
            screenshotInProgress = true;
            prepareScreenshot(bytes, width, height, rotation);
        }

        if (mRunFaceDetection) {
            runFaceDetection(bytes, width, height, rotation);
        }
        // Blur applies only while it is allowed and no face has been found; otherwise the frame is
        // rendered unchanged in the else branch.
        if (mHandleBlurOperations && mBlurVideo) {
            long startTime = System.currentTimeMillis();
            // I420 frames go through NV21 to an RGB bitmap via the RenderScript given to
            // setRenderScript, are blurred with radius 5, and are turned back into YUV bytes for
            // the renderer.
            if (pixelFormat == MediaIO.PixelFormat.I420.intValue()) {
                try {
                    Bitmap convertedBitmap = YuvUtils.yuvToRgb(mRenderScript, YuvUtils.I420toNV21(bytes, null, width, height), width, height);
                    Bitmap blurredBitmap = BlurBuilder.getInstance(mRenderScript).blurWithResize(convertedBitmap, mBlurRadius);
                    byte[] yuv = YuvUtils.getNV21(width, height, blurredBitmap, true);
                    mRender.consume(yuv, pixelFormat, width, height, rotation, syncMS);
                    lastVideoFrameTimeMS = System.currentTimeMillis();
                } catch (Exception ex) {
                    // A failed conversion skips rendering this frame, but its time still counts
                    // toward the capability check below.
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                // Any other pixel format is handled as RGBA bytes.
                try {
                    Bitmap mBitmap = YuvUtils.RGBA2Bitmap(bytes, width, height);
                    Bitmap blurredBitmap = BlurBuilder.getInstance(mRenderScript).blurWithResize(mBitmap, mBlurRadius);
                    byte[] rgba = YuvUtils.Bitmap2RGBA(blurredBitmap);
                    mRender.consume(rgba, pixelFormat, width, height, rotation, syncMS);
                    lastVideoFrameTimeMS = System.currentTimeMillis();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
            // The timing covers conversion, blur and rendering, so a slow renderer also counts
            // against blur capability.
            long timeTookMillis = System.currentTimeMillis() - startTime;

            if (!isBlurCapable(timeTookMillis)) {
                // The listener is notified, and later frames take the unblurred branch until init
                // enables blurring again.
                mHandleBlurOperations = false;
                if (mBlurCapabilityListener != null) {
                    mBlurCapabilityListener.surfaceCannotHandleBlurOperations();
                }
            }
        } else {
            mRender.consume(bytes, pixelFormat, width, height, rotation, syncMS);
            lastVideoFrameTimeMS = System.currentTimeMillis();
        }
    }

    public void setFaceDetectorListener(AgoraFaceDetector.FaceDetectorListener listener) {
        mFaceDetectorListener = listener;
    }

    /**
     * Unlike the one-second pause, this stop lasts until runFaceDetection() is called.
     */
    @Override
    public void stopFaceDetection() {
        mFaceDetectionStopped = true;
        mRunFaceDetection = false;
    }

    @Override
    public void clear() {
        stopBlur();
        stopFaceDetection();
        if (remoteVideoTimeoutHandler != null) {
            remoteVideoTimeoutHandler.removeCallbacks(remoteVideoTimeoutRunnable);
            remoteVideoTimeoutHandler = null;
            remoteVideoTimeoutRunnable = null;
        }
    }

    @Override
    public void runFaceDetection() {
        mFaceDetectionStopped = false;
        mRunFaceDetection = true;
    }

    public void setRenderScript(RenderScript renderScript) {
        this.mRenderScript = renderScript;
    }

    @Override
    public void takeScreenshot() {
        // Only sets a flag; the capture happens on the next byte-array frame that passes the
        // surface and lateness checks.
        takeScreenshot = true;
    }

    @Override
    public void stopBlur() {
        // Later frames render unblurred; a later notFoundAFace sets mBlurVideo again, but
        // mHandleBlurOperations stays off.
        mHandleBlurOperations = false;
        mBlurVideo = false;
    }

    @Override
    public void setRemoteVideoStopTimeout(AgoraRemoteVideoStateListener stateListener, int timeout) {
        remoteVideoStopTimeout = timeout;
        mRemoteVideoStateListener = stateListener;
    }

}
