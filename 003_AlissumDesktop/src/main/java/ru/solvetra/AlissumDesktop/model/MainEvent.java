/*
 * Marks the events MainModel passes to its listeners, and each event names its kind through
 * eventType.
 */
package ru.solvetra.AlissumDesktop.model;

public interface MainEvent {
    public MainEventType eventType();
}
