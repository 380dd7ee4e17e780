package ru.solvetra.AlissumDesktop.model.events;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;

public class SendMsgErrorEvent implements MainEvent {
    String stackTrace;

    public SendMsgErrorEvent(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    @Override
    public MainEventType eventType() {
        return MainEventType.SEND_MSG_ERROR;
    }
}
