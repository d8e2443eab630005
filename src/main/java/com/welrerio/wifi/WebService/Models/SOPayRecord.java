/*
 * Payment record with order, product, amount, status and subscription span fields. The three date
 * setters take text and parse it with TimeFormatter.parseDateTime, while the getters return Date
 * objects, so input and output types differ for those fields.
 */
package com.welrerio.wifi.WebService.Models;

import utils.TimeFormatter;

import java.util.Date;

public class SOPayRecord {
    /**
     * Fields are package-private, so code in the same package can set them directly without going
     * through the parsing setters.
     */
    String orderId;
    String productId;
    String paymentMethod;
    double amount;
    Date createTime;
    String paymentStatus;

    Date startDate;
    Date endDate;
    //订阅类型
    String subscriptionType;
    //订阅数量
    int number;
    //订阅单位
    String unit;

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * On a parse failure the stack trace is printed and createTime keeps its previous value, which
     * is null if it was never set.
     */
    public void setCreateTime(String time) {
        try {
            this.createTime = TimeFormatter.parseDateTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Parses the same way as setCreateTime; a failure leaves startDate unchanged.
     */
    public void setStartDate(String time) {
        try {
            this.startDate = TimeFormatter.parseDateTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * A failure leaves endDate unchanged, and nothing checks that it falls after startDate.
     */
    public void setEndDate(String time) {
        try {
            this.endDate = TimeFormatter.parseDateTime(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
