// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk) RtmMessage: a text peer message.
package io.agora.rtm;

public class RtmMessage {
    private final String text;

    RtmMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
