package com.tellalin.sdk.models;

/**
 * An ad event handed to a player controller.
 */
public class AdEvent {
}
