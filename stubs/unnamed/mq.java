// Stand-in for the Digits SDK's error messages (scrambled mq): not the real SDK.
package unnamed;

public interface mq {
}
