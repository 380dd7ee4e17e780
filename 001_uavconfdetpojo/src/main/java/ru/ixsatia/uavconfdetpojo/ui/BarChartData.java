/*
 * Read access to per-bar chart data indexed from 0 to getCountX minus one.
 */
package ru.ixsatia.uavconfdetpojo.ui;

public interface BarChartData {
    double getX(int iX);
    double getValue(int iX);
    double getLevel(int iX);
    int getColor(int iX);
    int getCountX();
    int getPriority(int iX);
}
