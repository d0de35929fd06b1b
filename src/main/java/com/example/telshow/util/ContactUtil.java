/*
 * Reads the contacts provider to find a caller's display name or photo by phone number and to
 * build a contact list grouped by initial. groupContacts reads phone rows sorted by the primary
 * sort key, keeps one Contact per distinct display name, and buckets contacts by the first letter
 * of their pinyin name, with "#" for anything else. buildGroupedItems flattens those groups into
 * header items, each followed by its contact items. getContactAvatar resolves a number to a
 * contact id and passes it to loadContactPhoto, falling back to a bundled default portrait.
 */
package com.example.telshow.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.example.flashphone.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.example.telshow.bean.Contact;
import com.example.telshow.bean.ContactGroup;
import com.example.telshow.bean.ContactGroupItem;
import com.example.telshow.bean.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil {

    /**
     * 获取联系人名称
     * @param context
     * @param phoneNumber
     * @return
     */
    public static String getContactName(Context context, String phoneNumber) {
        // The empty string is returned for no match, a null cursor or any exception during the
        // lookup.
        String contactName = "";
        Cursor cursor = null;
        try {
            // 按号码查询联系人名称
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cursor = context.getContentResolver().query(uri, new String[] {
                    ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) { // 判断Cursor是否存在
                // Only the first matching row is read, so if several contacts share the number,
                // the first row returned decides the name.
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else {
                // 数据库不存在该联系人
                return contactName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close(); // 操作完记得关闭cursor
            }
        }
        return contactName;
    }

    /**
     * 构建联系人单元
     * @param context
     * @return
     */
    public static List<MultiItemEntity> buildGroupedItems(Context context) {
        List<ContactGroup> contactGroups = groupContacts(context);
        List<MultiItemEntity> items = new ArrayList<>();
        for (int i = 0; i < contactGroups.size(); i++) {
            // 添加Group
            ContactGroup contactGroup = contactGroups.get(i);
            // Each header holds only the group's initial, e.g. groups A with two contacts and B
            // with one give [A, c1, c2, B, c3].
            ContactGroupItem contactGroupItem = new ContactGroupItem(contactGroup.getInitial());
            items.add(contactGroupItem);

            // 添加联系人
            for (int i1 = 0; i1 < contactGroup.getContacts().size(); i1++) {
                ContactItem contactItem = new ContactItem(contactGroup.getContacts().get(i1));
                items.add(contactItem);
            }
        }

        return items;
    }

    /**
     * 获取联系人头像
     * @param context
     * @param phoneNumber
     * @return
     */
    public static Bitmap getContactAvatar(Context context, String phoneNumber) {
        String contactId = "";
        // Decoded first so that no match, a null cursor and exceptions all return the default
        // portrait.
        Bitmap avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_portrait);
        Cursor cursor = null;
        try {
            // 获得联系人的ID号
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            cursor = context.getContentResolver().query(uri, new String[] {
                    ContactsContract.PhoneLookup.CONTACT_ID }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) { // 判断Cursor是否存在
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID));
                // loadContactPhoto also falls back to the default image when the contact has no
                // stored photo.
                avatar = loadContactPhoto(context, contactId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close(); // 操作完记得关闭cursor
            }
        }
        return avatar;
    }

    /**
     * 分组联系人
     * @param context
     * @return
     */
    public static List<ContactGroup> groupContacts(Context context) {
        List<ContactGroup> contactGroupList = new ArrayList<>();
        List<Contact> contactList = new ArrayList<>();
        Cursor cursor = null;

        // 查询联系人
        try {
            // There is one row per phone number, so a contact with two numbers yields two rows
            // with the same display name.
            Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            cursor = context.getContentResolver().query(uri,
                    new String[] {
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 联系人名字
                            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 联系人ID
                            ContactsContract.CommonDataKinds.Phone.NUMBER }, // 联系人电话
                    null, // WHERE clause--->查询条件;null代表没限制
                    null, // selection args
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY); // 根据排序键排序
            if (cursor != null) {
                List<String> nameList = new ArrayList<>(); // 用户存储所有的contact-name
                while (cursor.moveToNext()) {
                    // 获取联系人名称(同一联系人可能有多个号码)
                    String contactName = cursor
                            .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // 避免同一用户重复添加到列表中
                    if (!nameList.contains(contactName)) {
                        // Deduplication is by display name, so two different contacts with the
                        // same name also become a single entry.
                        nameList.add(contactName);
                    } else {
                        continue;
                    }

                    //添加联系人
                    Contact contact = new Contact(contactName);
                    contactList.add(contact);
                }
                // Closed here because this method has no finally block.
                cursor.close();
                cursor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 分组处理
        for (int i = 0; i < contactList.size(); i++) {
            Contact contact = contactList.get(i);
            // 获取姓名首字母
            String initial = "#";
            // The initial is the first character only if it is an ASCII letter, e.g. a pinyin name
            // "Li" gives "L"; an empty name, or one starting with a digit or symbol, gets "#".
            if (contact.getPinYinName().length() > 0) {
                char firstChar = contact.getPinYinName().charAt(0);
                if ((firstChar >= 'A' && firstChar <= 'Z') || (firstChar >= 'a' && firstChar <= 'z')) {
                    initial = contact.getPinYinName().substring(0, 1);
                }
            }
            // 添加到分组
            boolean isCreateNewGroup = true;
            for (int i1 = 0; i1 < contactGroupList.size(); i1++) {
                ContactGroup contactGroupInner = contactGroupList.get(i1);
                // The comparison is case-sensitive, so the initials "a" and "A" form separate
                // groups.
                if (TextUtils.equals(contactGroupInner.getInitial(), initial)) {
                    // 存入已有组
                    contactGroupInner.addContact(contact);
                    isCreateNewGroup = false;
                    break;
                }
            }

            // 无可用组，新建一个
            if (isCreateNewGroup) {
                // A group is created when its first contact appears, so group order follows the
                // cursor's sort-key order.
                ContactGroup group = new ContactGroup(initial);
                group.addContact(contact);
                contactGroupList.add(group);
            }
        }

        return contactGroupList;
    }

    private static Bitmap loadContactPhoto(Context context, String contactId) {
        byte[] photoData = new byte[0];
        Uri uri = Uri.parse("content://com.android.contacts/data");
        String selection = "contact_id = ? AND mimetype ='vnd.android.cursor.item/photo'";
        Cursor cursor = context.getContentResolver().query(uri, null, selection, new String[]{contactId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Only the first photo row is used, and the blob may be null, which the check below
            // handles.
            photoData = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        // A null or empty blob means there is no photo, so the default portrait is decoded
        // instead.
        if (photoData != null && photoData.length != 0) {
            return BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
        } else {
            // 默认头像
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_portrait);
        }
    }

}
