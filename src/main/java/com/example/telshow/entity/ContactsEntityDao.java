package com.example.telshow.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.a.a_2;
import org.greenrobot.a.b.c_2;
import org.greenrobot.a.e.e_2;
import org.greenrobot.a.e.f;
import org.greenrobot.a.g;

/**
 * DAO for table "CONTACTS_ENTITY".
 */
public class ContactsEntityDao extends a_2<ContactsEntity, Long> {

    public static final String TABLENAME = "CONTACTS_ENTITY";

    /**
     * Properties of entity ContactsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column's position. It must match the column order in createTable
         * and the cursor offsets in readEntity. Changing one means changing all three.
         */
        public final static g Id = new g(0, Long.class, "id", true, "_id");
        public final static g Name = new g(1, String.class, "name", false, "NAME");
        public final static g ThemeId = new g(2, Long.class, "themeId", false, "THEME_ID");
        public final static g PinYinName = new g(3, String.class, "pinYinName", false, "PIN_YIN_NAME");
        public final static g Keyword = new g(4, String.class, "keyword", false, "KEYWORD");
        public final static g AnswerImgUrl = new g(5, String.class, "answerImgUrl", false, "ANSWER_IMG_URL");
        public final static g RefuseImgUrl = new g(6, String.class, "refuseImgUrl", false, "REFUSE_IMG_URL");
    }


    public ContactsEntityDao(org.greenrobot.a.d.a_2 config) {
        super(config);
    }

    public ContactsEntityDao(org.greenrobot.a.d.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.a.b.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows. The column order here
        // defines the offsets used by the readers below.
        db.a("CREATE TABLE " + constraint + "\"CONTACTS_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"THEME_ID\" INTEGER NOT NULL ," + // 2: themeId
                "\"PIN_YIN_NAME\" TEXT," + // 3: pinYinName
                "\"KEYWORD\" TEXT," + // 4: keyword
                "\"ANSWER_IMG_URL\" TEXT," + // 5: answerImgUrl
                "\"REFUSE_IMG_URL\" TEXT);"); // 6: refuseImgUrl
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.a.b.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS_ENTITY\"";
        db.a(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactsEntity entity) {
        // Cleared first so that optional columns skipped below bind NULL rather than values left
        // from the previous entity.
        stmt.clearBindings();

        // A null id is left unbound, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without checks. A null name fails in bindString, and a null themeId throws
        // NullPointerException when it is unboxed.
        stmt.bindString(2, entity.getName());
        stmt.bindLong(3, entity.getThemeId());

        String pinYinName = entity.getPinYinName();
        if (pinYinName != null) {
            stmt.bindString(4, pinYinName);
        }

        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.bindString(5, keyword);
        }

        String answerImgUrl = entity.getAnswerImgUrl();
        if (answerImgUrl != null) {
            stmt.bindString(6, answerImgUrl);
        }

        String refuseImgUrl = entity.getRefuseImgUrl();
        if (refuseImgUrl != null) {
            stmt.bindString(7, refuseImgUrl);
        }
    }

    @Override
    protected final void bindValues(c_2 stmt, ContactsEntity entity) {
        stmt.d();

        Long id = entity.getId();
        if (id != null) {
            stmt.a(1, id);
        }
        stmt.a(2, entity.getName());
        stmt.a(3, entity.getThemeId());

        String pinYinName = entity.getPinYinName();
        if (pinYinName != null) {
            stmt.a(4, pinYinName);
        }

        String keyword = entity.getKeyword();
        if (keyword != null) {
            stmt.a(5, keyword);
        }

        String answerImgUrl = entity.getAnswerImgUrl();
        if (answerImgUrl != null) {
            stmt.a(6, answerImgUrl);
        }

        String refuseImgUrl = entity.getRefuseImgUrl();
        if (refuseImgUrl != null) {
            stmt.a(7, refuseImgUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactsEntity readEntity(Cursor cursor, int offset) {
        // Name and themeId are read without null checks because their columns are NOT NULL.
        // Nullable text columns give null, not "".
        ContactsEntity entity = new ContactsEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.getLong(offset + 2), // themeId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pinYinName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // keyword
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // answerImgUrl
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // refuseImgUrl
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactsEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setThemeId(cursor.getLong(offset + 2));
        entity.setPinYinName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeyword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAnswerImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRefuseImgUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(ContactsEntity entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactsEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactsEntity entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "contactsEntityList" to-many relationship of ThemeEntity.
     */
    public List<ContactsEntity> _queryThemeEntity_ContactsEntityList(Long themeId) {
        // The query is built once, on first use, under the DAO's lock so that concurrent callers
        // do not both build it. Later calls reuse the stored query.
        synchronized (this) {
            if (themeEntity_ContactsEntityListQuery == null) {
                f<ContactsEntity> queryBuilder = queryBuilder();
                queryBuilder.a(Properties.ThemeId.a(null));
                themeEntity_ContactsEntityListQuery = queryBuilder.a();
            }
        }
        e_2<ContactsEntity> query = themeEntity_ContactsEntityListQuery.b();
        query.c(0, themeId);
        return query.c();
    }

    /**
     * Null until the first call to _queryThemeEntity_ContactsEntityList.
     */
    private e_2<ContactsEntity> themeEntity_ContactsEntityListQuery;

}
