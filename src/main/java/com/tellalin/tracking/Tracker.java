package com.tellalin.tracking;

import java.io.Serializable;

/**
 * One tracking URL of an ad event. Progress trackers carry a playback offset in milliseconds.
 */
public class Tracker implements Serializable {
    public static final long serialVersionUID = 1L;
    public String url;
    public Integer offset;
    public boolean fired;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getOffset() {
        return offset;
    }

    public boolean isFired() {
        return fired;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }
}
