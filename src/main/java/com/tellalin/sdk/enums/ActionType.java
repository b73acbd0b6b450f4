package com.tellalin.sdk.enums;

/**
 * What a click URL asks the device to do.
 */
public enum ActionType {
    ACTION_DIAL, ACTION_SMS, ACTION_MAIL_TO, ACTION_INTENT, ACTION_WHATSAPP, ACTION_SHARE, ACTION_VIEW, ACTION_ADD_CALENDAR
}
