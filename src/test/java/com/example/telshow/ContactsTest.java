/*
 * Robolectric tests of a contacts screen that lists the phone's numbers under letter headers,
 * toggles a check on each tap, and on confirm stores the chosen theme for every checked contact. A
 * fake contacts provider serves fixed rows. setUp resets shared singletons, registers that
 * provider, loads the first theme from a bundled JSON asset and opens the database session. open()
 * starts the activity with that theme, shown() turns the list into one line of text, tap() clicks
 * rows by adapter position, and stored() reads back the database row saved under a name.
 */
package com.example.telshow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.flashphone.R;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.entity.DaoSession;
import com.example.telshow.util.DatabaseManager;
import com.example.telshow.util.Md5Util;
import com.example.telshow.util.UmengConfigReader;
import com.example.telshow.view.activity.ContactsActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Giving a theme to the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The phone's contacts: a row per number, in sort key order. */
    public static class Phones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.NUMBER});
            // Each string is split on commas into the four columns in order, so a name must not
            // contain a comma. The two 张三 rows share contact id 4 with different numbers, and the
            // expected list shows that name only once.
            for (String row : new String[]{"Alice,Alice,1,5550001", "安娜,an na,2,5550002", "bob,bob,3,5550003",
                    "张三,zhang san,4,13800000001", "张三,zhang san,4,13800000002", "110报警,110,5,110"}) {
                c.addRow(row.split(","));
            }
            return c;
        }

        /**
         * onCreate returns true so the provider counts as started; the write methods do nothing
         * because the screen only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private ThemeData.Theme theme;
    private String md5;
    private DaoSession db;
    private ContactsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Registering under the contacts authority routes the activity's phone query to Phones.
        Robolectric.setupContentProvider(Phones.class, "com.android.contacts");
        theme = new Gson().fromJson(UmengConfigReader.readAssetText(RuntimeEnvironment.getApplication(), "xuancai.json"),
                ThemeData.class).getThemeList().get(0);
        // The MD5 of the theme's video is the keyword the tests expect on each stored contact row
        // and on the theme row.
        md5 = Md5Util.md5(theme.getVideo());
        db = DatabaseManager.getInstance().getSession();
    }

    /** Opens the screen as Apply does and returns what its list shows ("+" marks a checked contact). */
    private String open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("theme", theme);
        activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.contacts_recyclerView);
        return shown();
    }

    private String shown() {
        // Running queued main-looper tasks first lets data loaded after setup reach the adapter. A
        // 4000-pixel-tall layout creates every row, so findViewHolderForAdapterPosition returns a
        // holder for each position.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView group = row.findViewById(R.id.item_contact_group_textView);
            CheckBox check = row.findViewById(R.id.item_contact_check);
            // Header rows have the group text view and print as "[A]"; contact rows print the
            // name, with "+" when checked.
            text.append(group != null ? "[" + group.getText() + "] "
                    : ((TextView) row.findViewById(R.id.item_contact_name_textView)).getText() + (check.isChecked() ? "+ " : " "));
        }
        return text.toString().trim();
    }

    /**
     * Positions count headers too: in "[A] Alice 安娜 [B] bob [Z] 张三 [#] 110报警", 0 is [A], 1 Alice,
     * 2 安娜, 4 bob, 6 张三 and 8 110报警.
     */
    private void tap(int... positions) {
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    private ContactsEntity stored(String name) {
        return db.getContactsEntityDao().queryBuilder().where(ContactsEntityDao.Properties.Name.eq(name)).unique();
    }

    @Test
    public void checkedContactsGetTheThemeOnConfirm() {
        assertEquals("[A] Alice 安娜 [B] bob [Z] 张三 [#] 110报警", open());
        // Checks Alice (position 1) and 张三 (position 6).
        tap(1, 6);
        activity.findViewById(R.id.tv_confirm).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.set_ok_btn).performClick();
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
        for (String name : new String[]{"Alice", "张三"}) {
            ContactsEntity row = stored(name);
            // Confirm also writes a contacts row named "video". Its theme id is the value each
            // chosen contact must match, and it is one of the three rows counted in the last test.
            assertEquals(stored("video").getThemeId(), row.getThemeId());
            assertEquals(md5, row.getKeyword());
            assertEquals(theme.getAnswer(), row.getAnswerImgUrl());
            assertEquals(theme.getRefuse(), row.getRefuseImgUrl());
        }
        // Opened again, the list marks the contacts holding this theme.
        assertEquals("[A] Alice+ 安娜 [B] bob [Z] 张三+ [#] 110报警", open());
    }

    @Test
    public void tapTogglesCancelClearsAndEmptyConfirmWarns() {
        open();
        // Tapping 1, 2, 1 checks Alice, checks 安娜, then unchecks Alice; tapping header position 0
        // changes nothing.
        tap(1, 2, 1, 0);
        assertEquals("[A] Alice 安娜+ [B] bob [Z] 张三 [#] 110报警", shown());
        tap(4);
        // Cancel clears every check, including bob's from tap(4).
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals("[A] Alice 安娜 [B] bob [Z] 张三 [#] 110报警", shown());

        // With nothing checked, confirm shows the not-checked toast and opens no dialog.
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals(activity.getString(R.string.contact_not_check), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void confirmUpdatesTheRowOfThatNameAndThemeRowsAreStoredOnce() {
        // As the first row inserted, this bob gets id 1. After confirm the id is still 1, so
        // confirm updates the row with that name instead of adding another.
        db.getContactsEntityDao().insert(new ContactsEntity(null, "bob", 99L, "BOB", "old", "a", "r"));
        open();
        // Opening twice shows that the theme row is stored once, as the unique() query at the end
        // requires.
        open();
        // Checks bob and 110报警. The results are read right after confirm, with no dialog button
        // pressed.
        tap(4, 8);
        activity.findViewById(R.id.tv_confirm).performClick();

        ContactsEntity bob = stored("bob");
        assertEquals(Long.valueOf(1), bob.getId());
        assertEquals(stored("video").getThemeId(), bob.getThemeId());
        assertEquals(theme.getAnswer(), bob.getAnswerImgUrl());
        assertEquals(md5, stored("110报警").getKeyword());
        // The three rows are bob, 110报警 and the "video" row.
        assertEquals(3, db.getContactsEntityDao().count());
        assertEquals(md5, db.getThemeEntityDao().queryBuilder().unique().getKeyword());
    }
}
