/*
 * Events reported to the server, each paired with a fixed lowercase label; the online users dialog
 * passes constants such as ONLINE_USERS_LIST_SEEN to VideoChatHelper.sendServerEvent. Labels often
 * differ from constant names: for example, VIDEO_CHAT_ENTERED carries "video_chat_click" and
 * CANCEL_DIRECT_CALL carries "cancel_call". Renaming a constant therefore leaves its label
 * unchanged, while editing a label changes the string.
 */
package chat.meet.date.me.videochat.enumerations;

public enum VideoChatServerEvent {
    /**
     * Match invitation decisions by this user or the other user.
     */
    DECLINE_MATCH_SELF("decline_match_self"),
    DECLINE_MATCH_OTHER("decline_match_other"),

    ACCEPT_MATCH_SELF("accept_match_self"),
    ACCEPT_MATCH_OTHER("accept_match_other"),
    INVITATION_TIMED_OUT("invitation_timed_out"),

    /**
     * Timeouts, frozen video and channel exits, split into self and other where either side can
     * cause them.
     */
    DIALOG_TIMED_OUT_SELF("dialog_timed_out_self"),
    DIALOG_TIMED_OUT_OTHER("dialog_timed_out_other"),
    VIDEO_TIMEOUT_OTHER("video_timeout_other"),
    VIDEO_TIMEOUT_SELF("video_timeout_self"),
    VIDEO_CALL_START_SUCCESS("video_call_start_success"),
    REMOTE_VIDEO_FROZEN("remote_video_frozen"),
    LEFT_CHANNEL_SELF("left_channel_self"),
    LEFT_CHANNEL_OTHER("left_channel_other"),

    /**
     * Replies in a direct call; the labels are shorter than the constant names.
     */
    CANCEL_DIRECT_CALL("cancel_call"),
    REJECT_DIRECT_CALL("reject_call"),
    ACCEPT_DIRECT_CALL("accept_call"),

    AGORA_ERROR("agora_error"),

    /**
     * Taps on the entry screen and on the in-call next and exit buttons.
     */
    VIDEO_CHAT_SEARCH_CLICKED("entry_search_click"),
    VIDEO_CHAT_MALE_CLICKED("entry_male_click"),
    VIDEO_CHAT_FEMALE_CLICKED("entry_female_click"),
    VIDEO_CHAT_BOTH_CLICKED("entry_both_click"),
    VIDEO_CHAT_HISTORY_CLICKED("entry_history_click"),
    VIDEO_CHAT_COIN_OR_REDEMPTION_CLICKED("entry_coin_purchase_or_redemption_click"),
    VIDEO_CHAT_NEXT_CLICKED("call_next_click"),
    VIDEO_CHAT_EXIT_CLICKED("call_exit_click"),

    /**
     * Places a call or chat can start from, plus dialogs shown along the way.
     */
    VIDEO_CHAT_ENTERED("video_chat_click"),
    VIDEO_CHAT_HISTORY_CALL_CLICK("history_call_click"),
    VIDEO_CHAT_PROFILE_CALL_CLICK("profile_call_click"),
    VIDEO_CHAT_ENTRY_REGION_CLICK("entry_region_click"),
    VIDEO_CHAT_MESSAGE_CALL_CLICK("message_call_click"),
    VIDEO_CHAT_STORY_CALL_CLICK("story_call_click"),
    VIDEO_CHAT_SUBS_DIALOG_SHOWN("subs_dialog_shown"),
    VIP_DIALOG_ON_BACK_PRESS_SHOWN("shown_vip_dialog_on_back_from_search"),
    MISSED_YOUR_CHANCE_TO_EARN_POINT("shown_missed_your_chance_dialog"),
    RECENT_CALL_CLICK("recent_call_click"),
    /**
     * Sent by the online users dialog for a call tap, a row tap and the list being shown.
     */
    ONLINE_USERS_LIST_CALL_CLICK("users_list_call_click"),
    ONLINE_USERS_LIST_ITEM_CLICK("users_list_item_click"),
    ONLINE_USERS_LIST_SEEN("users_list_view_seen"),

    /**
     * Hang-up taps, split by whether the call came from random chat or the online users list.
     */
    HANG_UP_RANDOM_CHAT_CLICK("hang_up_random_chat_button_clicked"),
    HANG_UP_ONLINE_USERS_CLICK("hang_up_online_users_button_clicked"),

    /**
     * Actions on the fake card and its dialog.
     */
    FAKE_CARD_ACCEPT_CLICKED("fake_card_accept_clicked"),
    FAKE_CARD_NEXT_CLICKED("fake_card_next_clicked"),
    FAKE_CARD_DIALOG_VIP_BUTTON_CLICKED("fake_card_dialog_vip_button_clicked"),
    FAKE_CARD_DIALOG_CANCEL_CLICKED("fake_card_dialog_cancel_clicked"),

    VIDEO_CHAT_ENTRY_ONLINE_USERS_CLICKED("entry_online_users_click"),

    /**
     * Payment failures, errors and reports raised during or at the end of a call.
     */
    CALL_PAYMENT_FAILED("call_payment_failed"),
    CALL_PAYMENT_NOT_ENOUGH_COINS("call_payment_not_enough_coins"),
    CALL_REMOTE_USER_DID_NOT_PAY_IN_TIME("call_remote_user_did_not_pay_in_time"),
    CALL_OTHER_ERROR("call_other_error"),
    CALL_REMOTE_USER_DID_OFFLINE("call_remote_user_did_offline"),
    CALL_SUCCESSFUL_REPORT("call_successful_report"),
    CALL_SUCCESSFUL_REPORT_ON_EXIT("call_successful_report_on_exit"),
    CALL_RTM_DISCONNECTED("call_rtm_disconnected"),
    CALL_SPEECH_TO_TEXT_MESSAGE_SENT("speech_to_text_message_sent"),
    CALL_SPEECH_TO_TEXT_BUTTON_SEEN("speech_to_text_button_seen"),
    CALL_SPEECH_TO_TEXT_BUTTON_CLICKED("speech_to_text_button_clicked"),
    CALL_APP_ON_BACKGROUND("call_app_on_background"),
    /**
     * Failed checks on message hashes and channel codes.
     */
    MESSAGE_DECODE_HASH_CHECK_FAILED("message_decode_hash_check_failed"),
    RTM_CHANNEL_CODE_CHECK_FAILED("rtm_channel_code_check_failed"),
    CALL_SCREEN_CAPTURE_INFORMED("screen_capture_informed")
    ;

    /**
     * Set once in the constructor, and getLabel returns it unchanged.
     */
    private final String label;

    VideoChatServerEvent(String label) {
        this.label = label;
    }

    public String getLabel() { return label; }
}
