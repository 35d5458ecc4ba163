/*
 * Row class for user_my_attend, which caches the activities each user attends. The primary key
 * joins uid and activity id, so one activity can be stored for many users but only once per user.
 * getTable turns a MyAttend bean into a row and stamps the uid and key on it. getActivityList does
 * the reverse and leaves out uid and key. The list helpers skip null items and return an empty
 * list for null or empty input.
 */
package com.calnotec.shequtong.db;

import com.calnotec.shequtong.bean.MyAttend;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * 我参与的活动
 */
@DatabaseTable(tableName = "user_my_attend")
public class MyAttendTable extends BaseTable {
    /**
     * ORMLite names each column after its field, so these strings equal the column names.
     */
    public static final String FIELD_PRIMARY_KEY = "primaryKey";
    public static final String FIELD_UID = "uid";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_ACTIVITY_ID = "activityId";
    public static final String FIELD_TIMES = "times";
    public static final String FIELD_COVER = "cover";
    public static final String FIELD_ORDER = "order";
    public static final String FIELD_URL_PARAM = "urlParam";
    public static final String FIELD_ADDRESS = "address";
    public static final String FIELD_SIGN_NUM = "signNum";
    /**
     * This private field hides BaseTable's public primaryKey. The annotation and the key value
     * live here, not in the base field.
     */
    @DatabaseField(id = true)
    private String primaryKey;
    /**
     * user id
     */
    @DatabaseField(canBeNull = false)
    private long uid;
    /**
     * 活动id
     */
    @DatabaseField(canBeNull = false)
    private int activityId;
    /**
     * 标题
     */
    @DatabaseField(defaultValue = "")
    private String title;
    /**
     * 时间
     */
    @DatabaseField(defaultValue = "")
    private String times;
    /**
     * 图片
     */
    @DatabaseField(defaultValue = "")
    private String cover;
    /**
     * 规定参加人数
     */
    @DatabaseField(defaultValue = "0")
    private int order;
    /**
     * 地址
     */
    @DatabaseField(defaultValue = "")
    private String address;
    /**
     * 报名人数
     */
    @DatabaseField(defaultValue = "0")
    private int signNum;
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

    /**
     * The override is needed because of the hidden field: BaseTable's getter would read the base
     * field, which nothing here sets.
     */
    @Override
    public String getPrimaryKey() {
        return primaryKey;
    }

    @Override
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSignNum() {
        return signNum;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    /**
     * The underscore keeps keys apart. For example, uid 1 with activity 23 gives "1_23", while uid
     * 12 with activity 3 gives "12_3". Storing the same pair twice gives the same key, so it maps
     * to one row.
     */
    public static String createPrimaryKey(long uid, int activityId) {
        return uid + "_" + activityId;
    }

    /**
     * The bean id feeds both the key and activityId. start_time goes to times, signup_sum to
     * signNum and table_hd to urlParam.
     */
    public static MyAttendTable getTable(MyAttend bean, long uid) {
        MyAttendTable table = new MyAttendTable();
        table.setPrimaryKey(createPrimaryKey(uid, bean.getId()));
        table.setUid(uid);
        table.setActivityId(bean.getId());
        table.setTitle(bean.getTitle());
        table.setTimes(bean.getStart_time());
        table.setCover(bean.getCover());
        table.setOrder(bean.getOrder());
        table.setAddress(bean.getAddress());
        table.setSignNum(bean.getSignup_sum());
        table.setUrlParam(bean.getTable_hd());
        return table;
    }

    /**
     * Despite its name, this returns a single bean. uid and primaryKey have no bean counterpart
     * here and are dropped.
     */
    public static MyAttend getActivityList(MyAttendTable table) {
        MyAttend bean = new MyAttend();
        bean.setId(table.getActivityId());
        bean.setTitle(table.getTitle());
        bean.setStart_time(table.getTimes());
        bean.setCover(table.getCover());
        bean.setOrder(table.getOrder());
        bean.setAddress(table.getAddress());
        bean.setSignup_sum(table.getSignNum());
        bean.setTable_hd(table.getUrlParam());
        return bean;
    }

    /**
     * Every row gets the same uid, so all keys in one call share the "uid_" prefix. Null beans are
     * skipped.
     */
    public static List<MyAttendTable> getListTable(List<MyAttend> list, long uid) {
        List<MyAttendTable> result = new ArrayList<MyAttendTable>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (MyAttend item : list) {
            if (item == null) {
                continue;
            }
            MyAttendTable table = getTable(item, uid);
            result.add(table);
        }
        return result;
    }

    /**
     * Rows become beans in the same order. Null rows are skipped, and null or empty input gives an
     * empty list.
     */
    public static List<MyAttend> getListActivity(List<MyAttendTable> list) {
        List<MyAttend> result = new ArrayList<MyAttend>();
        if (list == null || list.isEmpty()) {
            return result;
        }
        for (MyAttendTable item : list) {
            if (item == null) {
                continue;
            }
            MyAttend bean = getActivityList(item);
            result.add(bean);
        }
        return result;
    }
}
