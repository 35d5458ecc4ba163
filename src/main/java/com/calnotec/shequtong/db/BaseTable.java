/*
 * Base for the ORMLite row classes, giving each an id and a string primaryKey. It also builds a
 * text dump of a row's annotated fields by reflection.
 */
package com.calnotec.shequtong.db;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 表－基类
 */
public class BaseTable implements Serializable {
    /**
     * 自增索引
     */
    public Integer id;

    public Integer getId() {
        // A null id reads as 0.
        return id != null ? id : 0;
    }

    public String primaryKey;

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public <T extends BaseTable> String printField(T t) {
        String result = "";
        Class mClass = t.getClass();
        try {
            Field[] fields = mClass.getDeclaredFields();
            StringBuilder sb = new StringBuilder();
            sb.append(mClass.getSimpleName() + " [");
            for (Field item : fields) {
                if (item.isAnnotationPresent(DatabaseField.class)) {
                    item.setAccessible(true);
                    sb.append(item.getName() + "=" + item.get(t) + ", ");
                }
            }
            sb.deleteCharAt(sb.lastIndexOf(", "));
            sb.append("]");
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
