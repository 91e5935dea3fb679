// Stand-in for Cloud Firestore, which no registry here serves: a small in-memory document store
// with only the members this app calls. Documents live as long as the process; each write tells
// the listeners of that document, on the main thread, as Firestore does.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp

class FirebaseFirestore internal constructor() {
    private val documents = HashMap<String, Map<String, Any?>>()
    private val listeners = HashMap<String, MutableList<EventListener<DocumentSnapshot>>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    internal fun write(path: String, data: Map<String, Any?>) {
        val stored = HashMap(data)
        val told = synchronized(this) {
            documents[path] = stored
            listeners[path].orEmpty().toList()
        }
        told.forEach { deliver(path, it, DocumentSnapshot(stored)) }
    }

    internal fun listen(path: String, listener: EventListener<DocumentSnapshot>): ListenerRegistration {
        val snapshot = synchronized(this) {
            listeners.getOrPut(path) { mutableListOf() } += listener
            DocumentSnapshot(documents[path])
        }
        deliver(path, listener, snapshot)
        return ListenerRegistration { synchronized(this) { listeners[path]?.remove(listener) } }
    }

    // A listener removed before the main thread comes to it is told nothing.
    private fun deliver(path: String, listener: EventListener<DocumentSnapshot>, snapshot: DocumentSnapshot) {
        Handler(Looper.getMainLooper()).post {
            if (synchronized(this) { listeners[path]?.contains(listener) == true }) listener.onEvent(snapshot, null)
        }
    }

    internal companion object {
        val instance = FirebaseFirestore()
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    /** Replaces the whole document; the returned Task is already complete. */
    fun set(data: Map<String, Any?>): Task<Void> {
        db.write(path, data)
        return Tasks.forResult(null)
    }

    /** Tells [listener] of the document as it is now, then after each write, until removed. */
    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>) = db.listen(path, listener)
}

/** A document as it was when read; [data] is null when it doesn't exist. */
class DocumentSnapshot internal constructor(private val data: Map<String, Any?>?) {
    fun exists() = data != null
    fun getLong(field: String) = (data?.get(field) as Number?)?.toLong()
    fun getBoolean(field: String) = data?.get(field) as Boolean?
    fun getString(field: String) = data?.get(field) as String?
    fun getTimestamp(field: String) = data?.get(field) as Timestamp?
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
