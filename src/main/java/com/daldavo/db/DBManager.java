package com.daldavo.db;

import com.daldavo.db.dao.DaoMaster;
import com.daldavo.db.dao.DaoSession;
import com.daldavo.locker.ui.AppGlobals;

/**
 * Opens the app database once, on the first call, and hands out its greenDAO session.
 */
public class DBManager {
    private static final String DB_NAME = "locker.db";
    private static DBManager mInstance;
    private final DaoSession mDaoSession;

    private DBManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppGlobals.appContext, DB_NAME);
        mDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DBManager getInstance() {
        if (null == mInstance) {
            synchronized (DBManager.class) {
                if (null == mInstance) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    public DaoSession getSession() {
        return mDaoSession;
    }
}
