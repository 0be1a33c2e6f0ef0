// Stand-in for com.google.firebase.auth.UserProfileChangeRequest (Firebase Auth SDK, not served
// here): the profile change that FirebaseUser.updateProfile applies; only the display name.
package com.google.firebase.auth;

public class UserProfileChangeRequest {

    private final String displayName;
    private final boolean displayNameSet;

    private UserProfileChangeRequest(String displayName, boolean displayNameSet) {
        this.displayName = displayName;
        this.displayNameSet = displayNameSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Whether the request changes the display name at all (null then removes it). */
    boolean isDisplayNameSet() {
        return displayNameSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;

        public Builder() {
        }

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayName, displayNameSet);
        }
    }
}
