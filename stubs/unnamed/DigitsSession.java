// Stand-in for the Digits SDK's session: not the real SDK. create(result) makes the
// session of the number in a verified-code answer.
package unnamed;

public class DigitsSession {

    public final String phoneNumber;

    DigitsSession(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static DigitsSession create(DigitsResult<VerifyCodeResponse> result) {
        return new DigitsSession(result.data.phoneNumber);
    }
}
