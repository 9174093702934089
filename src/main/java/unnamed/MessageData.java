package unnamed;

/**
 * Immutable pair of a message name and its data string.
 */
public class MessageData {

	/**
	 * 代表消息的名称
	 */
	public final String message;

	/**
	 * 代表消息的数据
	 */
	public final String data;

	/**
	 * 实例化
	 * 
	 * @param message
	 *            代表消息的名称
	 * @param data
	 *            代表消息的数据
	 */
	public MessageData(String message, String data) {
		this.message = message;
		this.data = data;
	}
}
