/*
 * Defines the contract for a view that hosts and plays an H5 game: attaching to a parent, loading
 * a game, running script calls and following the screen's pause, resume, destroy, reload and
 * navigation steps. The base class only stores an item click listener and gives evaluateJavascript
 * an empty body for subclasses to override.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.beldafen.mobile.client.beans.H5GameBean;

public abstract class ViewAdapter {
    //获取listener
    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private OnItemClickListener listener;

    //初始化
    public abstract void attachToContainer(View parent);

    //加载游戏
    public abstract void loadGame(H5GameBean game);

    //执行脚本
    public abstract void callScript(String jsMethodName, String jsonMessage) ;

    //页面暂停
    public abstract void onPause();

    public abstract void onResume();

    //页面销毁
    public abstract void onDestroy();

    //重新加载
    public abstract void reload();

    //网页后退
    public abstract void goBack();

    public abstract void goForward();

    public abstract void stopLoading();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public void evaluateJavascript(String requestStr){

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
