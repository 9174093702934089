/*
 * Holds one application-wide set of database access objects, each built once with the application
 * context when the class is first used. Because the instance is created at class initialisation,
 * FunApplication.getInstance() must already return the application by then. The getters return the
 * same shared objects on every call, so state inside a DAO is seen by all callers.
 */
package unnamed;

import com.beldafen.mobile.client.FunApplication;

public class DaoManager {
    private static DaoManager instance = new DaoManager();
    private ContextHolder contextHolder;
    private ContextHolder cacheStore;
    private PushDao pushDao;
    private GameHistoryDao gameHistoryDao;
    private ShortcutDao shortcutDao;
    private GameRecordDao gameRecordDao;
    private LikeDao likeDao;

    private DaoManager() {
        contextHolder = new ContextHolder(FunApplication.getInstance());
        cacheStore = new ContextHolder(FunApplication.getInstance());
        pushDao = new PushDao(FunApplication.getInstance());
        gameHistoryDao = new GameHistoryDao(FunApplication.getInstance());
        shortcutDao = new ShortcutDao(FunApplication.getInstance());
        gameRecordDao = new GameRecordDao(FunApplication.getInstance());
        likeDao = new LikeDao(FunApplication.getInstance());
    }

    public static synchronized DaoManager getInstance() {
        return instance;
    }

    public GameHistoryDao getGameHistoryDao() {
        return gameHistoryDao;
    }

    public PushDao getPushDao() {
        return pushDao;
    }

    public ShortcutDao getShortcutDao() {
        return shortcutDao;
    }
    
    public GameRecordDao getGameRecordDao(){
    	return gameRecordDao;
    }
    
    public LikeDao getLikeDao(){
        return likeDao;
    }
}
