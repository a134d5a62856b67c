/*
 * Stand-in for the licence manager's refusal.
 */
package org.jkiss.lm;

public class LMValidateException extends Exception {

    public LMValidateException(String message) {
        super(message);
    }
}
