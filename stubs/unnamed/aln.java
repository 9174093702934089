// Stand-in for the Digits/Twitter SDK's result callback (scrambled aln): not the real SDK.
package unnamed;

public abstract class aln<T> {

    public abstract void a(alr<T> result);
}
