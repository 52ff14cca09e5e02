/*
 * A worker thread reads the record directory, creating it if it is missing, and posts the path and
 * the file list to FileHandle. On the UI thread, FileHandle installs a fresh adapter and the item
 * listeners. A long press toggles edit mode, where taps mark rows in isSelect by list position and
 * the bottom bar offers select-all, cancel and delete; outside edit mode a tap hands the file to
 * another app as audio. Deleting runs on deleteThread, which messages MyHandle before and after so
 * the UI shows a start toast, clears the selection and reloads the list. Selection indices refer
 * to fileListArr, so they only stay meaningful until that list is replaced.
 */
package com.veltaria.mo.suiping;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.R;
import com.veltaria.mo.utils.DateUtils;
import com.veltaria.mo.constants.AppConstants;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lists the files in AppConstants.RECORD_DIR, opens a tapped file as audio, and lets a long press
 * enter edit mode to select and delete files.
 */
public class FileManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both handlers are created with the activity on the main thread, so their handleMessage runs
     * there and may touch views. mHandler receives the listing, and myHandle receives the delete
     * progress.
     */
    private FileHandle mHandler = new FileHandle(this);
    private MyHandle myHandle = new MyHandle(this);
    ListView lvFileList;
    TextView tvFilePath;
    TextView tvCancelInfo;
    private RelativeLayout rlFunc;
    private LinearLayout llinfo;
    /**
     * Replaced whole by each listing message. Adapter positions, isSelect keys and deleteFile all
     * index into it, and it is null until the first listing arrives.
     */
    private ArrayList<File> fileListArr;
    MyAdapter adapter;
    /**
     * Keys are list positions. The click handler only leaves true values here, so the map's size
     * is the number of selected rows.
     */
    private HashMap<Integer, Boolean> isSelect;
    /**
     * When true, every row is drawn as checked and deleteFile removes the whole list regardless of
     * isSelect.
     */
    private boolean isAllCheck = false;
    private boolean isEditModel = false;//编辑模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setbodyView(R.layout.activity_filemanager);
        init();
        // Listing runs off the main thread, and the list view only gets its adapter when message 2
        // comes back.
        new getFileListThread().start();
    }

    private void init() {
        setTopTitle(R.string.title_file_manager);
        tvFilePath = (TextView) findViewById(R.id.tv_file_path);
        lvFileList = (ListView) findViewById(R.id.lv_file);
        rlFunc = (RelativeLayout)findViewById(R.id.rl_func);
        llinfo = (LinearLayout)findViewById(R.id.rl_info);
        // The edit bar and the delete confirmation bar start hidden. A long press shows the first,
        // and the delete button shows the second.
        rlFunc.setVisibility(View.GONE);
        llinfo.setVisibility(View.GONE);
        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_cancel_info).setOnClickListener(this);
        // Despite its name, this field is the tv_ok confirm button. Its text is set to the
        // delete-count message, and its click starts the deletion.
        tvCancelInfo = (TextView)findViewById(R.id.tv_ok);
        tvCancelInfo.setOnClickListener(this);
        isSelect = new HashMap<Integer, Boolean>();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.tv_all:
                if(isAllCheck){
                    isAllCheck = false;
                }else{
                    isAllCheck = true;
                }
                if(isAllCheck){
                    // Turning select-all on only sets the confirm text to the total file count.
                    // The confirm bar stays as it was until delete is tapped.
                    tvCancelInfo.setText(getResources().getString(R.string.file_delete_info)+fileListArr.size()+getResources().getString(R.string.file_delete_info2));
                }else{
                    // Turning select-all off also drops individual picks, so the list returns to
                    // nothing selected.
                    isSelect.clear();
                    llinfo.setVisibility(View.GONE);
                }
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_cancel:
                isEditModel = false;
                rlFunc.setVisibility(View.GONE);
                // Cancel leaves edit mode with a fresh, empty selection map; isAllCheck is reset
                // when a long press starts the next edit mode.
                isSelect = new HashMap<Integer, Boolean>();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_delete:
                // Example: with three rows picked, the confirm text shows 3 between the two string
                // pieces. With none picked, select-all shows the full list size; otherwise a toast
                // asks the user to choose.
                if(isSelect.size()!=0){
                     llinfo.setVisibility(View.VISIBLE);
                    tvCancelInfo.setText(getResources().getString(R.string.file_delete_info)+isSelect.size()+getResources().getString(R.string.file_delete_info2));
                }else{
                    if(isAllCheck){
                        llinfo.setVisibility(View.VISIBLE);
                        tvCancelInfo.setText(getResources().getString(R.string.file_delete_info)+fileListArr.size()+getResources().getString(R.string.file_delete_info2));
                    }else{
                        MoApplication.getInstance().ShowToast(R.string.toast_please_chose_file);
                    }

                }
                break;
            case R.id.tv_ok:
                // The bar is hidden at once while the thread runs. The selection is only cleared
                // later, when message 1 arrives.
                new deleteThread().start();
                llinfo.setVisibility(View.GONE);
                break;
            case R.id.tv_cancel_info:
                llinfo.setVisibility(View.GONE);
                break;
        }
    }

    private class deleteThread extends Thread{
        @Override
        public void run() {
            super.run();
            // Message 0 shows the start toast. Message 1 is sent only after every delete call has
            // returned, and it clears the selection and reloads the listing.
            Message msg1 = myHandle.obtainMessage();
            msg1.what = 0;
            myHandle.sendMessage(msg1);
            deleteFile();
            Message msg = myHandle.obtainMessage();
            msg.what = 1;
            myHandle.sendMessage(msg);
        }
    }

    /**
     * Runs on deleteThread and reads isAllCheck, isSelect and fileListArr as they stand. Any file
     * still on disk afterwards shows up again when the list is reloaded.
     */
    private void deleteFile(){
        if(isAllCheck){
            //全选删除
            for(int i=0;i<fileListArr.size();i++){
                File temp = fileListArr.get(i);
                temp.delete();
            }

        }else{
            // Each key is a row position in fileListArr. The values are not read, which fits the
            // click handler keeping only true entries.
            Iterator iter = isSelect.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Integer key = (Integer) entry.getKey();
                File temp = fileListArr.get(key);
                temp.delete();
            }
        }
    }

    private class getFileListThread extends Thread {
        @Override
        public void run() {
            super.run();
            getFilePath();
        }
    }

    /**
     * Called on a worker thread, so it never touches views and reports through mHandler instead.
     */
    private String getFilePath() {
        File file = new File(AppConstants.RECORD_DIR);
        if (!file.isDirectory()) {
            // mkdir creates only the last path element, so the directory is only made when its
            // parent already exists.
            file.mkdir();
        }
        Message msg = mHandler.obtainMessage();
        msg.what = 1;
        msg.obj = file.getPath();
        mHandler.sendMessage(msg);

        // listFiles returns null on an I/O error or when the path is still not a directory. The
        // empty array lets the loop and the adapter work with zero rows.
        fileList = file.listFiles();
        if (fileList == null) {
            fileList = new File[0];
        }
        // A new list is filled here and handed to the UI thread with message 2.
        ArrayList<File> list = new ArrayList<File>();
        for (int i = 0; i < fileList.length; i++) {
            list.add(fileList[i]);
        }
        Message msg2 = mHandler.obtainMessage();
        msg2.what = 2;
        msg2.obj = list;
        mHandler.sendMessage(msg2);
        MoApplication.getTLog().i("file list" + fileList);
        return file.getPath();
    }

    /**
     * Holds the latest raw listing and is only written by getFilePath on worker threads.
     */
    private File[] fileList;

    private class FileHandle extends Handler {
        WeakReference<FileManageActivity> mActivity;

        public FileHandle(FileManageActivity activity) {
            mActivity = new WeakReference<FileManageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are only acted on while the weak reference still yields the activity.
            final FileManageActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        String path = (String) msg.obj;
                        tvFilePath.setText(path);
                        break;
                    case 2:
                        // A new adapter and new listeners are installed each time, so a reload
                        // after deletion rebuilds the rows from the new file set.
                        fileListArr = (ArrayList<File>) msg.obj;
                        adapter = new MyAdapter();
                        lvFileList.setAdapter(adapter);
                        lvFileList.setOnItemClickListener(new onItemClick());
                        lvFileList.setOnItemLongClickListener(new onItemLongClick());
                        break;
                }
            }
        }
    }

    private class MyHandle extends Handler {
        WeakReference<FileManageActivity> mActivity;

        public MyHandle(FileManageActivity activity) {
            mActivity = new WeakReference<FileManageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FileManageActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        MoApplication.getInstance().ShowToast(R.string.toast_file_delete_begin);
                        break;
                    case 1:
                        // Positions from before the deletion would point at other files in the
                        // reloaded list, so the selection is emptied before the reload starts.
                        isSelect.clear();
                        MoApplication.getInstance().ShowToast(R.string.toast_file_delete_sucess);
                        new getFileListThread().start();
                        break;

                }
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileListArr.size();
        }

        @Override
        public Object getItem(int position) {
            return fileListArr.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the Holder kept in the view tag. Every branch below
            // therefore sets the check icon explicitly instead of relying on what a reused row
            // showed.
            Holder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_file_item, null);
                holder = new Holder();
                holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.tvFileDate = (TextView) convertView.findViewById(R.id.tv_file_date);
                holder.tvFileTime = (TextView) convertView.findViewById(R.id.tv_file_time);
                holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Check icons are only visible in edit mode. Their image is still set below, so they
            // are correct as soon as the mode turns on.
            if(isEditModel){
                holder.imgCheck.setVisibility(View.VISIBLE);
            }else{
                holder.imgCheck.setVisibility(View.GONE);
            }
            //判断是否选择   是否选择全部
            if(!isAllCheck){
                if(isSelect.get(position)!=null){
                    if(isSelect.get(position)){
                        holder.imgCheck.setImageResource(R.drawable.radio_blue_h);
                    }else{
                        holder.imgCheck.setImageResource(R.drawable.radio_blue);
                    }
                }else{
                    holder.imgCheck.setImageResource(R.drawable.radio_blue);
                }
            }else{
                holder.imgCheck.setImageResource(R.drawable.radio_blue_h);
            }
            //显示文件名和修改日期
            File temp = fileListArr.get(position);
            holder.tvFileName.setText(temp.getName());
            // Only the date of the last modification is shown.
            String date = DateUtils.formatChineseDateOnly(temp.lastModified());
            holder.tvFileDate.setText(date);
            return convertView;
        }

        private class Holder {
            TextView tvFileName;
            TextView tvFileDate;
            TextView tvFileTime;
            ImageView imgCheck;
        }
    }

    private class onItemLongClick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Entering edit mode starts a fresh selection holding just the pressed row and turns
            // select-all off. A second long press leaves edit mode and drops the selection.
            if(!isEditModel){
                rlFunc.setVisibility(View.VISIBLE);
                isEditModel = true;
                isAllCheck = false;
                isSelect = new HashMap<Integer, Boolean>();
                isSelect.put(position, true);
            }else{
                isEditModel = false;
                rlFunc.setVisibility(View.GONE);
                isSelect = new HashMap<Integer, Boolean>();
            }


            if(adapter != null){
                adapter.notifyDataSetChanged();
            }

            // Returning true consumes the press, so no click follows it.
            return true;
        }


    }

    private class onItemClick implements AdapterView.OnItemClickListener {

        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if(isEditModel){
                // A tap toggles the row: an unselected row is added as true, and a selected row is
                // removed. This path never leaves a false entry behind.
                if(isSelect.get(position)==null){
                    isSelect.put(position, true);
                }else{
                    Boolean temp = isSelect.get(position);
                    if(!temp){
                        // A false entry becomes true here, because temp?false:true evaluates to
                        // true when temp is false.
                        isSelect.put(position, temp?false:true);
                    }else{
                        isSelect.remove(position);
                    }
                }
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                // The count text is refreshed on every tap so the confirm bar matches the current
                // selection.
                tvCancelInfo.setText(getResources().getString(R.string.file_delete_info)+isSelect.size()+getResources().getString(R.string.file_delete_info2));
            }else{
                // Outside edit mode, the file is offered to any app that can view audio. The two
                // integer extras are passed along as they are.
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("oneshot", 0);
                intent1.putExtra("configchange", 0);
                Uri uri = Uri.fromFile(new File(fileListArr.get(position).getPath()));
                intent1.setDataAndType(uri, "audio/*");
                startActivity(intent1);
            }

        }

    }
}
