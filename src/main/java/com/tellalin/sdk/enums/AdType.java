package com.tellalin.sdk.enums;

/**
 * The part of a campaign a callback is about: the ad itself, or its start or end card.
 */
public enum AdType {
    AD_TYPE_TELLALIN, AD_TYPE_START_CARD, AD_TYPE_END_CARD
}
