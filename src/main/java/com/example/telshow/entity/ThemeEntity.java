package com.example.telshow.entity;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Row of table THEME_ENTITY. The name and keyword must be non-null before insert or update,
 * because the columns are NOT NULL and are bound with bindString.
 */
public class ThemeEntity {
    private Long id;

    private String name;

    private String keyword;

    private List<ContactsEntity> contactsEntityList;

    private transient DaoSession daoSession;

    private transient ThemeEntityDao myDao;

    public ThemeEntity(Long id, String name,
            String keyword) {
        this.id = id;
        this.name = name;
        this.keyword = keyword;
    }

    public ThemeEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the
     * target entity.
     */
    public List<ContactsEntity> getContactsEntityList() {
        // The query runs outside the lock, so two threads may both query. Only the first result
        // assigned is kept, and both callers return that one list.
        if (contactsEntityList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                // An entity built with a constructor and never loaded or inserted through the DAO
                // has no session, so its first access fails here.
                throw new DaoException("Entity is detached from DAO context");
            }
            ContactsEntityDao targetDao = daoSession.getContactsEntityDao();
            List<ContactsEntity> contactsEntityListNew = targetDao
                    ._queryThemeEntity_ContactsEntityList(id);
            synchronized (this) {
                if (contactsEntityList == null) {
                    contactsEntityList = contactsEntityListNew;
                }
            }
        }
        return contactsEntityList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a
     * fresh result.
     */
    public synchronized void resetContactsEntityList() {
        // This only drops the cached list. The next get queries again by the current id.
        contactsEntityList = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, and delete, refresh and update then throw.
        myDao = daoSession != null ? daoSession.getThemeEntityDao() : null;
    }

    /**
     * Convenient call for the DAO's delete(Object).
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for the DAO's refresh(Object).
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for the DAO's update(Object).
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
