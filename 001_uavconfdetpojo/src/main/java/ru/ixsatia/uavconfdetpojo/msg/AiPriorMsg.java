/*
 * AI_PRIOR message carrying the AI selection priority, which is DEFAULT unless a constructor
 * argument or the setter replaces it.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.AiPrior;
import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Установка приоритета селекции ИИ")
public class AiPriorMsg extends Msg {
    @UavDoc("Приоритет селекции ИИ")
    AiPrior aiPrior = AiPrior.DEFAULT;

    public AiPriorMsg() {
        super(MsgType.AI_PRIOR);
    }

    public AiPriorMsg(AiPrior aiPrior) {
        // Delegating to the no-arg constructor sets the message type first; the priority default
        // is then overwritten.
        this();
        this.aiPrior = aiPrior;
    }

    public AiPrior getAiPrior() {
        return aiPrior;
    }

    public void setAiPrior(AiPrior aiPrior) {
        this.aiPrior = aiPrior;
    }
}
