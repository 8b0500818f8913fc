/*
 * Game-side order fields can only be set through the nested Builder, while userName, uid and
 * orderId have public setters so the SDK can fill them in later. PayActivity, for one, stores the
 * server's order_id through setOrderId.
 */
package com.veldanix.yx.model.bean;

/**
 * The game's order as given to pay(); the SDK adds the account, the device uid and the server's order id.
 */
public class OrderInfo {
    /**
     * Every field is a String, price included, and any field the builder or setters never touch
     * stays null.
     */
    private String price;
    private String productId;
    private String productName;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String cpOrderId;
    private String notifyURL;
    private String extension;
    private String pay_channel;
    private String userName;
    private String uid;
    private String orderId;

    /**
     * The price comes back as the same text it was given. PayActivity prints it as is, so "6"
     * shows as 6 yuan, and no number formatting happens here.
     */
    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getExtension() {
        return extension;
    }

    public String getPay_channel() {
        return pay_channel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Overwrites any earlier order id. PayActivity passes optString's "" when the reply has no
     * order_id.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public static class Builder {
        /**
         * The builder creates one OrderInfo up front, and each setter writes straight into it.
         */
        private final OrderInfo order = new OrderInfo();

        /**
         * Each setter returns the builder itself so calls chain, for example new
         * Builder().setPrice("6").setProductId("p1").build().
         */
        public Builder setPrice(String price) {
            order.price = price;
            return this;
        }

        public Builder setProductId(String productId) {
            order.productId = productId;
            return this;
        }

        public Builder setProductName(String productName) {
            order.productName = productName;
            return this;
        }

        public Builder setServerId(String serverId) {
            order.serverId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            order.serverName = serverName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            order.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            order.roleName = roleName;
            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            order.roleLevel = roleLevel;
            return this;
        }

        public Builder setCpOrderId(String cpOrderId) {
            order.cpOrderId = cpOrderId;
            return this;
        }

        public Builder setNotifyURL(String notifyURL) {
            order.notifyURL = notifyURL;
            return this;
        }

        public Builder setExtension(String extension) {
            order.extension = extension;
            return this;
        }

        /**
         * Returns that same instance, not a copy. Calling build twice gives one object, and setter
         * calls made after build still change the order already handed out.
         */
        public OrderInfo build() {
            return order;
        }
    }
}
