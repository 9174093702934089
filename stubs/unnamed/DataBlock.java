// Stand-in for a Google Analytics (Play services) internal, the base of one block of a hit's
// data: not the real SDK. copyTo copies this block's set fields into another; format writes
// fields for toString.
package unnamed;

public abstract class DataBlock<T extends DataBlock> {

    public abstract void copyTo(T target);

    protected static String format(Object fields) {
        return String.valueOf(fields);
    }
}
