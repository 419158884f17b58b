// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) RendererCommon: only the GlDrawer type the app names.
package io.agora.rtc.gl;

public class RendererCommon {
    public interface GlDrawer {
    }
}
