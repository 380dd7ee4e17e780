/*
 * Backs BarChartData with an x array and a parallel array of ListDataUnit entries, each holding a
 * bar's value, color, level and priority. getCountX uses only the length of x, so arr needs at
 * least as many entries as x, or a getter throws ArrayIndexOutOfBoundsException.
 */
package ru.ixsatia.uavconfdetpojo.ui;

public class BarChartDataImpl implements BarChartData{
    ListDataUnit[] arr;
    double[] x;
    public int getCountX() {
        return x.length;
    }
    static public class ListDataUnit {
        private final double level;
        private final int color;
        private final double value;
        private final int prior;
        public ListDataUnit(double value, int color, double level, int prior) {
            this.value = value;
            this.color = color;
            this.level = level;
            this.prior = prior;
        }
    }
    /**
     * Stores both arrays as given, so later changes to them show through the getters.
     */
    public BarChartDataImpl(double[] x, ListDataUnit[] arr) {
        this.arr = arr;
        this.x = x;
    }

    public double getX(int iX) {
        return x[iX];
    }

    public double getLevel(int iX) {
        return this.arr[iX].level;
    }

    public int getColor(int iX) {
        return this.arr[iX].color;
    }

    public double getValue(int iX) {
        return this.arr[iX].value;
    }

    @Override
    public int getPriority(int iX) {
        return this.arr[iX].prior;
    }
}
