/*
 * Holds one role report read from the page's JSON; SDK.reportUserInfo posts every field under
 * report_role, together with the logged-in user's id.
 */
package com.fendatro;

/**
 * A role report as the game page sends it (JSON with these field names).
 */
public class UserExtraData {
    /**
     * Posted as its decimal text, while the string fields are posted unchanged.
     */
    private int dataType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String moneyNum;
    private String roleCreateTime;
    private String vip;

    public int getDataType() {
        return dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public String getVip() {
        return vip;
    }
}
