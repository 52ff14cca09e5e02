/*
 * Lists the .mp3 and .amr recordings in the app's record directory, newest first, and lets the
 * user play, share, rename or delete them. LoadFilesThread reads the directory off the UI thread
 * and posts the sorted list to FileListHandler, which installs it as audioFiles and binds
 * FileListAdapter on the UI thread. The selection is kept in two structures that are updated
 * together: checkedStates maps list positions to true, and selectedFiles holds the matching File
 * objects. Share and rename act on the first entry of selectedFiles, while delete acts on the keys
 * of checkedStates. DeleteThread deletes in the background and reports through
 * DeleteResultHandler, which then starts a fresh load.
 */
package com.veltaria.mo.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.utils.DensityUtils;
import com.veltaria.mo.view.PermissionDialog;
import com.veltaria.mo.view.RenameDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileManageActivity extends BaseActivity {
    private ListView listView;
    /**
     * Keys are positions in the current audioFiles order, and a missing key means unchecked; every
     * put in the shown code stores true. Positions go stale whenever audioFiles is replaced or
     * reordered.
     */
    private HashMap<Integer, Boolean> checkedStates;
    /**
     * Raw directory listing from the latest load, written on the loader thread and replaced with
     * an empty array when listing fails.
     */
    private File[] files;
    /**
     * Null until the first load message arrives, then replaced as a whole on the UI thread by each
     * later load; the adapter reports zero rows while it is null.
     */
    private ArrayList<File> audioFiles;
    /**
     * Created by the first completed load, so null-checks elsewhere cover taps that come before
     * any list has been shown.
     */
    FileListAdapter adapter;
    private LinearLayout functionBar;
    private TextView selectAllButton;
    private TextView shareButton;
    private TextView deleteButton;
    private TextView renameButton;
    private LinearLayout emptyView;

    /**
     * Kept in a field so the dialog's confirm listener can read the typed name after show.
     */
    private RenameDialog renameDialog;

    /**
     * Both handlers are built during field initialisation on the UI thread, so their handleMessage
     * runs there even when a background thread sends the message.
     */
    private FileListHandler fileHandler = new FileListHandler(this);
    private DeleteResultHandler deleteHandler = new DeleteResultHandler(this);

    /**
     * Set by the select-all button and by item taps when every row is selected.
     */
    private boolean allSelected = false;
    /**
     * When true, row taps toggle checkboxes and the adapter shows checkboxes instead of arrows.
     */
    private boolean editMode = false;
    /**
     * Kept in tap order, so index 0 is the file that share and rename use.
     */
    private List<File> selectedFiles = new ArrayList<File>();
    /**
     * Replaced by each DeleteThread constructor; after deletion it holds only the files that could
     * not be deleted, and DeleteResultHandler reads it to choose its toast.
     */
    private List<File> pendingDeletes = new ArrayList<File>();


    /**
     * Cuts at the last dot, so "memo.mp3" becomes "memo" and "a.b.amr" becomes "a.b"; a name
     * without a dot comes back unchanged, ".mp3" becomes empty, and null stays null.
     */
    public static String stripExtension(String str) {
        if (str == null) return null;
        if (str.length() > 0) {
            int pos = str.lastIndexOf('.');
            if (pos > -1 && pos < str.length()) {
                return str.substring(0, pos);
            }
        }
        return str;
    }

    /**
     * Mode 0 shows the back arrow with a 7dp margin and closes the activity on tap; any other mode
     * shows the cancel text with a 15dp margin. Only the back button changes here, so callers set
     * editMode, functionBar and settingButton themselves.
     */
    private void setEditMode(int mode) {
        if (mode == 0) {
            //非编辑模式
            backButton.setText("");
            backButton.setBackgroundResource(R.drawable.selector_back_button);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            params.rightMargin = DensityUtils.dip2px(this, 7.0F);
            backButton.setLayoutParams(params);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    FileManageActivity.this.finish();
                }
            });
        } else {
            // The background is removed so that the cancel text shows in place of the arrow
            // drawable.
            backButton.setText("取消");
            backButton.setBackground(null);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            params.rightMargin = DensityUtils.dip2px(this, 15.0F);
            backButton.setLayoutParams(params);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    editMode = false;
                    settingButton.setVisibility(View.VISIBLE);
                    functionBar.setVisibility(View.GONE);
                    // Cancel drops the selection by giving checkedStates a new map and clearing
                    // selectedFiles, then switches the button back to its arrow form.
                    checkedStates = new HashMap<Integer, Boolean>();
                    selectedFiles.clear();
                    setEditMode(0);
                }
            });
        }
    }


    /**
     * Sends one file through the system share chooser with a file Uri and a generic audio type.
     */
    private void shareFile(String abspath) {
        File mFile = new File(abspath);
        Uri mUri = Uri.fromFile(mFile);
        Log.d("share", "uri:" + mUri);
        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_SEND);
        mIntent.putExtra(Intent.EXTRA_STREAM, mUri);
        mIntent.setType("audio/*");
        startActivity(Intent.createChooser(mIntent, "分享到"));
    }

    /**
     * Prepares a MediaPlayer synchronously just to read the clip length, then frees it. A failed
     * setDataSource or prepare is printed, and the length is still read afterwards. The adapter
     * calls this on the UI thread for each row it binds.
     */
    private String formatDuration(final String path) {
        final MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int durationTime = mp.getDuration() / 1000;
                String durationText = durationTime + "''";
            }
        });
        // Milliseconds are rounded up to whole seconds, so 61500 ms gives 62 and 1 ms gives 1,
        // while 0 stays 0.
        long dt = (long) Math.ceil(player.getDuration() / 1000.0);
        String time = DateUtils.formatDuration(dt);
        // The player is released on each call, so no native player outlives the row being bound.
        player.stop();
        player.release();
        return time;
    }

    /**
     * Deletes every file in pendingDeletes. Deleted files are removed from that list, so whatever
     * remains afterwards could not be deleted. An exception on one file does not stop the others.
     */
    private void deleteCheckedFiles() {
        Iterator<File> iterator = pendingDeletes.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
            try {
                if (file.delete()) {
                    // Removing through the iterator keeps the loop valid; calling
                    // pendingDeletes.remove inside this loop would throw
                    // ConcurrentModificationException on the next step.
                    iterator.remove();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Takes its targets from checkedStates when constructed and deletes them on its own thread,
     * sending message 0 before deleting and message 1 after.
     */
    private class DeleteThread extends Thread {
        DeleteThread() {
            // Built on the UI thread, so later taps do not change what this thread deletes.
            List<File> targets = new ArrayList<File>();
            // Keys are list positions, so any position at or beyond the current list size is
            // skipped instead of failing on get.
            for (Integer index : checkedStates.keySet()) {
                if (index < audioFiles.size()) {
                    targets.add(audioFiles.get(index));
                }
            }
            // A new list is assigned rather than filling the old one, so each run works on its own
            // snapshot.
            pendingDeletes = targets;
            // The selection is cleared at once, before any file is touched, so the reload starts
            // with nothing checked.
            checkedStates.clear();
            selectedFiles.clear();
        }

        @Override
        public void run() {
            super.run();
            // With nothing selected the thread ends silently, with no toast and no reload.
            if (pendingDeletes.size() == 0)
                return;

            Message message = deleteHandler.obtainMessage();
            message.what = 0;
            deleteHandler.sendMessage(message);
            deleteCheckedFiles();

            // A second Message is obtained because a message already handed to sendMessage cannot
            // be sent again.
            message = deleteHandler.obtainMessage();
            message.what = 1;
            deleteHandler.sendMessage(message);
        }
    }

    /**
     * Holds the activity through a weak reference and ignores messages once it is gone. Message 0
     * shows the start toast. Message 1 shows the success toast, or a failure toast when some files
     * remain, and starts a fresh load.
     */
    private class DeleteResultHandler extends Handler {
        WeakReference<FileManageActivity> activityRef;

        public DeleteResultHandler(FileManageActivity activity) {
            activityRef = new WeakReference<FileManageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FileManageActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 0:
                    CommonUtils.showToastById(FileManageActivity.this, R.string.toast_file_delete_begin);
                    break;
                case 1:
                    // After deleteCheckedFiles only the failures remain here; for example, three
                    // selected files with one undeletable file leave one entry, which shows the
                    // partial-failure toast.
                    if (pendingDeletes.isEmpty()) {
                        CommonUtils.showToastById(FileManageActivity.this, R.string.toast_file_delete_sucess);
                    } else {
                        CommonUtils.showToast(FileManageActivity.this, "部分文件删除失败");
                    }
                    // The list is reloaded whatever the outcome, so rows for deleted files
                    // disappear and the remaining ones are re-sorted.
                    new LoadFilesThread().start();
                    break;
            }
        }
    }

    /**
     * Runs on LoadFilesThread. It creates the record directory if it is missing; mkdir makes only
     * that last level, and a listing that fails counts as empty. Message 1 carries the directory
     * path. Message 2 carries the rebuilt and sorted list, which the handler installs as audioFiles
     * on the UI thread.
     */
    private String loadFiles() {
        File dir = new File(AppConstants.RECORD_DIR);
        if (!dir.isDirectory()) {
            dir.mkdir();
        }

        Message message = fileHandler.obtainMessage();
        message.what = 1;
        message.obj = dir.getPath();
        fileHandler.sendMessage(message);

        // Stored in the field as well as used locally.
        files = dir.listFiles();
        if (files == null) {
            files = new File[0];
        }

        ArrayList<File> loaded = new ArrayList<File>();
        // The suffix test here is case-sensitive, so a name ending in ".MP3" is left out; the loop
        // order does not matter because the list is sorted next.
        for (int i = files.length - 1; i >= 0; i--) {
            if (files[i].getName().endsWith(".mp3") || files[i].getName().endsWith(".amr")) {
                loaded.add(files[i]);
            }
        }
        // Newest first, by last-modified time.
        Collections.sort(loaded, new DateComparator());

        message = fileHandler.obtainMessage();
        message.what = 2;
        message.obj = loaded;
        fileHandler.sendMessage(message);
        return dir.getPath();
    }

    private class LoadFilesThread extends Thread {
        @Override
        public void run() {
            super.run();
            loadFiles();
        }

    }

    /**
     * Applies load results on the UI thread. Message 2 swaps in the new list, shows either the
     * list or the empty view, and always leaves edit mode.
     */
    private class FileListHandler extends Handler {
        WeakReference<FileManageActivity> activityRef;

        public FileListHandler(FileManageActivity activity) {
            activityRef = new WeakReference<FileManageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FileManageActivity activity = activityRef.get();
            if (activity == null) return;

            switch (msg.what) {
                case 1:
                    String path = (String) msg.obj;
                    break;
                case 2:
                    // Unchecked cast of the list that loadFiles built; the adapter reads this same
                    // field.
                    audioFiles = (ArrayList<File>) msg.obj;
                    // The adapter and row listeners are attached only once, on the first load;
                    // later loads keep the adapter and notify it of the new data.
                    if (adapter == null) {
                        adapter = new FileListAdapter();
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new FileItemClickListener());
                        listView.setOnItemLongClickListener(new FileItemLongClickListener());
                    } else {
                        SystemClock.sleep(1000);
                        adapter.notifyDataSetChanged();
                    }

                    // With no recordings, the empty view replaces the list, and the edit bar and
                    // the manage button are hidden.
                    if (audioFiles.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        functionBar.setVisibility(View.GONE);
                        settingButton.setVisibility(View.GONE);
                        setEditMode(0);
                        editMode = false;
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                    // Share and rename are enabled only when exactly one file is selected; this
                    // same check is repeated after each change to the selection.
                    if (selectedFiles.size() == 1) {
                        shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                        shareButton.setClickable(true);
                        renameButton.setTextColor(getResources().getColor(R.color.float_model_open));
                        renameButton.setClickable(true);
                    } else {
                        shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                        shareButton.setClickable(false);
                        renameButton.setTextColor(getResources().getColor(R.color.float_model_close));
                        renameButton.setClickable(false);
                    }
                    // Every completed load leaves edit mode and restores the back arrow.
                    editMode = false;
                    settingButton.setVisibility(View.VISIBLE);
                    functionBar.setVisibility(View.GONE);
                    setEditMode(0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        addContentView(R.layout.activity_filemanager);
        setTitle2(getResources().getString(R.string.title_file_manager));
        emptyView = (LinearLayout) findViewById(R.id.ll_record_null);
        listView = (ListView) findViewById(R.id.lv_file);
        functionBar = (LinearLayout) findViewById(R.id.rl_func);
        selectAllButton = (TextView) findViewById(R.id.tv_all);
        shareButton = (TextView) findViewById(R.id.tv_share);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        renameButton = (TextView) findViewById(R.id.tv_rename);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void initListeners() {
        new LoadFilesThread().start();
        functionBar.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        checkedStates = new HashMap<Integer, Boolean>();
        String whichType = getIntent().getStringExtra("Type");
        if (whichType != null && "Record".equals(whichType)) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(1101);
        }
        settingButton.setText("管理");
        settingButton.setVisibility(View.VISIBLE);
        // The manage button, like the function-bar buttons, is routed to this activity's onClick
        // by view id.
        settingButton.setOnClickListener(this);
        setEditMode(0);

    }

    @Override
    protected void afterInit() {
        selectAllButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        if (editMode) {
            editMode = false;
            settingButton.setVisibility(View.VISIBLE);
            functionBar.setVisibility(View.GONE);
            setEditMode(0);
            checkedStates = new HashMap<Integer, Boolean>();
            selectedFiles.clear();
        } else
            super.onBackPressed();
    }

    /**
     * In edit mode a tap toggles the row's selection; otherwise it asks the system to open the
     * file with an audio viewer.
     */
    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if (editMode) {
                // The checkbox is updated directly on the tapped row, so no adapter refresh is
                // needed.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.img_check);
                // No entry means the row was unchecked, so it becomes checked and its file is
                // added to selectedFiles.
                if (checkedStates.get(position) == null) {
                    //没有选择过的状态
                    checkedStates.put(position, true);
                    selectedFiles.add(audioFiles.get(position));
                    checkBox.setChecked(true);
                } else {
                    Boolean checked = checkedStates.get(position);
                    if (!checked) {
                        checkedStates.put(position, !checked);
                    } else {
                        // Unchecking removes the map key, not just the value, because an absent
                        // key is what the adapter treats as unchecked.
                        checkBox.setChecked(false);
                        checkedStates.remove(position);
                        selectedFiles.remove(audioFiles.get(position));
                    }
                }
                if (audioFiles.size() == selectedFiles.size()) {
                    allSelected = true;
                }
                if (selectedFiles.size() == 1) {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    shareButton.setClickable(true);
                    renameButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    renameButton.setClickable(true);
                } else {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    shareButton.setClickable(false);
                    renameButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    renameButton.setClickable(false);
                }
            } else {
                try {
                    // Any failure to start a viewer, such as no app handling audio, is caught and
                    // shown as a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("oneshot", 0);
                    intent.putExtra("configchange", 0);
                    intent.setDataAndType(Uri.fromFile(new File(audioFiles.get(position).getPath())), "audio/*");
                    startActivity(intent);
                } catch (Exception e) {
                    CommonUtils.showToast(FileManageActivity.this, getResources().getString(R.string.can_not_to_open_the_file));
                }
            }
        }
    }

    /**
     * A long press enters edit mode the same way the manage button does, without selecting the
     * pressed row, and then refreshes the list so the checkboxes appear.
     */
    private class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!editMode) {
                setEditMode(1);
                functionBar.setVisibility(View.VISIBLE);
                editMode = true;
                checkedStates = new HashMap<Integer, Boolean>();
                settingButton.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Dispatches on view id for the manage button and the four function-bar buttons.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_setting:
                if (!editMode) {
                    setEditMode(1);
                    functionBar.setVisibility(View.VISIBLE);
                    editMode = true;
                    checkedStates = new HashMap<Integer, Boolean>();
                    settingButton.setVisibility(View.GONE);
                }
                // Entering edit mode does not clear selectedFiles, so the share and rename state
                // follows whatever it still holds.
                if (selectedFiles.size() == 1) {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    shareButton.setClickable(true);
                    renameButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    renameButton.setClickable(true);
                } else {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    shareButton.setClickable(false);
                    renameButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    renameButton.setClickable(false);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case R.id.tv_share:
                editMode = false;
                settingButton.setVisibility(View.VISIBLE);
                functionBar.setVisibility(View.GONE);
                setEditMode(0);
                // This runs only while share is clickable, which the code allows only with exactly
                // one selected file, so get(0) has an element.
                shareFile(selectedFiles.get(0).getAbsolutePath());
                if (selectedFiles != null) {
                    selectedFiles.clear();
                }
                break;
            case R.id.tv_delete:
                // The confirmation dialog opens at the bottom; its confirm button builds
                // DeleteThread on the UI thread, which captures the current checkedStates, and
                // then starts the thread.
                final PermissionDialog dialog = new PermissionDialog(this);
                dialog.showAtBottom();
                dialog.setTexts("删除提示", "确定要删除?", "删除", "取消");
                dialog.okButton.setTextColor(Color.parseColor("#f6350e"));
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        new DeleteThread().start();
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        dialog.dismiss();
                    }
                });
                break;
            // Selects every row, or clears the whole selection when every row is already selected.
            // Position keys 0 to size-1 match the current audioFiles order.
            case R.id.tv_all:
                // With 3 rows and 1 selected, the sizes differ and all 3 become selected; with 3
                // of 3 selected, everything is cleared.
                allSelected = selectedFiles.size() != audioFiles.size();
                if (allSelected) {
                    selectedFiles.clear();
                    for (int i = 0; i < audioFiles.size(); i++) {
                        checkedStates.put(i, true);
                        selectedFiles.add(audioFiles.get(i));
                    }
                } else {
                    checkedStates.clear();
                    selectedFiles.clear();
                }
                if (selectedFiles.size() == 1) {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    shareButton.setClickable(true);
                    renameButton.setTextColor(getResources().getColor(R.color.float_model_open));
                    renameButton.setClickable(true);
                } else {
                    shareButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    shareButton.setClickable(false);
                    renameButton.setTextColor(getResources().getColor(R.color.float_model_close));
                    renameButton.setClickable(false);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;
            case R.id.tv_rename:
                if (selectedFiles.size() != 0) {

                    // The dialog is pre-filled with the name minus its extension.
                    // RenameDialog.getFileName ends the new name with ".mp3", so the file stays
                    // in the audio list.
                    final String fileName = selectedFiles.get(0).getName();

                    renameDialog = new RenameDialog(this);
                    renameDialog.show();
                    renameDialog.setContent(stripExtension(fileName), new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (renameDialog.getFileName() != null) {
                                // The old file is rebuilt from RECORD_DIR plus the stored name, so
                                // indexOf finds its row only if the list entry has that same path,
                                // because File.equals compares paths.
                                File file = new File(AppConstants.RECORD_DIR, fileName);
                                File newFile = new File(AppConstants.RECORD_DIR, renameDialog.getFileName());
                                file.renameTo(newFile);
                                // The selection and the list entry are both pointed at the new
                                // name so that the refreshed row shows it.
                                selectedFiles.set(0, newFile);
                                int position = audioFiles.indexOf(file);
                                audioFiles.set(position, newFile);
                                // The renamed row stays marked at its position even though the
                                // list is not re-sorted here.
                                checkedStates.put(position, true);
                                renameDialog.dismiss();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                editMode = false;
                                settingButton.setVisibility(View.VISIBLE);
                                functionBar.setVisibility(View.GONE);
                                setEditMode(0);
                                if (selectedFiles != null) {
                                    selectedFiles.clear();
                                }
                            } else {
                                // Without a name from the dialog, the dialog stays open and only a
                                // toast is shown.
                                CommonUtils.showToastOnUiThread("文件名不能为空！");
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Orders File objects by last-modified time, newest first; it is a raw Comparator, so any
     * other element type fails on the cast.
     */
    public class DateComparator implements Comparator {

        public FileFilter audioFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Unlike the test in loadFiles, this lowercases the name first, so ".MP3" and
                // ".AMR" are accepted too.
                String name = file.getName().toLowerCase();
                return name.endsWith(".mp3") || name.endsWith(".amr");
            }
        };

        public int compareByModified(File f1, File f2) {
            // Compares instead of subtracting, so large time differences never overflow an int; a
            // file at time 2000 against one at 1000 returns -1 and comes first.
            return f1.lastModified() > f2.lastModified() ? -1 : (f1.lastModified() < f2.lastModified() ? 1 : 0);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByModified((File) o1, (File) o2);
        }
    }

    /**
     * Builds one row per entry in audioFiles, showing the name, the modification date and the
     * duration, with a checkbox in edit mode or an arrow otherwise.
     */
    private class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (audioFiles == null) {
                return 0;
            }
            return audioFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return audioFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, which matches how checkedStates is keyed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            ViewHolder holder;
            if (convertView == null) {
                // The ViewHolder is stored in the row's tag so that recycled rows skip the
                // findViewById lookups.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_file_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_file_date);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.img_check);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility and check state are set on every bind, because a recycled row otherwise
            // keeps the state of the row it last showed.
            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
            }
            if (!allSelected) {
                if (checkedStates.get(position) != null && checkedStates.get(position) == true) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            } else {
                if (checkedStates.get(position) != null && checkedStates.get(position) == true) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            File file = audioFiles.get(position);
            holder.nameView.setText(file.getName());
            String lastModified = DateUtils.formatChineseDateOnly(file.lastModified());
            // The duration comes from preparing a MediaPlayer on each bind, so scrolling opens the
            // file again.
            String duration = formatDuration(file.getAbsolutePath());
            holder.dateView.setText(lastModified + "  " + duration);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            TextView dateView;
            CheckBox checkBox;
            ImageView arrowView;
        }
    }
}
