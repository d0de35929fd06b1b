/*
 * Maps ThemeEntity objects to rows of the THEME_ENTITY table through greenDAO's AbstractDao, which
 * runs the generic insert, load, update and delete paths and calls the hooks overridden here.
 * Writes go through bindValues, which fills statement slots 1 to 3 in the column order that
 * createTable declares. Reads go through readKey and readEntity, which take the columns from the
 * cursor offset in that same order. attachEntity hands the session to each entity it attaches, so
 * the entity's relation getter and its delete, refresh and update calls can reach a DAO.
 */
package com.example.telshow.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "THEME_ENTITY".
 */
public class ThemeEntityDao extends AbstractDao<ThemeEntity, Long> {

    public static final String TABLENAME = "THEME_ENTITY";

    /**
     * Properties of entity ThemeEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinals 0 to 2 equal the binding slots minus one and the cursor offsets, and the
         * true flag marks "_id" as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Keyword = new Property(2, String.class, "keyword", false, "KEYWORD");
    };

    /**
     * Stays null when the one-argument constructor is used, so entities attached by such a DAO
     * receive a null session and stay detached.
     */
    private DaoSession daoSession;


    public ThemeEntityDao(DaoConfig config) {
        super(config);
    }

    public ThemeEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "THEME_ENTITY"
        // (...), so calling it again leaves an existing table as it is.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"THEME_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"KEYWORD\" TEXT NOT NULL );"); // 2: keyword
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite rejects the statement when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THEME_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThemeEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves slot 1 unbound, so AUTOINCREMENT picks the key on insert and
        // updateKeyAfterInsert writes it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Name and keyword must be non-null, since both columns are NOT NULL and bindString does
        // not accept null.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getKeyword());
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThemeEntity entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getKeyword());
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void attachEntity(ThemeEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column becomes a null Long rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public ThemeEntity readEntity(Cursor cursor, int offset) {
        ThemeEntity entity = new ThemeEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // name
                cursor.getString(offset + 2) // keyword
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, ThemeEntity entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setKeyword(cursor.getString(offset + 2));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(ThemeEntity entity, long rowId) {
        // rowId is the key SQLite assigned to the new row; it becomes the entity's id and is also
        // returned as the cache key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(ThemeEntity entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(ThemeEntity entity) {
        // An entity whose id is still null counts as not yet stored.
        return entity.getId() != null;
    }

}
