/*
 * Wraps an ORMLite Dao with the insert, query, update and delete helpers used by the
 * table-specific subclasses. A shared SqliteHelper is obtained once from OpenHelperManager, and
 * each subclass constructor then points the dao field at its own table's Dao, so every helper here
 * acts on that table. getWhere turns where-maps into equality clauses joined with AND. Raw SQL
 * rows are mapped to objects through a JSON round trip, and insertBatch wraps many upserts in one
 * transaction. Most methods catch exceptions, print them, and return a default such as 0, null,
 * false or an empty string.
 */
package com.calnotec.shequtong.dao;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.calnotec.shequtong.App;
import com.calnotec.shequtong.db.BaseTable;
import com.calnotec.shequtong.db.SqliteHelper;
import com.calnotec.shequtong.utils.Tools;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * java类名： BaseDao.java 描述：数据库操作基类
 */
public class BaseDao {

    /**
     * Shared by all subclasses; it is set the first time init runs.
     */
    public static SqliteHelper daoHelper = null;
    /**
     * Each subclass constructor assigns this field, and every helper below dereferences it.
     */
    public Dao dao;

    public BaseDao() {
        init();
    }

    public static Object sInitLock = new Object();

    public static void init() {
        // Double-checked locking on sInitLock, so concurrent first constructions obtain the helper
        // only once.
        if (daoHelper == null) {
            synchronized (sInitLock) {
                if (daoHelper == null) {
                    daoHelper = OpenHelperManager.getHelper(
App.getInstance().getApplicationContext(), SqliteHelper.class);
                }
            }
        }
    }

