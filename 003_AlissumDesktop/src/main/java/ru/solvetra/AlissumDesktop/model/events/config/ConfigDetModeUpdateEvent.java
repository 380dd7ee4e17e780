/*
 * Event that announces a detection mode change as UPDATE_DET_MODE, holding only the DetMode value.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigDetModeModel;
import ru.ixsatia.uavconfdetpojo.DetMode;

public class ConfigDetModeUpdateEvent implements MainEvent {
  DetMode detMode;

  public ConfigDetModeUpdateEvent(DetMode detMode) {
    this.detMode = detMode;
  }

  /**
   * Pulls the mode out of the model once, so a caller holding either a raw DetMode or the model
   * builds the same event.
   */
  public ConfigDetModeUpdateEvent(ConfigDetModeModel detModeModel) {
    this.detMode = detModeModel.getDetMode();
  }

  public DetMode getDetMode() {
    return detMode;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_DET_MODE;
  }
}
