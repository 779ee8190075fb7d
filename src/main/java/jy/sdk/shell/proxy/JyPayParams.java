/*
 * Carries a game's purchase request as plain fields with getters and setters. Nothing is checked,
 * so unset strings stay null and unset numbers stay 0.
 */
package jy.sdk.shell.proxy;

/**
 * 游戏的支付参数
 */
public class JyPayParams {
    /**
     * Null until setJyOrder is called; this class never creates one.
     */
    private JyOrder jyOrder;
    /**
     * 总价，单位分
     */
    private int totalPrice;
    private String productName;
    private String productId;
    /**
     * No link to totalPrice is enforced. For example, buyNum 2 with totalPrice 600 is still 600
     * fen, which is 6 yuan, in all.
     */
    private int buyNum;
    private String serverId;
    private String roleId;

    /**
     * 订单：msg为订单号
     */
    public static class JyOrder {
        /**
         * Set only in the constructor, with no setter, so an order's number cannot change after it
         * is built.
         */
        private String msg;

        public JyOrder(String msg) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    public JyOrder getJyOrder() {
        return jyOrder;
    }

    public void setJyOrder(JyOrder jyOrder) {
        this.jyOrder = jyOrder;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
