// Stand-in for Agora RTM SDK (io.agora.rtm:rtm-sdk) RtmFileMessage: type only; the stand-in never sends one.
package io.agora.rtm;

public class RtmFileMessage {
}
