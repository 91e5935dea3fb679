/*
 * Adapter that forwards two callbacks, together with the wrapped FirebaseAppCheckTokenProvider, to
 * that class's static methods. Arrival of a deferred provider goes to a, and each App Check token
 * change goes to b.
 */
package com.google.firebase.firestore.auth;

import com.google.firebase.appcheck.AppCheckTokenResult;
import com.google.firebase.appcheck.interop.AppCheckTokenListener;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

public final class a_2 implements AppCheckTokenListener, Deferred.DeferredHandler {
    public final FirebaseAppCheckTokenProvider a;

    public a_2(FirebaseAppCheckTokenProvider a) {
        this.a = a;
    }

    @Override
    public final void handle(Provider provider) {
        FirebaseAppCheckTokenProvider.a(this.a, provider);
    }

    @Override
    public final void onAppCheckTokenChanged(AppCheckTokenResult appCheckTokenResult) {
        FirebaseAppCheckTokenProvider.b(this.a, appCheckTokenResult);
    }
}
