package com.veltaria.mo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.GridView;

import com.veltaria.mo.AppRunner;
import com.veltaria.mo.Gate;
import com.veltaria.mo.R;
import com.veltaria.mo.dto.bean.ShortCutBean;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The fake call's caller, picked from the contacts with an identity, is who rings from the Tools tab. */
@RunWith(RobolectricTestRunner.class)
public class CamouflagSettingActivityTest {

    private final AppRunner runner = new AppRunner();

    /** The phone's contacts: contact 7 is 王经理 with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor numbers = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                if ("7".equals(args[0])) {
                    numbers.addRow(new Object[]{"13812345678"});
                }
                return numbers;
            }
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[]{uri.getLastPathSegment(), "王经理"});
            return contact;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedContactAndIdentityAreWhoTheFakeCallShows() throws Exception {
        Gate.activate(AppRunner.app());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity settings = runner.launch(new Intent(AppRunner.app(), CamouflagSettingActivity.class));
        settings.findViewById(R.id.rl_camouflags_contact).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        settings.findViewById(R.id.rl_camouflags_people).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_sidebar_people_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王经理 13812345678", ((android.widget.TextView) settings.findViewById(R.id.tv_camouflags_contact)).getText().toString());

        Activity home = runner.launch(new Intent(AppRunner.app(), HomeActivity.class));
        GridView grid = (GridView) home.findViewById(R.id.gv_home_use);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShortCutBean) grid.getAdapter().getItem(i)).getPack_name().endsWith(":sc_camouflag_phone")) {
                shadowOf(AppRunner.app()).clearNextStartedActivities();
                grid.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent call = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("王经理", call.getStringExtra("camouflag_name"));
        assertEquals("13812345678", call.getStringExtra("camouflag_phone"));
        assertEquals("老板", call.getStringExtra("camouflag_people"));
    }
}
