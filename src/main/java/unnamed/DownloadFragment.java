/*
 * Shows the download tasks held by TaskRegistry in a list and lets the user select and delete them
 * in an edit mode. loadDownloads is the central step: it builds the adapter once, or drops it when
 * the registry is empty, then switches the StateLayout between content and an empty state. A long
 * press on a row, or the edit button, enters selection mode, and the adapter's count callback
 * keeps the delete label and the select-all box in step. A confirmed delete runs
 * DownloadDeleteTask in the background, which calls loadDownloads again when it finishes. While
 * the fragment is resumed, a "BROADCAST_FINISH" receiver redraws the visible rows.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dugame.mobile.app.R;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.uis.activitys.MainTabsActivity;
import com.beldafen.mobile.client.uis.widgets.MainActionBar;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载列表。
 */
public class DownloadFragment extends LazyFragment {

	/**
	 * Root StateLayout created in onCreateView; every findViewById in this class goes through it,
	 * so initViews can only run after onCreateView.
	 */
	private StateLayout contentView;
	private ListView listView;
	/**
	 * Null whenever the registry held no tasks at the last loadDownloads; the receiver,
	 * showEditMode and hideEditMode check for that.
	 */
	private DownloadListAdapter adapter;
	/**
	 * Borrowed from the host activity and cleared in onDestroyView; DownloadDeleteTask.onResult
	 * reads that null to learn whether the view still exists.
	 */
	private MainActionBar actionBar;
	private View editLayout;
	private CheckBox checkAllBox;
	private TextView checkAllText;
	private TextView deleteText;
    private ViewGroup enterEditLayout;
    private TextView editButton;
    private TextView cancelButton;
    /**
     * Set in onActivityCreated and used as the context for analytics calls.
     */
    private MainTabsActivity tabsActivity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainTabsActivity; clearing the download tab's red point
        // here runs each time the activity is created.
        tabsActivity = ((MainTabsActivity) getActivity());
        tabsActivity.hideRedPoint(getString(R.string.tab_id_download));
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = UiUtils.createRootView(getActivity(),
				R.layout.fragment_download);
		return contentView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so each registration is paired with
		// one removal and broadcasts arrive only while the fragment is resumed.
		registerFinishReceiver();

