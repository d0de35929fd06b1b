/*
 * Holds one DAO per entity for a single session. Each DAO gets its own copy of the master's
 * configuration, so entity caches are not shared between sessions. The DAOs are registered by
 * entity class, which lets the base session route generic calls to the right DAO.
 */
package com.example.telshow.entity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contactsEntityDaoConfig;
    private final DaoConfig themeEntityDaoConfig;

    private final ContactsEntityDao contactsEntityDao;
    private final ThemeEntityDao themeEntityDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
                              daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from other sessions;
        // initIdentityScope then creates a cache of the requested type.
        contactsEntityDaoConfig = daoConfigMap.get(ContactsEntityDao.class).clone();
        contactsEntityDaoConfig.initIdentityScope(type);

        themeEntityDaoConfig = daoConfigMap.get(ThemeEntityDao.class).clone();
        themeEntityDaoConfig.initIdentityScope(type);

        contactsEntityDao = new ContactsEntityDao(contactsEntityDaoConfig, this);
        themeEntityDao = new ThemeEntityDao(themeEntityDaoConfig, this);

        registerDao(ContactsEntity.class, contactsEntityDao);
        registerDao(ThemeEntity.class, themeEntityDao);
    }

    public void clear() {
        // Empties both entity caches, so later loads read fresh rows from the database instead of
        // returning cached objects.
        contactsEntityDaoConfig.clearIdentityScope();
        themeEntityDaoConfig.clearIdentityScope();
    }

    public ContactsEntityDao getContactsEntityDao() {
        return contactsEntityDao;
    }

    public ThemeEntityDao getThemeEntityDao() {
        return themeEntityDao;
    }

}
