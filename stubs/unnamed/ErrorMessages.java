// Stand-in for the Digits SDK's error messages: not the real SDK.
package unnamed;

public interface ErrorMessages {
}
