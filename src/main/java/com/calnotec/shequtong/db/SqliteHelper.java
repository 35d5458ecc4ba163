/*
 * Opens sheQuTong.db through ORMLite's Android helper, creating the four tables on a fresh
 * install. On a version change it applies the schema steps in order, starting after the old
 * version. getBaseDao returns the DAO it is passed when that is not null, and otherwise asks
 * ORMLite for the DAO of the given table class.
 */
package com.calnotec.shequtong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calnotec.shequtong.dao.ActivityDao;
import com.calnotec.shequtong.dao.MyAttendDao;
import com.calnotec.shequtong.dao.MyCollectionDao;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class SqliteHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "sheQuTong.db";
    /**
     * Raising this number makes Android call onUpgrade with the old number, so each raise needs a
     * matching case in updateVersion.
     */
    private static final int DATABASE_VERSION = 3;
    public Dao<ActivityTable, Integer> activityDao = null;
    public Dao<MyAttendTable, Integer> myAttendDao = null;
    public Dao<MyCollectionTable, Integer> myCollectionDao = null;
    public Dao<MessageTable, Integer> messageDao = null;

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // All four creates share one try, so if one fails, the tables after it are not created and
        // the error is only printed.
        try {
            TableUtils.createTable(connectionSource, ActivityTable.class);
            TableUtils.createTable(connectionSource, MyAttendTable.class);
            TableUtils.createTable(connectionSource, MyCollectionTable.class);
            TableUtils.createTable(connectionSource, MessageTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        updateVersion(db, connectionSource, oldVersion, newVersion);
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * The assignment changes only the parameter, so the public DAO fields keep whatever value the
     * caller gave them. If getDao fails, the result is null.
     */
    public <T extends BaseTable> Dao<T, Integer> getBaseDao(Class<T> obj, Dao<T, Integer> dao) {
        if (dao == null) {
            try {
                dao = getDao(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dao;
    }


    /**
     * 版本更新
     *
     * @param db
     * @param connectionSource
     * @param oldVersion
     * @param newVersion
     */
    private void updateVersion(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
                               int newVersion) {
        // oldVersion + 1 picks the first missing step. The cases have no break, so they fall
        // through. Upgrading from 1 runs case 2 then case 3; upgrading from 2 runs only case 3.
        switch (oldVersion + 1) {
            case 2:
                // The three ALTERs share one try, so a failure stops the rest of this step, but
                // the fall-through still runs case 3.
                try {
                    String sql = "ALTER TABLE user_activity add urlParam varchar(100) default ''";
                    ActivityDao.getInstance().executeRaw(sql);
                    sql = "ALTER TABLE user_my_collect add urlParam varchar(100) default ''";
                    MyCollectionDao.getInstance().executeRaw(sql);
                    sql = "ALTER TABLE user_my_attend add urlParam varchar(100) default ''";
                    MyAttendDao.getInstance().executeRaw(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            case 3:
                // 增加message表
                try {
                    // IfNotExists keeps this step from failing when the message table is already
                    // there.
                    TableUtils.createTableIfNotExists(connectionSource, MessageTable.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
