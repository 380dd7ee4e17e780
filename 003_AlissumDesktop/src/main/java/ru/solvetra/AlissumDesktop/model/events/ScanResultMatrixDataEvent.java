/*
 * Event tagged UPDATE_SCAN_LOG that carries one ScanResultMatrixData object, given at
 * construction, to listeners.
 */
package ru.solvetra.AlissumDesktop.model.events;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.ixsatia.uavconfdetpojo.ui.ScanResultMatrixData;

public class ScanResultMatrixDataEvent implements MainEvent {
    ScanResultMatrixData data;

    @Override
    public MainEventType eventType() {
        return MainEventType.UPDATE_SCAN_LOG;
    }

    public ScanResultMatrixDataEvent(ScanResultMatrixData data) {
        this.data = data;
    }

    public ScanResultMatrixData getData() {
        return data;
    }
}
