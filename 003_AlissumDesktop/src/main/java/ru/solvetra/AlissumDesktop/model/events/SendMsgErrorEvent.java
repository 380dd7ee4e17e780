/*
 * Event tagged SEND_MSG_ERROR that carries the error text given at construction to listeners.
 */
package ru.solvetra.AlissumDesktop.model.events;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;

public class SendMsgErrorEvent implements MainEvent {
    String message;

    public SendMsgErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public MainEventType eventType() {
        return MainEventType.SEND_MSG_ERROR;
    }
}
