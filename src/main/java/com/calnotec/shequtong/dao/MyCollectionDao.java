/*
 * Reads and writes the rows of user_my_collect for one uid, through the table DAO that the
 * constructor fetches. insertList turns beans into MyCollectionTable rows and inserts them on a
 * new thread, first deleting that uid's old rows when asked. queryList reads one page of rows and
 * turns them back into beans. getInstance hands out one shared instance.
 */
package com.calnotec.shequtong.dao;

import com.calnotec.shequtong.bean.MyCollection;
import com.calnotec.shequtong.db.MyCollectionTable;

import java.util.List;

/**
 * table user_my_collect
 */
public class MyCollectionDao extends BaseDao {
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static MyCollectionDao mMyCollectionDao = null;
    public static final int PAGE_SIZE = 20;

    private MyCollectionDao() {
        dao = daoHelper.getBaseDao(MyCollectionTable.class, daoHelper.myCollectionDao);
    }

    public static MyCollectionDao getInstance() {
        if (mMyCollectionDao == null) {
            mMyCollectionDao = new MyCollectionDao();
        }
        return mMyCollectionDao;
    }

    /**
     * 异步-批量插入
     *
     * @param list
     * @param isFirst true-清空表
     */
    public void insertList(final List<MyCollection> list, final long uid, final boolean isFirst) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The work runs on a new thread, so the caller returns before any row is written.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The delete runs in the same thread before the insert, so it always finishes
                // first and cannot remove the new rows.
                if (isFirst) {
                    clearAllData(uid);
                }
                List<MyCollectionTable> tableList = MyCollectionTable.getListTable(list, uid);
                insertBatch(tableList);
            }
        }).start();
    }

    /**
     * 同步–清空表记录
     *
     * @param uid
     */
    public void clearAllData(long uid) {
        String sql = "DELETE FROM user_my_collect where uid=" + uid;
        super.executeRaw(sql);
    }

    /**
     * 同步–从数据库中查询列表，并转换为Bean类型
     *
     * @param uid
     * @param page
     * @param pageSize
     * @return 返回Bean类型列表对象
     */
    public List<MyCollection> queryList(long uid, int page, int pageSize) {
        page = page < 1 ? 1 : page;
        String selectSql = "SELECT * FROM user_my_collect WHERE uid=" + uid;
        // The offset is the count of rows to skip. For example, page 3 with pageSize 20 gives
        // "LIMIT 40,20". Page 0 or below is raised to 1 first, so the offset is never negative.
        String limitSql = " LIMIT " + (page - 1) * pageSize + "," + pageSize;
        List<MyCollectionTable> list = super.queryMultiTable(selectSql + limitSql, MyCollectionTable.class);
        return MyCollectionTable.getListActivity(list);
    }
}
