/*
 * Unchecked exception that getMarkup() throws when the cached markup has expired.
 */
package unnamed;

class MarkupCacheException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MarkupCacheException() {
		super();
	}

	public MarkupCacheException(String msg) {
		super(msg);
	}
}
