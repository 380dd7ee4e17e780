/*
 * Enum of AI selection priorities; each constant carries a Russian display label that toString
 * returns instead of the constant name.
 */
package ru.ixsatia.uavconfdetpojo;

/**
 * Приоритет селекции ИИ
 */
public enum AiPrior {
	DEFAULT("По умолчанию"),
	FIELD("Поле"),
	CITY("Город");

	String name;
	AiPrior(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

}
