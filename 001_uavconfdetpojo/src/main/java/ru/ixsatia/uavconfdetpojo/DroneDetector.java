package ru.ixsatia.uavconfdetpojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import ru.ixsatia.uavconfdetpojo.msg.Msg;
import ru.ixsatia.uavconfdetpojo.msg.ScanResultMsg;

/**
 * A band seen in MAX_TTL consecutive scans moves from candidate to consumer and fires the come
 * listener. For example, sightings on scans 1, 2 and 3 give ttl 1, 2, 3, and it is promoted on
 * scan 3. A consumer missed in MAX_TTL consecutive scans fires the leave listener and is removed.
 * Listener exceptions are caught and dropped.
 */
public class DroneDetector implements Consumer<Msg> {

	private static final int MAX_TTL = 3;
	private boolean useSystemEpoch = false;
	
	enum FreqState {
		NONE,      // нет такой частоты дрона
		CANDIDATE, // такая частота есть в списке candidates
		CONSUMER   // такая частота есть в списке consumers
	}
	
	HashMap<Float, DroneDetection.Ttl> candidateMap = new HashMap<>();
	HashMap<Float, DroneDetection.Ttl> consumerMap = new HashMap<>();
	
	Consumer<DroneDetection> droneComeListener = null;
	Consumer<DroneDetection> droneLeaveListener = null;
	
	public DroneDetector() {
	}
	
	public DroneDetector(Consumer<DroneDetection> droneComeListener,
			Consumer<DroneDetection> droneLeaveListener) {
		
		this.droneComeListener = droneComeListener;
		this.droneLeaveListener = droneLeaveListener;
	}
	
	@Override
	public void accept(Msg t) {
		
		// Нас интересует только сообщение, содержащее результат сканирования 
		if (t instanceof ScanResultMsg srm) {
			
			List<FreqScanResult> freqs = srm.getFreqs();
			final int freqSize = freqs.size();
			for (int i = 0; i < freqSize; i++) {
				
				FreqScanResult fsr = freqs.get(i);
				
				// A run of adjacent results of one detecting type yields one detection. Its key is
				// the run's center frequency, e.g. i=4, endIndex=9 gives center 4+5/2=6.
				if (fsr.getType().isDetect()) {
					
					int endIndex = getEndIndex(freqs, i);
					
					int centerIndex = i + (endIndex - i) / 2;
					
					FreqScanResult centerFsr = freqs.get(centerIndex);
					
					float freqMHz = centerFsr.getFreqMHz();
					FreqState state = FreqState.NONE;
					// Candidates are checked first, so a band present in both maps takes the
					// candidate path.
					Optional<DroneDetection.Ttl> current = getCandidate(freqMHz, fsr.getType());
					if (current.isPresent()) {
						state = FreqState.CANDIDATE;
					} else {
						current = getConsumer(freqMHz, fsr.getType());
						if (current.isPresent()) {
							state = FreqState.CONSUMER;
						}
					}
					
					// Ищем в текущем сегменте FSR с максимальной мощностью.
					FreqScanResult bestRssiFsr = centerFsr;
					// Starts from the center result, and the comparison is strict, so on equal
					// RSSI the center result is kept.
					for (int ii = i; ii <= endIndex; ii++) {
						FreqScanResult locFsr = freqs.get(ii);
						if (bestRssiFsr.getRssi() < locFsr.getRssi()) {
							bestRssiFsr = locFsr;
						}
					}
					
					switch (state) {
					case NONE:
						// Такой частоты нет в списках кандидатов-претендентов (матов) - добавляем в кандидаты
						float startFreqMHz = fsr.getFreqMHz();
						float endFreqMHz = freqs.get(endIndex).getFreqMHz();
						DroneDetection.Ttl newCand = new DroneDetection.Ttl(fsr.getType(), 
								getScanEpoch(srm), getScanEpoch(srm), 
								// bestRssi тоже добавляем
								new ArrayList<>(List.of(bestRssiFsr)), 
								freqMHz, startFreqMHz, endFreqMHz);
						// при добавлении делаем ttl = 1
						newCand.ttl = 1;
						candidateMap.put(freqMHz, newCand);
						
						break;
					case CANDIDATE:
						// Такая частота есть в списке кандидатов
						DroneDetection.Ttl c = current.get();
						c.ttl++; // увеличиваем ttl
						c.freqs.add(bestRssiFsr); // Добавляем
						c.endEpoch = getScanEpoch(srm); // Обновляем время
						if (c.ttl >= MAX_TTL) {
							// Мат стал консьюмером
							c.ttl = 0; // сбрасываем у нового консьюмера ttl
							// The candidate is removed under its own key. It is re-added to
							// consumerMap under this scan's center frequency, which may differ
							// from c.freqMHz by up to 10 MHz.
							candidateMap.remove(c.freqMHz);
							// Only an exact key match is replaced, and the replaced consumer gets
							// a leave event first.
							if (consumerMap.containsKey(freqMHz)) {
								// Другой дрон на этой же частоте сброшен.
								try {
									if (droneLeaveListener != null) {
										droneLeaveListener.accept(consumerMap.get(freqMHz));
									}
								} catch (Exception e) {
								}
							}
							consumerMap.put(freqMHz, c);
							
							try {
								if (droneComeListener != null) {
									droneComeListener.accept(c);
								}
							} catch (Exception e) {
							}
						}
						break;
					case CONSUMER:
						// Дрон уже был обнаружен (consumer) и еще не потерян - ttl не дошел до MAX_TTL
						// Его можно обновить
						DroneDetection.Ttl consumer = current.get();
						consumer.ttl = 0; // ttl сброшен в 0, значит дрон обнаружен (чтобы не удалялся в пассивности)
						consumer.freqs.add(bestRssiFsr);
						consumer.endEpoch = getScanEpoch(srm);
						break;
					default:
						break;
					}
					
					// Skips the rest of the run; the loop's i++ then moves to the next result.
					i = endIndex;
				}
			}
			
			//  Ищем мата или консьюмера, который не обновился - увеличиваем ttl у консьюмера, если ttl = MAX_TTL - удаляем
			// удаление кандидатов-матов
			
			ArrayList<Float> removeKeys = new ArrayList<>();
			// A candidate is dropped after a single scan with no same-type result within 10 MHz.
			// Any result type counts here, not only detecting ones.
			candidateMap.forEach((freq, drone) -> {
				// мата, который не обновлен при проходе, удаляем
				if (!isFreqType(freq, drone.sigType, freqs)) {
					removeKeys.add(freq);
				}
			});
			// Keys are collected first, because removing from a HashMap inside forEach throws
			// ConcurrentModificationException.
			removeKeys.forEach(candidateMap::remove);
			removeKeys.clear();
			
			//  удаление консьюмеров
			consumerMap.forEach((freq, drone) -> {
				// этих нет в пришедших freqs
				if (!isFreqType(freq, drone.sigType, freqs)) {
					// A consumer found in this scan had its ttl reset to 0 above, so ttl here
					// counts consecutive misses up to MAX_TTL.
					drone.ttl++; // увеличиваем ttl
					if (drone.ttl >= MAX_TTL) {
						removeKeys.add(freq);
						// Сообщаем о потере дрона
						try {
							if (droneLeaveListener != null) {
								droneLeaveListener.accept(drone);
							}
						} catch (Exception e) {
						}
					}
				}
			});
			removeKeys.forEach(consumerMap::remove);
		}
	}
	
