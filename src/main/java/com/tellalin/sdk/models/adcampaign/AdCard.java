package com.tellalin.sdk.models.adcampaign;

import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.utils.CacheUtils;
import com.tellalin.tracking.Tracker;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A start (type 1) or end card of a campaign: an image or an HTML page.
 */
public class AdCard implements Serializable {
    public static final long serialVersionUID = 1L;
    public int cardType;
    /**
     * 2 is an HTML card.
     */
    public int contentType;
    public String resourceUrl;
    /**
     * Inline HTML, or the HTML prefetched from resourceUrl.
     */
    public String htmlContent;
    public String clickUrl;
    /**
     * Seconds until the card closes itself; 0 or less never.
     */
    public int autoCloseTime;
    /**
     * Percent of the video after which the HTML is prefetched; 100 or more never.
     */
    public int prefetchThreshold = 100;
    /**
     * Calendar event as the JSON of the MRAID createCalendarEvent call; null when none.
     */
    public String calendarEvent;
    public String trackingTag;
    public HashMap<String, List<Tracker>> trackers = new HashMap<>();

    public int getCardType() {
        return cardType;
    }

    public int getContentType() {
        return contentType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getAutoCloseTime() {
        return autoCloseTime;
    }

    public int getPrefetchThreshold() {
        return prefetchThreshold;
    }

    public String getCalendarEvent() {
        return calendarEvent;
    }

    public String getTrackingTag() {
        return trackingTag;
    }

    public Map<String, List<Tracker>> getTrackers() {
        return trackers;
    }

    /**
     * Path of the card's image in the cache, as downloaded for the network.
     */
    public String getLocalPath(AdNetworkInfo networkInfo) {
        return CacheUtils.getCacheFile(CacheUtils.getCacheDirectory(), resourceUrl, networkInfo.getName());
    }
}
