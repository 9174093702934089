/*
 * Gson-mapped pair of the user id and request id, read from the JSON fields named in the
 * annotations.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class LoginVerificationRequest {
    @SerializedName("login_verification_user_id")
    public long userId;
    @SerializedName("login_verification_request_id")
    public String requestId;

    LoginVerificationRequest() {}
}
