package com.galnolio.collector;

import E.i0_2;
import E.r1_2;

import R0.c0_2;

import android.content.Context;

import u1.D_2;

public final class LangManager {
	public static final int $stable = 0;
	public static final LangManager INSTANCE = new LangManager();

	private LangManager() {}

	/** Whether Greek is the current language; loaded by init and saved by toggle. */
	private static final i0_2 _isGreek = D_2.X(Boolean.TRUE, r1_2.a);

	public final boolean isGreek() {
		return ((Boolean) _isGreek.getValue()).booleanValue();
	}

    public final void toggle(Context context) {
        i0_2 state = _isGreek;
        state.setValue((!((Boolean) state.getValue()).booleanValue()));
        // These literals must stay equal to PREFS_NAME and KEY_GREEK, or init will not read back
        // what toggle saves.
        context.getSharedPreferences("x6dc_prefs", 0)
               .edit()
               .putBoolean("lang_greek", ((Boolean) state.getValue()).booleanValue())
               .apply();
    }

	public final void init(Context context) {
		c0_2.y(context, "context");
		i0_2 state = _isGreek;
		// Defaults to Greek when nothing was saved. Before init runs, the state is also true.
		state.setValue(context.getSharedPreferences(PREFS_NAME, 0).getBoolean(KEY_GREEK, true));
	}

	/**
	 * Composable-safe accessor: returns [el] or [en] depending on the current
	 * language state. Re-composes automatically because [isGreek] is a State read.
	 */
	public final String t(String el, String en) {
		c0_2.y(el, "el");
		c0_2.y(en, "en");
		return !((Boolean) _isGreek.getValue()).booleanValue() ? en : el;
	}
	private static final String KEY_GREEK = "lang_greek";
	private static final String PREFS_NAME = "x6dc_prefs";
}
