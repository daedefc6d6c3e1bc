// Stand-in for the Applozic chat SDK (not served): a chat message; the app uses it only as a
// parameter type of MobiComKitActivityInterface.
package com.applozic.mobicomkit.api.conversation;

public class Message {
}
