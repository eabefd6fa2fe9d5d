/*
 * Replaces Robolectric's accessibility-node searches so tests can search hand-built node trees.
 * Both searches walk the node and all its descendants depth-first and collect every match in visit
 * order. Text search lowercases both sides with Locale.ROOT and matches on containment, so "stop"
 * finds "Force stop", while id search needs the exact resource name.
 */
package com.albetix.clean.powerboost;

import android.view.accessibility.AccessibilityNodeInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

/**
 * The window searches the device's accessibility framework answers: by text (case-insensitive) and
 * by view id, over the node's subtree.
 */
@Implements(AccessibilityNodeInfo.class)
public class NodeSearchShadow extends ShadowAccessibilityNodeInfo {
  /**
   * Robolectric injects the node the search is called on; it is the root of the walk and can match
   * itself.
   */
  @RealObject private AccessibilityNodeInfo node;

  @Implementation
  protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
    List<AccessibilityNodeInfo> found = new ArrayList<>();
    collect(node, text.toLowerCase(Locale.ROOT), false, found);
    return found;
  }

  @Implementation
  protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
    List<AccessibilityNodeInfo> found = new ArrayList<>();
    collect(node, viewId, true, found);
    return found;
  }

  private static void collect(AccessibilityNodeInfo info, String key, boolean byId, List<AccessibilityNodeInfo> found) {
    CharSequence value = byId ? info.getViewIdResourceName() : info.getText();
    // A node with no text, or no id when searching by id, never matches, but its children are
    // still searched.
    if (value != null && (byId ? value.toString().equals(key) : value.toString().toLowerCase(Locale.ROOT).contains(key))) {
      found.add(info);
    }
    for (int i = 0; i < info.getChildCount(); i++) {
      collect(info.getChild(i), key, byId, found);
    }
  }
}
