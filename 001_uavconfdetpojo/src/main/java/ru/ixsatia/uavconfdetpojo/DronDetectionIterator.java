/*
 * Turns pushed messages into a pull queue. accept forwards each Msg to an internal DroneDetector
 * whose only listener, the leave one, puts detections on a queue that hasNext and next read;
 * endOfMessages flushes the detections still held.
 */
package ru.ixsatia.uavconfdetpojo;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import ru.ixsatia.uavconfdetpojo.msg.Msg;

/**
 * Итератор для DroneDetection
 *
 */
public class DronDetectionIterator implements Iterator<DroneDetection>, Consumer<Msg> {
	
	LinkedBlockingQueue<DroneDetection> out = new LinkedBlockingQueue<>();
	
	DroneDetector detector = new DroneDetector(null, dd -> 
	{
		try {
			out.put(dd);
		} catch (InterruptedException e) {
		}
	});
	
	@Override
	public boolean hasNext() {
		return !out.isEmpty();
	}

	@Override
	public DroneDetection next() {
		// poll returns null when the queue is empty, so call hasNext first.
		return out.poll();
	}
	
	@Override
	public void accept(Msg t) {
		detector.accept(t);
	}
	
	public void endOfMessages() {
		detector.endOfMessages();
	}

}
