/*
 * Reply with a single flag saying whether masking was set. The flag is fixed at construction and
 * read through isMask, as no setter exists.
 */
package ru.ixsatia.uavconfdetpojo.msg;

import ru.ixsatia.uavconfdetpojo.doc.UavDoc;

@UavDoc("Результат установки маскирования")
public class MaskResultMsg extends Msg {
	@UavDoc("Маскирование установлено")
	boolean mask;

	public MaskResultMsg(boolean mask) {
		super(MsgType.MASK_RESULT);
		this.mask = mask;
	}

	public boolean isMask() {
		return mask;
	}
}
