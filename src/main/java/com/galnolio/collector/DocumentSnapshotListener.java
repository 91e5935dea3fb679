package com.galnolio.collector;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

/** Forwards document snapshots to CollectorProfileManager. */
public final class DocumentSnapshotListener implements EventListener { @Override public final void onEvent(Object snapshot, FirebaseFirestoreException error) { CollectorProfileManager.onSnapshot((DocumentSnapshot) snapshot, error); } }
