/*
 * Video player states: none, playing or paused.
 */
package com.tellalin.sdk.enums;

public enum PlayerState {
    VIDEO_PLAYER_NONE, VIDEO_PLAYER_PLAY, VIDEO_PLAYER_PAUSE
}
