/*
 * Shows the game play history read from the history DAO in a list and lets the user select and
 * delete entries in an edit mode. Each onResume runs LoadHistoryTask in the background; its result
 * is stored in gameList and bound by refreshAdapter, which builds the adapter on first use. The
 * root view is created once and reused when the view is recreated, while initViews wires the
 * listeners again each time. DeleteHistoryTask removes the selected entries by game id, then
 * refreshes H5GameCache, sends a history-change broadcast and loads the list again.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.receiver.StateReceiver;

import java.util.List;

/**
 * 游戏历史列表。
 */
public class HistoryFragment extends LazyFragment {

	private StateLayout contentView;
	private ListView listView;
	private HistoryListAdapter adapter;
	/**
	 * Latest result of LoadHistoryTask; null until the first load finishes.
	 */
	private H5GameListBean gameList;
	/**
	 * Starts at 0, so the first refreshIfChanged redraws rows if the download update time is
	 * positive and rows exist.
	 */
	private long lastUpdateTime;

    /**
     * Set in onActivityCreated; DeleteHistoryTask.onResult uses it as the context for its
     * follow-up steps.
     */
    private FragmentActivity activity;

	/**
	 * Type of the listener handed to the adapter via setCountListener; count is the number of rows
	 * now selected.
	 */
	public static interface CountListener {
		/**
		 * 当选中数量发生改变时的回调。
		 */
		public void onCountChanged(int count);
	}


	//编辑历史
	private ViewGroup enterEditLayout;
	private TextView editButton;
	private TextView cancelButton;
	private View editLayout;
	private CheckBox checkAllBox;
	private TextView checkAllText;
	private TextView deleteText;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is built once; if it is still attached to an earlier parent it is detached
		// first, because Android rejects adding a view that already has a parent.
		if (contentView == null) {
			contentView = UiUtils.createRootView(getActivity(),
					R.layout.fragment_history);
		}
		ViewGroup vp = (ViewGroup) contentView.getParent();
		if (vp != null) {
			vp.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs each time the view is created, so listeners and the empty or content state are set
		// again on the reused root view.
		initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        activity = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// History is reloaded on each resume in the background; refreshIfChanged runs at once on
		// the current adapter, before that load returns.
		new LoadHistoryTask(getActivity()).execute();
		refreshIfChanged();
		registerFinishReceiver();
        Analytics.getInstance().logAccess(activity, "history");
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterFinishReceiver();
	}

