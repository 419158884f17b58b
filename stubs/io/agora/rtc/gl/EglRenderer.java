// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) renderer behind BaseVideoRenderer.getEglRender(): keeps its settings, draws nothing.
package io.agora.rtc.gl;

public class EglRenderer {
    private float layoutAspectRatio;
    private boolean mirror;

    public void setLayoutAspectRatio(float layoutAspectRatio) {
        this.layoutAspectRatio = layoutAspectRatio;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }
}
