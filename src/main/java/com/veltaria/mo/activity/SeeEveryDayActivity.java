/*
 * Lets the user pick one entry from a server-supplied grid to bind to a shortcut slot. initData
 * requests the list with Volley, saves the parsed bean through ShortCutUtils, and only then
 * attaches the grid adapter; afterInit reads the target slot from the "number" extra. A tap stores
 * the entry in that slot through ShortCutDao, while a long press previews the entry's URL in
 * WebActivity.
 */
package com.veltaria.mo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.veltaria.mo.R;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.database.ShortCutDao;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.event.IconEntry;
import com.veltaria.mo.utils.SettingsUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.volley.AppRequests;
import com.veltaria.mo.volley.VolleyManager;
import com.veltaria.mo.dto.bean.SeeEveryDayBean;
import com.veltaria.mo.dto.bean.ShortPackageInfo;
import com.veltaria.mo.view.ScrollGridView;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SeeEveryDayActivity extends BaseActivity {
    private ScrollGridView gridView;
    private List<SeeEveryDayBean.MessageBean> messages;
    private ShortCutDao shortcutManager;
    /**
     * Slot index from the "number" extra, defaulting to 0; createShortcut stores into this slot.
     * The listeners' own position parameters shadow it.
     */
    private int position;

    @Override
    protected void initData() {
        addContentView(R.layout.activity_see_everyday);
        setTitle2("天天看");
        gridView = (ScrollGridView) findViewById(R.id.gv_see_everyday);
        // A transparent selector hides the default pressed highlight on grid cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The adapter is attached only in the success callback, so the grid stays empty until the
        // response arrives; an error response leaves it empty, since the error listener does
        // nothing.
        JsonObjectRequest request = AppRequests.createSeeEveryDayRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                SeeEveryDayBean messageBean = new Gson().fromJson(response.toString(), SeeEveryDayBean.class);
                // messages must be set before the adapter is created, because getCount and getView
                // read it.
                messages = messageBean.getMessage();
                try {
                    // A failed save is only logged; the grid is still filled.
                    ShortCutUtils.saveSeeEveryDayBean(SeeEveryDayActivity.this, messageBean);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                MessageGridAdapter adapter = new MessageGridAdapter();
                gridView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        VolleyManager.getInstance(this).addToRequestQueue(request);
    }

    @Override
    protected void afterInit() {
        shortcutManager = new ShortCutDao(this);
        position = getIntent().getIntExtra("number", 0);
    }

    @Override
    protected void initListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                SeeEveryDayBean.MessageBean bean = (SeeEveryDayBean.MessageBean) parent.getAdapter().getItem(position);
                // A fixed prefix plus the grid position gives each entry its own stored package
                // name; position 3, for example, ends in "sc_see_day3".
                String packageName = "_I_think_none_will_use_this_packname__1024__:sc_see_day" + position;
                ImageView iv = (ImageView) view.findViewById(R.id.shortcut_icon);
                // The shortcut image is whatever drawable Glide has placed in the tapped cell at
                // that moment.
                Drawable d = iv.getDrawable();
                String name = bean.getNameX();
                createShortcut(packageName, null, name, d);
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                SeeEveryDayBean.MessageBean bean = (SeeEveryDayBean.MessageBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(SeeEveryDayActivity.this, WebActivity.class);
                intent.putExtra("url", bean.getUrlX());
                startActivity(intent);
                // Reports with the application context rather than this activity's.
                TCAgent.onEvent(getApplicationContext(), "天天看", bean.getNameX()+"预览");
                return true;
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    class MessageGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The listeners look items up by position, so ids are not needed.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageGridHolder holder = null;
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_shortcuts_grid, null);
                holder = new MessageGridHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.shortcut_icon);
                holder.selectedIcon = (TextView) convertView.findViewById(R.id.selected_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.shortcut_tx);
                convertView.setTag(holder);
            }else {
                holder = (MessageGridHolder) convertView.getTag();
            }

            SeeEveryDayBean.MessageBean message = messages.get(position);
            // Glide loads the icon asynchronously and ties the request to this activity's
            // lifecycle.
            Glide.with(SeeEveryDayActivity.this).load(message.getIconX()).into(holder.iconView);
            holder.nameView.setText(message.getNameX());
            // The selection marker from the shared cell layout is always hidden on this screen.
            holder.selectedIcon.setVisibility(View.GONE);
            return convertView;
        }

        class MessageGridHolder {
            ImageView iconView;
            TextView selectedIcon;
            TextView nameView;
        }
    }


    /**
     * Saves the shortcut for slot "position", records the click, posts an IconEntry and closes
     * with result 200.
     */
    private void createShortcut(String packageName, String className, String name, Drawable drawable) {
        ShortPackageInfo shortPackageInfo = new ShortPackageInfo();
        shortPackageInfo.setPackageName(packageName);
        shortPackageInfo.setPosition(position);
        shortPackageInfo.setClassName(className);
        // Every entry saved here gets state 0 and invoke type 0, with a null class name.
        shortPackageInfo.setState(0);
        shortPackageInfo.setInvoke_type(0);

        // Inserts when the lookup for this slot returns null, and updates otherwise.
        if(shortcutManager.getShortPackageInfo(position, 0) == null)
            shortcutManager.insertShortPackageInfo(shortPackageInfo);
        else
            shortcutManager.updateShortPackageInfo(shortPackageInfo);

        FeatureKeyProvider.insertActionRecord("设置应用", name);
        ShortCutUtils.trackEvent(this, "设置快捷键", name);

        // Clears the point indicator and moves the guide counter to 1 only while it is still 0;
        // higher values are left unchanged.
        SettingsUtils.setShowPoint(this, false);
        int num = SettingsUtils.getGuideNum(this);
        if(num == 0)
            SettingsUtils.setGuideNum(this, 1);

        // Subscribers on the default bus receive the drawable, slot and name, so they can show the
        // new shortcut.
        EventBus.getDefault().post(new IconEntry(drawable, position, name));
        setResult(200);
        finish();
    }

}
