// Stand-in for the Digits SDK's answer to a verified code (scrambled amy): not the real SDK. It
// carries the number that was signed in.
package unnamed;

public class amy {

    public final String a;

    public amy(String phoneNumber) {
        this.a = phoneNumber;
    }
}
