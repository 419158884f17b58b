// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) AgoraTextureView: a TextureView video sink that draws nothing.
package io.agora.rtc.mediaio;

import android.content.Context;
import android.view.TextureView;

import java.nio.ByteBuffer;

import io.agora.rtc.gl.EglBase;

/**
 * Every IVideoSink call is passed to the BaseVideoRenderer it owns, which in this stub draws
 * nothing, so consumed frames are dropped and getEGLContextHandle gives 0, where the SDK view
 * renders them with EGL.
 */
public class AgoraTextureView extends TextureView implements IVideoSink {
    private final BaseVideoRenderer render = new BaseVideoRenderer("AgoraTextureView");
    private EglBase.Context sharedContext;

    public AgoraTextureView(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext) {
        this.sharedContext = sharedContext;
    }

    public void setMirror(boolean mirror) {
        render.getEglRender().setMirror(mirror);
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        render.setBufferType(bufferType);
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        render.setPixelFormat(pixelFormat);
    }

    @Override
    public boolean onInitialize() {
        render.init(sharedContext);
        return true;
    }

    @Override
    public boolean onStart() {
        return render.start();
    }

    @Override
    public void onStop() {
        render.stop();
    }

    @Override
    public void onDispose() {
        render.release();
    }

    @Override
    public long getEGLContextHandle() {
        return render.getEGLContextHandle();
    }

    @Override
    public int getBufferType() {
        return render.getBufferType();
    }

    @Override
    public int getPixelFormat() {
        return render.getPixelFormat();
    }

    @Override
    public void consumeByteBufferFrame(ByteBuffer buffer, int pixelFormat, int width, int height, int rotation, long timestamp) {
        render.consume(buffer, pixelFormat, width, height, rotation, timestamp);
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int pixelFormat, int width, int height, int rotation, long timestamp) {
        render.consume(data, pixelFormat, width, height, rotation, timestamp);
    }

    @Override
    public void consumeTextureFrame(int textureId, int pixelFormat, int width, int height, int rotation, long timestamp,
                                    float[] matrix) {
        render.consume(textureId, pixelFormat, width, height, rotation, timestamp, matrix);
    }
}
