/*
 * Names the three value kinds a ConfParam can declare through its type field.
 */
package ru.ixsatia.uavconfdetpojo;

public enum ConfParamType {

	STRING,
	NUMBER,
	BOOLEAN

}
