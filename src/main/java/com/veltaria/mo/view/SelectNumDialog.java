/*
 * Bottom-anchored, screen-wide dialog that lists the given strings and reports the one tapped. The
 * caller supplies the list and a NumberSelectListener. onCreate() fills a ListView from the list
 * through NumberAdapter. Tapping a row passes that row's string to the listener and dismisses the
 * dialog, while the cancel text only dismisses it.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

public class SelectNumDialog extends Dialog {

    private final Context context;
    private TextView cancelView;
    private WindowManager windowManager;
    private NumberSelectListener listener;
    /**
     * Held as passed in, not copied. The adapter and the click handler both read it by position,
     * so its order decides what each row shows and reports.
     */
    List<String> items;

    public SelectNumDialog(Context context, List<String> items, NumberSelectListener listener) {
        super(context, R.style.myDialog);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    private void setupWindow() {
        if (null == windowManager) {
            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutInflater().inflate(R.layout.dialog_select_num, null));
        cancelView = (TextView) this.findViewById(R.id.tv_cancel);
        ListView listView = (ListView) this.findViewById(R.id.listview);
        setupWindow();
        listView.setAdapter(new NumberAdapter());
        // A transparent selector removes the list's pressed highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The listener gets items.get(position), the same string the adapter showed at
                // that row; for a list ["10","20"], tapping the second row reports "20".
                listener.onSelect(items.get(position));
                dismiss();
            }
        });
    }

    public interface NumberSelectListener{
        void onSelect(String number);
    }

    class NumberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count follows the list's size at the time the ListView asks.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem() and getItemId() carry no data here; the item click handler reads the list
            // by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; each row's text
            // is the list entry at its position.
            convertView = View.inflate(context, R.layout.item_select_num, null);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            tvNumber.setText(items.get(position));
            return convertView;
        }
    }
}
