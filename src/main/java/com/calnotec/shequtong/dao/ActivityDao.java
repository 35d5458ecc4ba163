/*
 * Caches activity lists per cid in the user_activity table. insertList converts a list and writes
 * it on a new thread, first clearing that cid's rows when isFirst is set. queryList reads back up
 * to pageSize rows for a cid as ActivityList objects. The constructor binds the inherited dao to
 * ActivityTable.
 */
package com.calnotec.shequtong.dao;

import com.calnotec.shequtong.bean.ActivityList;
import com.calnotec.shequtong.db.ActivityTable;

import java.util.List;

/**
 * java类名： ActivityDao.java 描述：活动列表的dao
 */
public class ActivityDao extends BaseDao {

    public static final int PAGE_SIZE = 20;
    private static ActivityDao mActivityDao = null;

    private ActivityDao() {
        // BaseDao's constructor has already run init at this point, so daoHelper is set.
        dao = daoHelper.getBaseDao(ActivityTable.class, daoHelper.activityDao);
    }

    public static ActivityDao getInstance() {
        // The single shared instance is created lazily, without locking.
        if (mActivityDao == null) {
            mActivityDao = new ActivityDao();
        }
        return mActivityDao;
    }

    /**
     * 集合添加
     *
     * @param list
     * @param isFirst
     */
    public void insertList(final List<ActivityList> list, final int cid, final boolean isFirst) {
        // A null or empty list starts no thread and leaves stored rows untouched, even when
        // isFirst is set.
        if (list != null && !list.isEmpty()) {
            // 专门添加用子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clearing and inserting run in order on the same thread, so a first page
                    // replaces the cid's cached rows instead of adding to them.
                    if (isFirst) {
                        clearAllData(cid);
                    }
                    List<ActivityTable> tableList = ActivityTable.getListTable(list,
cid);
                    insertBatch(tableList);
                }
            }).start();
        }
    }

    /**
     * 清除数据
     */
    public void clearAllData(int cid) {
        String sql = "DELETE FROM user_activity where cid=" + cid;
        super.executeRaw(sql);
    }

    /**
     * 查询列表
     *
     * @param pageSize
     * @return
     */
    public List<ActivityList> queryList(int pageSize, long cid) {
        String whereSql = "SELECT * FROM user_activity WHERE cid=" + cid;
        // The offset is always 0, so pageSize 20 gives LIMIT 0,20 and only the first rows are
        // read.
        String limitSql = " LIMIT 0," + pageSize;
        List<ActivityTable> list = super.queryMultiTable(whereSql + limitSql, ActivityTable.class);
        return ActivityTable.getListActivity(list);
    }

}
