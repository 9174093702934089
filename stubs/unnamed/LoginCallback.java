// Stand-in for the Twitter sign-in SDK's callback: not the real SDK.
package unnamed;

public abstract class LoginCallback<T> {

    public abstract void onSuccess(LoginResult<T> result);

    public abstract void onError(LoginError error);
}
