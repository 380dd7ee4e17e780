/*
 * Request with no payload whose constructor tags it GET_TEST_FREQ for the base class.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос состояния теста тракта на заданной частоте")
public class GetTestFreqMsg extends Msg {
	public GetTestFreqMsg() {
		super(MsgType.GET_TEST_FREQ);
	}
}
