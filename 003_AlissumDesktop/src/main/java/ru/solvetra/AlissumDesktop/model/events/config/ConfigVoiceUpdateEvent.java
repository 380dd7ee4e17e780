/*
 * Event that carries a VoiceCfg value tagged UPDATE_VOICE_CFG.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigVoiceModel;

public class ConfigVoiceUpdateEvent implements MainEvent {

  ConfigVoiceModel.VoiceCfg voiceCfg;

  public ConfigVoiceUpdateEvent(ConfigVoiceModel.VoiceCfg voiceCfg) {
    this.voiceCfg = voiceCfg;
  }

  /**
   * Reads the VoiceCfg once through the model's getter and delegates to the value constructor; the
   * model itself is not kept.
   */
  public ConfigVoiceUpdateEvent(ConfigVoiceModel configVoiceModel) {
    this(configVoiceModel.getVoiceCfg());
  }

  public ConfigVoiceModel.VoiceCfg getVoiceCfg() {
    return voiceCfg;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_VOICE_CFG;
  }
}
