/*
 * Event that carries the current AI prior choice and the list of supported choices, both read from
 * a ConfigAiPriorModel, tagged UPDATE_AI_PRIOR.
 */
package ru.solvetra.AlissumDesktop.model.events.config;

import java.util.List;

import ru.solvetra.AlissumDesktop.model.MainEvent;
import ru.solvetra.AlissumDesktop.model.MainEventType;
import ru.solvetra.AlissumDesktop.model.config.ConfigAiPriorModel;

public class ConfigAiPriorUpdateEvent implements MainEvent {

  ConfigAiPriorModel.AiPriorWrapper aiPrior;
  List<ConfigAiPriorModel.AiPriorWrapper> supportedAiPriors;

  /**
   * The model's getters are called once here, and the event keeps the references they return.
   */
  public ConfigAiPriorUpdateEvent(ConfigAiPriorModel aiPriorModel) {
    this.aiPrior = aiPriorModel.getAiPrior();
    this.supportedAiPriors = aiPriorModel.getSupportedAiPriors();
  }

  public ConfigAiPriorModel.AiPriorWrapper getAiPrior() {
    return aiPrior;
  }

  public List<ConfigAiPriorModel.AiPriorWrapper> getSupportedAiPriors() {
    return supportedAiPriors;
  }

  @Override
  public MainEventType eventType() {
    return MainEventType.UPDATE_AI_PRIOR;
  }
}
