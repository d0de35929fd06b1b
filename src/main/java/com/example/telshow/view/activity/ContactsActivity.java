/*
 * Lets the user pick the contacts who should get a chosen call-show theme, and stores that mapping
 * through the DAO session from DatabaseManager. The theme arrives as the serializable "theme"
 * extra. onCreate opens the DAOs and calls saveTheme, which ensures a ThemeEntity keyed by the MD5
 * of the theme's video URL exists. The contact list is filled by a posted task; tapping a row
 * toggles its check mark, cancel clears all marks, and confirm writes each checked contact with
 * the theme's id, keyword and answer and refuse images before calling saveTheme again to refresh
 * the adapter.
 */
package com.example.telshow.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.flashphone.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.bean.Contact;
import com.example.telshow.bean.ContactItem;
import com.example.telshow.bean.ThemeData;
import com.example.telshow.entity.ContactsEntity;
import com.example.telshow.entity.ContactsEntityDao;
import com.example.telshow.entity.ThemeEntity;
import com.example.telshow.entity.ThemeEntityDao;
import com.example.telshow.util.ContactUtil;
import com.example.telshow.util.DatabaseManager;
import com.example.telshow.util.Md5Util;
import com.example.telshow.util.SetOkDialog;
import com.example.telshow.view.adapter.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created without a looper argument, so it uses the looper of the thread that first loads this
     * class; posted tasks run on that thread after the current message finishes.
     */
    private static Handler handler = new Handler();

    private ContactAdapter contactAdapter;

    private TextView cancelText;

    private TextView confirmText;

    /**
     * Theme row for the current video, set by saveTheme. saveContacts reads its id, so saveTheme
     * must have run before any confirm click.
     */
    private ThemeEntity themeEntity;

    private ThemeData.Theme theme;

    private ThemeEntityDao themeDao;

    private ContactsEntityDao contactsDao;

    /**
     * Group headers and any other rows that are not ContactItem are ignored; only the tapped row
     * is redrawn.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object data = adapter.getItem(position);
            if (data instanceof ContactItem) {
                ContactItem contact = (ContactItem) data;
                contact.setChecked(!contact.isChecked());
                adapter.notifyItemChanged(position);
            }
        }
    };

    /**
     * Scans the adapter's whole data set and skips header rows; it returns an empty list when
     * nothing is checked.
     */
    private List<ContactItem> getCheckedItems() {
        List<ContactItem> contactItems = new ArrayList<>();
        List<MultiItemEntity> list = contactAdapter.getData();
        for (MultiItemEntity item : list) {
            if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                if (contactItem.isChecked()) {
                    contactItems.add(contactItem);
                }
            }
        }
        return contactItems;
    }

    /**
     * Clears the marks in the model, then redraws every row, since any row may have been checked.
     */
    private void uncheckAll() {
        List<MultiItemEntity> list = contactAdapter.getData();
        for (MultiItemEntity item : list) {
            if (item instanceof ContactItem) {
                ((ContactItem) item).setChecked(false);
            }
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * video默认设置为该号码专属主题
     */
    private void saveTheme() {
        // Looks the theme up by the MD5 of its video URL, so the same video maps to a single row.
        // On first sight it inserts the theme and then a placeholder contact named "video" linked
        // to it; the placeholder can only take the theme id after the theme insert has filled that
        // id in.
        String md5 = Md5Util.md5(theme.getVideo());
        themeEntity = themeDao.queryBuilder().where(ThemeEntityDao.Properties.Keyword.eq(md5)).unique();
        if (themeEntity == null) {
            themeEntity = new ThemeEntity();
            themeEntity.setName(theme.getTitle());
            themeEntity.setKeyword(md5);
            themeDao.insert(themeEntity);
            ContactsEntity videoEntity = new ContactsEntity();
            videoEntity.setThemeId(themeEntity.getId());
            videoEntity.setName("video");
            videoEntity.setKeyword(md5);
            contactsDao.insert(videoEntity);
        }
        // Drops the list cached on the entity, so the adapter loads the current contacts,
        // including any just saved.
        themeEntity.resetContactsEntityList();
        contactAdapter.setTheme(themeEntity);
    }

    /**
     * Contacts are matched by display name alone, so two contacts with the same name share one
     * row; unique() expects at most one row per name.
     */
    private void saveContacts() {
        String md5 = Md5Util.md5(theme.getVideo());
        List<ContactItem> contactItems = getCheckedItems();
        List<ContactsEntity> insertList = new ArrayList<>();
        List<ContactsEntity> updateList = new ArrayList<>();
        for (ContactItem item : contactItems) {
            Contact contact = item.getContact();
            ContactsEntity entity = contactsDao.queryBuilder()
                    .where(ContactsEntityDao.Properties.Name.eq(contact.getName())).unique();
            if (entity == null) { // 若数据库不存在该联系人
                entity = new ContactsEntity();
                entity.setName(contact.getName());
                entity.setThemeId(themeEntity.getId());
                entity.setPinYinName(contact.getPinYinName());
                entity.setKeyword(md5);
                entity.setAnswerImgUrl(theme.getAnswer());
                entity.setRefuseImgUrl(theme.getRefuse());
                insertList.add(entity);
            } else { // 若数据库已存在该联系人
                entity.setThemeId(themeEntity.getId());
                entity.setKeyword(md5);
                entity.setAnswerImgUrl(theme.getAnswer());
                entity.setRefuseImgUrl(theme.getRefuse());
                updateList.add(entity);
            }
        }
        // Each batch write runs in one transaction, and empty lists are skipped.
        if (insertList.size() > 0) {
            contactsDao.insertInTx(insertList);
        }
        if (updateList.size() > 0) {
            contactsDao.updateInTx(updateList);
        }
        // If nothing is checked, for example when confirm is pressed on a fresh list, only a toast
        // is shown, but saveTheme still runs.
        if (contactItems.size() > 0) {
            SetOkDialog.showSetOkDialog(this);
        } else {
            Toast.makeText(this, R.string.contact_not_check, Toast.LENGTH_SHORT).show();
        }
        saveTheme();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel: // 点击取消后,清除所有联系人的选中状态
                uncheckAll();
                break;
            case R.id.tv_confirm: // 点击确认后,保存选中的联系人
                saveContacts();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);

        RecyclerView contactsView = findViewById(R.id.contacts_recyclerView);
        contactsView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        cancelText = findViewById(R.id.tv_cancel);
        confirmText = findViewById(R.id.tv_confirm);
        cancelText.setOnClickListener(this);
        confirmText.setOnClickListener(this);

        ImageView backView = findViewById(R.id.contacts_back_imageView);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        contactAdapter = new ContactAdapter();
        contactAdapter.setOnItemClickListener(itemClickListener);
        contactsView.setAdapter(contactAdapter);
        // The grouped contact list is built in a posted task after onCreate returns, and on the
        // handler's thread rather than in the background.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<MultiItemEntity> list = ContactUtil.buildGroupedItems(getApplicationContext());
                contactAdapter.setNewData(list);
            }
        });

        // The launching intent must carry this extra, because saveTheme reads it immediately
        // below.
        theme = (ThemeData.Theme) getIntent().getSerializableExtra("theme");

        themeDao = DatabaseManager.getInstance().getSession().getThemeEntityDao();
        contactsDao = DatabaseManager.getInstance().getSession().getContactsEntityDao();
        // 首次进入ContactsActivity默认将video设置为该号码专属主题
        saveTheme();
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume, because the base class clears the flag there; a return
        // through the home or recent-apps key restarts from SplashActivity.
        if (homeKeyPressed) {
            homeKeyPressed = false;
            startActivity(new Intent(getApplicationContext(), SplashActivity.class));
        }
        super.onResume();
    }
}
