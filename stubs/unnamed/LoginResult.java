// Stand-in for the Twitter sign-in SDK's result of a sign-in: not the real SDK.
package unnamed;

public class LoginResult<T> {

    public final T data;

    public LoginResult(T data) {
        this.data = data;
    }
}
