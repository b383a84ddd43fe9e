/* Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): see FirebaseAuth and the README. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
