/*
 * Holds a plotting grid as two axis arrays plus a matrix of cells, each cell carrying a level, a
 * colour and a priority, and serves them back through the MatrixData getters. Cells are looked up
 * as matrix[iX][iY], so the outer array runs along x and each inner array along y.
 */
package ru.ixsatia.uavconfdetpojo.ui.impl.swing;

import ru.ixsatia.uavconfdetpojo.ui.MatrixData;

public class MatrixDataImpl implements MatrixData {

    /**
     * One grid cell; the colour is an int handed on as-is by getColor.
     */
    public static class MatrixDataUnit {
        private final double level;
        private final int color;
        private final int priority;

        /**
         * The argument order (color, level, priority) differs from the field order, so callers
         * must pass colour first.
         */
        public MatrixDataUnit(int color, double level, int priority) {
            this.color = color;
            this.level = level;
            this.priority = priority;
        }
    }

    double[] x;
    double[] y;
    MatrixDataUnit[][] matrix;

    /**
     * The three arrays are kept by reference, not copied; later changes by the caller show through
     * the getters.
     */
    public MatrixDataImpl(double[] x, double[] y, MatrixDataUnit[][] matrix) {
        this.x = x;
        this.y = y;
        this.matrix = matrix;
    }

    @Override
    public int getCountX() {
        return x.length;
    }

    @Override
    public int getCountY() {
        return y.length;
    }

    @Override
    public double getX(int iX) {
        return x[iX];
    }

    @Override
    public double getY(int iY) {
        return y[iY];
    }

    @Override
    public double getLevel(int iX, int iY) {
        // An index outside the arrays throws ArrayIndexOutOfBoundsException, and a null cell
        // throws NullPointerException.
        return matrix[iX][iY].level;
    }

    @Override
    public int getColor(int iX, int iY) {
        return matrix[iX][iY].color;
    }

    @Override
    public int getPriority(int iX, int iY) {
        return matrix[iX][iY].priority;
    }
}
