package unnamed;

/**
 * Makes the task queues of BaseTask and BaseTask2.
 */
public class ImageLoaderFactory {

    public static TaskQueue create(ImageLoaderOptionsBuilder options) {
        return new TaskQueue(options);
    }
}
