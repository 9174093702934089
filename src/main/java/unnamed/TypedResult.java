/*
 * Abstract generic DigitsCallback subclass that adds no members of its own.
 */
package unnamed;

public abstract class TypedResult<T> extends DigitsCallback<T> {}
