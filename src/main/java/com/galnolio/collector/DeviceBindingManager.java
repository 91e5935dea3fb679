package com.galnolio.collector;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ktx.AuthKt;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.ktx.FirestoreKt;
import com.google.firebase.ktx.Firebase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * First-launch binding gate.
 *
 * The binding key [gscanKey] = "GSCAN-XXXX-XXXX" is derived from ANDROID_ID.
 * If the stored key differs from what is derived from the current device,
 * [check] reports a mismatch.
 *
 * On bind: the key is stored locally and synced to Firestore best-effort.
 */
public final class DeviceBindingManager {
	public static final int $stable = 0;
	public static final DeviceBindingManager INSTANCE = new DeviceBindingManager();

	private DeviceBindingManager() {}

	private static final String PREFS = "collector_device_binding";
	private static final String KEY_DEVICE_ID = "bound_gscan_key";

	/** Unambiguous chars (no 0/O, 1/I) — 32 symbols. */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	/** Package name of the main GalnoLio app. */
	private static final String MAIN_APP_PKG = "com.galnolio.app";

	public enum BindingState {
		/** No key stored. */
		NOT_BOUND,
		/** Stored key matches current device — fully bound. */
		BOUND,
		/** Key exists but differs from current device. */
		MISMATCH;

		private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

		public static EnumEntries getEntries() {
			return $ENTRIES;
		}
	}

	/**
	 * Stable device-bound identity: "GSCAN-XXXX-XXXX" derived from ANDROID_ID.
	 * 8 base-32 characters → 40 bits ≈ 1 trillion unique values.
	 */
	public final String getGscanKey(Context ctx) {
		String androidId = Settings.Secure.getString(ctx.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// If androidId is null or trims to empty, every such device hashes the same fixed
		// string and gets the same key.
		String base = (androidId != null && !StringsKt.trim(androidId).toString().isEmpty())
				? StringsKt.trim(androidId).toString()
				: "unknown_device";
		MessageDigest sha;
		try {
			sha = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide SHA-256, so this path is not expected. sneakyThrow
			// rethrows without a throws clause.
			throw sneakyThrow(e);
		}
		byte[] hash = sha.digest(base.getBytes(Charsets.UTF_8));
		StringBuilder sb = new StringBuilder("GSCAN-");
		for (int i = 0; i < 4; i++) {
			// & 0xFF maps the byte to 0..255, and % 32 picks one of the 32 CHARS. For example,
			// byte -3 gives 253, 253 % 32 = 29, which is '7'.
			sb.append(CHARS.charAt((hash[i] & 0xFF) % 32));
		}
		sb.append('-');
		for (int i = 4; i < 8; i++) {
			sb.append(CHARS.charAt((hash[i] & 0xFF) % 32));
		}
		return sb.toString();
	}

	public final BindingState check(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String stored = prefs.getString(KEY_DEVICE_ID, null);
		// Only a missing value means NOT_BOUND. Any stored key, even one from another device, goes
		// on to comparison.
		if (stored == null) return BindingState.NOT_BOUND;
		// The key is recomputed on every call, so a changed ANDROID_ID turns a bound device into
		// MISMATCH.
		return Intrinsics.areEqual(stored, getGscanKey(ctx)) ? BindingState.BOUND : BindingState.MISMATCH;
	}

	/**
	 * If a user is signed in, writes the key to SharedPreferences and syncs it
	 * to Firestore best-effort (never blocks; failures are only logged).
	 */
	public final void bind(Context ctx) {
		Firebase firebase = Firebase.INSTANCE;
		FirebaseUser user = AuthKt.getAuth(firebase).getCurrentUser();
		// Without a signed-in user nothing is stored locally either, so check keeps returning
		// NOT_BOUND if nothing was stored before.
		if (user == null) return;
		String uid = user.getUid();
		if (uid == null) return;

		String gscanKey = getGscanKey(ctx);
		// apply() writes asynchronously. The local key is saved before the Firestore write and
		// regardless of its outcome.
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit().putString(KEY_DEVICE_ID, gscanKey).apply();

		Timestamp boundAt = new Timestamp(new Date());
		String deviceModel = StringsKt.trim(
				Build.MANUFACTURER + " " + Build.MODEL).toString();

        HashMap data = MapsKt.hashMapOf(
                new Pair("uid", uid),
                new Pair("gscanKey", gscanKey),
                new Pair("boundAt", boundAt),
                new Pair("deviceModel", deviceModel),
                new Pair("androidVersion", Build.VERSION.SDK_INT),
                new Pair("mainAppInstalled", isMainAppInstalled(ctx))
        );
		// Best-effort Firestore write — fire and forget.
		DocumentReference ref = FirestoreKt.getFirestore(firebase)
				.collection("collector_device_binding")
				.document(uid);

        OnFailureListener listener = DeviceBindingManager::onBindFailure;
        // set() replaces the whole document keyed by uid, so each user keeps only the most
        // recently bound device. Success is not observed.
        ref.set(data).addOnFailureListener(listener);
	}

    public static void onBindFailure(Exception e) {
        logBindFailure(e);
    }

    private static final void logBindFailure(Exception e) {
        // Logs only the exception's class name, not its message.
        Log.e("DeviceBinding", "Firestore bind failed: " + e.getClass().getSimpleName());
    }

	public final boolean isMainAppInstalled(Context ctx) {
		try {
			ctx.getPackageManager().getPackageInfo(MAIN_APP_PKG, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original checked exception propagates unchanged. The declared
		// return type lets callers write throw.
		throw (T) thrown;
	}
}
