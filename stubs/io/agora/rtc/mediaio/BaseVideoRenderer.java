// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) BaseVideoRenderer: hooks the view's surface callbacks and
// keeps buffer type / pixel format; frames are accepted and not drawn (no GL on the JVM).
package io.agora.rtc.mediaio;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import java.nio.ByteBuffer;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.gl.EglRenderer;
import io.agora.rtc.gl.RendererCommon;

public class BaseVideoRenderer {
    private final String tag;
    private final EglRenderer eglRender = new EglRenderer();
    private int bufferType = -1;
    private int pixelFormat = -1;

    public BaseVideoRenderer(String tag) {
        this.tag = tag;
    }

    public void setRenderView(SurfaceView view, SurfaceHolder.Callback callback) {
        view.getHolder().addCallback(callback);
    }

    public void setRenderView(TextureView view, TextureView.SurfaceTextureListener listener) {
        view.setSurfaceTextureListener(listener);
    }

    /**
     * This does nothing here, while the SDK renderer sets up its EGL context and render thread.
     */
    public void init(EglBase.Context sharedContext) {
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
    }

    public boolean start() {
        return true;
    }

    public void stop() {
    }

    public void release() {
    }

    /** No EGL context exists. */
    public long getEGLContextHandle() {
        return 0;
    }

    /**
     * All three consume overloads ignore the frame here, whereas the SDK renderer draws it to the
     * attached view.
     */
    public void consume(byte[] data, int pixelFormat, int width, int height, int rotation, long timestamp) {
    }

    public void consume(ByteBuffer buffer, int pixelFormat, int width, int height, int rotation, long timestamp) {
    }

    public void consume(int textureId, int pixelFormat, int width, int height, int rotation, long timestamp,
                        float[] matrix) {
    }

    /** -1 until set. */
    public int getBufferType() {
        return bufferType;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        this.bufferType = bufferType.intValue();
    }

    /** -1 until set. */
    public int getPixelFormat() {
        return pixelFormat;
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        this.pixelFormat = pixelFormat.intValue();
    }

    public EglRenderer getEglRender() {
        return eglRender;
    }
}
