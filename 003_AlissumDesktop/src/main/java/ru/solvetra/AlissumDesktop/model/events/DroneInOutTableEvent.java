/*
 * Event tagged UPDATE_DRONE_IN_OUT that hands listeners the DroneInOutTableModel object passed to
 * its constructor, holding that reference rather than a copy.
 */
package ru.solvetra.AlissumDesktop.model.events;

import ru.solvetra.AlissumDesktop.model.DroneInOutTableModel;
import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;

public class DroneInOutTableEvent implements MainEvent {
    private DroneInOutTableModel droneInOutTableModel;

    public DroneInOutTableEvent(DroneInOutTableModel ddTable) {
        this.droneInOutTableModel = ddTable;
    }

    @Override
    public MainEventType eventType() {
        return MainEventType.UPDATE_DRONE_IN_OUT;
    }

    public DroneInOutTableModel getDroneInOutTableModel() {
        return droneInOutTableModel;
    }
}
