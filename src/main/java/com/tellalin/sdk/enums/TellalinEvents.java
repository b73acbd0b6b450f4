/*
 * Lists every ad event the SDK reports, each paired with its tracker key. The keys do not follow
 * constant names mechanically: VIDEO_EVENT_VIEW_CLICK is "click" and VIDEO_EVENT_FIRSTQUARTILE is
 * "firstQuartile". Code matching response keys must therefore use getDescription, not name().
 */
package com.tellalin.sdk.enums;

/**
 * Ad events; the description is the key of the event's trackers in the campaign response.
 */
public enum TellalinEvents {
    VIDEO_EVENT_IMPRESSION("impression"),
    VIDEO_EVENT_START("start"),
    VIDEO_EVENT_LOADED("loaded"),
    VIDEO_EVENT_CREATIVE_VIEW("creativeView"),
    VIDEO_EVENT_PUBLISHER_VIEWABLE_IMPRESSION("publisherViewableImpression"),
    VIDEO_EVENT_VENDOR_VIEWABLE_IMPRESSION("vendorViewableImpression"),
    VIDEO_EVENT_FIRSTQUARTILE("firstQuartile"),
    VIDEO_EVENT_MIDPOINT("midpoint"),
    VIDEO_EVENT_THIRDQUARTILE("thirdQuartile"),
    VIDEO_EVENT_COMPLETE("complete"),
    VIDEO_EVENT_PROGRESS("progress"),
    VIDEO_EVENT_MUTE("mute"),
    VIDEO_EVENT_UNMUTE("unmute"),
    VIDEO_EVENT_PAUSE("pause"),
    VIDEO_EVENT_SKIP("skip"),
    VIDEO_EVENT_CLOSE("close"),
    VIDEO_EVENT_CLOSE_LINEAR("closeLinear"),
    VIDEO_EVENT_VIEW_CLICK("click"),
    VIDEO_EVENT_CUSTOM_CLICK("customClick"),
    VIDEO_EVENT_PLAY_BUTTON_CLICK("playButtonClick"),
    VIDEO_EVENT_PLAY_ERROR("playError"),
    VIDEO_EVENT_FILE_ERROR("fileError"),
    VIDEO_EVENT_GRATIFICATION("gratification"),
    VIDEO_EVENT_REPLAY("replay"),
    /**
     * Start-card and end-card events mirror each other (view, click, close, calendar added); only
     * the end card also has a fetch event.
     */
    VIDEO_EVENT_START_CARD_VIEW("startCardView"),
    VIDEO_EVENT_START_CARD_CLICK("startCardClick"),
    VIDEO_EVENT_START_CARD_CLOSE("startCardClose"),
    VIDEO_EVENT_START_CARD_CALENDAR_ADDED("startCardCalendarAdded"),
    VIDEO_EVENT_END_CARD_VIEW("endCardView"),
    VIDEO_EVENT_END_CARD_CLICK("endCardClick"),
    VIDEO_EVENT_END_CARD_CLOSE("endCardClose"),
    VIDEO_EVENT_END_CARD_CALENDAR_ADDED("endCardCalendarAdded"),
    VIDEO_EVENT_END_CARD_FETCH("endCardFetch");

    private final String description;

    TellalinEvents(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
