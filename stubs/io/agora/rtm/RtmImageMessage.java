// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk) RtmImageMessage: type only; the stand-in never sends one.
package io.agora.rtm;

public class RtmImageMessage {
}
