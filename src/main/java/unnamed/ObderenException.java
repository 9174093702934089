/*
 * Unchecked exception for SDK errors, with or without a detail message.
 */
package unnamed;

public class ObderenException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public ObderenException() { }
	public ObderenException(String detailMessage) {
		super(detailMessage);
	}

}
