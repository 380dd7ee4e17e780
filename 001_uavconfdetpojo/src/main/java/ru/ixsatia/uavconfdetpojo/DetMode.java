/*
 * Lists four detection modes, each with a full and a short Russian label. toString returns the
 * full label, so printing a mode shows that label instead of the constant name.
 */
package ru.ixsatia.uavconfdetpojo;

public enum DetMode {
	ECO("Экономичный", "Экон"),
	BASE("Стандартный", "Станд"),
	AUTO("Авто", "Авто"),
	CONT("Непрерывный", "Непр");
	
	String name;
	String shortName;
	DetMode(String name, String shortName) {
		this.name = name;
		this.shortName = shortName;
	}
	
	public String getName() {
		return name;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	@Override 
	public String toString() {
		return name;
	}

}