        Analytics.getInstance().logAccess(tabsActivity, "download");
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterFinishReceiver();
	}

	private void initViews() {
		// The lookups come first because initEditViews and loadDownloads both use these views, and
		// hideEditMode (called from loadDownloads) also needs actionBar.
		listView = (ListView) contentView.findViewById(R.id.listview);
		actionBar = ((MainTabsActivity) getActivity()).getMainActionBar();
        enterEditLayout = (ViewGroup)contentView.findViewById(R.id.enter_edit);
        editButton = (TextView) contentView.findViewById(R.id.btn_edit);
        cancelButton = (TextView)contentView.findViewById(R.id.cancel_btn);
        initEditViews();
		loadDownloads();
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        actionBar = null;
    }

    private void initEditViews() {
        editLayout = contentView.findViewById(R.id.edit_layout);
		//编辑框布局
		checkAllBox = (CheckBox) contentView.findViewById(R.id.checkall);
		checkAllText = (TextView) contentView.findViewById(R.id.checkalltext);
		deleteText = (TextView) contentView.findViewById(R.id.delete);
		// The label starts with a count of 0 because the adapter has not reported any selection
		// yet.
		deleteText.setText(getString(R.string.download_delete, 0));
		// Starting listener only; adapterListener replaces it on each count change, choosing
		// between select-all and clear.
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
				// Only a non-empty selection opens the confirm dialog; otherwise a toast tells the
				// user that nothing is selected.
				if (adapter.getSelectedItems().size() > 0) {
					UiUtils.showTwoButtonDialogRes(getActivity(),
							R.string.download_delete_dialog_title,
							R.string.download_delete_dialog_msg,
							R.string.download_delete_dialog_ok,
							R.string.download_delete_dialog_cancel,
							new ConfirmCallback() {
								@Override
								public void onClick() {
									// The selection is read again when the user confirms, so the
									// task receives the items selected at that moment.
									new DownloadDeleteTask(getActivity(),
											adapter.getSelectedItems()).execute();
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

	private void loadDownloads() {
		// The empty view is shown first and then replaced by either the content or the
		// download-empty state below.
		contentView.showDataEmpty();
		ArrayList<GameDownloadTask> list = TaskRegistry.allTasks();
		if (list != null && list.size() > 0) {
			// The adapter and its count listener are created only while the ListView has none;
			// later reloads reuse them and only replace the data.
			if (listView != null && listView.getAdapter() == null) {
				adapter = new DownloadListAdapter(getActivity());
				listView.setAdapter(adapter);
				adapter.setCountListener(adapterListener);
			}
            adapter.setData(TaskRegistry.allTasks());
            // Each reload leaves selection mode and puts the edit text back on the action bar.
            hideEditMode();
			editButton.setOnClickListener(editClickListener);
			listView.setLongClickable(true);
			// A long press enters edit mode and selects the pressed row; returning true consumes
			// the event so no ordinary item click follows.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
											   int position, long id) {
                    showEditMode();
                    adapter.selectItem(position);
                    Analytics.getInstance().logClick(tabsActivity, "download", "list", "longclick", null, null);
                    return true;
				}
			});
			contentView.showContent();
		} else {//没有数据
			// With the adapter cleared, the receiver and the edit-mode helpers skip their adapter
			// calls.
			adapter = null;
			listView.setAdapter(null);
            hideEditMode();
			// hideEditMode has just set the right-hand text, so hiding it afterwards leaves an
			// empty list with no edit action.
			actionBar.hideRightText();
			contentView.showDownloadEmpty();
		}
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCAST_FINISH")) {
                // Visible rows are redrawn only when there is a list, and only outside select mode.
                if (adapter != null && !adapter.isSelectMode()) {
                    adapter.refreshVisibleItems(listView);
                }
			}

		}
	};

	private void registerFinishReceiver() {
		if (this == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCAST_FINISH");
		// Uses the activity as the registering context, so getActivity must be non-null here;
		// onResume is the only caller.
		getActivity().registerReceiver(finishReceiver, filter);
	}

	private void unregisterFinishReceiver() {
		if (this == null) {
			return;
		}
		getActivity().unregisterReceiver(finishReceiver);
	}

	/**
	 * delete选中的状态更新为全选
	 */
	private DownloadListAdapter.OnSelectedCountListener adapterListener = new DownloadListAdapter.OnSelectedCountListener() {
		@Override
		public void onCountChanged(int count) {
			deleteText.setText(getString(R.string.download_delete, count));
			// Example: with 3 rows and 3 selected, the box is checked, its label reads
			// download_none, and a click clears the selection; with 2 selected it is unchecked and
			// a click selects all.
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
				});
			}
		}
	};

	/**
	 * 删除所选择的选项
	 */
	class DownloadDeleteTask extends DialogLoadTask<Void> {

		private ArrayList<GameDownloadTask> items;

		public DownloadDeleteTask(Context context,
								  ArrayList<GameDownloadTask> items) {
			super(context, true);
			this.items = items;
		}

		@Override
		public Void doInBackground() {
			// The tasks leave the DownloadManager before their files are touched, then each item
			// is cleaned up in turn.
			DownloadManager.getInstance().removeTasks(items);
			for (GameDownloadTask bean : items) {
				File file = new File(bean.getPath());
				// 如果删除成功，则删除桌面图标
				if (file.exists() && file.delete()) {
					UiUtils.removeGameShortcut(FunApplication.getInstance(),
                            bean.getGameBean());
				}
				// The per-game directory, named by the game id under DownloadConfig.gamesDir, is
				// deleted whether or not the file deletion above succeeded.
				File dir = new File(DownloadConfig.gamesDir, bean.getGameBean()
						.getId());
				FileUtils.deleteRecursively(dir);
			}
			return null;
		}

		@Override
		public void onResult(Void result) {
			// Rebuilds the list from the registry while the view exists; a new view loads it
			// afresh. This always leaves edit mode and may switch to the empty state.
			if (actionBar != null) {
				loadDownloads();
			}
		}
	}

	// ==============编辑框的显示========================

    private void showEditMode() {
        // Edit mode swaps the bottom bars: the select and delete bar is shown and the enter-edit
        // bar is hidden.
        editLayout.setVisibility(View.VISIBLE);
        enterEditLayout.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.enterSelectMode();
        }
    }

    private void hideEditMode() {
        enterEditLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        // Leaving edit mode also restores the action bar's edit text.
        actionBar.setRightText(R.string.download_edit);
        if (adapter != null) {
            adapter.exitSelectMode();
        }
    }

	//编辑按钮
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button toggles on the adapter's own select mode; it is wired only in the
            // non-empty branch of loadDownloads, after an adapter exists.
            if (adapter.isSelectMode()) {
                // 已经是编辑模式，切换到普通模式
                hideEditMode();
            } else {
                // 切换到编辑模式
                showEditMode();
            }
			Analytics.getInstance().logClick(tabsActivity, "download", "edit_button", null, null, null);
		}
    };
}
