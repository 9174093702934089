// Stand-in for the Digits/Twitter SDK's result of a call (scrambled alr): not the real SDK.
package unnamed;

public class alr<T> {

    public final T a;

    public alr(T data) {
        this.a = data;
    }
}
