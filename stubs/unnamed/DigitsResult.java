// Stand-in for the Digits/Twitter SDK's result of a call: not the real SDK.
package unnamed;

public class DigitsResult<T> {

    public final T data;

    public DigitsResult(T data) {
        this.data = data;
    }
}
