/*
 * Maps ContactsEntity objects to rows of the CONTACTS_ENTITY table for greenDAO. Properties fixes
 * each field's column position and name. createTable, both bindValues methods and both readEntity
 * methods share that order, so a column can only be changed in all of them together. Writes bind
 * fields to 1-based statement slots, reads take them back from a cursor at a given offset, and
 * after insert the row id is copied into the entity. The extra query serves ThemeEntity's list of
 * contacts by theme id.
 */
package com.example.telshow.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "CONTACTS_ENTITY".
 */
public class ContactsEntityDao extends AbstractDao<ContactsEntity, Long> {

    public static final String TABLENAME = "CONTACTS_ENTITY";

    /**
     * Properties of entity ContactsEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position: 0 for _id, which matches offset + 0 in the
         * readers and slot 1 in bindValues. Only Id is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ThemeId = new Property(2, Long.class, "themeId", false, "THEME_ID");
        public final static Property PinYinName = new Property(3, String.class, "pinYinName", false, "PIN_YIN_NAME");
        public final static Property Keyword = new Property(4, String.class, "keyword", false, "KEYWORD");
        public final static Property AnswerImgUrl = new Property(5, String.class, "answerImgUrl", false, "ANSWER_IMG_URL");
        public final static Property RefuseImgUrl = new Property(6, String.class, "refuseImgUrl", false, "REFUSE_IMG_URL");
    }


    public ContactsEntityDao(DaoConfig config) {
        super(config);
    }

    public ContactsEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement is harmless on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NAME and THEME_ID are NOT NULL, which matches the unconditional binds and reads of those
        // two columns. _id is an INTEGER PRIMARY KEY and so is the SQLite row id, and
        // AUTOINCREMENT keeps ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTACTS_ENTITY\" (" + //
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
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTACTS_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContactsEntity entity) {
        // Clearing first means every slot skipped below stays NULL instead of keeping a value from
        // the previous entity bound to the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Slot numbers are the column position plus one. A null id leaves _id unbound, so
            // SQLite assigns one on insert.
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        // Unboxing a null themeId throws a NullPointerException here.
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
    protected final void bindValues(DatabaseStatement stmt, ContactsEntity entity) {
        // Does the same binding as the SQLiteStatement version above, for greenDAO's database
        // wrapper; the two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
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
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start past index 0 in the cursor, as in joined
        // results.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactsEntity readEntity(Cursor cursor, int offset) {
        // NAME and THEME_ID are read without a null check because the schema forbids NULL there;
        // the other columns map SQL NULL to a Java null.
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
        // Fills an existing instance in place, in the same column order as the constructor
        // version.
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
        // With an INTEGER PRIMARY KEY the row id equals _id, so the entity can be updated or
        // deleted by key right after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactsEntity entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ContactsEntity entity) {
        // Unlike getKey, this needs a non-null entity.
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
        // The query is built once under this DAO's lock and then reused; eq(null) only reserves
        // parameter 0, which is set per call below.
        synchronized (this) {
            if (themeEntity_ContactsEntityListQuery == null) {
                QueryBuilder<ContactsEntity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ThemeId.eq(null));
                themeEntity_ContactsEntityListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy for the calling thread, so setting the parameter cannot
        // race with other threads using the same query.
        Query<ContactsEntity> query = themeEntity_ContactsEntityListQuery.forCurrentThread();
        query.setParameter(0, themeId);
        return query.list();
    }

    private Query<ContactsEntity> themeEntity_ContactsEntityListQuery;

}
