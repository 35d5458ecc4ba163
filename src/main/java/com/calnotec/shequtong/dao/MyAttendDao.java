/*
 * Caches the activities a user joined in the user_my_attend table, keyed by uid. insertList
 * converts a list and writes it on a new thread, first clearing that uid's rows when isFirst is
 * true. queryList reads one page back as MyAttend objects, paging by page number unlike
 * ActivityDao.
 */
package com.calnotec.shequtong.dao;

import com.calnotec.shequtong.bean.MyAttend;
import com.calnotec.shequtong.db.MyAttendTable;

import java.util.List;

/**
 * java类名： MyAttendDao.java 描述：对我参与的活动的dao
 */
public class MyAttendDao extends BaseDao {

    public static final int PAGE_SIZE = 20;
    private static MyAttendDao mMyAttendDao = null;

    private MyAttendDao() {
        dao = daoHelper.getBaseDao(MyAttendTable.class, daoHelper.myAttendDao);
    }

    public static MyAttendDao getInstance() {
        if (mMyAttendDao == null) {
            // The single instance is created lazily without locking.
            mMyAttendDao = new MyAttendDao();
        }
        return mMyAttendDao;
    }

    /**
     * 集合添加
     *
     * @param list
     * @param isFirst
     */
    public void insertList(final List<MyAttend> list, final long uid, final boolean isFirst) {
        // A null or empty list clears nothing and writes nothing.
        if (list != null && !list.isEmpty()) {
            // 专门添加用子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Clearing runs before the batch insert on the same thread, so a first page
                    // replaces the user's cached rows.
                    if (isFirst) {
                        clearAllData(uid);
                    }
                    List<MyAttendTable> tableList = MyAttendTable.getListTable(list, uid);
                    insertBatch(tableList);
                }
            }).start();
        }
    }

    /**
     * 清除数据
     */
    public void clearAllData(long uid) {
        // The uid is concatenated into the SQL as a number.
        String sql = "DELETE FROM user_my_attend where uid=" + uid;
        super.executeRaw(sql);
    }

    /**
     * 查询列表
     *
     * @param uid
     * @return
     */
    public List<MyAttend> queryList(long uid, int page, int pageSize) {
        // Page numbers below 1 are treated as 1.
        int pageIndex = page < 1 ? 1 : page;
        String whereSql = "SELECT * FROM user_my_attend WHERE uid=" + uid;
        // Page 2 with pageSize 20 gives LIMIT 20,20, skipping the first 20 rows.
        String limitSql =" LIMIT " + (pageIndex - 1) * pageSize + "," + pageSize;
        List<MyAttendTable> list = super.queryMultiTable(whereSql + limitSql, MyAttendTable.class);
        return MyAttendTable.getListActivity(list);
    }
}
