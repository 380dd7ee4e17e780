/*
 * Checked exception that MainModel raises when no device is connected or its settings cannot be
 * read.
 */
package ru.solvetra.AlissumDesktop.model;

public class MainModelException  extends Exception {

    public MainModelException(String message) {
        super(message);
    }

    public MainModelException(String message, Throwable cause) {
        super(message, cause);
    }
}
