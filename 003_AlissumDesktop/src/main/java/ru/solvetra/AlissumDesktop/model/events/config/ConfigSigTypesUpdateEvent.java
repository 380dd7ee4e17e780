/*
 * Event that reports signal type settings as UPDATE_SIG_TYPES: an ordered list of the selected
 * types and a set of the supported ones.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import java.util.List;
import java.util.Set;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigSigTypesModel;
import ru.ixsatia.uavconfdetpojo.SigType;

public class ConfigSigTypesUpdateEvent implements MainEvent {
  /**
   * Selected types, taken from getSelectedSigTypes when the event is built from the model.
   */
  List<SigType> detTypes;
  Set<SigType> supportedDetectSigTypes;

  public ConfigSigTypesUpdateEvent(List<SigType> detTypes, Set<SigType> supportedDetectSigTypes) {
    this.detTypes = detTypes;
    this.supportedDetectSigTypes = supportedDetectSigTypes;
  }

  /**
   * Passes true to getSupportedSigTypes, so the set is whatever the model returns for that flag;
   * both collections are stored as returned, without copying.
   */
  public ConfigSigTypesUpdateEvent(ConfigSigTypesModel sigTypesModel) {
    this(
        sigTypesModel.getSelectedSigTypes(),
        sigTypesModel.getSupportedSigTypes(true)
    );
  }

  public List<SigType> getDetTypes() {
    return detTypes;
  }

  public Set<SigType> getSupportedDetectSigTypes() {
    return supportedDetectSigTypes;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_SIG_TYPES;
  }
}
