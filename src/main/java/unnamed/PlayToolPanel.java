/*
 * Builds the slide-out tool panel shown while a game plays, with download, Facebook, Twitter and
 * like buttons, picking a portrait or landscape layout from the game's orientation. Construction
 * loads the like state twice: FavoriteStateTask asks the local like store and LikeTask asks the
 * server for the count. The opener toggles the panel with a short slide, and a touch on the space
 * view collapses an open panel. After each collapse a delayed message swaps the opener to its
 * second background unless the panel has reopened; pressing the opener cancels it. The liked flag
 * and gameBean's like count are shared by the tasks, like() and markLiked.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.LikeCountBean;

/**
 * 游戏播放界面的工具面板，包括：下载、收藏、分享到FB、分享到TW
 */
public class PlayToolPanel extends LinearLayout implements View.OnTouchListener {
    public interface ToolPanelButtonListener {
        void onDownloadClick();

        void onFacebookClick();

        void onTwitterClick();

        void onLikeClick();
    }

    private Context context;
    private LinearLayout panel;
    private LinearLayout panelContent;
    private Button openerButton;
    private View downloadButton;
    private View facebookButton;
    private View twitterButton;
    private Button likeButton;
    /**
     * True while the panel is open or opening; togglePanel flips it as soon as the slide starts,
     * so it holds the target state.
     */
    private boolean expanded;
    /**
     * Once set it is never cleared, so like() sends a like to the server at most once per panel.
     */
    private boolean liked = false;
    private View spaceView;
    /**
     * Measured once by the runnable posted in initViews and used as slide distances; both stay 0
     * until that runnable has run.
     */
    private int contentHeight;
    private int contentWidth;

    private H5GameBean gameBean;
    /**
     * Bound to the main looper so the delayed message runs on the UI thread; message 0 is sent
     * three seconds after a collapse and removed on each opener press.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!expanded) {
                openerButton.setBackgroundResource(openerPressedRes);
            }
        }
    };

    private int openerBackgroundRes;
    private int openerPressedRes;

    class FavoriteStateTask extends DialogLoadTask<Boolean> {

        public FavoriteStateTask(Context context, String gameId) {
            super(context);
            this.gameId = gameId;
        }

        private String gameId;

        @Override
        public Boolean doInBackground() {
            return DaoManager.getInstance().getLikeDao().isLiked(gameId);
        }

        @Override
        public void onResult(Boolean isFavorate) {
            // A false result leaves the button as first set; this task only ever marks, never
            // unmarks.
            if (isFavorate) {
                markLiked();
            }
        }

    }

    public PlayToolPanel(Context context, H5GameBean gameBean) {
        super(context);
        this.context = context;
        this.gameBean = gameBean;
        initViews();
    }

    private void initViews() {
        if (gameBean.getOrientation() == H5GameBean.PORTRAIT) {
            UiUtils.inflateView(context, R.layout.play_tool_panel, this, true);
        } else {
            UiUtils.inflateView(context, R.layout.play_tool_panel_land, this, true);
        }
        panel = (LinearLayout) findViewById(R.id.tool_panel);
        panelContent = (LinearLayout) findViewById(R.id.tool_panel_content);
        openerButton = (Button) findViewById(R.id.tool_panel_opener);
        spaceView = findViewById(R.id.tool_panel_space);
        downloadButton = panel.findViewById(R.id.download);
        facebookButton = panel.findViewById(R.id.facebook);
        twitterButton = panel.findViewById(R.id.twitter);
        likeButton = (Button) panel.findViewById(R.id.like);

        // Shows the stored count first; the tasks below may later replace the text with the liked
        // form or the server's count.
        likeButton.setText(context.getString(R.string.play_tool_like, gameBean.getLikeNum()));

        // handle is favorite
        new FavoriteStateTask(context, gameBean.getId()).execute();
        // With setLike false this only reads the count, which onDataReceived passes to
        // setLikeCount.
        new LikeTask(context, gameBean.getId(), false).execute();

        // 获取浮动框高度，用于动画
        panelContent.post(new Runnable() {

            @Override
            public void run() {
                contentHeight = panelContent.getHeight();
                contentWidth = panelContent.getWidth();
                // Content must be laid out visible to be measured, so it is hidden only after its
                // size is read; the panel then starts collapsed with expanded false.
                panelContent.setVisibility(GONE);
            }
        });

        // Each orientation has a normal and a second opener background; the handler switches to
        // openerPressedRes and an opener press restores openerBackgroundRes.
        openerBackgroundRes = gameBean.getOrientation() == H5GameBean.PORTRAIT ? R.drawable.play_tool_opener : R.drawable.play_tool_opener_land;
        openerPressedRes = gameBean.getOrientation() == H5GameBean.PORTRAIT ? R.drawable.play_tool_opener1 : R.drawable.play_tool_opener1_land;
        openerButton.setOnTouchListener(this);
        spaceView.setOnTouchListener(this);
        panelContent.setOnTouchListener(this);
        panel.setVisibility(VISIBLE);
    }

    /**
     * 点击like按钮
     * 
     * @return true-本来没有like标识，set之，并请求服务器+1，false-已经有like标识，不会再请求服务器
     */
    public boolean like() {
        if (liked) {
            // 已有
            return false;
        } else {
            // The count rises locally before the server answers, so markLiked already shows the
            // new number; for example 41 becomes 42 at once.
            gameBean.setLikeNum(gameBean.getLikeNum() + 1);
            markLiked();
            new LikeTask(context, gameBean.getId(), true).execute();
            return true;
        }
    }

