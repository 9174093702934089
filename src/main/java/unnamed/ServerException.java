/*
 * A DigitsException subclass that passes its message and code straight to its parent.
 */
package unnamed;

class ServerException extends DigitsException {
    public ServerException(String message, int code) {
        super(message, code);
    }
}
