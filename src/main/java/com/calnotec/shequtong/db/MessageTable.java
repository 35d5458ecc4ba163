/*
 * Maps one pushed message to a row of the ORMLite table user_message, with a generated id, title,
 * content, creation time in milliseconds and read status. The defaultValue entries give columns
 * their defaults when the table is created.
 */
package com.calnotec.shequtong.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送消息
 */
@DatabaseTable(tableName = "user_message")
public class MessageTable extends BaseTable {
    /**
     * 自增索引. Annotated here because BaseTable's id is not a column.
     */
    @DatabaseField(generatedId = true)
    private Integer id;
    /**
     * 标题
     */
    @DatabaseField(defaultValue = "")
    private String title;
    /**
     * 内容
     */
    @DatabaseField(defaultValue = "")
    private String content;
    /**
     * 创建时间(毫秒)
     */
    @DatabaseField(defaultValue = "0")
    private long createTime;
    /**
     * 0未读 1已读
     */
    @DatabaseField(defaultValue = "0")
    private int status;

    /**
     * Changes only the object; the row changes when it is saved through a DAO.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Milliseconds, 0 by column default.
     */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * 0 means unread and 1 read; the new value is stored only when the row is updated through a
     * DAO.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
