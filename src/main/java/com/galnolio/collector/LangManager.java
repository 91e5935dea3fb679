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
		return _isGreek.getValue();
	}

    public final void toggle(Context context) {
        _isGreek.setValue(!_isGreek.getValue());
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
               .edit()
               .putBoolean(KEY_GREEK, _isGreek.getValue())
               .apply();
    }

	public final void init(Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		// Defaults to Greek when nothing was saved. Before init runs, the state is also true.
		_isGreek.setValue(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_GREEK, true));
	}

	/**
	 * Composable-safe accessor: returns [el] or [en] depending on the current
	 * language state. Re-composes automatically because [isGreek] is a State read.
	 */
	public final String t(String el, String en) {
		Intrinsics.checkNotNullParameter(el, "el");
		Intrinsics.checkNotNullParameter(en, "en");
		return !_isGreek.getValue() ? en : el;
	}
	private static final String KEY_GREEK = "lang_greek";
	private static final String PREFS_NAME = "x6dc_prefs";
}
