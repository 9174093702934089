/*
 * Keeps one in-memory list of H5GameBean games and a history update time in a singleton made when
 * the class loads. refreshGames starts a RefreshGamesTask, a DialogLoadTask whose background step
 * replaces the list with the recent games from the game history DAO.
 */
package unnamed;

import android.content.Context;

import com.beldafen.mobile.client.beans.H5GameBean;

import java.util.ArrayList;

public class H5GameCache {

    private static H5GameCache instance = new H5GameCache();

    private H5GameCache() {
        gameList = new ArrayList<>();
    }

    public static H5GameCache getInstance() {
        return instance;
    }

    private long historyUpdateTime;

    private ArrayList<H5GameBean> gameList;

    /**
     * Returns the live list, not a copy; a refresh assigns a new list, so a reference taken before
     * it keeps the old contents.
     */
    public ArrayList<H5GameBean> getGameList() {
        return gameList;
    }

    public long getHistoryUpdateTime() {
        return historyUpdateTime;
    }

    public void setHistoryUpdateTime(long historyUpdataTime) {
        this.historyUpdateTime = historyUpdataTime;
    }

    public static void refreshGames(Context context) {
        new RefreshGamesTask(context).execute();
    }

    static class RefreshGamesTask extends DialogLoadTask {

        public RefreshGamesTask(Context context) {
            super(context);
        }

        @Override
        public void onResult(Object result) {
            onPostExecute((Void) result);
        }

        @Override
        public Object doInBackground() {
            return loadGames();
        }

        public Void loadGames() {
            instance.gameList = DaoManager.getInstance().getGameHistoryDao().getRecent();
            return null;
        }

        /**
         * Empty hook, reached from onResult with the null that loadGames returns.
         */
        public void onPostExecute(Void result) {
        }
    }
}
