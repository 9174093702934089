/*
 * Contract for supplying an item count and a LazyFragment for each position.
 */
package unnamed;

public interface FragmentProvider {
	LazyFragment getItem(int position);
	int getCount();
	
}
