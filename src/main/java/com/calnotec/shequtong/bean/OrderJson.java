/*
 * Holds an isOrder flag and a list of OrderTimeed items; the list stays null until it is set.
 */
package com.calnotec.shequtong.bean;

import java.util.List;

public class OrderJson {
    private int isOrder;

    private List<OrderTimeed> item;

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }

    public List<OrderTimeed> getItem() {
        return item;
    }

    public void setItem(List<OrderTimeed> item) {
        this.item = item;
    }
}