    /**
     * 描述:插入一个实体数据
     *
     * @param table
     *
     * @return
     */
    public <T extends BaseTable> int insert(T table) {
        int id = 0;
        try {
            // createIfNotExists returns the stored row, whether it already existed or was just
            // created, and that row's id is returned. An SQLException gives 0.
            id = ((BaseTable) dao.createIfNotExists(table)).getId();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }


    /**
     * 描述:插一条数据，主键重复就更新
     *
     * @param table
     * @param isPrimaryKey
     *
     * @return
     */
    public <T extends BaseTable> String insert(T table, boolean isPrimaryKey) {
        String primaryKey = "";
        try {
            // createOrUpdate reports whether a new row was made. Updating an existing row returns
            // the empty string, and so does an exception.
            if (dao.createOrUpdate(table).isCreated()) {
                primaryKey = table.getPrimaryKey();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return primaryKey;
    }

    /**
     * 描述:更新一个表中的数据
     *
     * @param table
     *
     * @return int 因为要判断影响行数所以返回的是int类型
     */
    public <T extends BaseTable> int update(T table) {
        int update = 0;
        try {
            update = dao.update(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return update;
    }

    /**
     * 数据表数据条数
     *
     * @param where 查询条件
     *
     * @return
     */
    public int queryTotal(Map<String, Object> where) {
        int total = 0;

        // A null or empty where-map counts nothing and returns 0; it does not count the whole
        // table.
        if (where != null && !where.isEmpty()) {
            QueryBuilder qb = dao.queryBuilder();
            Where mWhere = qb.where();
            try {
                mWhere = getWhere(where, mWhere);
                qb.setWhere(mWhere);
                long count = qb.countOf();
                // The long count is narrowed to int, so a count above Integer.MAX_VALUE does not
                // survive the cast.
                total = (int) count;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return total;
    }

    /**
     * 描述:查询一个表中的所有数据
     *
     * @return List<T> 返回一个集合
     */
    public <T extends BaseTable> List<T> query() {
        // Returns null, not an empty list, when the query throws.
        List<T> list = null;
        try {
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据主键查询数据
     *
     * @param id
     *
     * @return T
     */
    public <T extends BaseTable> T query(int id) {
        T table = null;
        try {
            table = (T) dao.queryForId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * 描述:根据条件查询数据
     *
     * @return list
     */
    public <T extends BaseTable> List<T> query(Map<String, Object> where) {
        // Unlike queryTotal, this passes the map on without an empty check; getWhere leaves the
        // builder's where untouched for a null or empty map.
        List<T> list = null;
        // 查询条件
        QueryBuilder qb = dao.queryBuilder();
        Where mWhere = qb.where();
        try {
            mWhere = getWhere(where, mWhere);
            qb.setWhere(mWhere);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 描述:根据条件查询数据-查询出的数据只有一条
     *
     * @return T
     */
    public <T extends BaseTable> T queryForFirst(Map<String, Object> where) {
        T table = null;
        QueryBuilder<T, Integer> qb = dao.queryBuilder();
        Where mWhere = qb.where();
        // getWhere runs outside the try because it catches its own errors; only the query's
        // SQLException is caught here.
        mWhere = getWhere(where, mWhere);
        qb.setWhere(mWhere);
        try {
            table = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * 描述:根据条件查询数据-查询出的数据只有一条并且根据条件排序
     *
     * @return T
     */
    public <T extends BaseTable> T queryForFirst(Map<String, Object> where, String columnName,
            Boolean ascending) {
        T table = null;
        QueryBuilder<T, Integer> qb = dao.queryBuilder();
        Where mWhere = qb.where();
        mWhere = getWhere(where, mWhere);
        qb.setWhere(mWhere);
        // The sort decides which match counts as first; for example, ascending false on a time
        // column returns the latest match.
        qb.orderBy(columnName, ascending);// 设置排序
        try {
            table = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return table;
    }

    /**
     * 描述:根据条件查询数据并排序 page:返回页码 pageSize:返回数量
     *
     * @return List<T>
     */
    public <T extends BaseTable> List<T> query(Map<String, Object> where, long page, long pageSize,
            boolean order,
            String orderField) {
        List<T> list = null;
        QueryBuilder qb = dao.queryBuilder();
        Where mWhere = qb.where();
        try {
            mWhere = getWhere(where, mWhere);
            qb.setWhere(mWhere);
            qb.limit(pageSize);
            // Pages start at 1: page 3 with pageSize 20 skips (3-1)*20 = 40 rows and reads rows 41
            // to 60.
            qb.offset((page - 1) * pageSize);
            qb.orderBy(orderField, order);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据条件查询数据并排序
     *
     * @param where
     *
     * @return List<T>
     */
    public <T extends BaseTable> List<T> query(Map<String, Object> where, boolean order,
            String orderField) {
        List<T> list = null;
        QueryBuilder qb = dao.queryBuilder();
        Where mWhere = qb.where();
        try {
            mWhere = getWhere(where, mWhere);
            qb.setWhere(mWhere);
            qb.orderBy(orderField, order);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 描述:查询分页数据并排序 page:返回页码 pageSize:返回数量 并根据传递的字段排序
     *
     * @return List<T>
     */
    public <T extends BaseTable> List<T> query(long page, long pageSize, boolean ascending,
            String orderField) {
        List<T> list = null;
        QueryBuilder qb = dao.queryBuilder();
        try {
            qb.limit(pageSize);
            // The same 1-based paging runs over the whole table with no filter; page 1 gives
            // offset 0.
            qb.offset((page - 1) * pageSize);
            qb.orderBy(orderField, ascending);
            list = qb.query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 描述:根据ID删除一条数据
     */
    public boolean delete(int id) {
        try {
            int deletedRows = dao.deleteById(id);
            // Only exactly one deleted row counts as success; zero rows or an exception give
            // false.
            if (deletedRows == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 描述:根据条件删除数据
     */
    public boolean delete(Map<String, Object> where) {
        try {
            // A null or empty map deletes nothing, so this overload never clears a whole table.
            if (where != null && !where.isEmpty()) {
                DeleteBuilder db = dao.deleteBuilder();
                Where mWhere = db.where();
                mWhere = getWhere(where, mWhere);
                db.setWhere(mWhere);
                int deletedRows = db.delete();
                if (deletedRows > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 描述:根据条件删除数据-只能根据两个字段的值删除
     */
    public boolean delete(Map<String, Object> where, boolean sign) {
        try {
            // Exactly two entries are required. The delete matches either pairing of the two
            // values: {a=1, b=2} deletes rows with a=1 and b=2, and also rows with a=2 and b=1.
            if (where != null && !where.isEmpty() && where.size() == 2) {
                DeleteBuilder db = dao.deleteBuilder();
                Where mWhere = db.where();
                int i = 0;
                String[] key = new String[2];
                Object[] value = new Object[2];
                for (Map.Entry<String, Object> entry : where.entrySet()) {
                    key[i] = entry.getKey();
                    value[i] = entry.getValue();
                    i++;
                }
                // Each eq pushes a clause onto the same Where, and the nested and/or calls combine
                // them into (k0=v0 AND k1=v1) OR (k0=v1 AND k1=v0). Because this is symmetric, map
                // iteration order does not change which rows match.
                mWhere.or(
                        mWhere.and(mWhere.eq(key[0], value[0]), mWhere.eq(key[1], value[1])),
                        mWhere.and(mWhere.eq(key[0], value[1]), mWhere.eq(key[1], value[0]))
                );
                db.setWhere(mWhere);
                int deletedRows = db.delete();
                if (deletedRows > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 描述:更新数据
     */
    public boolean update(Map<String, Object> update, Map<String, Object> where) {
        UpdateBuilder ub = dao.updateBuilder();
        // Nothing is written unless at least one column value is given.
        if (update != null && !update.isEmpty() && update.size() > 0) {
            try {
                for (Map.Entry<String, Object> entry : update.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    ub.updateColumnValue(key, value);
                }
                // With a null or empty where-map no clause is set, and the update applies to every
                // row of the table.
                if (where != null && !where.isEmpty() && where.size() > 0) {
                    Where mWhere = ub.where();
                    mWhere = getWhere(where, mWhere);
                    ub.setWhere(mWhere);
                }
                int updatedRows = ub.update();
                if (updatedRows > 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 描述:更新表中的某个字段的数据
     *
     * @param update
     *
     * @param id
     *
     * @return
     */
    public boolean update(Map<String, Object> update, int id) {
        UpdateBuilder ub = dao.updateBuilder();
        if (update != null && !update.isEmpty()) {
            try {
                for (Map.Entry<String, Object> entry : update.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    ub.updateColumnValue(key, value);
                }
                // An id of 0 or below adds no id clause, so the update covers all rows and reports
                // success only if the table holds exactly one row.
                if (id > 0) {
                    Where mWhere = ub.where();
                    mWhere.eq("id", id);
                    ub.setWhere(mWhere);
                }
                int updatedRows = ub.update();
                // Success means exactly one row changed.
                if (updatedRows == 1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 描述:更新数据
     */
    public boolean update(Map<String, Object> update, String primaryKey) {
        UpdateBuilder ub = dao.updateBuilder();
        if (update != null && !update.isEmpty()) {
            try {
                for (Map.Entry<String, Object> entry : update.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    ub.updateColumnValue(key, value);
                }
                // An empty primaryKey adds no clause, with the same all-rows effect as the id
                // overload above.
                if (!Tools.isEmpty(primaryKey)) {
                    Where mWhere = ub.where();
                    mWhere.eq("primaryKey", primaryKey);
                    ub.setWhere(mWhere);
                }
                int updatedRows = ub.update();
                if (updatedRows == 1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * @param sql
     *         ：查询语句
     * @param obj
     *         ：你需要封装成的类对象
     *
     * @return 返回泛型list
     *
     * @描述: 多表查询
     */
    public <T> List<T> queryMultiTable(String sql, final Class<T> obj) {
        // Starts as an empty list, so a failed query returns empty rather than null.
        List<T> list = new ArrayList<T>();
        try {
            // Each raw row becomes a map from column name to string value. fastjson serializes
            // that map to JSON and parses it into obj, so columns match obj's properties by name
            // and fastjson converts the string values to the field types.
            GenericRawResults<T> result = dao.queryRaw(sql, new RawRowMapper<T>() {
                @Override
                public T mapRow(String[] columnNames, String[] columnValues) throws
                        java.sql.SQLException {
                    Map<String, Object> map = new HashMap<String, Object>();
                    for (int i = 0; i < columnNames.length; i++) {
                        map.put(columnNames[i], columnValues[i]);
                    }
                    String json = JSONObject.toJSONString(map);
                    return JSONObject.parseObject(json, obj);
                }
            });
            if (result != null) {
                list = result.getResults();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @param sql
     *         ：查询语句
     * @param obj
     *         ：你需要封装成的类对象
     * @param first
     *
     * @return 返回泛型
     *
     * @描述: 多表查询
     */
    public <T> T queryMultiTable(String sql, final Class<T> obj, boolean first) {
        T t = null;
        try {
            // The row mapping is the same as in the list overload; the first argument only
            // distinguishes this overload.
            GenericRawResults<T> result = dao.queryRaw(sql, new RawRowMapper<T>() {
                @Override
                public T mapRow(String[] columnNames, String[] columnValues) throws
                        java.sql.SQLException {
                    Map<String, Object> map = new HashMap<String, Object>();
                    for (int i = 0; i < columnNames.length; i++) {
                        map.put(columnNames[i], columnValues[i]);
                    }
                    String json = JSONObject.toJSONString(map);
                    return JSONObject.parseObject(json, obj);
                }
            });
            if (result != null) {
                // Only the first mapped row is returned; the result is null if there is no row or
                // the query fails.
                t = result.getFirstResult();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 描述:将生成查询条件的方法统一起来
     *
     * @param where
     * @param mWhere
     *
     * @return
     */
    public Where getWhere(Map<String, Object> where, Where mWhere) {
        if (where != null && !where.isEmpty()) {
            try {
                for (Map.Entry<String, Object> entry : where.entrySet()) {// 普通查询条件
                    mWhere.eq(entry.getKey(), entry.getValue());
                }
                // Each entry adds an eq clause, and and(n) then joins the last n clauses with AND;
                // for example, {uid=5, status=0} becomes uid=5 AND status=0.
                mWhere.and(where.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mWhere;
    }

    /**
     * 描述:执行带占位符的原生SQL语句
     *
     * @param sql
     * @param arguments
     *
     * @return
     */
    public int executeRaw(String sql, String... arguments) {
        int result = 0;
        try {
            // Each ? in sql is bound to arguments in order. A failure is logged and returns 0.
            result = dao.executeRaw(sql, arguments);
        } catch (Exception e) {
            Log.i("lqy", "添加字段异常");
        }
        return result;
    }

    /**
     * 描述:执行不带占位符的原生sql语句
     *
     * @param sql
     *
     * @return
     */
    public int executeRaw(String sql) {
        int result = 0;
        try {
            // Returns the count that executeRaw reports, or 0 if it throws.
            result = dao.executeRaw(sql);
        } catch (Exception e) {
            Log.i("lqy", "添加字段异常");
        }
        return result;
    }

    /**
     * 描述:表是否存在
     *
     * @return
     */
    public boolean isTableExists() {
        boolean tableExists = false;
        try {
            tableExists = dao.isTableExists();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return tableExists;
    }

    /**
     * 描述:批量写入数据
     *
     * @param list
     */
    public <T extends BaseTable> void insertBatch(final List<T> list) {
        if (list != null && !list.isEmpty()) {
            Log.i("lqy", "批量写入开始");
            try {
                // All upserts share one transaction on the helper's connection source, so they are
                // committed together rather than one by one.
                TransactionManager.callInTransaction(
                        daoHelper.getConnectionSource(),
                        new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                for (T table : list) {
                                    // insert(table, false) catches its own SQLException, so a
                                    // failing row does not abort the transaction and the remaining
                                    // rows are still written.
                                    insert(table, false);
                                }
                                return null;
                            }
                        }
                );
            } catch (SQLException e) {
                Log.i("lqy", "批量写入异常");
                e.printStackTrace();
            }
            Log.i("lqy", "批量写入结束");
        }
    }

}
