/*
 * Shows the saved frequent contacts as an expandable list, where each row opens a panel to
 * replace, call or delete that entry, and lets the user add entries from the system contact picker
 * up to six. The contacts field is the shared state: initViews reloads it from FeatureKeyProvider
 * and updates the add button and the empty view, and the adapter reads it by group position.
 * Adding and replacing both start the contact picker. onActivityResult then reads the picked
 * contact's phone numbers, saves through the provider, reloads the list and refreshes the adapter.
 */
package com.veltaria.mo.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltaria.mo.R;
import com.veltaria.mo.database.FeatureKeyProvider;
import com.veltaria.mo.base.BaseActivity;
import com.veltaria.mo.dto.bean.DialBean;
import com.veltaria.mo.utils.CommonUtils;
import com.veltaria.mo.utils.ShortCutUtils;
import com.veltaria.mo.view.SelectNumDialog;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用联系人管理页面
 */
public class DialActivity extends BaseActivity {
    /**
     * Holds the list last returned by FeatureKeyProvider.getDials. Each initViews call replaces
     * it, and the adapter and the button callbacks index into whatever list it holds at that
     * moment.
     */
    List<DialBean> contacts;
    private ExpandableListView expandList;
    private LinearLayout addDialLayout;
    private ImageView addIcon;
    private TextView addText;
    private DialAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Id of the entry being replaced. The update button sets it before starting the picker with
     * request code 2, and onActivityResult copies it onto the new DialBean so updateDial
     * overwrites that entry.
     */
    private int pendingId;

    int initialFlag = 0;

