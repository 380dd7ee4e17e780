/*
 * Event tagged UPDATE_SPECT that carries one ScanResultBarData object, given at construction, to
 * listeners.
 */
package ru.solvetra.AlissumDesktop.model.events;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.ixsatia.uavconfdetpojo.ui.ScanResultBarData;

public class ScanResultBarDataEvent implements MainEvent {
    ScanResultBarData data;

    @Override
    public MainEventType eventType() {
        return MainEventType.UPDATE_SPECT;
    }

    public ScanResultBarDataEvent(ScanResultBarData data) {
        this.data = data;
    }

    public ScanResultBarData getData() {
        return data;
    }
}
