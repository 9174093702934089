package unnamed;

/**
 * Called by the dialogs in UiUtils when the button it was given for is pressed, after the dialog
 * is dismissed.
 */
public interface ConfirmCallback {
    void onClick();
}
