package com.branelin.sdk.purchase;

import com.base.IPublic;

/**
 * Payments information
 */
public class BranelinSDKPaymentInfo extends BranelinSDKSotreInfo implements IPublic {
    private String itemID;
    private String cpOrderID;
    private String characterName;
    private String characterID;
    private String serverID;
    private String serverName;

    /**
     * Not set by the constructor, so it stays null until setSdkOrderID is called.
     */
    private String sdkOrderID;

    /**
     * The price is stored in the superclass as its decimal string, so 99 becomes "99"; the region
     * passed up is null.
     */
    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency, String characterName, String characterID, String serverID, String serverName) {
        // price, currency and region are inherited fields; toString reads them directly.
        super(String.valueOf(price), currency, null);
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.characterName = characterName;
        this.characterID = characterID;
        this.serverID = serverID;
        this.serverName = serverName;
    }

    /**
     * Get the purchased item ID
     *
     * @return Item’s ID
     */
    public String getItemID() {
        return itemID;
    }

    /**
     * 设置购买商品ID
     *
     * @param itemID Item’s ID
     */
    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    /**
     * Get the order ID assigned by CP
     *
     * @return Order ID
     */
    public String getCpOrderID() {
        return cpOrderID;
    }

    /**
     * Set the order Id which is assigned by CP
     *
     * @param cpOrderID Order ID
     */
    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    /**
     * Gets the name of the role that bought the item
     *
     * @return Role name
     */
    public String getCharacterName() {
        return characterName;
    }

    /**
     * Set the name of the character that bought the item
     *
     * @param characterName The name of the character that bought the item
     */
    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    /**
     * 获取购买该商品的游戏内角色id
     *
     * @return Role ID
     */
    public String getCharacterID() {
        return characterID;
    }

    /**
     * 设置购买该商品的游戏内角色id
     *
     * @param characterID The ID of the character that bought the item
     */
    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    /**
     * The ID of the game server
     *
     * @return The ID of the game server
     */
    public String getServerID() {
        return serverID;
    }

    /**
     * Set the ID of the game server
     *
     * @param serverID The ID of the game server
     */
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /**
     * The name of the game server
     *
     * @return The name of the game server
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Set the name of the game server
     *
     * @param serverName The name of the game server
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Payment Order ID on Branelin SDK
     *
     * @return the SDK order ID
     */
    public String getSdkOrderID() {
        return sdkOrderID;
    }

    /**
     * The only way sdkOrderID gets a value; callers that read it before this is called get null.
     */
    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    @Override
    public String toString() {
        // Includes the inherited price, currency and region, so all three appear even though they
        // are not declared in this class.
        return "BranelinSDKPaymentInfo{" +
                "itemID='" + itemID + '\'' +
                ", cpOrderID='" + cpOrderID + '\'' +
                ", characterName='" + characterName + '\'' +
                ", characterID='" + characterID + '\'' +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
