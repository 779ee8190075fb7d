/*
 * Plain holder for one role report: the report kind, the user id, the role's id, name and level,
 * and its server. No value is checked.
 */
package jy.sdk.shell.proxy;

/**
 * 游戏上报的角色数据
 */
public class JyUserExtraData {
    /**
     * 数据类型：2、3、4上报
     */
    private int dataType;
    private String jyUid;
    private String roleId;
    private String roleName;
    /**
     * An int here, unlike the String serverId of JyPayParams.
     */
    private int serverId;
    private String serverName;
    /**
     * Stays 0 until set, like every number in this holder.
     */
    private int roleLevel;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getJyUid() {
        return jyUid;
    }

    public void setJyUid(String jyUid) {
        this.jyUid = jyUid;
    }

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

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
