package unnamed;

public class LoginVerificationRequest {
    @aec(a = "login_verification_user_id")
    public long userId;
    @aec(a = "login_verification_request_id")
    public String requestId;

    /**
     * Package-private, so code outside this package cannot construct it directly.
     */
    LoginVerificationRequest() {}
}
