/*
 * Describes one in-app purchase: product, price, ratio and count, server and role, notify URL, vip
 * and pay level, order ids, user name and two extension strings. Instances come from the
 * nineteen-argument constructor, normally called by the nested Builder, which holds a default for
 * every field so callers set only what they have. build() replaces null in most string fields with
 * an empty string and then passes all values to the constructor in its parameter order. The
 * getters and setters on PayParams itself read and write fields with no checks.
 */
package com.veldanix.unionSdk.union.param;

public class PayParams
{
    /** 内购产品唯一标识 */
    private String productID;

    /** 内购产品名称 */
    private String productName;

    /** 内购产品描述 */
    private String productDesc;

    /** 金额 */
    private float price;

    /** 货币比例 */
    private int subRatio;

    /** 当前购买数量 */
    private int buyNum;

    /** 服务器id */
    private String serverID;

    /** 服务器名称 */
    private String serverName;

    /** 角色id */
    private String roleID;

    /** 角色名称 */
    private String roleName;

    /** 角色等级 */
    private String roleLevel;

    /** 支付回调地址 */
    private String payNotifyUrl;

    /** vip等级 */
    private String vip;

    /** 当前级别开始等级 */
    private String payLevel;

    /** 充值订单id */
    private String orderID;

    /** 游戏服务器充值订单id */
    private String serverOrderID;

    /** 附加参数 */
    private String extension;

    /** 用户名 */
    private String userName;

    /** 附加拓展参数 */
    private String usExtension;

    public int getBuyNum()
    {
        return buyNum;
    }

    public String getExtension()
    {
        return extension;
    }

    public String getOrderID()
    {
        return orderID;
    }

    public String getPayLevel()
    {
        return payLevel;
    }

    public String getPayNotifyUrl()
    {
        return payNotifyUrl;
    }

    /**
     * Returns the float as stored; neither subRatio nor buyNum is applied to it here.
     */
    public float getPrice()
    {
        return price;
    }

    public String getProductDesc()
    {
        return productDesc;
    }

    public String getProductID()
    {
        return productID;
    }

    public String getProductName()
    {
        return productName;
    }

    public String getRoleID()
    {
        return roleID;
    }

    public String getRoleLevel()
    {
        return roleLevel;
    }

    public String getRoleName()
    {
        return roleName;
    }

    public String getServerID()
    {
        return serverID;
    }

    public String getServerName()
    {
        return serverName;
    }

    /**
     * Holds the value given to the Builder's setServerOrderId, which is passed last to the
     * constructor.
     */
    public String getServerOrderID()
    {
        return serverOrderID;
    }

    public int getSubRatio()
    {
        return subRatio;
    }

