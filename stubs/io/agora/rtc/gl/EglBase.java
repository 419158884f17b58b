// Stand-in for Agora RTC SDK (io.agora.rtc:full-sdk) EglBase: only the shared-context type the app passes (always null).
package io.agora.rtc.gl;

public abstract class EglBase {
    public interface Context {
    }
}
