/*
 * Supplies an empty body for every RecognitionListener callback, so a listener subclass overrides
 * only the speech events it cares about; each method here does nothing.
 */
package chat.meet.date.me.videochat.speechtotext

import android.os.Bundle
import android.speech.RecognitionListener

/**
 * Abstract though it declares no abstract members, so it can be used only through a subclass.
 */
abstract class RecognitionListenerAdapter : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) {
    }

    override fun onRmsChanged(rmsdB: Float) {
    }

    override fun onBufferReceived(buffer: ByteArray?) {
    }

    override fun onPartialResults(partialResults: Bundle?) {
    }

    override fun onEvent(eventType: Int, params: Bundle?) {
    }

    override fun onBeginningOfSpeech() {
    }

    override fun onEndOfSpeech() {
    }

    override fun onError(error: Int) {
    }

    override fun onResults(results: Bundle?) {
    }
}
