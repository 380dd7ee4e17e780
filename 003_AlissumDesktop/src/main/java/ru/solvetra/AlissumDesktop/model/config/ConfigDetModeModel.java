/*
 * Tracks the detector mode from the latest ConfigMsg. setDetMode writes the new mode into that
 * stored message and passes the whole message to the change action, so updateByConfigMsg has to
 * run first.
 */
package ru.solvetra.AlissumDesktop.model.config;

import ru.ixsatia.uavconfdetpojo.DetMode;
import ru.ixsatia.uavconfdetpojo.msg.ConfigMsg;

public class ConfigDetModeModel extends ConfigModel<ConfigMsg> {
    ConfigMsg config;
    DetMode detMode;

    @Override
    public void updateByConfigMsg(ConfigMsg configMsg){
        config = configMsg;
        detMode = config.getMode();
    }

    public void setDetMode(DetMode detMode) {
        this.detMode = detMode;
        applyConfigChanges();
    }

    public DetMode getDetMode() {
        return detMode;
    }

    @Override
    protected void applyConfigChanges() {
        config.setMode(detMode);
        onChangeAction.accept(config);
    }
}
