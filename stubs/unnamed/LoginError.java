// Stand-in for the Twitter sign-in SDK's sign-in failure: not the real SDK.
package unnamed;

public class LoginError extends RuntimeException {
}
