/*
 * Function object that delivers a fixed game list to a GameListView by calling showGames;
 * GameBoosterPresenter creates it after loading games and passes it to withView.
 */
package com.albetix.clean.gamebooster.presenter;

import com.albetix.clean.gamebooster.callback.GameListView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class GameListDelivery extends Lambda implements Function1 {
    final ArrayList list;

    @Override
    public Object invoke(Object view) {
        this.deliver(((GameListView) view));
        return Unit.INSTANCE;
    }

    public final void deliver(GameListView view) {
        // The view must be non-null; a null view throws before showGames is called.
        Intrinsics.checkParameterIsNotNull(view, "$receiver");
        view.showGames(this.list);
    }

    GameListDelivery(ArrayList list) {
        super(1);
        this.list = list;
    }
}
