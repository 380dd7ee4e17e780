/*
 * Value object for one detected signal: its SigType, its start and end epochs, the scan results
 * collected for it, and a centre, start and end frequency in MHz. equals and hashCode cover all
 * seven fields, so adding to the freqs list changes both. The nested Ttl subclass adds a counter
 * that DroneDetector uses to promote and drop detections.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.List;
import java.util.Objects;

public class DroneDetection {

	SigType sigType;
	long startEpoch;
	long endEpoch;
	/**
	 * Stored as given; DroneDetector passes a mutable ArrayList and appends one FreqScanResult for
	 * each matching scan.
	 */
	List<FreqScanResult> freqs;
	float freqMHz;
	float startFreqMHz;
	float endFreqMHz;
	
	public DroneDetection(SigType sigType, long startEpoch, long endEpoch, List<FreqScanResult> freqs, float freqMHz,
			float startFreqMHz, float endFreqMHz) {
		this.sigType = sigType;
		this.startEpoch = startEpoch;
		this.endEpoch = endEpoch;
		this.freqs = freqs;
		this.freqMHz = freqMHz;
		this.startFreqMHz = startFreqMHz;
		this.endFreqMHz = endFreqMHz;
	}

	public SigType getSigType() {
		return sigType;
	}

	public void setSigType(SigType sigType) {
		this.sigType = sigType;
	}

	public long getStartEpoch() {
		return startEpoch;
	}

	public void setStartEpoch(long startEpoch) {
		this.startEpoch = startEpoch;
	}

	public long getEndEpoch() {
		return endEpoch;
	}

	public void setEndEpoch(long endEpoch) {
		this.endEpoch = endEpoch;
	}

	public List<FreqScanResult> getFreqs() {
		return freqs;
	}

	public void setFreqs(List<FreqScanResult> freqs) {
		this.freqs = freqs;
	}

	public float getFreqMHz() {
		return freqMHz;
	}

	public void setFreqMHz(float freqMHz) {
		this.freqMHz = freqMHz;
	}

	public float getStartFreqMHz() {
		return startFreqMHz;
	}

	public void setStartFreqMHz(float startFreqMHz) {
		this.startFreqMHz = startFreqMHz;
	}

	public float getEndFreqMHz() {
		return endFreqMHz;
	}

	public void setEndFreqMHz(float endFreqMHz) {
		this.endFreqMHz = endFreqMHz;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 37 * hash + Objects.hashCode(this.sigType);
		// Folds the 64-bit epoch into an int the same way Long.hashCode does.
		hash = 37 * hash + (int) (this.startEpoch ^ (this.startEpoch >>> 32));
		hash = 37 * hash + (int) (this.endEpoch ^ (this.endEpoch >>> 32));
		hash = 37 * hash + Objects.hashCode(this.freqs);
		hash = 37 * hash + Float.floatToIntBits(this.freqMHz);
		hash = 37 * hash + Float.floatToIntBits(this.startFreqMHz);
		hash = 37 * hash + Float.floatToIntBits(this.endFreqMHz);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// A Ttl equals a plain DroneDetection with the same fields, because ttl is not compared.
		if (obj instanceof DroneDetection other) {
			if (this.startEpoch != other.startEpoch) {
				return false;
			}
			if (this.endEpoch != other.endEpoch) {
				return false;
			}
			// Comparing bit patterns makes NaN equal to NaN and makes 0.0 differ from -0.0, which
			// stays consistent with hashCode.
			if (Float.floatToIntBits(this.freqMHz) != Float.floatToIntBits(other.freqMHz)) {
				return false;
			}
			if (Float.floatToIntBits(this.startFreqMHz) != Float.floatToIntBits(other.startFreqMHz)) {
				return false;
			}
			if (Float.floatToIntBits(this.endFreqMHz) != Float.floatToIntBits(other.endFreqMHz)) {
				return false;
			}
			if (this.sigType != other.sigType) {
				return false;
			}
			return Objects.equals(this.freqs, other.freqs);
		} else {
			return false;
		}
	}


	/**
	 * Обнаружение дрона с учетом ttl
	 *
	 */
	public static class Ttl extends DroneDetection {
		
		/**
		 * Starts at 0. DroneDetector sets it to 1 for a new candidate and raises it on each
		 * matching scan; at MAX_TTL it promotes the candidate and resets the counter to 0. After
		 * that the counter counts scans without a match and goes back to 0 on each match.
		 */
		int ttl = 0;

		public Ttl(SigType sigType, long startEpoch, long endEpoch, List<FreqScanResult> freqs, float freqMHz,
				float startFreqMHz, float endFreqMHz) {
			
			super(sigType, startEpoch, endEpoch, freqs, freqMHz, startFreqMHz, endFreqMHz);
		}

		public int getTtl() {
			return ttl;
		}

		public void setTtl(int ttl) {
			this.ttl = ttl;
		}
		
	}
}
