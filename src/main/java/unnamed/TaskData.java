package unnamed;

import java.io.Serializable;

/**
 * Data a task hands back. The data key is the "datakey" of the answer's head.
 */
public interface TaskData extends Serializable {

    void setDataKey(String dataKey);

    String getDataKey();
}
