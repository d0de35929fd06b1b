package com.example.telshow.entity;

import java.util.Map;

import org.greenrobot.a.c.d_2;
import org.greenrobot.a.c_2;
import org.greenrobot.a.d.a_2;

/**
 * Holds one DAO per entity, and all of them share this session's database.
 */
public class DaoSession extends c_2 {

    private final a_2 contactsEntityDaoConfig;
    private final a_2 themeEntityDaoConfig;

    private final ContactsEntityDao contactsEntityDao;
    private final ThemeEntityDao themeEntityDao;

    public DaoSession(org.greenrobot.a.b.a_2 db, d_2 type,
                      Map<Class<? extends org.greenrobot.a.a_2<?, ?>>, a_2>
                              daoConfigMap) {
        super(db);

        // A DAO class missing from daoConfigMap makes get return null, and this line then throws
        // NullPointerException.
        contactsEntityDaoConfig = daoConfigMap.get(ContactsEntityDao.class).a();
        contactsEntityDaoConfig.a(type);

        themeEntityDaoConfig = daoConfigMap.get(ThemeEntityDao.class).a();
        themeEntityDaoConfig.a(type);

        contactsEntityDao = new ContactsEntityDao(contactsEntityDaoConfig, this);
        themeEntityDao = new ThemeEntityDao(themeEntityDaoConfig, this);

        registerDao(ContactsEntity.class, contactsEntityDao);
        registerDao(ThemeEntity.class, themeEntityDao);
    }

    public void clear() {
        contactsEntityDaoConfig.c();
        themeEntityDaoConfig.c();
    }

    public ContactsEntityDao getContactsEntityDao() {
        return contactsEntityDao;
    }

    public ThemeEntityDao getThemeEntityDao() {
        return themeEntityDao;
    }

}
