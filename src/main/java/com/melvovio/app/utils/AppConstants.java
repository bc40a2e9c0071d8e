/*
 * Shared app-wide values live here as statics: mutable process state (a load flag, the app
 * identifier, an overlay colour and a camera handle), localization keys, the literal strings the
 * server uses for roles, question statuses and moderation modes, an API key builder and a logging
 * helper. Every member is static, so all callers read and write the same copies, and nothing
 * guards them against concurrent writes.
 */
package com.melvovio.app.utils;

import android.graphics.Color;
import android.hardware.Camera;

public class AppConstants
{
    /**
     * Plain static state that is not persisted, so it returns to false whenever the process
     * restarts.
     */
    public static boolean loaded = false;
    /**
     * NotificationHelper uses this value both as the notification channel id and as the id of the
     * "app" config row it reads the channel name from.
     */
    public static String appId = "300001293";
    /**
     * Alpha 170 of 255 makes this dark grey about 67% opaque, so content behind the overlay stays
     * faintly visible.
     */
    public static int overlayColor = Color.argb(170, 34, 34, 34);
    /**
     * A single shared handle for the legacy android.hardware.Camera API; it stays null until some
     * code assigns it.
     */
    public static Camera camera;

    // Localization keys
    public static final String KEY_OFFLINE_MESSAGE = "general_alert_message_please_check_your_connection";
    /**
     * This name and the next two are aliases of the same key, so all of them show the same text;
     * as compile-time constants they are inlined wherever they are used.
     */
    public static final String OFFLINE_MESSAGE_KEY = KEY_OFFLINE_MESSAGE;
    public static final String NO_CONNECTION_KEY = KEY_OFFLINE_MESSAGE;
    public static final String NO_CONNECTION_MESSAGE = KEY_OFFLINE_MESSAGE;
    public static final String DEFAULT_MESSAGE_KEY = "general_alert_message_something_wrong";
    public static final String CONTENT_NOT_AVAILABLE = "general_label_content_not_available";
    public static final String KEY_ANONYMOUS = "askaquestion_label_anonymous";
    public static final String KEY_ANSWERED = "askaquestion_label_answered";
    /**
     * Each status label key here has the same suffix as the matching STATUS_ server value below;
     * for example, "pending" pairs with askaquestion_label_status_pending.
     */
    public static final String KEY_STATUS_PENDING = "askaquestion_label_status_pending";
    public static final String KEY_STATUS_SENT_TO_SPEAKER = "askaquestion_label_status_senttospeaker";
    public static final String KEY_STATUS_APPROVED = "askaquestion_label_status_approved";
    public static final String KEY_STATUS_DENIED = "askaquestion_label_status_denied";
    public static final String KEY_DETAIL_TITLE = "askaquestion_title_detail";
    public static final String KEY_DELETE_TITLE = "askaquestion_alert_title_delete";
    public static final String KEY_DELETE_MESSAGE = "askaquestion_alert_message_delete";
    public static final String KEY_DELETE_CONFIRM = "general_action_delete";
    public static final String KEY_CANCEL = "general_alert_button_cancel";
    public static final String QANDA_LABEL = "session_action_qanda";
    public static final String SPEAKERS_LABEL = "session_label_speakers";
    /**
     * The help keys come in pairs for each moderation action: a *_TITLE key for the heading and a
     * *_TEXT key for the body.
     */
    public static final String LIKE_TITLE = "help_title_like";
    public static final String LIKE_TEXT = "help_label_like";
    public static final String DISLIKE_TITLE = "help_title_dislike";
    public static final String DISLIKE_TEXT = "help_label_dislike";
    public static final String APPROVE_TITLE = "help_title_approve";
    public static final String APPROVE_TEXT = "help_label_approve";
    public static final String DENY_TITLE = "help_title_deny";
    public static final String DENY_TEXT = "help_label_deny";
    public static final String SEND_SPEAKER_TITLE = "help_title_send_to_speaker";
    public static final String SEND_SPEAKER_TEXT = "help_label_send_to_speaker";
    public static final String SENT_SCREEN_TITLE = "help_title_sent_to_screen";
    public static final String SENT_SCREEN_TEXT = "help_label_sent_to_screen";
    public static final String ANSWERED_TITLE = "help_title_mark_as_answered";
    public static final String ANSWERED_TEXT = "help_label_mark_as_answered";

    // Values the server uses for roles, question states and moderation modes
    public static final String ROLE_ATTENDEE = "attendee";
    /**
     * The role assumed when none is given is the attendee role.
     */
    public static final String DEFAULT_ROLE = ROLE_ATTENDEE;
    public static final String ROLE_MODERATOR = "moderator";
    /**
     * SPEAKER_ROLE and MODERATION_SPEAKER hold the same string "speaker", and ROLE_MODERATOR and
     * MODERATION_MODERATOR both hold "moderator", so a bare string cannot tell a role from a
     * moderation mode without knowing which field it came from.
     */
    public static final String SPEAKER_ROLE = "speaker";
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_SENT_TO_SPEAKER = "senttospeaker";
    public static final String STATUS_APPROVED = "approved";
    public static final String STATUS_DENIED = "denied";
    public static final String MODERATION_NONE = "none";
    public static final String MODERATION_SPEAKER = "speaker";
    public static final String MODERATION_MODERATOR = "moderator";

    /**
     * The key is rebuilt on each call by joining EncryptionUtils.empty with a literal tail, so the
     * result follows whatever that field holds at call time.
     */
    public static String getApiKey(){
        return    EncryptionUtils.empty
                + "lbnRy";
    }

    /**
     * log forwards to logWithTag under the tag "LOG", and logWithTag has an empty body, so neither
     * call produces output; the enabled flag is not checked by either method.
     */
    public static class Dev
    {
        public static boolean enabled = true;
        public static void log(final String msg)
        {
            logWithTag("LOG", msg);
        }
        public static void logWithTag(String tag, final String msg)
        {
            // Intentionally does nothing.
        }
    }
}
