/*
 * Game fields can be written only through the nested Builder. uid and userName have public setters
 * so the SDK can add the account after the game builds the bean.
 */
package com.veldanix.yx.model.bean;

/**
 * Role data the game reports: type "1" create role, "3" level up; the SDK adds uid and account.
 */
public class UploadGameBean {
    /**
     * All fields are Strings, levels included, so a role level is passed as text such as "12";
     * unset fields read null.
     */
    private String type;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    private String roleLV;
    private String rechargeLV;
    private String extension;
    private String uid;
    private String userName;

    public String getType() {
        return type;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLV() {
        return roleLV;
    }

    public String getRechargeLV() {
        return rechargeLV;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Replaces any value set before; nothing here checks it against the role fields.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public static class Builder {
        /**
         * One bean is created with the builder. Each setter writes into it and returns the builder
         * so calls can chain.
         */
        private final UploadGameBean bean = new UploadGameBean();

        /**
         * The type text is stored as passed; nothing here limits it to known values.
         */
        public Builder setType(String type) {
            bean.type = type;
            return this;
        }

        public Builder setServerID(String serverID) {
            bean.serverID = serverID;
            return this;
        }

        public Builder setServerName(String serverName) {
            bean.serverName = serverName;
            return this;
        }

        public Builder setRoleID(String roleID) {
            bean.roleID = roleID;
            return this;
        }

        public Builder setRoleName(String roleName) {
            bean.roleName = roleName;
            return this;
        }

        public Builder setRoleLV(String roleLV) {
            bean.roleLV = roleLV;
            return this;
        }

        public Builder setRechargeLV(String rechargeLV) {
            bean.rechargeLV = rechargeLV;
            return this;
        }

        public Builder setExtension(String extension) {
            bean.extension = extension;
            return this;
        }

        /**
         * Hands out that same bean every time, so later builder calls change a bean already built.
         */
        public UploadGameBean build() {
            return bean;
        }
    }
}
