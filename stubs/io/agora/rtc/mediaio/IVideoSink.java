// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) IVideoSink: a custom video renderer the engine feeds.
package io.agora.rtc.mediaio;

import java.nio.ByteBuffer;

public interface IVideoSink {
    boolean onInitialize();

    boolean onStart();

    void onStop();

    void onDispose();

    long getEGLContextHandle();

    int getBufferType();

    int getPixelFormat();

    void consumeByteBufferFrame(ByteBuffer buffer, int pixelFormat, int width, int height, int rotation, long timestamp);

    void consumeByteArrayFrame(byte[] data, int pixelFormat, int width, int height, int rotation, long timestamp);

    void consumeTextureFrame(int textureId, int pixelFormat, int width, int height, int rotation, long timestamp,
                             float[] matrix);
}