    /**
     * 标识为已like
     */
    private void markLiked() {
        // Offline the count may be stale, so a label without a number is shown instead.
        if (NetworkUtils.isNetworkAvailable()) {
            likeButton.setText(context.getString(R.string.play_tool_liked, gameBean.getLikeNum()));
        } else {
            likeButton.setText(context.getString(R.string.play_tool_like_no_number));
        }
        likeButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.like_grey, 0, 0);
        liked = true;
    }

    /**
     * 设置like数目
     */
    private void setLikeCount(int likeCount) {
        gameBean.setLikeNum(likeCount);
        // Keeps the label form in step with liked: liked text when liked, plain like text
        // otherwise, both filled with likeCount.
        likeButton.setText(context.getString((liked ? R.string.play_tool_liked : R.string.play_tool_like), likeCount));
    }

    public class LikeTask extends DataLoadTask<LikeCountBean> {
        private String gameId;
        private boolean setLike;

        public LikeTask(Context context, String gameId, boolean setLike) {
            super(context);
            this.gameId = gameId;
            this.setLike = setLike;
        }

        @Override
        public DataResponse<LikeCountBean> fetchData() {
            // 断网情况下也标记为已like
            if (!NetworkUtils.isNetworkAvailable()) {
                // Because initViews starts this task with setLike false, opening the panel offline
                // marks it liked, after which like() returns false.
                markLiked();
            }
            return FunApi.likeGame(gameId, setLike);
        }

        @Override
        public void onDataReceived(int resCode, LikeCountBean result) {
            // 本地like提交的数据不处理展示的like数目
            if (setLike) {
                // Records the like in the local store that FavoriteStateTask reads, so the next
                // panel for this game starts marked liked.
                DaoManager.getInstance().getLikeDao().addLike(gameId);
                return;
            }
            setLikeCount(result.getLikeCount());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Touches are consumed by default; panelContent's id matches neither branch, so touches on
        // it outside its buttons stop here.
        boolean ret = true;
        if (v.getId() == R.id.tool_panel_opener) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing the opener cancels a pending background swap and restores the
                    // normal background.
                    handler.removeMessages(0);
                    openerButton.setBackgroundResource(openerBackgroundRes);
                    break;
                case MotionEvent.ACTION_UP:
                    togglePanel();
                    break;
            }
        } else if (v.getId() == R.id.tool_panel_space) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (expanded) {
                        togglePanel();
                    } else {
                        // On a closed panel the space view's touches are left unconsumed by this
                        // listener.
                        ret = false;
                    }
                    break;
                default:
                    ret = false;
            }
        }
        return ret;
    }

    private void togglePanel() {
        // Collapsing slides from 0 to the content size and expanding slides from it back to 0:
        // down by contentHeight in portrait, right by contentWidth in landscape. For example a
        // 200-pixel-high portrait content collapses by moving y from 0 to 200.
        TranslateAnimation ta = expanded ? gameBean.getOrientation() == H5GameBean.PORTRAIT ?
                new TranslateAnimation(0, 0, 0, contentHeight) :
                new TranslateAnimation(0, contentWidth, 0, 0) : 
                    gameBean.getOrientation() == H5GameBean.PORTRAIT ?
                      new TranslateAnimation(0, 0, contentHeight, 0) : 
                      new TranslateAnimation(contentWidth, 0, 0, 0);
        ta.setDuration(100);
        if (expanded) {
            ta.setFillAfter(false);
            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    panel.setDrawingCacheEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // clearAnimation drops the finished slide before the content is hidden, so the
                    // panel is drawn in place without it.
                    panel.clearAnimation();
                    panelContent.setVisibility(GONE);
                    handler.sendEmptyMessageDelayed(0, 3 * 1000);// 3秒后切换按钮背景
                }
            });
        } else {
            ta.setFillAfter(true);
            // Content is made visible before the slide starts so the expand has something to move
            // into view; fillAfter holds the end position.
            panelContent.setVisibility(VISIBLE);
        }
        panel.startAnimation(ta);
        expanded = !expanded;
    }

    /**
     * 为按钮设置监听器
     */
    public void setOnToolPanelButtonClickListener(final ToolPanelButtonListener listener) {
        // Each of the four buttons forwards its click to the one listener captured here; a later
        // call replaces all four handlers.
        downloadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onDownloadClick();
            }
        });
        facebookButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onFacebookClick();
            }
        });
        twitterButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onTwitterClick();
            }
        });
        likeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onLikeClick();
            }
        });
    }
}
