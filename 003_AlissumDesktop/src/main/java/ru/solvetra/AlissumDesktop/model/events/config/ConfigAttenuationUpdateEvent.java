/*
 * Event that hands a whole ConfigAttenuationModel to listeners under UPDATE_ATTEN; it stores the
 * model reference itself, so a receiver reads values from that model rather than from a snapshot.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigAttenuationModel;

public class ConfigAttenuationUpdateEvent implements MainEvent {

  private ConfigAttenuationModel model;

  public ConfigAttenuationUpdateEvent(ConfigAttenuationModel model) {
    this.model = model;
  }

  public ConfigAttenuationModel getModel() {
    return model;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_ATTEN;
  }
}
