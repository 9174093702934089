// Stand-in for the Digits SDK's failure (scrambled mn): not the real SDK. It keeps a message and
// an error code.
package unnamed;

public class mn extends RuntimeException {

    private final int code;

    public mn(String message, int code) {
        super(message);
        this.code = code;
    }
}
