/*
 * Parameterless request for the frequency range settings, typed GET_CONFIG_RANGES, no fields.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Запрос настроек частотных диапазонов")
public class GetConfigRangesMsg extends Msg {
	public GetConfigRangesMsg() {
		super(MsgType.GET_CONFIG_RANGES);
	}
}
