/* Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): see FirebaseAuth and the README. */
package com.google.firebase.auth;

public interface AuthResult {
}
