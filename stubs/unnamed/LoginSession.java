// Stand-in for the Twitter sign-in SDK's session: not the real SDK.
package unnamed;

public class LoginSession {
}
