/*
 * Callbacks for a game scan: its start, each found game, and completion with the results.
 */
package com.albetix.clean.gamebooster.callback;

import com.albetix.clean.gamebooster.model.Game;

import java.util.ArrayList;

public interface GameScanListener {
    void onScanStarted();

    void onGamesFound(ArrayList<Game> gameList);

    void onScanFinished(ArrayList<Game> gameList);
}
