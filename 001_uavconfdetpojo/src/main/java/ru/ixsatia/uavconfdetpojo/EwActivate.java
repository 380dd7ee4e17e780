package ru.ixsatia.uavconfdetpojo;

/**
 * Activation mode; this enum holds no duration for TIMEOUT.
 */
public enum EwActivate {
	
	/**
	 * Постоянно
	 */
	ALWAYS,

	/**
	 * По времени
	 */
	TIMEOUT;

}
