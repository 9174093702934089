package unnamed;

/**
 * This exception is used to indicate that no data have been received (yet) from server.
 */
public class DataNotReceivedException extends Exception {
	
	/**
	 * Always uses this fixed message; no constructor takes a cause.
	 */
	public DataNotReceivedException() {
		super("Data was not received from server yet.");
	}

}
