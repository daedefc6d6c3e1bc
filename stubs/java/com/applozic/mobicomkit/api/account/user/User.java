// Stand-in for the Applozic chat SDK (not served): the chat user handed to UserLoginTask.
package com.applozic.mobicomkit.api.account.user;

/**
 * Holds chat-user fields, of which only userId can be read back; AuthenticationType stores each
 * code as a short.
 */
public class User {

    public enum AuthenticationType {
        CLIENT(0), APPLOZIC(1), FACEBOOK(2);

        private final short value;

        AuthenticationType(int value) {
            this.value = (short) value;
        }

        public Short getValue() {
            return value;
        }
    }

    private String userId;
    private String email;
    private String password;
    private String displayName;
    private String contactNumber;
    private String imageLink;
    private Short authenticationTypeId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public void setAuthenticationTypeId(Short authenticationTypeId) {
        this.authenticationTypeId = authenticationTypeId;
    }
}
