/*
 * Event that carries a single Indication value tagged UPDATE_INDICATION.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigIndicationModel;

public class ConfigIndicationUpdateEvent implements MainEvent {

  ConfigIndicationModel.Indication indication;

  public ConfigIndicationUpdateEvent(ConfigIndicationModel.Indication indication) {
    this.indication = indication;
  }

  /**
   * Delegates to the value constructor, so both paths store the indication the same way; the model
   * is not kept, only the Indication it returns at this moment.
   */
  public ConfigIndicationUpdateEvent(ConfigIndicationModel indicationModel) {
    this(
        indicationModel.getIndication()
    );
  }

  public ConfigIndicationModel.Indication getIndication() {
    return indication;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_INDICATION;
  }
}
