package com.tellalin.sdk.enums;

/**
 * Where a video ad plays: full screen (NONE) or inside the app's content.
 */
public enum OutStreamVideoType {
    NONE(0),
    IN_FEED(1);

    public final int value;

    OutStreamVideoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
