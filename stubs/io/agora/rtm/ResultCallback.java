// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk) ResultCallback: outcome of login, logout and sends.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(ErrorInfo errorInfo);
}
