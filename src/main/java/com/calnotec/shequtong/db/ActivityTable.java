/*
 * Maps activity list entries to rows of user_activity through ORMLite annotations, keyed by the
 * activity id. Static converters copy fields between an ActivityList bean and a row in each
 * direction. The list versions skip null items and return an empty list for null or empty input.
 * cid comes from the caller on the way in and is not copied back out to the bean.
 */
package com.calnotec.shequtong.db;

import com.calnotec.shequtong.bean.ActivityList;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动列表
 */
@DatabaseTable(tableName = "user_activity")
public class ActivityTable extends BaseTable {
    /**
     * ORMLite names each column after its field, so these strings equal the column names.
     */
    public static final String FIELD_ACTIVITY_ID = "activityId";
    public static final String FIELD_CID = "cid";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_PIC = "pic";
    public static final String FIELD_TIMES = "times";
    public static final String FIELD_URL_PARAM = "urlParam";
    /**
     * The activity id is the primary key, so the table holds at most one row per activity whatever
     * its cid.
     */
    @DatabaseField(id = true)
    private Long activityId;
    /**
     * 一级分类
     */
    @DatabaseField(defaultValue = "0")
    private long cid;
    /**
     * 标题
     */
    @DatabaseField(defaultValue = "")
    private String title;
    /**
     * 图片地址
     */
    @DatabaseField(defaultValue = "")
    private String pic;
    /**
     * 时间
     */
    @DatabaseField(defaultValue = "")
    private String times;
    /**
     * 动态url
     */
    @DatabaseField(defaultValue = "")
    private String urlParam;

    public String getUrlParam() {
        return urlParam;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    /**
     * The bean's img_url goes to pic, start_time to times and table_hd to urlParam. The cid is
     * taken from the argument, not from the bean.
     */
    public static ActivityTable getTable(ActivityList bean, long cid) {
        ActivityTable table = new ActivityTable();
        table.setActivityId(bean.getId());
        table.setCid(cid);
        table.setTitle(bean.getTitle());
        table.setPic(bean.getImg_url());
        table.setTimes(bean.getStart_time());
        table.setUrlParam(bean.getTable_hd());
        return table;
    }

    /**
     * This is the reverse of getTable, except that cid is not set on the bean, so a row read back
     * loses its category.
     */
    public static ActivityList getActivityList(ActivityTable table) {
        ActivityList bean = new ActivityList();
        bean.setId(table.getActivityId());
        bean.setImg_url(table.getPic());
        bean.setStart_time(table.getTimes());
        bean.setTitle(table.getTitle());
        bean.setTable_hd(table.getUrlParam());
        return bean;
    }

    /**
     * The int cid is widened to long in getTable. Null items are dropped, so the result can be
     * shorter than the input.
     */
    public static List<ActivityTable> getListTable(List<ActivityList> list, int cid) {
        List<ActivityTable> result = new ArrayList<ActivityTable>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (ActivityList item : list) {
            if (item == null) {
                continue;
            }
            ActivityTable table = getTable(item, cid);
            result.add(table);
        }
        return result;
    }

    /**
     * Rows read from the table become beans in the same order, and null rows are dropped.
     */
    public static List<ActivityList> getListActivity(List<ActivityTable> list) {
        List<ActivityList> result = new ArrayList<ActivityList>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (ActivityTable item : list) {
            if (item == null) {
                continue;
            }
            ActivityList bean = getActivityList(item);
            result.add(bean);
        }
        return result;
    }


}
