// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk) SendMessageOptions.
package io.agora.rtm;

public class SendMessageOptions {
    /** Not honoured: the stand-in keeps no messages for peers that are offline. */
    public boolean enableOfflineMessaging;
}
