/*
 * Callback that receives the ignore list as strings once it is ready.
 */
package com.albetix.clean.home.menu.settings.ignore;

import java.util.ArrayList;

public interface IgnoreListCallback {
    void onListReady(ArrayList<String> list);
}