    /**
     * 拨打电话
     */
    private void callNumber(String number) {
        // Only a null number is rejected, with a tip. Any other value is put after "tel:" and
        // dialed directly with ACTION_CALL.
        if (null == number) {
            ShortCutUtils.showRomTip(DialActivity.this, "电话号码不能为空");
        } else {
            // Any exception from starting the call is caught and dropped, so a failed call shows
            // no message.
            try {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + number));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reloads the saved entries and syncs the add button and the empty view with the new count.
     * Callers must call notifyDataSetChanged afterwards for the list rows to change.
     */
    private void initViews() {
        if (contacts == null) {
            contacts = new ArrayList<DialBean>();
        } else {
            contacts.clear();
        }
        contacts = FeatureKeyProvider.getDials();

        //添加按钮设置
        if (contacts.size() >= 6) {
            addIcon.setImageResource(R.drawable.dial_add_no);
            addText.setTextColor(Color.parseColor("#888888"));
            addText.setText("添加常用联系人（已满）");
            addDialLayout.setBackgroundResource(R.drawable.button_gray);
            addDialLayout.setClickable(false);
            addDialLayout.setEnabled(false);
        } else {
            addIcon.setImageResource(R.drawable.dial_add_ok);
            addText.setTextColor(Color.parseColor("#ffffff"));
            addText.setText("添加常用联系人");
            addDialLayout.setBackgroundResource(R.drawable.selector_update_btn__permission_blue);
            addDialLayout.setClickable(true);
            addDialLayout.setEnabled(true);
        }

        // The empty layout shows only when no entries are saved.
        if (contacts.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        setTitle2("管理联系人");
        addContentView(R.layout.activity_dial);
        expandList = (ExpandableListView) findViewById(R.id.expand_list);
        // Removes the default group indicator, because getGroupView draws its own up or down
        // arrow.
        expandList.setGroupIndicator(null);
        addDialLayout = (LinearLayout) findViewById(R.id.ll_add_dial);
        addIcon = (ImageView) findViewById(R.id.iv_dial_add);
        addText = (TextView) findViewById(R.id.tv_dial_add);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);

    }

    @Override
    protected void initListeners() {
        // contacts must be loaded before the adapter is attached, because the adapter reads
        // contacts.size() as soon as the list asks for its group count.
        initViews();
        adapter = new DialAdapter();
        expandList.setAdapter(adapter);

        // Keeps at most one group open: expanding one collapses every other group. For example,
        // with group 1 open, expanding group 3 collapses groups 0, 1, 2, 4 and 5.
        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                int groupCount = expandList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (groupPosition != i) {
                        expandList.collapseGroup(i);
                    }
                }
            }
        });
    }

    @Override
    protected void afterInit() {
        // The activity itself handles clicks on the add button. See onClick below.
        addDialLayout.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the add button and inserts a new entry. Code 2 comes from a
        // row's update button and replaces the entry whose id is in pendingId.
        if (requestCode == 1 || requestCode == 2) {
            final DialBean dial = new DialBean();
            ContentResolver contentResolver = getContentResolver();
            // With no result intent there is no contact to read, so nothing is saved.
            if (data == null) {
                return;
            }
            Uri contactData = data.getData();

            try {
                // Reads the display name and _ID from the first row of the picked contact's URI.
                // The _ID is then used to query every phone number stored for that contact.
                Cursor cursor = managedQuery(contactData, null, null, null,
                        null);
                cursor.moveToFirst();
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + " = " + contactId, null, null);

                dial.name = name;

                final List<String> numList = new ArrayList<String>();
                // Get all phone numbers
                while (phone.moveToNext()) {
                    String phoneNum = phone
                            .getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numList.add(phoneNum);
                }
                // The phone cursor is closed here. The cursor from managedQuery is left to the
                // activity.
                phone.close();
                // One number is saved at once. With no numbers, a toast is shown and nothing is
                // saved. With two or more, SelectNumDialog lets the user choose, and the save
                // happens in its callback using the same final dial object.
                if (numList.size() == 1) {
                    dial.number = numList.get(0);
                    if (requestCode == 1) {
                        FeatureKeyProvider.insertDial(dial);
                    } else {
                        dial.id = pendingId;
                        FeatureKeyProvider.updateDial(dial);
                    }
                    // Reloading before notifying makes the adapter draw from the updated list and
                    // updates the add button state.
                    initViews();
                    adapter.notifyDataSetChanged();
                } else if (numList.size() == 0) {
                    CommonUtils.showToastOnUiThread("该联系人没有号码信息");
                } else {//多号码选择
                    new SelectNumDialog(DialActivity.this, numList, new SelectNumDialog.NumberSelectListener() {

                        @Override
                        public void onSelect(String number) {
                            dial.number = number;
                            if (requestCode == 1) {
                                FeatureKeyProvider.insertDial(dial);
                            } else {
                                dial.id = pendingId;
                                FeatureKeyProvider.updateDial(dial);
                            }
                            initViews();
                            adapter.notifyDataSetChanged();
                        }
                    }).show();
                }
            } catch (Exception e) {
                // Any failure in the lookup or save is reported with the same permission message,
                // whatever its cause.
                CommonUtils.showToastOnUiThread("请先开启获取联系人权限");
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.ll_add_dial:
                // The result of this pick comes back to onActivityResult with request code 1,
                // which inserts a new entry.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Each group is one saved contact with a single child row of update, call and delete buttons.
     * Both views are inflated fresh on every call, and convertView is not reused.
     */
    public class DialAdapter extends BaseExpandableListAdapter {

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null because the child row gets its data from contacts at groupPosition, not
            // from this method.
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View contentView = LayoutInflater.from(DialActivity.this).inflate(R.layout.expandlist_child, parent, false);

            Button updateBtn = (Button) contentView.findViewById(R.id.btn_update);
            Button callBtn = (Button) contentView.findViewById(R.id.btn_call);
            Button deleteBtn = (Button) contentView.findViewById(R.id.btn_delete);

            updateBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Stores the entry's id before the picker opens, so the later result with code
                    // 2 can find which entry to replace.
                    pendingId = contacts.get(groupPosition).id;
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 2);
                    expandList.collapseGroup(groupPosition);
                }
            });

            callBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    callNumber(contacts.get(groupPosition).number);
                    expandList.collapseGroup(groupPosition);
                }
            });

            deleteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Deletes by the entry's id, then reloads contacts before
                    // notifyDataSetChanged, so the removed row disappears and the add button can
                    // become enabled again.
                    FeatureKeyProvider.deleteDial(contacts.get(groupPosition).id);

                    initViews();
                    expandList.collapseGroup(groupPosition);
                    notifyDataSetChanged();
                }
            });

            return contentView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every group has exactly one child, the button row.
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return contacts.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // 常用通讯录存入数量不超过6个
            return contacts.size() <= 6 ? contacts.size() : 6;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they change when entries are deleted. hasStableIds
            // returns false to match.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View contentView = LayoutInflater.from(DialActivity.this).inflate(R.layout.expandlist_group, parent, false);

            TextView name = (TextView) contentView.findViewById(R.id.tv_name);
            TextView number = (TextView) contentView.findViewById(R.id.tv_number);
            ImageView icon = (ImageView) contentView.findViewById(R.id.iv_arrow);

            name.setText(contacts.get(groupPosition).name);
            number.setText(contacts.get(groupPosition).number);
            // The arrow points up while the group is open and down while it is closed.
            if (isExpanded) {
                icon.setBackgroundResource(R.drawable.expand_up);
            } else {
                icon.setBackgroundResource(R.drawable.expand_down);
            }
            return contentView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