	private void registerFinishReceiver() {
		if (this == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_FINISH");
		filter.addAction("BROADCAST_START");
		getActivity().registerReceiver(finishReceiver, filter);
	}

	private void unregisterFinishReceiver() {
		if (this == null) {
			return;
		}
		getActivity().unregisterReceiver(finishReceiver);
	}

	/**
	 * 如果当前数据有改动，则刷新当前数据。
	 */
	public void refreshIfChanged() {
		// Rows are redrawn only when a download changed after the last refresh and rows exist.
		// Saving the update time makes later broadcasts for the same change a no-op.
		if (DownloadManager.getInstance().getDownloadUpdateTime() > lastUpdateTime&& adapter != null && adapter.getCount() > 0) {
			adapter.refreshVisibleItems(listView);
			lastUpdateTime = DownloadManager.getInstance().getDownloadUpdateTime();
		}
	}

	/**
	 * 监听下载完成广播，下载开始广播不做处理。
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_FINISH")) {
				refreshIfChanged();
			}

		}
	};
	private void initViews() {
		listView = (ListView) contentView.findViewById(R.id.listview);
		enterEditLayout = (ViewGroup)contentView.findViewById(R.id.enter_edit);
		editButton = (TextView) contentView.findViewById(R.id.btn_edit);
		cancelButton = (TextView)contentView.findViewById(R.id.cancel_btn);

		initEditViews();
		initListView();
	}

	private void initListView(){
		// On the first creation gameList is still null, because loading starts in onResume, so
		// this takes the empty branch and refreshAdapter builds the adapter later.
		contentView.showDataEmpty();
		//编辑操作
		editButton.setOnClickListener(editClickListener);
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id){
                // A long press enters edit mode and selects the pressed row; returning true
                // consumes the event.
                showEditMode();
                adapter.selectItem(position);
                return true;
            }
        });
        if (gameList != null && gameList.size() > 0) {
			if (listView != null && listView.getAdapter() == null) {
				// This adapter is given "history" and "list" as its page and source names.
				adapter = new HistoryListAdapter(getActivity());
                adapter.setPageName("history");
                adapter.setSourceName("list");
                listView.setAdapter(adapter);
			}
			refreshAdapter();
            hideEditMode();
			contentView.showContent();
		} else {
			adapter = null;
			listView.setAdapter(null);
            hideEditMode();
			contentView.showDownloadEmpty();
		}
	}

	// 显示出取消按钮
	private void showEditMode() {
		editLayout.setVisibility(View.VISIBLE);
		enterEditLayout.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.enterSelectMode();
		}
	}

	private void initEditViews() {
		editLayout = contentView.findViewById(R.id.edit_layout);
		//编辑框布局
		checkAllBox = (CheckBox) contentView.findViewById(R.id.checkall);
		checkAllText = (TextView) contentView.findViewById(R.id.checkalltext);
		deleteText = (TextView) contentView.findViewById(R.id.delete);
		deleteText.setText(getString(R.string.download_delete, 0));
		checkAllBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.clearSelection();
			}
		});
		//删除按钮
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getSelectedItems().size() > 0) {
					UiUtils.showTwoButtonDialogRes(getActivity(),
							R.string.download_delete_dialog_title,
							R.string.download_delete_dialog_msg,
							R.string.download_delete_dialog_ok,
							R.string.download_delete_dialog_cancel,
							new ConfirmCallback() {
								@Override
								public void onClick() {
									new DeleteHistoryTask(getActivity(),
											adapter.getSelectedItems())
											.execute();
								}
							}, null, true);
				} else {
					Toast.makeText(getActivity(),
							R.string.download_delete_toast_none,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		//取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideEditMode();
            }
        });
	}

	/**
	 * 刷新AdapterView显示
	 */
	private void refreshAdapter() {
		if (gameList != null && gameList.size() > 0) {
			// The adapter and a PauseOnScrollListener are created only while the ListView has
			// none; the data and the count listener are set again on each call.
			if (listView != null && listView.getAdapter() == null) {
				adapter = new HistoryListAdapter(
						getActivity());
				listView.setAdapter(adapter);
				listView.setOnScrollListener(new PauseOnScrollListener());
			}
			adapter.setData(gameList);
			adapter.setCountListener(countListener);
			adapter.notifyDataSetChanged();
			if (contentView != null) {
				contentView.showContent();
			}
		} else {//没有数据
			if (contentView != null) {
				// An empty result shows the data-empty view, while initListView shows the
				// download-empty view for the same case.
				contentView.showDataEmpty();
			}
		}
	}

	//隐藏编辑框
	private void hideEditMode() {
		enterEditLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		if (adapter != null) {
			adapter.exitSelectMode();
		}
	}

	/**
	 * delete选中的状态更新为全选
	 */
	private CountListener countListener = new CountListener() {
		@Override
		public void onCountChanged(int count) {
			deleteText.setText(getString(R.string.download_delete, count));
			// Example: with 4 rows and 4 selected the box is checked and a click clears the
			// selection; with 1 selected it is unchecked and a click selects all.
			if (count == adapter.getCount()) {
				checkAllBox.setChecked(true);
				checkAllText.setText(R.string.download_none);
				checkAllBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.clearSelection();
					}
				});
			} else {
				checkAllBox.setChecked(false);
				checkAllText.setText(R.string.download_all);
				checkAllBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.selectAll();
					}
				});            }
		}
	};

	// =================进入编辑模式================

	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button is wired even when there is no data, so this toggle depends on an adapter
			// having been created by then.
			if (adapter.isSelectMode()) {
				// 已经是编辑模式，切换到普通模式
				hideEditMode();
			} else {
				// 切换到编辑模式
				showEditMode();
			}
		}
	};

	class LoadHistoryTask extends DialogLoadTask<H5GameListBean> {

		public LoadHistoryTask(Context context) {
			super(context);
		}

		@Override
		public H5GameListBean doInBackground() {
			return loadGames();
		}

		@Override
		public void onResult(H5GameListBean result) {
			onGameListLoaded(result);
		}

		public H5GameListBean loadGames() {
			// Reads every history entry on the background thread so the UI thread is not blocked
			// by the database.
			return DaoManager.getInstance().getGameHistoryDao().getAll();
		}

		public void onGameListLoaded(H5GameListBean result) {
            gameList = result;
            refreshAdapter();
		}
	}

	/**
	 * 删除所选择的选项【更新列表，更新广播】
	 */
	class DeleteHistoryTask extends DialogLoadTask<Void> {

		private List<H5GameBean> games;

		public DeleteHistoryTask(Context context, List<H5GameBean> items) {
			super(context, true);
			this.games = items;
		}

		@Override
		public Void doInBackground() {
			if (games != null) {
                for (int i = 0; i < games.size(); i++) {
                    // Entries are deleted one at a time by game id; a null list deletes nothing
                    // but still leads to the reload in onResult.
                    DaoManager.getInstance().getGameHistoryDao().delete(games.get(i).getId());
                }
			}
			return null;
		}

		@Override
		public void onResult(Void result) {
            // After a deletion, H5GameCache.refreshGames is called, a history-change broadcast is sent
            // and this list reloads. This relies on the activity field, which is set in
            // onActivityCreated.
            H5GameCache.refreshGames(activity);
			StateReceiver.sendHistoryChange(activity);
            new LoadHistoryTask(activity).execute();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (listView != null) {
			// Detaching the adapter and clearing the list reference let the rows be released; the
			// cached root view itself stays in contentView.
			listView.setAdapter(null);
			listView.removeAllViewsInLayout();
			listView = null;
		}
		adapter = null;
	}
}
