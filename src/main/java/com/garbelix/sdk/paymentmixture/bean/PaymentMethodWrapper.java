/*
 * Holds the state of one payment method entry: its id and name, an icon as URL or path, hot and
 * good badges, bonus text and icon, and last-used, selected and enabled flags.
 * PaymentMethod.toWrapper fills the id, name, icon URL and badge flags. Every other field starts
 * at its default and changes only through its setter.
 */
package com.garbelix.sdk.paymentmixture.bean;

public class PaymentMethodWrapper {

    /**
     * The only item type defined here and the default for itemType.
     */
    public static final int TYPE_ITEM = 0;

    /**
     * bonusIconUrl and bonusText are not filled by toWrapper; PurchaseItemDetail carries fields
     * with the same names.
     */
    private String bonusIconUrl;
    private String itemId;
    private int itemType = TYPE_ITEM;
    private String paymentName;
    /**
     * link to PaymentMethod.imageUrl
     */
    private String iconUrl;
    /**
     * Not set by toWrapper, so it stays null until setIconPath is called; it is independent of
     * iconUrl.
     */
    private String iconPath;
    private boolean hot;
    private boolean good;
    /**
     * lastUsed and selected start false.
     */
    private boolean lastUsed;
    private boolean selected;
    private String bonusText;
    /**
     * Starts true, so a wrapper is enabled unless setEnabled(false) is called.
     */
    private boolean enabled = true;

    public boolean isLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(boolean lastUsed) {
        this.lastUsed = lastUsed;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getBonusIconUrl() {
        return bonusIconUrl;
    }

    public void setBonusIconUrl(String bonusIconUrl) {
        this.bonusIconUrl = bonusIconUrl;
    }

    public String getBonusText() {
        return bonusText;
    }

    public void setBonusText(String bonusText) {
        this.bonusText = bonusText;
    }

    public boolean isGood() {
        return good;
    }

    public void setGood(boolean good) {
        this.good = good;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String toString() {
        return "PaymentMethodWrapper{" +
                "bonusIconUrl='" + bonusIconUrl + '\'' +
                ", itemId='" + itemId + '\'' +
                ", itemType=" + itemType +
                ", paymentName='" + paymentName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", iconPath='" + iconPath + '\'' +
                ", hot=" + hot +
                ", good=" + good +
                ", lastUsed=" + lastUsed +
                ", selected=" + selected +
                ", bonusText='" + bonusText + '\'' +
                ", enabled=" + enabled +
                '}';
    }
}
