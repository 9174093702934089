/*
 * Holds one session's event entries and its data blocks keyed by class, plus timing fields and
 * started and finished flags. BaseModule keeps one as a template and copies it for each session.
 * The copy constructor gives the copy a new entry list and clones each block through a fresh
 * instance and copyTo, so the two share no block. start stamps the session start from a forced
 * value or the clock, and save goes through the owning module's manager.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final public class SessionData {
    private final List<AppEvent> entries;
    private final Map<Class<? extends DataBlock>, DataBlock> dataByType;
    private final BaseModule session;
    private final Clock clock;
    private long sessionStart;
    private long forcedStart;
    private long clockMark;
    private long timeoutMillis;
    private long maxAgeMillis;
    private boolean started;
    private boolean finished;

    SessionData(BaseModule session, Clock clock) {
        Preconditions.checkNotNull(session);
        Preconditions.checkNotNull(clock);
        this.session = session;
        this.clock = clock;
        // Defaults: 1,800,000 ms is 30 minutes and 3,024,000,000 ms is 35 days.
        this.timeoutMillis = 1800000L;
        this.maxAgeMillis = 3024000000L;
        this.dataByType = new HashMap();
        this.entries = new ArrayList();
    }

    /**
     * started and finished are not copied, so a copy begins neither started nor finished.
     */
    SessionData(SessionData original) {
        this.session = original.session;
        this.clock = original.clock;
        this.sessionStart = original.sessionStart;
        this.forcedStart = original.forcedStart;
        this.clockMark = original.clockMark;
        this.timeoutMillis = original.timeoutMillis;
        this.maxAgeMillis = original.maxAgeMillis;
        // The list is new but holds the same AppEvent objects as the original.
        this.entries = new ArrayList(original.entries);
        this.dataByType = new HashMap(original.dataByType.size());
        Iterator iterator = original.dataByType.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Class<? extends DataBlock>, DataBlock> entry = (Map.Entry)iterator.next();
            DataBlock clone = newDataInstance(entry.getKey());
            entry.getValue().copyTo(clone);
            this.dataByType.put(entry.getKey(), clone);
        }

    }

    /**
     * Needs an accessible no-argument constructor; reflection failures surface as
     * IllegalArgumentException with the cause attached.
     */
    private static <T extends DataBlock> T newDataInstance(Class<T> dataType) {
        T data;
        try {
            data = dataType.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("dataType doesn\'t have default constructor", e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("dataType default constructor is not accessible", e);
        }

        return data;
    }

    public SessionData copy() {
        return new SessionData(this);
    }

    public <T extends DataBlock> T getData(Class<T> dataType) {
        // Returns null when no block of that exact class is attached; getOrCreateData creates one
        // instead.
        return (T) dataByType.get(dataType);
    }

    public void setForcedStart(long forcedStart) {
        this.forcedStart = forcedStart;
    }

    public void attach(DataBlock data) {
        Preconditions.checkNotNull(data);
        Class dataType = data.getClass();
        // Blocks are keyed by exact class, and only direct subclasses of DataBlock are accepted; a
        // deeper subclass throws IllegalArgumentException. The argument is merged into the stored
        // block by copyTo rather than stored, so later changes to it do not reach the session.
        if (dataType.getSuperclass() != DataBlock.class) {
            throw new IllegalArgumentException();
        } else {
            data.copyTo(this.getOrCreateData(dataType));
        }
    }

    public <T extends DataBlock> T getOrCreateData(Class<T> dataType) {
        DataBlock data = this.dataByType.get(dataType);
        if (data == null) {
            data = newDataInstance(dataType);
            this.dataByType.put(dataType, data);
        }

        return (T) data;
    }

    public Collection<DataBlock> getAllData() {
        // Returns the map's live values view, which reflects later attaches.
        return this.dataByType.values();
    }

    public List<AppEvent> getEntries() {
        return entries;
    }


    public long getSessionStart() {
        return this.sessionStart;
    }

    public void save() {
        getManager().save(this);
    }

    public boolean isStarted() {
        return started;
    }

    void start() {
        // The elapsed-time mark always comes from the clock, while a nonzero forced start takes
        // precedence over the wall-clock time.
        this.clockMark = this.clock.elapsedTime();
        if (this.forcedStart != 0L) {
            this.sessionStart = this.forcedStart;
        } else {
            this.sessionStart = this.clock.currentTime();
        }

        this.started = true;
    }

    BaseModule getOwner() {
        return this.session;
    }

    SessionManager getManager() {
        // The manager is reached through the owning module, whose constructor rejects a null
        // manager.
        return this.session.getManager();
    }


    boolean isFinished() {
        return finished;
    }

    void finish() {
        finished = true;
    }
}
