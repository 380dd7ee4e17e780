/*
 * Adapts one scan message to bar chart data: each frequency entry becomes a bar at its frequency,
 * with its RSSI as the value, coloured by signal type unless sigTypeColor is off.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

public class ScanResultBarData implements BarChartData{
	
	ScanResultMsg scan;
	boolean sigTypeColor = true;
	
	@Override
	public double getX(final int iX) {
		return scan.getFreqs().get(iX).getFreqMHz();
	}

	@Override
	public double getValue(final int iX) {
		return scan.getFreqs().get(iX).getRssi();
	}

	@Override
	public double getLevel(final int iX) {
		return 1.0;
	}

	@Override
	public int getColor(final int iX) {
		return sigTypeColor
			? scan.getFreqs().get(iX).getType().getColor()
			: SigType.NONE.getColor();
	}

	@Override
	public int getCountX() {
		// Only this getter checks for a missing scan; the others assume setScan has been called.
		if(scan == null)
			return 0;
		return scan.getFreqs().size();
	}

	public ScanResultMsg getScan() {
		return scan;
	}

	public void setScan(ScanResultMsg scan) {
		this.scan = scan;
	}

	public boolean isSigTypeColor() {
		return sigTypeColor;
	}

	public void setSigTypeColor(boolean sigTypeColor) {
		this.sigTypeColor = sigTypeColor;
	}

	@Override
	public int getPriority(final int iX) {
		// Priority 2 with RSSI -70.6 gives 2000 - 70 = 1930, because the cast truncates toward
		// zero.
		return scan.getFreqs().get(iX).getType().getPriority() * 1000 + (int)getValue(iX);
	}
}
