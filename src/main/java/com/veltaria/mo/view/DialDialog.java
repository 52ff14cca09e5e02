/*
 * Speed-dial dialog: a top-anchored grid with one button per saved contact from
 * FeatureKeyProvider.getDials, shared as one instance through getInstance. The view is built in
 * onCreate, which Dialog runs on the first show, and showAndLoad reloads the contact list each
 * time the dialog opens. Tapping a name closes the dialog and calls that number directly, and the
 * edit icon opens DialActivity to change the list.
 */
package com.veltaria.mo.view;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.activity.DialActivity;
import com.veltaria.mo.base.MoApplication;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.dto.bean.DialBean;
import com.veltaria.mo.utils.ShortCutUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/** 快速拨号的dialog */
public class DialDialog extends Dialog {

    String[] defaultNames = {"老大", "老二", "老三", "老四", "老五"};
    List<DialBean> contacts = new ArrayList<>();
    private Context context;
    private static DialDialog instance;
    private GridView contactGrid;
    private ImageView editButton;
    private TextView emptyView;
    private WindowManager windowManager;

    public DialDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
    }

    public static synchronized DialDialog getInstance(Context context) {
        if (instance == null) {
            instance = new DialDialog(context);
        }
        return instance;
    }

    /**
     * ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission. A refused
     * call, such as one that raises a SecurityException, is caught and dropped with no feedback.
     */
    private void placeCall(final String number, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                    + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The field is replaced by the provider's list, not refilled; ContactAdapter reads the field
     * on every call, so it sees the new list. emptyView must already exist, so this can only run
     * after onCreate.
     */
    private void loadContacts() {
        if (contacts == null) {
            contacts = new ArrayList<>();
        } else {
            contacts.clear();
        }

        contacts = FeatureKeyProvider.getDials();
        if (contacts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void configureWindow() {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Display display = windowManager.getDefaultDisplay();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = display.getWidth();
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
    }

    /**
     * show() comes first because on the first call it triggers onCreate, which finds emptyView;
     * calling loadContacts before that would hit a null view. On the first show the list is
     * therefore loaded twice.
     */
    public void showAndLoad() {
        this.show();
        configureWindow();
        loadContacts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dial);
        editButton = (ImageView) findViewById(R.id.iv_edit);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Opens the editor through a PendingIntent with request code 20. If sending fails,
                // it falls back to startActivity, and when ShortCutUtils reports a nonzero
                // remaining cooldown it also shows the delayed dialog for that time.
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(context, DialActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntent = PendingIntent.getActivity(MoApplication.getInstance(), 20, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (Exception e) {
                    context.startActivity(intent);
                    if (ShortCutUtils.getRemainingCooldown(context) != 0L) {
                        ShortCutUtils.showDelayedDialog(context, ShortCutUtils.getRemainingCooldown(context));
                    }
                }
                dismiss();
            }
        });

        contactGrid = (GridView) findViewById(R.id.gv_dial);
        configureWindow();
        loadContacts();

        ContactAdapter contactAdapter = new ContactAdapter();
        contactGrid.setAdapter(contactAdapter);

    }

    class ContactAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contacts.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_dialog_dial, null);
            Button button = (Button) view.findViewById(R.id.btn_name);
            button.setText(contacts.get(position).name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismiss();
                    placeCall(contacts.get(position).number, context);
                }
            });
            return view;
        }
    }
}
