/*
 * A checked exception that adds nothing beyond what Exception provides.
 */
package com.garridor.util;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 5993097475131274314L;
};
