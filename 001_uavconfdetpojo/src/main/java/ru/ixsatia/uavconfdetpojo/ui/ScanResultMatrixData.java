/*
 * Accumulates scan result messages into a grid with one row per scan, in epoch order, and one
 * column per frequency, kept in ascending order. A frequency within 0.1 MHz of a known one shares
 * that column. A cell with no measurement holds a default result at minLvl with SigType.NONE, so
 * every row has as many entries as freqValues. Messages arrive through accept or addScan, and the
 * chart reads the grid through the MatrixData getters, with level normalised between the
 * configured minimum and maximum.
 */
package ru.ixsatia.uavconfdetpojo.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import ru.ixsatia.uavconfdetpojo.FreqScanResult;
import ru.ixsatia.uavconfdetpojo.SigType;
import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.MsgType;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

public class ScanResultMatrixData implements MatrixData, Consumer<Msg>{
	
	private static final double
		MAX_FREQ_ERR = 0.1;
	
	List<Double> freqValues = new ArrayList<>();
	List<Double> timeValues = new ArrayList<>();
	List<List<FreqScanResult>> data = new ArrayList<>();
	private double minLvl, deltaLvl;
	private double minEpoch = Double.MAX_VALUE;
	private boolean absotuleEpoch = true;
	private boolean sigTypeColor = true;
	
	public ScanResultMatrixData(double minLvl, double maxLvl) {
		this.minLvl = minLvl;
		deltaLvl = maxLvl - minLvl;
	}
	
	@Override
	public synchronized int getCountX() {
		return freqValues.size();
	}

	@Override
	public synchronized int getCountY() {
		return timeValues.size();
	}

	@Override
	public synchronized double getX(final int i) {
		return freqValues.get(i);
	}

	@Override
	public synchronized double getY(final int i) {
		// When absotuleEpoch is false, times are relative to the smallest epoch added so far.
		return timeValues.get(i) - (absotuleEpoch ? 0 : minEpoch);
	}

	/**
	 * Maps RSSI linearly so that minLvl gives 0 and maxLvl gives 1; with -100..-40, an RSSI of -70
	 * gives 0.5, and default cells give 0.
	 */
	@Override
	public double getLevel(final int iX, final int iY) {
		return (get(iX, iY).getRssi() - minLvl) / deltaLvl;
	}
	
	@Override
	public int getColor(final int iX, final int iY) {
		return sigTypeColor
			? get(iX, iY).getType().getColor()
			: SigType.NONE.getColor();
	}
	
	@Override
	public int getPriority(final int iX, final int iY) {
		return get(iX, iY).getType().getPriority() * 1000 + (int)get(iX, iY).getRssi();
	}
	
	public synchronized FreqScanResult get(final int iX, final int iY) {
		return data.get(iY).get(iX);
	}
	
	/**
	 * Rejects an epoch earlier than the last one before any state changes, while an equal epoch is
	 * accepted; new frequencies are registered first so that the row built next covers every
	 * column.
	 */
	public synchronized void addScan(final ScanResultMsg srm) {
		final long addedEpoch = srm.getEpoch();
		if(timeValues.isEmpty() == false) {
			final Double lastEpoch = timeValues.get(timeValues.size() - 1);
			if(addedEpoch < lastEpoch)
				throw new IllegalArgumentException("bad epoch: new data epoch: " + addedEpoch + " last epoch: " + lastEpoch.longValue());
		}
		final ArrayList<FreqScanResult> scanList = new ArrayList<>();
		for(FreqScanResult fsr: srm.getFreqs()) {
			final float freq = fsr.getFreqMHz();
			if(getFreqIndex(freq) == -1)
				addFreq(freq);
		}
		// для каждой известной частоты берём значение из скана или значение по умолчанию
		final int size = freqValues.size();
		for(int i = 0; i < size; i++) {
			final Double freq = freqValues.get(i);
			// Takes the first scan entry, in scan order, that lies within 0.1 MHz of the column,
			// so for entries 2400.0 and 2400.05 only one of them is stored.
			final Optional<FreqScanResult> optFsr = findByFreq(srm, freq);
			scanList.add(
				optFsr.orElseGet(
					()->defaultFsr(freq)
				)
			);
		}
		final double epoch = srm.getEpoch();
		if(epoch < minEpoch)
			minEpoch = epoch;
		timeValues.add(epoch);
		data.add(scanList);
	}
	
	/**
	 * Resets only the data and the epoch minimum; absotuleEpoch and sigTypeColor keep their
	 * settings.
	 */
	public synchronized void clear() {
		minEpoch = Double.MAX_VALUE;
		timeValues.clear();
		freqValues.clear();
		data.clear();
	}
	
	public void setListScanResultMsg(List<ScanResultMsg> list) {
		clear();
		for(ScanResultMsg srm: list)
			addScan(srm);
	}
	
	public boolean isAbsotuleEpoch() {
		return absotuleEpoch;
	}
	
	public void setAbsotuleEpoch(boolean absotuleEpoch) {
		this.absotuleEpoch = absotuleEpoch;
	}
	
	/**
	 * Inserts after the last value below freq; for 100, 200, 300 and freq 250 the index becomes 2,
	 * and each existing row gets a default cell at that index so it stays aligned.
	 */
	private void addFreq(double freq) {
		// ищем индекс в который вставить
		int insertIndex = -1;

		// проходим список до первой частоты, не меньшей добавляемой
		for(int i = 0; i < freqValues.size() && freqValues.get(i) < freq; i++)
			insertIndex = i;
		
		// смещаем на следующее и так оно и закладывается на индекс вне границ если за границами (вконец)
		insertIndex++;
		
		freqValues.add(insertIndex, freq);
		for(List<FreqScanResult> listByFreq: data)
			listByFreq.add(insertIndex, defaultFsr(freq));
	}
	
	private Optional<FreqScanResult> findByFreq(ScanResultMsg srm, double freq) {
		for(FreqScanResult fsr: srm.getFreqs()) {
			final double delta = freq - fsr.getFreqMHz();
			if(delta <= MAX_FREQ_ERR && delta >= -MAX_FREQ_ERR)
				return Optional.of(fsr);
		}
		return Optional.empty();
	}
	
	private int getFreqIndex(double freq) {
		final int size = freqValues.size();
		for(int i = 0; i < size; i++) {
			double delta = freq - freqValues.get(i);
			if(delta <= MAX_FREQ_ERR && delta >= -MAX_FREQ_ERR)
				return i;
		}
		return -1;
	}
	
	private FreqScanResult defaultFsr(double freq) {
		return new FreqScanResult((float)freq, (float)minLvl, true, SigType.NONE);
	}
	
	public boolean isSigTypeColor() {
		return sigTypeColor;
	}
	
	public void setSigTypeColor(boolean sigTypeColor) {
		this.sigTypeColor = sigTypeColor;
	}

	@Override
	public void accept(final Msg msg) {
		// Other message types are ignored, so the cast only ever sees SCAN_RESULT messages.
		if(msg.getType() != MsgType.SCAN_RESULT)
			return;
		addScan((ScanResultMsg)msg);
	}
}
