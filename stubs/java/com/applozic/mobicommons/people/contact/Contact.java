// Stand-in for the Applozic chat SDK (not served): a chat contact.
package com.applozic.mobicommons.people.contact;

public class Contact {

    private String userId;
    private String displayName;

    public Contact(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
