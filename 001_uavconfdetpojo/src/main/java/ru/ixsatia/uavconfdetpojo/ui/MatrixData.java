/*
 * Read-only grid of cells: X and Y coordinates plus a level, color and priority for each cell.
 */
package ru.ixsatia.uavconfdetpojo.ui;

public interface MatrixData {

    public int getCountX();

    public int getCountY();

    public double getX(int i);

    public double getY(int j);

    public double getLevel(int i, int j);

    public int getColor(int i, int j);

    public int getPriority(int i, int j);
}
