// Stand-in for the Digits/Twitter SDK's result callback: not the real SDK.
package unnamed;

public abstract class DigitsCallback<T> {

    public abstract void success(DigitsResult<T> result);
}
