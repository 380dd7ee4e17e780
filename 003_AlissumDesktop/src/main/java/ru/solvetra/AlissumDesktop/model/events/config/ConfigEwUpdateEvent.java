/*
 * Event that passes a ConfigEwTableCollector by reference to listeners under UPDATE_EW_CONFIG;
 * receivers read the table data through getEwTableCollector.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigEwTableCollector;

public class ConfigEwUpdateEvent implements MainEvent {

  ConfigEwTableCollector configEwTableCollector;

  public ConfigEwUpdateEvent(ConfigEwTableCollector configEwTableCollector) {
    this.configEwTableCollector = configEwTableCollector;
  }

  /**
   * The getter name drops the Config prefix of the field; it returns the same collector given to
   * the constructor.
   */
  public ConfigEwTableCollector getEwTableCollector() {
    return configEwTableCollector;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_EW_CONFIG;
  }
}
