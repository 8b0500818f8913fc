/*
 * Mutable description of a game role: its id, its display name and the id of the server area it
 * belongs to, all plain strings that stay null until set.
 */
package com.veldanix.yx.model.bean;

public class RoleInfo {
    private String roleId;//角色ID
    private String roleName;//角色的名称
    private String serverId;//区ID

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
