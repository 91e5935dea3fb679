/*
 * Wraps an Android KeyEvent so it can be passed to key callbacks.
 */
package ui.input.key;

import android.view.KeyEvent;

import java.util.Objects;

public final class ComposeKeyEvent {
    public final KeyEvent nativeKeyEvent;
    public ComposeKeyEvent(KeyEvent nativeKeyEvent) {
        this.nativeKeyEvent = nativeKeyEvent;
    }
    @Override
    public boolean equals(Object other) {
        // Two wrappers are equal when their wrapped events are equal by Objects.equals, so two
        // wrappers that both hold null are also equal.
        return other instanceof ComposeKeyEvent &&
                Objects.equals(nativeKeyEvent, ((ComposeKeyEvent)other).nativeKeyEvent);
    }
    @Override
    public int hashCode( ) { return nativeKeyEvent.hashCode(); }

    @Override
    public String toString() { return "KeyEvent(nativeKeyEvent="+ nativeKeyEvent + ")"; }
}
