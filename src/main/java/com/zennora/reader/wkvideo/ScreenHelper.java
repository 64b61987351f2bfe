package com.zennora.reader.wkvideo;

/**
 * Remembers the one player that is playing (or last played) in the app, so that starting another
 * one, leaving a page or pressing back can reach it.
 */
public class ScreenHelper {

    private static Jzvd currentPlayer;

    public static Jzvd getCurrentPlayer() {
        return currentPlayer;
    }

    public static void setCurrentPlayer(Jzvd player) {
        currentPlayer = player;
    }
}
