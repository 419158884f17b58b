/*
 * Tracks one video chat session as a state machine that starts in READY. Callers pass
 * VideoChatEvent values to onEvent, which accepts an event only if it is in the always-applicable
 * list or listed for the current state in applicableActions. An accepted event then moves
 * mCurrentState according to the event, and for acceptance and call-start events also according to
 * the state it is in. Every call returns a VideoChatStateTransition holding the before state, the
 * after state and whether the event was accepted. Reads, writes and transitions are synchronized
 * on the manager obtained from getInstance.
 */
package chat.meet.date.me.videochat;

import android.util.Log;

import chat.meet.date.me.videochat.enumerations.VideoChatEvent;
import chat.meet.date.me.videochat.enumerations.VideoChatState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VideoChatStateManager {

    /**
     * Shared instance, created lazily by getInstance and cleared by destroy; nothing else assigns
     * it.
     */
    private static VideoChatStateManager mInstance;
    /**
     * Starts at READY, so a newly built manager, including one rebuilt after destroy, accepts
     * OPENED_ACTIVITY, WAITING_FOR_PERMISSIONS, FETCHING and ACTIVITY_CLOSED besides the
     * always-applicable events.
     */
    private VideoChatState mCurrentState = VideoChatState.READY;
    /**
     * Per-state list of the events that onEvent will act on; a state with no entry here accepts
     * only alwaysApplicableActions.
     */
    private HashMap<VideoChatState, List<VideoChatEvent>> applicableActions = new HashMap<>();
    /**
     * Events accepted in every state, checked before the per-state lists.
     */
    private List<VideoChatEvent> alwaysApplicableActions;

    /**
     * Synchronized on the class so two threads calling at the same moment cannot each build a
     * separate manager.
     */
    public static synchronized VideoChatStateManager getInstance() {
        if (mInstance == null) {
            mInstance = new VideoChatStateManager();
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get a manager; the transition tables are filled
     * once for each instance.
     */
    private VideoChatStateManager() {
        applicableActions.put(VideoChatState.FAKE_MATCH_FOUND,
                Arrays.asList(VideoChatEvent.FETCHING, VideoChatEvent.OWN_CHOICE_DECLINED));
        applicableActions.put(VideoChatState.READY,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.WAITING_FOR_PERMISSIONS, VideoChatEvent.FETCHING, VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.FETCHING,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.STOPPED_SEARCH, VideoChatEvent.NO_MATCH_FOUND, VideoChatEvent.MATCH_FOUND, VideoChatEvent.ACTIVITY_CLOSED, VideoChatEvent.FAKE_MATCH_FOUND));
        applicableActions.put(VideoChatState.NO_MATCH_WAITING,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.GOT_INVITATION, VideoChatEvent.STOPPED_SEARCH, VideoChatEvent.SENT_ACK, VideoChatEvent.SHOWED_DIALOG, VideoChatEvent.ACTIVITY_CLOSED, VideoChatEvent.PING_SEARCH_FAILED));
        applicableActions.put(VideoChatState.MATCH_CALLING,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.STOPPED_SEARCH, VideoChatEvent.SENT_INVITATION, VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.WAITING_FOR_ACK,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.GOT_ACK, VideoChatEvent.ACK_TIMEOUT, VideoChatEvent.STOPPED_SEARCH, VideoChatEvent.SHOWED_DIALOG, VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.NEED_BOTH_ACCEPT,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.OWN_CHOICE_ACCEPTED, VideoChatEvent.STOPPED_SEARCH, VideoChatEvent.OWN_CHOICE_DECLINED, VideoChatEvent.MATCH_CHOICE_ACCEPTED, VideoChatEvent.MATCH_CHOICE_DECLINED, VideoChatEvent.DIALOG_TIMEOUT, VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.NEED_SELF_ACCEPT,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.OWN_CHOICE_ACCEPTED, VideoChatEvent.STOPPED_SEARCH, VideoChatEvent.OWN_CHOICE_DECLINED, VideoChatEvent.DIALOG_TIMEOUT, VideoChatEvent.ACTIVITY_CLOSED));
        applicableActions.put(VideoChatState.NEED_MATCH_ACCEPT,
                Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.MATCH_CHOICE_ACCEPTED, VideoChatEvent.MATCH_CHOICE_DECLINED, VideoChatEvent.DIALOG_TIMEOUT, VideoChatEvent.ACTIVITY_CLOSED));
        // The three video-start states list neither ACTIVITY_CLOSED nor STOPPED_SEARCH, so
        // STOPPED_SEARCH is rejected there, while ACTIVITY_CLOSED is still accepted through
        // alwaysApplicableActions.
        applicableActions.put(VideoChatState.NEED_BOTH_VIDEO_START, Arrays.asList(VideoChatEvent.CALL_TIMEOUT, VideoChatEvent.OTHER_STARTED_CALL, VideoChatEvent.SELF_STARTED_CALL, VideoChatEvent.OPENED_ACTIVITY));
        applicableActions.put(VideoChatState.NEED_SELF_VIDEO_START, Arrays.asList(VideoChatEvent.CALL_TIMEOUT, VideoChatEvent.SELF_STARTED_CALL, VideoChatEvent.OPENED_ACTIVITY));
        applicableActions.put(VideoChatState.NEED_MATCH_VIDEO_START, Arrays.asList(VideoChatEvent.CALL_TIMEOUT, VideoChatEvent.OTHER_STARTED_CALL, VideoChatEvent.OPENED_ACTIVITY));
        applicableActions.put(VideoChatState.IN_CALL, Arrays.asList(VideoChatEvent.OPENED_ACTIVITY, VideoChatEvent.REMOTE_VIDEO_FROZEN, VideoChatEvent.CALL_CLOSED, VideoChatEvent.REMOTE_USER_LEFT));

        // These three events pass the check in any state, even a state with no entry in
        // applicableActions, so listing them in the per-state lists as well changes nothing.
        alwaysApplicableActions = Arrays.asList(
                VideoChatEvent.OPENED_ACTIVITY,
                VideoChatEvent.ACTIVITY_CLOSED,
                VideoChatEvent.ON_ERROR);

    }

    /**
     * Example: in NEED_MATCH_ACCEPT, OWN_CHOICE_ACCEPTED is in neither list and is rejected, while
     * ON_ERROR passes through the always list. The containsKey guard stops get from returning null
     * for a state with no entry. Only onEvent calls this, and it already holds the lock.
     */
    private boolean isEventApplicable(VideoChatEvent event) {
        return (alwaysApplicableActions.contains(event))
                || (applicableActions.containsKey(mCurrentState) && applicableActions.get(mCurrentState).contains(event));
    }

    public synchronized VideoChatState getmCurrentState() {
        return mCurrentState;
    }

    /**
     * Sets the state directly, skipping the applicability check and the logging that onEvent
     * performs.
     */
    public synchronized void setmCurrentState(VideoChatState mCurrentState) {
        this.mCurrentState = mCurrentState;
    }

    /**
     * Not synchronized. It clears only the shared reference, so the next getInstance builds a
     * fresh manager in READY, while callers still holding the old manager keep that one.
     */
    public void destroy() {
        mInstance = null;
    }

    /**
     * The event must not be null, because the switch and the log lines dereference it. The
     * returned success flag equals applicability, not whether the state changed.
     */
    public synchronized VideoChatStateTransition onEvent(VideoChatEvent event) {

        boolean eventApplicable = isEventApplicable(event);
        // Captured before the switch so the returned transition can report the state the event
        // started from.
        VideoChatState beforeState = mCurrentState;
        if (eventApplicable) {
            Log.i("VideoChatEvent", "Current state " + mCurrentState.getLabel() + ", New event " + event.getLabel());

            // There is no default branch, so an accepted event with no case, such as ON_ERROR,
            // GOT_ACK or SENT_ACK, leaves the state as it was and still reports success.
            switch (event) {
                case FAKE_MATCH_FOUND:
                    mCurrentState = VideoChatState.FAKE_MATCH_FOUND;
                    break;
                // This event is accepted in every state, so opening the activity resets even an
                // active call to READY.
                case OPENED_ACTIVITY:
                    mCurrentState = VideoChatState.READY;
                    break;
                case FETCHING:
                    mCurrentState = VideoChatState.FETCHING;
                    break;
                case NO_MATCH_FOUND:
                    mCurrentState = VideoChatState.NO_MATCH_WAITING;
                    break;
                case MATCH_FOUND:
                    mCurrentState = VideoChatState.MATCH_CALLING;
                    break;
                case SENT_INVITATION:
                    mCurrentState = VideoChatState.WAITING_FOR_ACK;
                    break;
                case SHOWED_DIALOG:
                    mCurrentState = VideoChatState.NEED_BOTH_ACCEPT;
                    break;
                // Acceptance takes two steps: from NEED_BOTH_ACCEPT, OWN_CHOICE_ACCEPTED leads to
                // NEED_MATCH_ACCEPT, and a following MATCH_CHOICE_ACCEPTED leads to
                // NEED_BOTH_VIDEO_START; the reverse order passes through NEED_SELF_ACCEPT. These
                // two states are the only ones whose lists include this event, so the if and
                // else-if cover every accepted case.
                case OWN_CHOICE_ACCEPTED:
                    if (mCurrentState == VideoChatState.NEED_BOTH_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_MATCH_ACCEPT;
                    } else if (mCurrentState == VideoChatState.NEED_SELF_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_BOTH_VIDEO_START;
                    }
                    break;
                // Mirror of OWN_CHOICE_ACCEPTED; only NEED_BOTH_ACCEPT and NEED_MATCH_ACCEPT list
                // this event.
                case MATCH_CHOICE_ACCEPTED:
                    if (mCurrentState == VideoChatState.NEED_BOTH_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_SELF_ACCEPT;
                    } else if (mCurrentState == VideoChatState.NEED_MATCH_ACCEPT) {
                        mCurrentState = VideoChatState.NEED_BOTH_VIDEO_START;
                    }
                    break;
                case OWN_CHOICE_DECLINED:
                    mCurrentState = VideoChatState.READY;
                    break;
                case MATCH_CHOICE_DECLINED:
                    mCurrentState = VideoChatState.READY;
                    break;
                // Video start follows the same two-step pattern: from NEED_BOTH_VIDEO_START,
                // SELF_STARTED_CALL gives NEED_MATCH_VIDEO_START, and a following
                // OTHER_STARTED_CALL gives IN_CALL.
                case SELF_STARTED_CALL:
                    if (mCurrentState == VideoChatState.NEED_BOTH_VIDEO_START) {
                        mCurrentState = VideoChatState.NEED_MATCH_VIDEO_START;
                    } else if (mCurrentState == VideoChatState.NEED_SELF_VIDEO_START) {
                        mCurrentState = VideoChatState.IN_CALL;
                    }
                    break;
                case OTHER_STARTED_CALL:
                    if (mCurrentState == VideoChatState.NEED_BOTH_VIDEO_START) {
                        mCurrentState = VideoChatState.NEED_SELF_VIDEO_START;
                    } else if (mCurrentState == VideoChatState.NEED_MATCH_VIDEO_START) {
                        mCurrentState = VideoChatState.IN_CALL;
                    }
                    break;
                // Each of these stop, timeout, close or failure events returns the session to
                // READY, where FETCHING is accepted again.
                case STOPPED_SEARCH:
                case ACK_TIMEOUT:
                case DIALOG_TIMEOUT:
                case CALL_TIMEOUT:
                case ACTIVITY_CLOSED:
                case CALL_CLOSED:
                case REMOTE_VIDEO_FROZEN:
                case REMOTE_USER_LEFT:
                case PING_SEARCH_FAILED:
                    mCurrentState = VideoChatState.READY;
                    break;
            }
        } else {
            // A rejected event leaves the state untouched, so the returned transition has equal
            // before and after states and success false.
            Log.i("VideoChatEvent", "Event not applicable, Current state " + mCurrentState.getLabel() + ", event " + event.getLabel());
        }
        Log.i("VideoChatEvent", "Current state " + mCurrentState.getLabel() + ", After event " + event.getLabel());

        // Built on every call, accepted or not, so callers can compare the before and after states
        // to see what changed.
        VideoChatStateTransition pair = new VideoChatStateTransition(eventApplicable, beforeState, mCurrentState);
        Log.i("VideoChatEvent", "Returning pair: " + beforeState.getLabel() + ", " + mCurrentState.getLabel());
        return pair;
    }

    /**
     * A non-static inner class, so each instance is tied to the manager that built it. Its
     * constructor is package-private, which leaves onEvent as the way for callers in other
     * packages to get one.
     */
    public class VideoChatStateTransition {
        /**
         * True when the event passed the applicability check, even if the state did not change.
         */
        private boolean success;
        private VideoChatState beforeState;
        private VideoChatState afterState;

        VideoChatStateTransition(boolean success, VideoChatState beforeState, VideoChatState afterState) {
            this.success = success;
            this.beforeState = beforeState;
            this.afterState = afterState;
        }

        public boolean isSuccess() {
            return success;
        }

        public VideoChatState getBeforeState() {
            return beforeState;
        }

        public VideoChatState getAfterState() {
            return afterState;
        }
    }
}
