package ru.ixsatia.uavconfdetpojo;

/**
 * DroneDetector does not use this. It signals through its two listeners instead.
 */
public enum DroneDetectionStatus {
	/**
	 * Дрон обнаружен впервые
	 */
	DRONE_IN,
	
	/**
	 * Дрон исчез
	 */
	DRONE_OUT
}
