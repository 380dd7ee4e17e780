/*
 * Describes one extra EW output by an id, an English and a Russian description, and its list of
 * ConfParam entries, all stored as passed and open to change through the setters.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.List;

import ru.ixsatia.uavconfdetpojo.cplus.UavPlus;

/**
 * Модель дополнительного EW выхода
 *
 */
public class EwOutput {

	int id;
	/**
	 * на английском
	 */
	String desc;
	/**
	 * на русском
	 */
	String descRu;
	/**
	 * Список параметров
	 */
	@UavPlus("ru.ixsatia.uavconfdetpojo.ConfParam")
	List<ConfParam> params;

	/**
	 * Keeps the params list as given, so any change the caller makes to that list shows through
	 * getParams.
	 */
	public EwOutput(int id, String desc, String descRu, List<ConfParam> params) {
		
		this.id = id;
		this.desc = desc;
		this.descRu = descRu;
		this.params = params;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDescRu() {
		return descRu;
	}

	public void setDescRu(String descRu) {
		this.descRu = descRu;
	}

	public List<ConfParam> getParams() {
		return params;
	}

	public void setParams(List<ConfParam> params) {
		this.params = params;
	}
	
	
}
