/*
 * A node contract with two key-event hooks, each returning whether it consumed the event.
 */
package ui.input.key;

import android.view.KeyEvent;

import node.ModifierNode;

public interface KeyInputHandler extends ModifierNode {
    boolean onKeyEvent(KeyEvent keyEvent);
    boolean onPreKeyEvent(KeyEvent keyEvent);
}
