/*
 * Bean of the game's role and server, set and read field by field. payNotifyUrl starts as "" and
 * has a getter but no setter, so nothing in this class moves it away from "".
 */
package com.ts.proxy.framework.bean;

/**
 * The game's role as reported by the game (create role, enter game, level up).
 */
public class WDRoleParam {
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    // Callers compare it with "" before use, so it is never null.
    private String payNotifyUrl = "";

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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Returns "" unless something outside these setters has changed the field.
     */
    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }
}
