// Stand-in for the Digits/Twitter SDK's session store (scrambled alt): not the real SDK. a(session)
// keeps the active session.
package unnamed;

public class alt<T> {

    private T session;

    public void a(T session) {
        this.session = session;
    }
}
