/*
 * Parameterless request for the AI selection priority, typed GET_AI_PRIOR.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос приоритета селекции ИИ")
public class GetAiPriorMsg extends Msg {
	public GetAiPriorMsg() {
		super(MsgType.GET_AI_PRIOR);
	}
}
