// Stand-in for the Digits SDK's answer to a verified code: not the real SDK. It
// carries the number that was signed in.
package unnamed;

public class VerifyCodeResponse {

    public final String phoneNumber;

    public VerifyCodeResponse(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
