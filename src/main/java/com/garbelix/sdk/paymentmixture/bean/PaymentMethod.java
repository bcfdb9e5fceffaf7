/*
 * Describes one payment method with its key, name, icon URL, flag counts and open type, and
 * converts it into a PaymentMethodWrapper.
 */
package com.garbelix.sdk.paymentmixture.bean;

public class PaymentMethod {

    public static final int OPEN_TYPE_NATIVE = 1;
    public static final int OPEN_TYPE_INTERNAL_WEBVIEW = 2;
    public static final int OPEN_TYPE_OUTER_WEBVIEW = 3;

    private String imageUrl;
    private String key;
    private String name;
    /**
     * isHot and isThumbsUp are ints. toWrapper treats any value above zero as true, so 0 or a
     * negative value means false.
     */
    private int isHot;
    private int isThumbsUp;
    /**
     * The OPEN_TYPE constants give the values 1 to 3 for this field; the setter does not check
     * them.
     */
    private int openType;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getIsThumbsUp() {
        return isThumbsUp;
    }

    public void setIsThumbsUp(int isThumbsUp) {
        this.isThumbsUp = isThumbsUp;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    /**
     * Copies key, name and icon URL and maps the two flags to booleans. openType is not carried
     * over, and the wrapper's other fields keep their defaults, such as enabled true and selected
     * false.
     */
    public PaymentMethodWrapper toWrapper(){
        PaymentMethodWrapper wrapper = new PaymentMethodWrapper();
        wrapper.setItemId(key);
        wrapper.setPaymentName(name);
        wrapper.setGood(isThumbsUp > 0);
        wrapper.setHot(isHot > 0);
        wrapper.setIconUrl(imageUrl);
        return wrapper;
    }

    public String toString() {
        return "PaymentMethod{" +
                "imageUrl='" + imageUrl + '\'' +
                ", key='" + key + '\'' +
                ", name='" + name + '\'' +
                ", isHot=" + isHot +
                ", isThumbsUp=" + isThumbsUp +
                ", openType=" + openType +
                '}';
    }
}
