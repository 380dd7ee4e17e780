/*
 * Event tagged CHANGE_DET_STATE that reports a detector connection state, each state with its
 * display text, plus an optional port name.
 */
package ru.solvetra.AlissumDesktop.model.events;

import java.util.Optional;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;

public class ChangeDetStateEvent implements MainEvent {

    public enum Type {
        FIND("Поиск устройства"),
        NOT_FOUND("Устройство не найдено"),
        CONNECTED("Устройство подключено"),
        DISCONNECTED("Устройство отключено");

        private final String str;

        Type(String str) {
            this.str = str;
        }

        public String getStr() {
            return str;
        }
    }

    Type type;
    /**
     * Stays empty unless the two-argument constructor is used, where Optional.of throws
     * NullPointerException for a null port name.
     */
    Optional<String> portName = Optional.empty();

    public ChangeDetStateEvent(Type type) {
        this.type = type;
    }

    public ChangeDetStateEvent(Type type, String portName) {
        this.type = type;
        this.portName = Optional.of(portName);
    }

    @Override
    public MainEventType eventType() {
        return MainEventType.CHANGE_DET_STATE;
    }

    public Type getType() {
        return type;
    }

    public Optional<String> getPortName() {
        return portName;
    }


}
