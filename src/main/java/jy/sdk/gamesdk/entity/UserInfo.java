/*
 * Holds a user's session id, name, password, last game and role data, with identity decided by the
 * user name alone.
 */
package jy.sdk.gamesdk.entity;

import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 用户信息，按用户名判断是否相同
 */
public class UserInfo {
    private String sid;
    private String userName;
    private String password;
    /**
     * 历史账号列表显示的最近登录游戏
     */
    private String lastGame;
    /**
     * 游戏上报的角色信息
     */
    private JyUserExtraData extraData;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLastGame() {
        return lastGame;
    }

    public void setLastGame(String lastGame) {
        this.lastGame = lastGame;
    }

    public JyUserExtraData getExtraData() {
        return extraData;
    }

    public void setExtraData(JyUserExtraData extraData) {
        this.extraData = extraData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        String other = ((UserInfo) o).userName;
        // Two objects with the same name are equal whatever their other fields hold, so list
        // lookups and removals match by name; two null names are also equal.
        return userName == null ? other == null : userName.equals(other);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null name hashes to 0 and equal names hash alike.
        return userName == null ? 0 : userName.hashCode();
    }
}
