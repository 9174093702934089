// Stand-in for the Digits SDK's session (scrambled mo): not the real SDK. a(result) makes the
// session of the number in a verified-code answer.
package unnamed;

public class mo {

    public final String phoneNumber;

    mo(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static mo a(alr<amy> result) {
        return new mo(result.a.a);
    }
}
