/*
 * Hands an exception to an implementer, which decides how to react to it.
 */
package com.synevia.medicare.scott.mmq.callback;

public interface MMQErrorCallback {
    void handleError(Exception ex);
}
