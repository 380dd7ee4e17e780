/*
 * Mutable holder for the state of one extra EW output: an int id, its EwState value and an
 * optional error description, all settable after construction.
 */
package ru.ixsatia.uavconfdetpojo;

/**
 * Состояние дополнительного EW выхода
 *
 */
public class EwOutputState {

	/**
	 * Output number; nothing here checks it for range or uniqueness.
	 */
	int id;
	EwState state;
	/**
	 * описание ошибки, если есть
	 */
	String error;

	public EwOutputState(int id, EwState state, String error) {
		this.id = id;
		this.state = state;
		this.error = error;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public EwState getState() {
		return state;
	}

	public void setState(EwState state) {
		this.state = state;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
