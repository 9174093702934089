/*
 * Callback pair: onSuccess gets the session and response text, and onFailure gets the exception.
 */
package unnamed;

public interface SessionCallback {
    public void onSuccess(DigitsSession session, String response);

    public void onFailure(DigitsException exception);
}
