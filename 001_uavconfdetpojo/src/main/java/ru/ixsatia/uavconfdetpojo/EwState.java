package ru.ixsatia.uavconfdetpojo;

/**
 * OFF and DISABLE are separate constants, so a test for "not ON" covers both, and ERROR as well.
 */
public enum EwState {

	/**
	 * Включено
	 */
	ON,
	
	/**
	 * Выключено
	 */
	OFF,

	/**
	 * Отключено
	 */
	DISABLE,

	/**
	 * Ошибка
	 */
	ERROR;
	
}
