// Stand-in for the Applozic chat SDK (not served): the result of a registration call; the app
// only passes it around and logs it.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {
}
