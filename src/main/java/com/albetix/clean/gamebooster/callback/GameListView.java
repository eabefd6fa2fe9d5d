/*
 * View contract for a screen that receives the stored game list to display.
 */
package com.albetix.clean.gamebooster.callback;

import com.matrix.framework.ui.activity.ActivityView;
import com.albetix.clean.gamebooster.model.Game;

import java.util.ArrayList;

public interface GameListView extends ActivityView {
    void showGames(ArrayList<Game> gameList);
}
