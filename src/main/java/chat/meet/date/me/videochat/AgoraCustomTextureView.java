/*
 * A TextureView that serves as an Agora video sink: the engine drives the lifecycle calls and
 * hands frames to the consume methods, and each one is passed to a BaseVideoRenderer bound to this
 * view in the constructors. Byte-array frames take an extra path: frames whose timestamp lags the
 * wall clock by more than 250 ms are dropped, the rest are sampled for face detection on a
 * background task, and while blurring is on and no face has been found they are blurred through
 * RenderScript before rendering. Detector callbacks switch mBlurVideo, and a long run of slow
 * blurs turns blurring off for good. init supplies the EGL context that onInitialize passes on,
 * and setRemoteVideoStopTimeout must come before the surface becomes available for the 500 ms
 * freeze poll to start.
 */
package chat.meet.date.me.videochat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.os.Handler;
import android.renderscript.RenderScript;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import chat.meet.date.me.videochat.imageprocessors.AgoraFaceDetector;
import chat.meet.date.me.videochat.imageprocessors.BlurBuilder;
import chat.meet.date.me.videochat.imageprocessors.YuvUtils;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.RendererCommon;
import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;

public class AgoraCustomTextureView extends TextureView implements IVideoSink,
        TextureView.SurfaceTextureListener, AgoraFaceDetector.FaceDetectorListener,VideoChatFaceDetectorWrapper,AgoraVideoView {

    /**
     * Log tag and renderer name; it holds the simple name of the TextureView base class, not of
     * this subclass.
     */
    private static final String TAG = TextureView.class.getSimpleName();

    private EglBase.Context mEglContext;
    private BaseVideoRenderer mRender;

    /**
     * onInitialize uses the three-argument renderer init only when both this and mDrawer are
     * non-null; otherwise only the EGL context is passed.
     */
    private int[] mConfigAttributes;
    private RendererCommon.GlDrawer mDrawer;

    // when true, this view blurs the incoming frames itself before rendering them
    private boolean mHandleBlurOperations;
    /**
     * Used only to reach the UI thread when it is an Activity; with any other Context the
     * first-frame aspect adjustment is skipped.
     */
    private Context mContext;

    /**
     * Size of the last accepted byte-array frame, read by adjustAspectRatio; both stay 0 until
     * such a frame arrives.
     */
    private int mLastWidth;
    private int mLastHeight;

    // blur parameters
    private static float mBlurRadius = 5;
    /**
     * Compared directly against System.currentTimeMillis minus the frame timestamp, so timestamps
     * must be wall-clock milliseconds for the check to pass.
     */
    private static int mRenderTimeoutMS = 250;
    /**
     * A blur cycle, meaning conversions, blur and renderer hand-off, that takes longer than this
     * counts as over the limit.
     */
    private static int mBlurMaxFeasibleTimeMS = 50;
    /**
     * At 20 fps, 15 slow frames in a row is about 0.75 s of slow blurring before it is switched
     * off.
     */
    private static int continuousAboveLimitCountMax = 15;
    /**
     * Zero means no freeze watch; set by setRemoteVideoStopTimeout and read when the surface
     * becomes available.
     */
    private int remoteVideoStopTimeout;

    /**
     * Consecutive over-limit blurs; any fast blur resets it to 0.
     */
    private int continuousAboveLimitCount;

    // render script to make blur
    private RenderScript mRenderScript;

    // with this value, we be able to determine whether there is a need to blur operations
    private int mBlurVideo = 1;

    /**
     * Set after the first accepted frame, so the frame path posts the aspect fix only once; later
     * fixes come from size changes.
     */
    private boolean initialAdjust = false;

    /**
     * new Handler() binds to the Looper of the thread that calls onSurfaceTextureAvailable;
     * setting this to null stops the poll from reposting.
     */
    private Handler remoteVideoTimeoutHandler;

    private Runnable remoteVideoTimeoutRunnable;

    /**
     * Set while a detection is in flight; only foundAFace, notFoundAFace or an error in the task
     * clear it, so no new check starts until the last one reports.
     */
    private boolean hasAnActiveFaceDetection = false;

    /**
     * Start of the freeze clock; only init and byte-array frames update it, so texture and
     * byte-buffer frames do not keep the view from being reported frozen.
     */
    private long lastVideoFrameTimeMS;

    private long mLastFaceCheck = 0;

    /**
     * With last check at 1000 ms, frames up to 1250 ms start no check; the first frame after 1250
     * ms can.
     */
    private long mFaceCheckIntervalMS = 250;

    private boolean takeScreenshot;

    /**
     * Never changed in this class, so every accepted frame schedules a detection task.
     */
    private boolean mRunFaceDetection = true;

    /**
     * Fetched lazily from the detector's shared instance by getFaceDetector.
     */
    private AgoraFaceDetector faceDetector;

    /**
     * These three listeners are cleared when the surface is destroyed, so later events are not
     * forwarded.
     */
    private AgoraFaceDetector.FaceDetectorListener mFaceDetectorListener;
    private AgoraSurfaceBlurCapabilityListener mBlurCapabilityListener;
    private AgoraRemoteVideoStateListener mRemoteVideoStateListener;

    private ScreenshotReadyListener mScreenshotReadyListener;

    /**
     * Both constructors bind the renderer the same way, so the view works whether created in code
     * or inflated from XML.
     */
    public AgoraCustomTextureView(Context context) {
        super(context);
        mContext = context;
        mRender = new BaseVideoRenderer(TAG);
        mRender.setRenderView(this, this);
    }

    public AgoraCustomTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRender = new BaseVideoRenderer(TAG);
        mRender.setRenderView(this, this);
    }

    /**
     * Short form: without attributes and drawer, onInitialize falls back to the renderer's
     * one-argument init. Also restarts the freeze clock.
     */
    public void init(EglBase.Context sharedContext, boolean handleBlur) {
        mEglContext = sharedContext;
        this.mHandleBlurOperations = handleBlur;
        lastVideoFrameTimeMS = System.currentTimeMillis();
    }

    /**
     * Full form; attributes and drawer take effect only when both are non-null.
     */
    public void init(EglBase.Context sharedContext,
                            int[] configAttributes, RendererCommon.GlDrawer drawer,boolean handleBlurOperations) {
        this.mEglContext = sharedContext;
        this.mConfigAttributes = configAttributes;
        this.mDrawer = drawer;
        this.mHandleBlurOperations = handleBlurOperations;
        lastVideoFrameTimeMS = System.currentTimeMillis();
    }

    public void setMirror(boolean mirror) {
        this.mRender.getEglRender().setMirror(mirror);
    }

    /**
     * Returns true on both branches, whatever the renderer's init does.
     */
    @Override
    public boolean onInitialize() {
        Log.i(TAG, "onInitialize");
        if (mConfigAttributes != null && mDrawer != null) {
            mRender.init(mEglContext, mConfigAttributes,mDrawer);
            return true;
        } else {
            mRender.init(mEglContext);
            return true;
        }
    }

    @Override
    public boolean onStart() {
        Log.i(TAG, "onStart");
        return mRender.start();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        mRender.stop();

    }

    @Override
    public void onDispose() {
        Log.i(TAG, "onDispose");
        mRender.release();
    }

    @Override
    public long getEGLContextHandle() {
        return mRender.getEGLContextHandle();
    }

    /**
     * -1 from the renderer is turned into an exception instead of being reported to the engine as
     * a format.
     */
    @Override
    public int getPixelFormat() {
        int pixelFormat = this.mRender.getPixelFormat();
        if (pixelFormat == -1) {
            throw new IllegalArgumentException("Pixel format is not set");
        } else {
            return pixelFormat;
        }
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.mRender.setPixelFormat(pixelFormat);
    }

    @Override
    public int getBufferType() {
        int bufferType = this.mRender.getBufferType();
        if (bufferType == -1) {
            throw new IllegalArgumentException("Buffer type is not set");
        } else {
            return bufferType;
        }
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.mRender.setBufferType(bufferType);
    }

    /**
     * Texture and byte-buffer frames go straight to the renderer: no staleness check, face
     * detection, blur or freeze-clock update.
     */
    @Override
    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation,
                                    long timestamp, float[] matrix) {
        this.mRender.consume(textureId,format,width,height,rotation,timestamp,matrix);
    }

    @Override
    public void consumeByteBufferFrame(ByteBuffer byteBuffer, int pixelFormat, int width, int height,
                                       int rotation, long timestamp) {
        this.mRender.consume(byteBuffer, pixelFormat, width, height, rotation, timestamp);
    }

    @Override
    public void consumeByteArrayFrame(byte[] bytes, int format, int width, int height, int rotation,
                                      long timestamp) {
        // The freeze clock moves even if the frame is then dropped as stale.
        lastVideoFrameTimeMS = System.currentTimeMillis();
        processVideoFrame(bytes,format,width,height,rotation,timestamp);
    }

    /**
     * Returns false once 15 over-limit cycles occur in a row; for example 14 slow frames followed
     * by one 40 ms frame reset the count to 0 and blurring goes on.
     */
    private boolean isBlurCapable(float fullTimeMS) {
        boolean keepBlurFeature = true;
        if (fullTimeMS > mBlurMaxFeasibleTimeMS) {
            continuousAboveLimitCount++;
            if (continuousAboveLimitCount >= continuousAboveLimitCountMax) {
                keepBlurFeature = false;
            }
        } else {
            continuousAboveLimitCount = 0;
        }
        return keepBlurFeature;
    }

    /**
     * Fetches the shared detector once and registers this view as its listener.
     */
    private AgoraFaceDetector getFaceDetector(int width,int height) {
        if (faceDetector == null) {
            faceDetector = AgoraFaceDetector.getInstance();
            faceDetector.setListener(this);
        }
        return faceDetector;
    }

    private void runFaceDetection(final byte[] bytes,final int width,final int height,final int rotation) {
        // Every call queues a task on the AsyncTask pool; only a task that finds no check pending
        // and the interval passed calls hasFaceML, the others do nothing.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    if (!hasAnActiveFaceDetection &&
                            now > (mLastFaceCheck + mFaceCheckIntervalMS)) {
                        hasAnActiveFaceDetection = true;
                        AgoraFaceDetector faceDetector = getFaceDetector(width,height);
                        faceDetector.hasFaceML(bytes,width,height,rotation);
                        // Stamped after hasFaceML returns, but with the time taken before the
                        // call, so the interval counts from when the check began.
                        mLastFaceCheck = now;
                    }
                } catch (Throwable t) {
                    hasAnActiveFaceDetection = false;
                    Log.e(TAG, "Face detection failed", t);
                }
            }
        });
    }

    private void processVideoFrame(final byte[] bytes,final int format,final int width,final int height,int rotation,long timestamp) {
        long nowM = System.currentTimeMillis();
        // Example: timestamp 1000, now 1300 gives 300 > 250, so the frame is neither rendered nor
        // checked for faces.
        long diff = nowM - timestamp;
        if (diff > mRenderTimeoutMS) {
            Log.d("NotProcessVideoFrame","ts");
            return;
        }

        // Stored before rendering so adjustAspectRatio uses the current frame size.
        mLastWidth = width;
        mLastHeight = height;
        if (mRunFaceDetection) {
            runFaceDetection(bytes,width,height,rotation);
        }

        // mBlurVideo starts at 1, so frames are blurred until a face is found;
        // mHandleBlurOperations comes from init.
        if (mHandleBlurOperations && (mBlurVideo != 0)) {
            long now = System.currentTimeMillis();
            // I420 frames go to NV21, then to an RGB bitmap, are blurred and come back as NV21
            // bytes; any other format is handled as RGBA.
            if (format == MediaIO.PixelFormat.I420.intValue()) {
                Bitmap bitmap = YuvUtils.yuvToRgb(mRenderScript,YuvUtils.I420toNV21(bytes, null, width, height), width, height);
                Bitmap blurredBitmap = BlurBuilder.getInstance(mRenderScript).blurWithResize(bitmap,mBlurRadius);
                byte[] yuv = YuvUtils.getNV21(width, height, blurredBitmap,true);
                this.mRender.consume(yuv, format, width, height, rotation, timestamp);
            } else {
                Bitmap bitmap = YuvUtils.RGBA2Bitmap(bytes,width, height);
                bitmap = BlurBuilder.getInstance(mRenderScript).blurWithResize(bitmap,mBlurRadius);
                byte[] blurredBytes = YuvUtils.Bitmap2RGBA(bitmap);
                this.mRender.consume(blurredBytes, format, width, height, rotation, timestamp);
            }
            // The cost covers both conversions, the blur and the renderer hand-off.
            long fullCost = System.currentTimeMillis() - now;
            boolean canBlur = isBlurCapable(fullCost);
            // Blurring stays off for this view from now on. The listener is notified only when it
            // is set.
            if (!canBlur) {
                this.mHandleBlurOperations = false;
                AgoraSurfaceBlurCapabilityListener blurListener = mBlurCapabilityListener;
                if (blurListener != null) {
                    blurListener.surfaceCannotHandleBlurOperations();
                }
            }
        } else {
            this.mRender.consume(bytes, format, width, height, rotation, timestamp);
        }

        // The transform has to be set on the UI thread, so the fix is posted to the Activity; the
        // flag flips even when no Activity is available.
        if (!initialAdjust) {
            if (mContext instanceof Activity) {
                Activity activity = (Activity)mContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adjustAspectRatio();
                    }
                });
            }
            initialAdjust = true;
        }
    }

    /**
     * Center-crop: scales the texture so the frame fills the view and centers it. Example: view
     * 1080x1920, frame 640x480 gives ratio 0.75; 1920 > 810, so height 1920, width 2560, x offset
     * (1080-2560)/2 = -740, y 0.
     */
    private void adjustAspectRatio() {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        double aspectRatio = (double) mLastHeight / mLastWidth;

        int newWidth, newHeight;
        int newX, newY;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // view is taller than the video; fill height and crop width
            newHeight = viewHeight;
            newWidth = (int) (viewHeight / aspectRatio);
        } else {
            // view is wider than the video; fill width and crop height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        }
        newX = (viewWidth - newWidth) / 2;
        newY = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        this.getTransform(txform);
        // setScale replaces what getTransform read, so the result depends only on the view and
        // frame sizes.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(newX, newY);
        this.setTransform(txform);
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        //Called when surface is updated.
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG,"onSurfaceTextureAvailable");
        // First poll waits the full timeout, later ones every 500 ms, and every poll reports again
        // while frames stay late; with a 2000 ms timeout and the last frame at 0, a poll at 2500
        // ms reports, as does each one after until a frame arrives.
        if (remoteVideoStopTimeout != 0) {
            remoteVideoTimeoutHandler = new Handler();
            remoteVideoTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    long nowMS = System.currentTimeMillis();
                    long diff = nowMS - lastVideoFrameTimeMS;
                    AgoraRemoteVideoStateListener stateListener = mRemoteVideoStateListener;
                    if (diff > remoteVideoStopTimeout && stateListener != null) {
                        stateListener.onRemoteVideoFrozen();
                    }
                    // Reposts only while the handler field is set; clear and
                    // onSurfaceTextureDestroyed null it to end the loop.
                    if (remoteVideoTimeoutHandler != null) {
                        remoteVideoTimeoutHandler.postDelayed(this,500);
                    }
                }
            };
            remoteVideoTimeoutHandler.postDelayed(remoteVideoTimeoutRunnable,remoteVideoStopTimeout);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG,"onSurfaceTextureSizeChanged");
        // Recomputes the crop for the new view size using the last frame size.
        adjustAspectRatio();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed");
        mRemoteVideoStateListener = null;
        mFaceDetectorListener = null;
        mBlurCapabilityListener = null;
        if (remoteVideoTimeoutHandler != null) {
            remoteVideoTimeoutHandler.removeCallbacks(remoteVideoTimeoutRunnable);
            remoteVideoTimeoutHandler = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    public void setmBlurCapabilityListener(AgoraSurfaceBlurCapabilityListener blurCapabilityListener) {
        this.mBlurCapabilityListener = blurCapabilityListener;
    }

    @Override
    public void runFaceDetection() {

    }

    @Override
    public void stopFaceDetection() {

    }

    /**
     * Blurring stops from the next frame on, and clearing the pending flag lets the next interval
     * start a check. The registered listener is notified when it is set.
     */
    @Override
    public void foundAFace() {
        hasAnActiveFaceDetection = false;
        mBlurVideo = 0;
        AgoraFaceDetector.FaceDetectorListener listener = mFaceDetectorListener;
        if (listener != null) {
            listener.foundAFace();
        }
    }

    @Override
    public void notFoundAFace() {
        // Sets mBlurVideo back to 1, but blur resumes only if mHandleBlurOperations is still true.
        hasAnActiveFaceDetection = false;
        mBlurVideo = 1;
        AgoraFaceDetector.FaceDetectorListener listener = mFaceDetectorListener;
        if (listener != null) {
            listener.notFoundAFace();
        }
    }

    public void setmFaceDetectorListener(AgoraFaceDetector.FaceDetectorListener listener) {
        this.mFaceDetectorListener = listener;
    }

    public void setmScreenshotReadyListener(ScreenshotReadyListener screenshotReadyListener) {
        this.mScreenshotReadyListener = screenshotReadyListener;
    }

    /**
     * Passed to YuvUtils and BlurBuilder for every blurred frame.
     */
    public void setRenderScript(RenderScript renderScript) {
        this.mRenderScript = renderScript;
    }

    @Override
    public void setRemoteVideoStopTimeout(AgoraRemoteVideoStateListener listener, int timeoutMS) {
        // Read only in onSurfaceTextureAvailable, so a later call does not start the watch; 0
        // leaves it off.
        this.remoteVideoStopTimeout = timeoutMS;
        this.mRemoteVideoStateListener = listener;
    }

    @Override
    public void takeScreenshot() {
        takeScreenshot = true;
    }

    @Override
    public void stopBlur() {
        // notFoundAFace sets only mBlurVideo, so with mHandleBlurOperations cleared here blurring
        // stays off for this view.
        mBlurVideo = 0;
        mHandleBlurOperations = false;
    }

    @Override
    public void clear() {
        // Unlike onSurfaceTextureDestroyed, listeners are kept but the poll task reference is
        // dropped too.
        stopBlur();
        stopFaceDetection();
        if (remoteVideoTimeoutHandler != null) {
            remoteVideoTimeoutHandler.removeCallbacks(remoteVideoTimeoutRunnable);
            remoteVideoTimeoutHandler = null;
            remoteVideoTimeoutRunnable = null;
        }

    }
}
