// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth SDK, not served here): the
// result of a sign-in or account creation made by the stand-in FirebaseAuth of this process.
package com.google.firebase.auth;

public interface AuthResult {

    /** The account that was signed in (or created and signed in). */
    FirebaseUser getUser();
}
