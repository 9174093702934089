// Stand-in for the Digits SDK's failure: not the real SDK. It keeps a message and
// an error code.
package unnamed;

public class DigitsException extends RuntimeException {

    private final int code;

    public DigitsException(String message, int code) {
        super(message);
        this.code = code;
    }
}
