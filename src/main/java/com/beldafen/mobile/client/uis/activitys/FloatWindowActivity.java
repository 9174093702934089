/*
 * Overlay-style screen showing up to eight quick-launch games. onCreate binds eight slot views and
 * a more button, then a background task builds the list. Finished games from the game-record DAO
 * come first, topped up from play history, then from stored shortcuts or the bundled default
 * shortcut JSON, skipping ids already present until eight are collected. Loaded games fill and
 * show their slots. Any click opens the launcher entry (more), plays the tapped game or just
 * dismisses, and then the activity finishes.
 */
package com.beldafen.mobile.client.uis.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.uis.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import unnamed.DaoManager;
import unnamed.DialogLoadTask;
import unnamed.H5GameListParser;

public class FloatWindowActivity extends BaseActivity implements View.OnClickListener {

    private View backgroundView;
    private H5GameListBean games;
    private View gamesBody;
    /**
     * Eight slots, the same cap the loader and mergeGames use.
     */
    private View[] gameItems = new View[8];
    private View moreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floatwindow);
        bindViews();
        new GameListLoadTask(this).execute();
    }

    private void bindViews() {
        backgroundView = findViewById(R.id.floatwindow_bg_layout);
        gamesBody = findViewById(R.id.floatwindow_games_body);
        gameItems[0] = findViewById(R.id.game01);
        gameItems[1] = findViewById(R.id.game02);
        gameItems[2] = findViewById(R.id.game03);
        gameItems[3] = findViewById(R.id.game04);
        gameItems[4] = findViewById(R.id.game05);
        gameItems[5] = findViewById(R.id.game06);
        gameItems[6] = findViewById(R.id.game07);
        gameItems[7] = findViewById(R.id.game08);
        moreButton = findViewById(R.id.more);
        // The background and games body also route to onClick, where they match no branch and fall
        // through to finish, so tapping outside a game closes the window.
        gamesBody.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void bindGames() {
        if (games != null) {
            // The loop is bounded by both lengths, so with five games only slots 0 to 4 are filled
            // and shown.
            for (int i = 0; i < gameItems.length && i < games.size(); i++) {
                bindGame(gameItems[i], games.get(i));
            }
        }
    }

    private void bindGame(View view, H5GameBean game) {
        view.setVisibility(View.VISIBLE);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);

        title.setText(game.getName());
        ImageLoader.getInstance().displayImage(game.getImage(), image);

        // Only filled slots get this listener, so onClick can index games by slot number without
        // going past the list.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (moreButton == v) {
            // Starts WelcomeActivity as a launcher MAIN intent in a new task, the way the home
            // screen starts the app.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(this, WelcomeActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        } else if (gameItems[0] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(0));
        } else if (gameItems[1] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(1));
        } else if (gameItems[2] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(2));
        } else if (gameItems[3] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(3));
        } else if (gameItems[4] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(4));
        } else if (gameItems[5] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(5));
        } else if (gameItems[6] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(6));
        } else if (gameItems[7] == v) {
            PlayActivity.launch(FloatWindowActivity.this, games.get(7));
        }
        // Every click, including ones on the background, ends the window.
        finish();
    }

    class GameListLoadTask extends DialogLoadTask {

        public GameListLoadTask(Context context) {
            super(context);
        }

        /**
         * Runs off the UI thread through doInBackground. For example, with 3 finished games and 4
         * history entries, one of them already among the finished, history adds 3 to reach 6 and
         * shortcuts add up to 2 more.
         */
        public H5GameListBean loadGames() {
            H5GameListBean downloadedListBean = DaoManager.getInstance().getGameRecordDao().getFinishedGameList();

            if (downloadedListBean == null || downloadedListBean.size() < 8) {
                // 该数据有可能包含与downloads有重复
                H5GameListBean historyListBean = DaoManager.getInstance().getGameHistoryDao().getAll();
                downloadedListBean = mergeGames(downloadedListBean, historyListBean);

                //有快捷数据的可能
                if (downloadedListBean == null || downloadedListBean.size() < 8) {
                    H5GameListBean shortcutListBean = loadShortcutGames();
                    downloadedListBean = mergeGames(downloadedListBean, shortcutListBean);
                }
            }
            return downloadedListBean;
        }

        /**
         * Appends items from the second list to the first in order, skipping any whose id already
         * appears, and stops once the first reaches eight. A null base becomes an empty list, and
         * a null addition returns the base unchanged. The returned list is the mutated base.
         */
        private H5GameListBean mergeGames(H5GameListBean baseH5GameListBean, H5GameListBean addH5GameListBean) {
            if (baseH5GameListBean == null) {
                baseH5GameListBean = new H5GameListBean();
            }

            if (addH5GameListBean == null) {
                return baseH5GameListBean;
            } else {
                if (baseH5GameListBean.size() >= 8)
                    return baseH5GameListBean;
                for (int i = 0; baseH5GameListBean.size() < 8 && i < addH5GameListBean.size(); i++) {
                    boolean isSameBean = false;
                    H5GameBean gameBean = addH5GameListBean.get(i);
                    for (int j = 0; j < baseH5GameListBean.size(); j++) {
                        H5GameBean bean = baseH5GameListBean.get(j);
                        // Duplicates are found by getId equality, scanning at most eight existing
                        // entries per candidate.
                        if (gameBean.getId().equals(bean.getId())) {
                            isSameBean = true;
                            break;
                        }
                    }
                    if (!isSameBean) {
                        baseH5GameListBean.add(gameBean);
                    }
                }
            }
            return baseH5GameListBean;
        }


        // Stored shortcut games, falling back to the bundled default list.
        private H5GameListBean loadShortcutGames() {
            H5GameListBean result;
            try {
                result = DaoManager.getInstance().getShortcutDao().getShortcuts();
                // Only a null from the DAO triggers the bundled default; an empty stored list is
                // returned as is.
                if (result == null) {
                    String shortcut = context.getResources().getString(R.string.default_shortcut);
                    JSONObject jsonObject = new JSONObject(shortcut);
                    H5GameListParser parser = new H5GameListParser();
                    result = parser.parse(jsonObject);
                }
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        @Override
        public void onResult(Object result) {
            // DialogLoadTask hands back an Object, which is cast to the list type that
            // doInBackground returned.
            onGamesLoaded((H5GameListBean) result);
        }

        public void onGamesLoaded(H5GameListBean result) {
            if (result != null) {
                games = result;
                bindGames();
            }
        }

        @Override
        public Object doInBackground() {
            return loadGames();
        }

    }
}
