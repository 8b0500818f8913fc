/*
 * A payment order made of thirteen string fields: the purchase (product, amount, currency), the
 * game user, server and role, and sign, remark and timestamp. An instance is made either by the
 * constructor, which stores its arguments unchanged, or by OrderBuilder. OrderBuilder gathers
 * fields through chained calls, replaces the missing ones with empty strings, and then calls that
 * constructor. After construction only orderId and remark can be changed.
 */
package com.veldanix.pay.model.bean;

/**
 * 支付订单封装
 */
public class PayOrder {
    private String orderId;
    private String productId;
    private String productName;
    /**
     * The amount is kept as text, and nothing in this class parses it or checks its range.
     */
    private String amount;
    private String currency;
    private String extra;
    private String notifyUrl;
    private String gameUserId;
    private String serverId;
    private String roleId;
    private String sign;
    /**
     * The constructor always assigns remark, so this initial empty string is replaced by the
     * argument, even when that argument is null.
     */
    private String remark = "";
    private String timestamp;

    /**
     * Every argument is stored as given, with no null check. Use OrderBuilder when
     * the fields must be non-null.
     */
    public PayOrder(String orderId,
                    String productId,
                    String productName,
                    String amount ,
                    String currency,
                    String extra,
                    String notifyUrl,
                    String gameUserId,
                    String serverId,
                    String roleId,
                    String sign,
                    String remark,
                    String timestamp) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.amount = amount;
        this.currency = currency;
        this.extra = extra;
        this.notifyUrl = notifyUrl;
        this.gameUserId = gameUserId;
        this.serverId = serverId;
        this.roleId = roleId;
        this.sign = sign;
        this.remark = remark;
        this.timestamp = timestamp;
    }

    public String getSign() {
        return this.sign;
    }

    /**
     * Accepts null, and unlike the builder nothing here replaces null with an empty string.
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    /**
     * OrderBuilder has no withOrderId method, so this setter is the only way to give a
     * builder-made order a non-empty id.
     */
    public void setOrderId(String s) {
        this.orderId = s;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getProductName() {
        return this.productName;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getGameUserId() {
        return this.gameUserId;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getExtra() {
        return this.extra;
    }

    public String getNotifyUrl() {
        return this.notifyUrl;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getProductId() {
        return this.productId;
    }
    
    /**
     * A mutable builder. Each with-method stores its argument and returns the same builder, so
     * calls chain, and a later call for the same field overwrites an earlier one.
     */
    public static final class OrderBuilder {
        String orderId;
        String productId;
        String productName;
        String amount;
        String currency;
        String extra;
        String notifyUrl;
        String gameUserId;
        String serverId;
        String roleId;
        String sign;
        String remark;
        String timestamp;

        public OrderBuilder withProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public OrderBuilder withProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public OrderBuilder withAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public OrderBuilder withCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public OrderBuilder withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public OrderBuilder withNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
            return this;
        }

        public OrderBuilder withGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public OrderBuilder withServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public OrderBuilder withRoleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public OrderBuilder withSign(String sign) {
            this.sign = sign;
            return this;
        }

        public OrderBuilder withRemark(String remark) {
            this.remark = remark;
            return this;
        }

        public OrderBuilder withTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        /**
         * Every field is made non-null before the constructor runs. orderId through roleId turn
         * null or empty into an empty string. sign, remark and timestamp are checked for null
         * only, which gives the same result, since an empty value stays empty. For example, a
         * builder given only withAmount("6") builds an order whose amount is "6" and whose other
         * twelve getters return "". The builder's own fields are overwritten, so a second build
         * returns an equal order.
         */
        public PayOrder build() {
            if (orderId == null || orderId.isEmpty()) {
                orderId = "";
            }
            
            if (productId == null || productId.isEmpty()) {
                productId = "";
            }
            
            if (productName == null || productName.isEmpty()) {
                productName = "";
            }
            
            if (amount == null || amount.isEmpty()) {
                amount = "";
            }
            
            if (currency == null || currency.isEmpty()) {
                currency = "";
            }
            
            if (extra == null || extra.isEmpty()) {
                extra = "";
            }
            
            if (notifyUrl == null || notifyUrl.isEmpty()) {
                notifyUrl = "";
            }
            
            if (gameUserId == null || gameUserId.isEmpty()) {
                gameUserId = "";
            }
            
            if (serverId == null || serverId.isEmpty()) {
                serverId = "";
            }
            
            if (roleId == null || roleId.isEmpty()) {
                roleId = "";
            }
            
            if (sign == null) {
                sign = "";
            }
            
            if (remark == null) {
                remark = "";
            }
            
            if (timestamp == null) {
                timestamp = "";
            }
            
            // All thirteen parameters are Strings, so two swapped arguments still compile; this
            // order must match the constructor's parameter list exactly.
            return new PayOrder(orderId, productId, productName, amount, currency, 
                    extra, notifyUrl, gameUserId, serverId, roleId, sign, remark, timestamp);
        }
    }
}
