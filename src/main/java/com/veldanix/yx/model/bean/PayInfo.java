/*
 * Mutable pair of an order id and a product id, both null until their setters run; neither value
 * is checked.
 */
package com.veldanix.yx.model.bean;

public class PayInfo {
    private String orderId;
    private String productId;
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }

}
