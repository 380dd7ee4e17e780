/*
 * Event that forwards a ConfigRangesModel reference to listeners as UPDATE_CONFIG_RANGES; nothing
 * is copied, so the receiver reads the ranges from the model itself when it handles the event.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigRangesModel;

public class ConfigRangesUpdateEvent implements MainEvent {
  ConfigRangesModel configRangesModel;

  public ConfigRangesUpdateEvent(ConfigRangesModel configRangesModel) {
    this.configRangesModel = configRangesModel;
  }

  public ConfigRangesModel getConfigRangesModel() {
    return configRangesModel;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_CONFIG_RANGES;
  }
}
