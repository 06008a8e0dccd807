package com.anfeng.pay.entity;

/**
 * Stand-in for the payment SDK's order: number, amount, product name and description.
 */
public class OrderInfo {
    public final String orderNum;
    public final String money;
    public final String productName;
    public final String productDesc;

    public OrderInfo(String orderNum, String money, String productName, String productDesc) {
        this.orderNum = orderNum;
        this.money = money;
        this.productName = productName;
        this.productDesc = productDesc;
    }

    @Override
    public String toString() {
        return "order " + orderNum + " money " + money + " product " + productName + " (" + productDesc + ")";
    }
}
