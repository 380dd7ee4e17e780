package ru.ixsatia.uavconfdetpojo.ui;

/**
 * Размер прямоугольной области (ширина, высота) в точках
 */
public class SizeRect {
	private final int width, height;

	public SizeRect(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * размер, вмещающий оба прямоугольника
	 */
	public SizeRect merge(SizeRect other) {
		return new SizeRect(Math.max(width, other.width), Math.max(height, other.height));
	}
}
