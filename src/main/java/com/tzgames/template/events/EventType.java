/*
 * COINS is the only constant, so every value of this type is COINS.
 */
package com.tzgames.template.events;

/**
 * What a game's reward events are counted in.
 */
public enum EventType {
    COINS
}
