package com.albetix.clean.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ShortcutReceiver extends BroadcastReceiver {

    // Shortcut broadcasts are received but not acted on.
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
