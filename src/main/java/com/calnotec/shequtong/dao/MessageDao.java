/*
 * Stores and reads messages in the user_message table through the inherited BaseDao helpers, with
 * the constructor binding the dao to MessageTable. Messages are inserted one at a time and stamped
 * with the current time. All messages can be marked read at once, and the unread count is the
 * number of rows with status 0.
 */
package com.calnotec.shequtong.dao;

import com.calnotec.shequtong.db.MessageTable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java类名： MessageDao.java 描述：消息的dao
 */
public class MessageDao extends BaseDao {

    private static MessageDao mMessageDao = null;

    private MessageDao() {
        dao = daoHelper.getBaseDao(MessageTable.class, daoHelper.messageDao);
    }

    public static MessageDao getInstance() {
        // The instance is created lazily without locking, as in the other DAOs.
        if (mMessageDao == null) {
            mMessageDao = new MessageDao();
        }
        return mMessageDao;
    }

    /**
     * 单个添加
     */
    public void insert(String title, String content, int status) {
        MessageTable table = new MessageTable();
        table.setTitle(title);
        table.setContent(content);
        // The creation time is stored as epoch milliseconds.
        table.setCreateTime(System.currentTimeMillis());
        table.setStatus(status);
        insert(table);
    }

    /**
     * 更新为已阅读
     */
    public void updateReadStatus() {
        // No where clause, so every stored message is marked read.
        String update = "UPDATE user_message SET status=1";
        executeRaw(update);
    }

    /**
     * 查询列表
     *
     * @return
     */
    public List<MessageTable> queryList() {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM user_message ");
        // Returns all rows, unsorted and unpaged, mapped to MessageTable through BaseDao's JSON
        // row mapping.
        return super.queryMultiTable(sql.toString(), MessageTable.class);
    }

    /**
     * 获取未读的总数
     *
     * @return
     */
    public int getUnreadTotal() {
        // Status 0 means unread, the opposite of the 1 that updateReadStatus writes.
        Map<String, Object> where = new HashMap<>();
        where.put("status", 0);
        return queryTotal(where);
    }

}
