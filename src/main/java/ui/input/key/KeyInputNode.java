/*
 * Handles KeyInputHandler's two hooks by wrapping each event in a new ComposeKeyEvent and passing
 * it to the matching callback field. When that callback is null, the hook returns false.
 */
package ui.input.key;

import modifier.Node;

import android.view.KeyEvent;

import functions.Function1;

public final class KeyInputNode extends Node implements KeyInputHandler {
    /**
     * Public and mutable, so the callbacks can be replaced or cleared at any time.
     */
    public Function1<ComposeKeyEvent, Boolean> keyEventCallback;

    public Function1<ComposeKeyEvent, Boolean> preKeyEventCallback;

    @Override
    public boolean onPreKeyEvent(KeyEvent keyEvent) {
        // The field is read into a local once, so the null check and the call use the same
        // callback.
        Function1<ComposeKeyEvent, Boolean> callback = preKeyEventCallback;
        return callback != null ? callback.invoke(new ComposeKeyEvent(keyEvent)) : false;
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        Function1<ComposeKeyEvent, Boolean> callback = keyEventCallback;
        return callback != null ? callback.invoke(new ComposeKeyEvent(keyEvent)) : false;
    }
}
