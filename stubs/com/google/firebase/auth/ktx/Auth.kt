// Stand-in for Firebase Auth's Kotlin entry point (see FirebaseAuth.kt): one auth per process.
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.instance
