package unnamed;

/**
 * Makes the task queues of BaseTask and BackgroundTask.
 */
public class ImageLoaderFactory {

    public static TaskQueue create(ImageLoaderOptionsBuilder options) {
        return new TaskQueue(options);
    }
}