	/**
	 * Возвращает индекс последнего fsr, идущего подряд с тем же типом, что и fsr в startIndex
	 */
	private int getEndIndex(List<FreqScanResult> freqs, int startIndex) {
		
		FreqScanResult fsr = freqs.get(startIndex);
		
		int end = startIndex + 1;
		while (end < freqs.size() && freqs.get(end).getType() == fsr.getType()) {
			end++;
		}
		
		// Returns startIndex when the run has length 1.
		return end - 1;
	}

	/**
	 * Сбрасываются все накопленные дроны
	 */
	public void endOfMessages() {
		// Every consumer gets a leave event; candidates are discarded silently.
		consumerMap.forEach((freq, drone) -> {
			try {
				if (droneLeaveListener != null) {
					droneLeaveListener.accept(drone);
				}
			} catch (Exception e) {
			}
		});

		consumerMap.clear();
		candidateMap.clear();
	}
	
	private long getScanEpoch(ScanResultMsg srm) {
		// System time in whole seconds. Otherwise, the epoch carried by the message is used as it
		// is.
		return useSystemEpoch ? System.currentTimeMillis() / 1000 : srm.getEpoch();
	}

	public boolean isUseSystemEpoch() {
		return useSystemEpoch;
	}

	public void setUseSystemEpoch(boolean useSystemEpoch) {
		this.useSystemEpoch = useSystemEpoch;
	}
	
	protected boolean isFreqType(float freq, SigType type, List<FreqScanResult> freqs) {
		// The tolerance is inclusive: results within 10 MHz either way match.
		return freqs.stream()
				.filter(fsr -> Math.abs(fsr.getFreqMHz() - freq) <= 10)
				.map(FreqScanResult::getType)
				.anyMatch(t -> t == type);
	}
	
	protected Optional<DroneDetection.Ttl> getCandidate(float freqMHz, SigType sigType) {
		return getByFreq(freqMHz, sigType, candidateMap);
	}
	
	protected Optional<DroneDetection.Ttl> getConsumer(float freqMHz, SigType sigType) {
		return getByFreq(freqMHz, sigType, consumerMap);
	}
	
	protected Optional<DroneDetection.Ttl> getByFreq(float freqMHz, SigType sigType, Map<Float, DroneDetection.Ttl> map) {
		
		// If several keys lie within 10 MHz with the same type, which one findAny returns is not
		// specified.
		return map.keySet().stream()
			.filter(f -> Math.abs(f - freqMHz) <= 10)
			.map(map::get)
			.filter(drone -> drone.sigType == sigType).findAny();
	}

	public Consumer<DroneDetection> getDroneComeListener() {
		return droneComeListener;
	}

	public void setDroneComeListener(Consumer<DroneDetection> droneComeListener) {
		this.droneComeListener = droneComeListener;
	}

	public Consumer<DroneDetection> getDroneLeaveListener() {
		return droneLeaveListener;
	}

	public void setDroneLeaveListener(Consumer<DroneDetection> droneLeaveListener) {
		this.droneLeaveListener = droneLeaveListener;
	}
}
