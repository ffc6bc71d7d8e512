/*
 * Holds the version info as Gson reads it, generic over the game's own data class.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.List;

/**
 * Version info the game server sends: promo messages, a newer package of the game and the game
 * data (T).
 */
public class GameVersion<T extends IGameData> implements IMarkerGsonSerializable {
    private List<PromoMessage> promoMessages;
    private String newPackageId;
    /**
     * Because of type erasure, Gson can fill gameData as the game's class only when it is given
     * the full generic type, such as a TypeToken of GameVersion<MyData>. With the raw class,
     * gameData does not come back as the game's own class.
     */
    private T gameData;

    public List<PromoMessage> getPromoMessages() {
        return promoMessages;
    }

    public String getNewPackageId() {
        return newPackageId;
    }

    public T getGameData() {
        return gameData;
    }
}
