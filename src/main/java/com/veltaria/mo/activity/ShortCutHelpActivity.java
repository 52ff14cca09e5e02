/*
 * Help screen that lists the app's quick features in three lists: utilities, shortcuts and others.
 * Each group is a set of parallel arrays (names, icons, short messages and long details) indexed
 * by list position. The adapters draw the name, icon and message for each row, and a tap fills the
 * shared PermissionDialog with the name and detail at that position. initListeners loads the
 * message and detail arrays, swaps in ROM-specific arrays for Meizu and Xiaomi devices and
 * attaches the adapters; afterInit installs the item-click handlers.
 */
package com.veltaria.mo.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.constants.AppConstants;
import com.veltaria.mo.view.CacheFileListView;
import com.veltaria.mo.view.PermissionDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShortCutHelpActivity extends BaseActivity {
    private ListView listView;
    private ListView listView2;
    private ListView listView3;
    private RelativeLayout rootLayout;
    /**
     * Created once in initListeners and reused for every item tap, so it must exist before any
     * list can be clicked.
     */
    private PermissionDialog dialog; //窗口提示

    /**
     * Within a group, names, icons, messages and details line up by index. Each array must hold at
     * least as many entries as the names array, because getCount uses the names length and every
     * other array is read at the same position.
     */
    private String[] utilityNames={"截屏", "手电筒", "手机加速", "夜间模式", "录音", "搜索","小应用"};//对话框 工具员item名字
    private int[] utilityIcons={R.drawable.sceen,R.drawable.light,R.drawable.acceleration,R.drawable.protect_eyes,R.drawable.record,R.drawable.search,R.drawable.icon_small_app};
    private String[] utilityHelpMsgs; //功能简介
    private String[] utilityHelpDetails; //功能详情

    /**
     * Same parallel-array rule as the utility group, for the second list.
     */
    private String[] shortcutNames={ "扫一扫", "支付宝付款", "快速电话本", "导航键","常用应用","快捷文件夹" };
    private int[] shortcutIcons={ R.drawable.alipay_scan, R.drawable.alipay_pay, R.drawable.dial,R.drawable.icon_navigator,R.drawable.icon_common_app,R.drawable.icon_quick_file };
    private String[] shortcutHelpMsgs;
    private String[] shortcutHelpDetails;

    private String[] otherNames={ "游戏助手", "发表情", "伪装来电" };
    private int[] otherIcons={ R.drawable.icon_game_helper, R.drawable.icon_emoji, R.drawable.icon_camouflags_phone};
    private String[] otherHelpMsgs;
    private String[] otherHelpDetails;
    @Override
    protected void initData() {
        setTitle2("快捷功能介绍");
        addContentView(R.layout.activity_shortcut_help);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_shortcut_help);

    }

    @Override
    protected void initListeners() {
        dialog = new PermissionDialog(this);
        // Message and detail arrays come from resources, so their order must match the hard-coded
        // name and icon order above.
        utilityHelpMsgs = getResources().getStringArray(R.array.utility_help_msg);
        utilityHelpDetails = getResources().getStringArray(R.array.utility_help_detail);

        shortcutHelpMsgs = getResources().getStringArray(R.array.shortcut_help_msg);
        shortcutHelpDetails = getResources().getStringArray(R.array.shorcut_help_detail);

        otherHelpMsgs = getResources().getStringArray(R.array.other_help_msg);
        otherHelpDetails = getResources().getStringArray(R.array.other_help_detail);

        // The ROM name is upper-cased before the comparison, so the constants must be upper case
        // to match. On Meizu the first utility entry, the screenshot, is dropped, leaving six
        // items, and Meizu-specific help arrays are loaded so the indices still line up.
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_MEIZU)) {
            utilityNames = new String[]{"手电筒", "手机加速", "夜间模式", "录音", "搜索","小应用"};
            utilityIcons = new int[]{R.drawable.light,R.drawable.acceleration,R.drawable.protect_eyes,R.drawable.record,R.drawable.search,R.drawable.icon_small_app};
            utilityHelpMsgs = getResources().getStringArray(R.array.utility_help_msg_meizu);
            utilityHelpDetails = getResources().getStringArray(R.array.utility_help_detail_meizu);
        }
        if (MoApplication.getInstance().getRom().toUpperCase().equals(AppConstants.ROM_XIAOMI)) {
            // On Xiaomi the names and icons keep the same six entries as the defaults; only the
            // message and detail arrays change to the Xiaomi versions.
            shortcutNames = new String[]{ "扫一扫", "支付宝付款", "快速电话本", "导航键","常用应用","快捷文件夹" };
            shortcutIcons = new int[]{R.drawable.alipay_scan, R.drawable.alipay_pay, R.drawable.dial,R.drawable.icon_navigator,R.drawable.icon_common_app,R.drawable.icon_quick_file};
            shortcutHelpMsgs = getResources().getStringArray(R.array.shortcut_help_msg_xiaomi);
            shortcutHelpDetails = getResources().getStringArray(R.array.shortcut_help_detail_xiaomi);
        }

        // The layout's list views must be CacheFileListView instances for these casts to succeed.
        listView = (CacheFileListView) findViewById(R.id.listview);
        listView2 = (CacheFileListView) findViewById(R.id.listview2);
        listView3 = (CacheFileListView) findViewById(R.id.listview3);
        // Hides the default press highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView3.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapters read the array fields on every call, so they use whatever arrays the ROM
        // checks above left in place.
        UtilityHelpAdapter helpAdapter = new UtilityHelpAdapter();
        listView.setAdapter(helpAdapter);
        ShortcutHelpAdapter adapter2 = new ShortcutHelpAdapter();
        listView2.setAdapter(adapter2);
        OtherHelpAdapter adapter3 = new OtherHelpAdapter();
        listView3.setAdapter(adapter3);
    }

    @Override
    protected void afterInit() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The dialog is shown first and then filled in. Hiding btn_cancel on every tap
                // leaves a single visible button.
                dialog.showAtBottom();
                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                // The tapped position indexes both the name and detail arrays of this group; for
                // example, position 0 on a default ROM shows the screenshot name with the first
                // utility detail.
                dialog.setTexts(utilityNames[position], utilityHelpDetails[position], "我知道了", "取消");
                // Both listeners only dismiss the dialog; this screen stores nothing.
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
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
                // Schedules a redraw of the root layout; postInvalidate can be called from any
                // thread and performs the invalidate on the UI thread.
                rootLayout.postInvalidate();
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                dialog.showAtBottom();
                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                // Same flow as the utility list, using the shortcut arrays.
                dialog.setTexts(shortcutNames[position], shortcutHelpDetails[position], "我知道了", "取消");
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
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
                rootLayout.postInvalidate();
            }
        });

        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                dialog.showAtBottom();
                dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
                // Same flow again, with the other-features arrays.
                dialog.setTexts(otherNames[position], otherHelpDetails[position], "我知道了", "取消");
                dialog.setButtonListeners(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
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
                rootLayout.postInvalidate();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Only reports the click to the GrowingIO agent and takes no further action.
        VdsAgent.onClick(this, v);
    }

    /**
     * Row adapter for the utility list: the row count is the names length, and each row reads its
     * icon, name and message at its own position.
     */
    class UtilityHelpAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return utilityNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Items and ids are not used here; the click handlers index the arrays by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UtilityHelpHolder holder;
            // A row view is inflated only when the list has none to recycle. Its child views are
            // cached in a holder stored as the view's tag, so recycled rows skip the lookups. Each
            // list has its own adapter and holder type, so a recycled row's tag is this holder.
            if (convertView==null){
                // Inflated with a null parent, so the item layout's root layout parameters are not
                // applied and the list supplies its defaults.
                convertView=getLayoutInflater().inflate(R.layout.item_shortcut_help,null);
                holder=new UtilityHelpHolder();
                holder.icon= (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.name= (TextView) convertView.findViewById(R.id.tv_name);
                holder.message= (TextView) convertView.findViewById(R.id.tv_msg);
                convertView.setTag(holder);
            }else{
                holder= (UtilityHelpHolder) convertView.getTag();
            }
            holder.icon.setImageResource(utilityIcons[position]);
            holder.name.setText(utilityNames[position]);
            holder.message.setText(utilityHelpMsgs[position]);
            return convertView;
        }

        /**
         * Keeps the three row children found once at inflation.
         */
        class UtilityHelpHolder{
            ImageView icon;
            TextView name;
            TextView message;
        }
    }

    /**
     * Same row pattern as UtilityHelpAdapter, over the shortcut arrays.
     */
    class ShortcutHelpAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return shortcutNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShortcutHelpHolder holder;
            if (convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.item_shortcut_help,null);
                holder=new ShortcutHelpHolder();
                holder.icon= (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.name= (TextView) convertView.findViewById(R.id.tv_name);
                holder.message= (TextView) convertView.findViewById(R.id.tv_msg);
                convertView.setTag(holder);
            }else{
                holder= (ShortcutHelpHolder) convertView.getTag();
            }
            holder.icon.setImageResource(shortcutIcons[position]);
            holder.name.setText(shortcutNames[position]);
            holder.message.setText(shortcutHelpMsgs[position]);
            return convertView;
        }
        class ShortcutHelpHolder{
            ImageView icon;
            TextView name;
            TextView message;
        }
    }


    /**
     * Same row pattern again, over the other-features arrays.
     */
    class OtherHelpAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return otherNames.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OtherHelpHolder holder;
            if (convertView==null){
                convertView=getLayoutInflater().inflate(R.layout.item_shortcut_help,null);
                holder=new OtherHelpHolder();
                holder.icon= (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.name= (TextView) convertView.findViewById(R.id.tv_name);
                holder.message= (TextView) convertView.findViewById(R.id.tv_msg);
                convertView.setTag(holder);
            }else{
                holder= (OtherHelpHolder) convertView.getTag();
            }
            holder.icon.setImageResource(otherIcons[position]);
            holder.name.setText(otherNames[position]);
            holder.message.setText(otherHelpMsgs[position]);
            return convertView;
        }
        class OtherHelpHolder{
            ImageView icon;
            TextView name;
            TextView message;
        }
    }

}
