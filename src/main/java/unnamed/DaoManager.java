package unnamed;

import com.beldafen.mobile.client.FunApplication;

public class DaoManager {
    private static DaoManager instance = new DaoManager();
    private ContextHolder contextHolder;
    private ContextHolder cacheStore;
    private PushDao recordStore;
    private GameHistoryDao taskStore;
    private ShortcutDao bookmarkStore;
    private GameRecordDao gameDao;
    private LikeDao likeDao;

    private DaoManager() {
        contextHolder = new ContextHolder(FunApplication.getInstance());
        cacheStore = new ContextHolder(FunApplication.getInstance());
        recordStore = new PushDao(FunApplication.getInstance());
        taskStore = new GameHistoryDao(FunApplication.getInstance());
        bookmarkStore = new ShortcutDao(FunApplication.getInstance());
        gameDao = new GameRecordDao(FunApplication.getInstance());
        likeDao = new LikeDao(FunApplication.getInstance());
    }

    public static synchronized DaoManager getInstance() {
        return instance;
    }

    public GameHistoryDao getGameHistoryDao() {
        return taskStore;
    }

    public PushDao getPushDao() {
        return recordStore;
    }

    public ShortcutDao getShortcutDao() {
        return bookmarkStore;
    }
    
    public GameRecordDao getGameRecordDao(){
    	return gameDao;
    }
    
    public LikeDao getLikeDao(){
        return likeDao;
    }
}
