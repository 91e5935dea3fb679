package com.galnolio.collector;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import kotlin.jvm.internal.Intrinsics;

public final class LangManager {
	public static final int $stable = 0;
	public static final LangManager INSTANCE = new LangManager();

	private LangManager() {}

	/** Whether Greek is the current language; loaded by init and saved by toggle. */
	private static final MutableState<Boolean> _isGreek = SnapshotStateKt.mutableStateOf(Boolean.TRUE, SnapshotStateKt.structuralEqualityPolicy());

	public final boolean isGreek() {
		return ((Boolean) _isGreek.getValue()).booleanValue();
	}

    public final void toggle(Context context) {
        MutableState<Boolean> state = _isGreek;
        state.setValue((!((Boolean) state.getValue()).booleanValue()));
        // These literals must stay equal to PREFS_NAME and KEY_GREEK, or init will not read back
        // what toggle saves.
        context.getSharedPreferences("x6dc_prefs", 0)
               .edit()
               .putBoolean("lang_greek", ((Boolean) state.getValue()).booleanValue())
               .apply();
    }

	public final void init(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		MutableState<Boolean> state = _isGreek;
		// Defaults to Greek when nothing was saved. Before init runs, the state is also true.
		state.setValue(context.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_GREEK, true));
	}

	/**
	 * Composable-safe accessor: returns [el] or [en] depending on the current
	 * language state. Re-composes automatically because [isGreek] is a State read.
	 */
	public final String t(String el, String en) {
		Intrinsics.checkNotNullParameter(el, "el");
		Intrinsics.checkNotNullParameter(en, "en");
		return !((Boolean) _isGreek.getValue()).booleanValue() ? en : el;
	}
	private static final String KEY_GREEK = "lang_greek";
	private static final String PREFS_NAME = "x6dc_prefs";
}
