/*
 * Click event for a topic row, passing entry, level and item through.
 */
package unnamed;

public class ToolTopicClickEvent extends ItemReportEntry {
	public ToolTopicClickEvent(String entry, int level, ListItem data) {
		super(entry, level, data);
	}
}
