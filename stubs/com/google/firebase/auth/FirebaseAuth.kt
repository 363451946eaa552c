// Stand-in for Firebase Auth (sign-in), which no registry here serves: nobody is signed in until
// code sets currentUser.
package com.google.firebase.auth

class FirebaseAuth {
    /**
     * This property can be set here; in Firebase Auth, currentUser is read-only and follows
     * sign-in.
     */
    var currentUser: FirebaseUser? = null

    companion object {
        private val instance = FirebaseAuth()

        fun getInstance() = instance
    }
}

class FirebaseUser(val uid: String)
