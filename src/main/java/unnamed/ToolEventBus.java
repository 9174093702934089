package unnamed;

/**
 * Receives the item clicks of toolbox views (ToolboxView.notifyClick).
 */
public interface ToolEventBus {

    void post(ToolTopicClickEvent event);
}
