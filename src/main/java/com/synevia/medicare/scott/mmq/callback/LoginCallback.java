/*
 * Lets a caller ask its implementer to show a login dialog.
 */
package com.synevia.medicare.scott.mmq.callback;

public interface LoginCallback {

    void requestShowLoginDialog();

}
