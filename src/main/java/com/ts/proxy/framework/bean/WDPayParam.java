/*
 * Mutable bean that carries one payment from the game's request through the SDK's order and store
 * steps; different callers fill its fields at different stages through plain setters.
 * GoogleOpenApi reads the uid and order id when it starts a billing flow. When the purchase comes
 * back, it reads them again, with the server and role id, for verification. The only logic is in
 * setPayNotifyUrl, which keeps its field non-null.
 */
package com.ts.proxy.framework.bean;

/**
 * One payment as the game asks for it (MainActivity.pay), completed by the SDK with the pay
 * way/channel and uid before the order request, and with the order id, game id/key and
 * orientation from the order's reply.
 */
public class WDPayParam {
    private String cpBill;
    private String productName;
    private String productDesc;
    private String price;
    private String productId;
    private String extension;
    // Callers compare it with "" before use, so it is never null.
    private String payNotifyUrl = "";
    /**
     * The server and role ids go with the uid and order id to Google verification, and are copied
     * into the developer payload the pay listener receives.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String uid;
    private String orderID;
    private String gameId;
    private String gameKey;
    private String orientation;
    private String payWay;
    private String payChannel;

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        // Null becomes "", so the field keeps its never-null rule; every other value, an empty one
        // included, is stored as given.
        this.payNotifyUrl = payNotifyUrl == null ? "" : payNotifyUrl;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