    public String getUsExtension()
    {
        return usExtension;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getVip()
    {
        return vip;
    }

    /**
     * These setters store values as given with no null handling, so setting a field to null after
     * build() undoes the Builder's replacement with "".
     */
    public void setBuyNum(int buyNum)
    {
        this.buyNum = buyNum;
    }

    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    public void setOrderID(String orderID)
    {
        this.orderID = orderID;
    }

    public void setPayLevel(String payLevel)
    {
        this.payLevel = payLevel;
    }

    public void setPayNotifyUrl(String payNotifyUrl)
    {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPrice(float price)
    {
        this.price = price;
    }

    public void setProductDesc(String productDesc)
    {
        this.productDesc = productDesc;
    }

    public void setProductID(String productID)
    {
        this.productID = productID;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public void setRoleID(String roleID)
    {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel)
    {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName)
    {
        this.roleName = roleName;
    }

    public void setServerID(String serverID)
    {
        this.serverID = serverID;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public void setServerOrderID(String serverOrderID)
    {
        this.serverOrderID = serverOrderID;
    }

    public void setSubRatio(int subRatio)
    {
        this.subRatio = subRatio;
    }

    public void setUsExtension(String usExtension)
    {
        this.usExtension = usExtension;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public void setVip(String vip)
    {
        this.vip = vip;
    }

    /**
     * Parameter order differs from field order: orderID, userName, extension, usExtension and
     * serverOrderID come last in that order, and the float and two ints sit between productDesc
     * and serverID. Values are stored as given, so a direct call can leave any string null.
     */
    public PayParams(String sProductID, String sProductName, String sProductDesc, float fPrice,
					 int nSubRatio, int nBuyNum, String sServerID, String sServerName, String sRoleID, String sRoleName,
					 String sRoleLevel, String sPayNotifyUrl, String sVip, String sPayLevel,
					 String sOrderID, String sUserName, String sExtension, String sUsExtension, String sServerOrderID)
    {
        productID = sProductID;
        productName = sProductName;
        productDesc = sProductDesc;
        price = fPrice;
        subRatio = nSubRatio;
        buyNum = nBuyNum;
        serverID = sServerID;
        serverName = sServerName;
        roleID = sRoleID;
        roleName = sRoleName;
        roleLevel = sRoleLevel;
        payNotifyUrl = sPayNotifyUrl;
        vip = sVip;
        payLevel = sPayLevel;
        orderID = sOrderID;
        userName = sUserName;
        extension = sExtension;
        usExtension = sUsExtension;
        serverOrderID = sServerOrderID;
    }

    /**
     * Each setter stores its argument and returns this, so calls chain, for example new
     * Builder().setProductID("p1").setPrice(6.0f).build(); fields not set keep their defaults of
     * 1.0 for price, 1 for ratio and count, and "" for strings.
     */
    public static final class Builder
    {
        /** 内购产品唯一标识 */
        private String buildProductID = "";

        /** 内购产品名称 */
        private String buildProductName = "";

        /** 内购产品描述 */
        private String buildProductDesc = "";

        /** 金额 */
        private float buildPrice = 1.0f;

        /** 货币比例 */
        private int buildSubRatio = 1;

        /** 当前购买数量 */
        private int buildBuyNum = 1;

        /** 服务器id */
        private String buildServerID = "";

        /** 服务器名称 */
        private String buildServerName = "";

        /** 角色id */
        private String buildRoleID = "";

        /** 角色名称 */
        private String buildRoleName = "";

        /** 角色等级 */
        private String buildRoleLevel = "";

        /** 支付回调地址 */
        private String buildPayNotifyUrl = "";

        /** vip等级 */
        private String buildVip = "";

        /** 当前级别开始等级 */
        private String buildPayLevel = "";

        /** 充值订单id */
        private String buildOrderID = "";

        /** 用户名 */
        private String buildUserName = "";

        /** 附加参数 */
        private String buildExtension = "";

        /** 附加拓展参数 */
        private String buildUsExtension = "";

        /** 游戏服务器充值订单id */
        private String buildServerOrderId = "";


        /**
         * With no setter calls the result has price 1.0, subRatio 1, buyNum 1 and every string "".
         * The checks write back into this Builder, so after build() a null set earlier stays "" if
         * the Builder is used again.
         */
        public PayParams build(){
			//参数效验数据有效性(此处只做不为空处理)
			if ((buildServerOrderId == null)||buildServerOrderId.isEmpty()){
				// Each null-or-empty check writes "", so an empty string is kept and only a null
				// actually changes; for example setServerOrderId(null) yields "".
				this.buildServerOrderId = "";
			}
            if ((buildProductID == null)||buildProductID.isEmpty()){
                this.buildProductID = "";
            }
            if ((buildProductDesc == null)||buildProductDesc.isEmpty()){
                this.buildProductDesc = "";
            }
            // Numeric fields are passed on as set: a price, ratio or count of 0 reaches the
            // constructor as 0, and negatives are not rejected.
            if ((buildPrice == Float.parseFloat("0.00"))){
                this.buildPrice = Float.parseFloat("0.00");
            }
            if ((buildProductName == null)||buildProductName.isEmpty()){
                this.buildProductName = "";
            }
            if ((buildSubRatio == 0)){
                this.buildSubRatio = 0;
            }
            if ((buildBuyNum == 0)){
                this.buildBuyNum = 0;
            }
            if ((buildServerID == null)||buildServerID.isEmpty()){
                this.buildServerID = "";
            }
            if ((buildServerName == null)||buildServerName.isEmpty()){
                this.buildServerName = "";
            }
            if (((buildRoleID == null)||buildRoleID.isEmpty())){
                this.buildRoleID = "";
            }
            if ((buildRoleName == null)||buildRoleName.isEmpty()){
                this.buildRoleName = "";
            }
            if ((buildRoleLevel == null)||buildRoleLevel.isEmpty()){
                this.buildRoleLevel = "";
            }
            if ((buildVip == null)||buildVip.isEmpty()){
                this.buildVip = "";
            }
            if ((buildPayLevel == null)||buildPayLevel.isEmpty()){
                this.buildPayLevel = "";
            }
            if ((buildExtension == null)||buildExtension.isEmpty()){
                this.buildExtension = "";
            }
			if ((buildUsExtension == null)||buildUsExtension.isEmpty()){
				this.buildUsExtension = "";
			}

			// orderID and payNotifyUrl are only checked for null, which gives the same result as
			// the null-or-empty form used above.
			if ((buildOrderID == null)){
				this.buildOrderID = "";
			}
			if ((buildPayNotifyUrl == null)){
				this.buildPayNotifyUrl = "";
			}
			if ((buildExtension == null)){
				this.buildExtension = "";
			}
            // buildUserName is not checked above, so setUserName(null) leaves userName null in the
            // result; every other string field comes out non-null.
            return new PayParams(buildProductID,buildProductName,buildProductDesc,buildPrice
                    ,buildSubRatio,buildBuyNum,buildServerID
                    ,buildServerName,buildRoleID,buildRoleName
                    ,buildRoleLevel,buildPayNotifyUrl,buildVip
                    ,buildPayLevel,buildOrderID,buildUserName
                    ,buildExtension,buildUsExtension,buildServerOrderId);
        }

		/**
		 * Overrides the default of 1; build() keeps whatever count is given, 0 included.
		 */
		public Builder setBuyNum(int buyNum)
        {
            this.buildBuyNum = buyNum;
            return this;
        }

		public Builder setExtension(String extension)
        {
            this.buildExtension = extension;
            return this;
        }

		public Builder setOrderID(String orderID)
        {
            this.buildOrderID = orderID;
            return this;
        }

		public Builder setPayLevel(String payLevel)
        {
            this.buildPayLevel = payLevel;
            return this;
        }

		/**
		 * Only a null is replaced by build(); an empty URL stays empty.
		 */
		public Builder setPayNotifyUrl(String payNotifyUrl)
        {
            this.buildPayNotifyUrl = payNotifyUrl;
            return this;
        }

		/**
		 * Overrides the 1.0 default; build() does not check the value, so 0 or a negative price is
		 * kept.
		 */
		public Builder setPrice(float price)
        {
            this.buildPrice = price;
            return this;
        }

		public Builder setProductDesc(String productDesc)
        {
            this.buildProductDesc = productDesc;
            return this;
        }

		public Builder setProductID(String productID)
        {
            this.buildProductID = productID;
            return this;
        }


		public Builder setProductName(String productName)
        {
            this.buildProductName = productName;
            return this;
        }

		/**
		 * Role and server ids are plain strings here, so numeric ids are passed as text, for
		 * example "1001".
		 */
		public Builder setRoleID(String roleID)
        {
            this.buildRoleID = roleID;
            return this;
        }

		public Builder setRoleLevel(String roleLevel)
        {
            this.buildRoleLevel = roleLevel;
            return this;
        }


		public Builder setRoleName(String roleName)
        {
            this.buildRoleName = roleName;
            return this;
        }

		public Builder setServerID(String serverID)
        {
            this.buildServerID = serverID;
            return this;
        }

		public Builder setServerName(String serverName)
        {
            this.buildServerName = serverName;
            return this;
        }

		/**
		 * Spelled with Id here while the PayParams accessors use ID; it fills serverOrderID, the
		 * last constructor argument.
		 */
		public Builder setServerOrderId(String serverOrderId)
        {
            this.buildServerOrderId = serverOrderId;
            return this;
        }

		/**
		 * Overrides the default of 1; stored unchecked, including 0.
		 */
		public Builder setSubRatio(int subRatio)
        {
            this.buildSubRatio = subRatio;
            return this;
        }

		/**
		 * usExtension and extension are separate fields; build() treats both the same way, turning
		 * null into "".
		 */
		public Builder setUsExtension(String usExtension)
        {
            this.buildUsExtension = usExtension;
            return this;
        }

		/**
		 * The only string value build() passes on without replacing null.
		 */
		public Builder setUserName(String userName)
        {
            this.buildUserName = userName;
            return this;
        }

		public Builder setVip(String vip)
        {
            this.buildVip = vip;
            return this;
        }

    }
}
