/*
 * Callback that receives a return code together with either a typed result or a string result.
 */
package unnamed;

interface ResultListener<T> {

	public void onResult(int retCode, T result);
	
	public void onResultString(int retCode, String result);
	
}
