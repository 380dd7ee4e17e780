/*
 * Holds the description of one configuration parameter: its name, descRu text, value type, numeric
 * bounds and a string regex. Nothing here checks a value against the bounds or the regex, and
 * every field is stored exactly as passed and can be replaced later through its setter.
 */
package ru.ixsatia.uavconfdetpojo;

public class ConfParam {

	String name;
	String descRu;
	ConfParamType type;
	/**
	 * Boxed Double, so numMin and numMax may be null, and unboxing either one without a null check
	 * throws.
	 */
	Double numMin;
	Double numMax;
	String strRegex;
	
	public ConfParam(String name, String descRu, ConfParamType type, Double numMin, Double numMax, String strRegex) {
		this.name = name;
		this.descRu = descRu;
		this.type = type;
		this.numMin = numMin;
		this.numMax = numMax;
		this.strRegex = strRegex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescRu() {
		return descRu;
	}

	public void setDescRu(String descRu) {
		this.descRu = descRu;
	}

	public ConfParamType getType() {
		return type;
	}

	public void setType(ConfParamType type) {
		this.type = type;
	}

	public Double getNumMin() {
		return numMin;
	}

	public void setNumMin(Double numMin) {
		this.numMin = numMin;
	}

	public Double getNumMax() {
		return numMax;
	}

	public void setNumMax(Double numMax) {
		this.numMax = numMax;
	}

	public String getStrRegex() {
		return strRegex;
	}

	public void setStrRegex(String strRegex) {
		this.strRegex = strRegex;
	}

	
}
