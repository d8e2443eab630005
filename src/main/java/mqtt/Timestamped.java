package mqtt;

/**
 * Stores a timestamp together with a count
 */

public class Timestamped {
	
	/**
	 * Only the timestamp can be read back; count has no getter.
	 */
	private long timestamp;
	private int count;
	
	public Timestamped(long timestamp, int count) {
		this.timestamp = timestamp;
		this.count = count;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	
}
