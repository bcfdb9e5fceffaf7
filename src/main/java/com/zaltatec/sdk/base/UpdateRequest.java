/*
 * Plain holder for the device facts of one update check. Callers fill it through the setters, and
 * RequestHelper.encode reads every getter into the request JSON. Each field maps to one lower-case
 * key; for example, sdkInt becomes "sdkint" and resComb becomes "rescomb".
 */
package com.zaltatec.sdk.base;

/**
 * The device facts that an update check sends (RequestHelper.encode).
 */
public class UpdateRequest {
    /**
     * Stays 0 when setSdkInt is never called, and encode then sends 0 like any other value.
     */
    private int sdkInt;
    /**
     * String fields start as null, and a field left null is not sent at all, because its JSON key
     * is dropped.
     */
    private String release;
    private String uid;
    private String cpuAbi;
    private String cpuAbi2;
    /**
     * The ABI lists are single strings exactly as the caller gives them. encode sends them
     * unchanged, whatever separator the caller used.
     */
    private String abiList;
    private String abiList32;
    private String abiList64;
    private String brand;
    private String manufacturer;
    private String radioVersion;
    private String product;
    /**
     * Set through setDeviceId but read through getId and sent under the "id" key.
     */
    private String id;
    private String resComb;
    private String baseComb;

    public void setSdkInt(int sdkInt) { this.sdkInt = sdkInt; }
    public void setRelease(String release) { this.release = release; }
    public void setUid(String uid) { this.uid = uid; }
    public void setCpuAbi(String cpuAbi) { this.cpuAbi = cpuAbi; }
    public void setCpuAbi2(String cpuAbi2) { this.cpuAbi2 = cpuAbi2; }
    public void setAbiList(String abiList) { this.abiList = abiList; }
    public void setAbiList32(String abiList32) { this.abiList32 = abiList32; }
    public void setAbiList64(String abiList64) { this.abiList64 = abiList64; }
    public void setBrand(String brand) { this.brand = brand; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setRadioVersion(String radioVersion) { this.radioVersion = radioVersion; }
    public void setProduct(String product) { this.product = product; }
    public void setDeviceId(String id) { this.id = id; }
    public void setResComb(String resComb) { this.resComb = resComb; }
    public void setBaseComb(String baseComb) { this.baseComb = baseComb; }

    public int getSdkInt() { return sdkInt; }
    public String getRelease() { return release; }
    public String getUid() { return uid; }
    public String getCpuAbi() { return cpuAbi; }
    public String getCpuAbi2() { return cpuAbi2; }
    public String getAbiList() { return abiList; }
    public String getAbiList32() { return abiList32; }
    public String getAbiList64() { return abiList64; }
    public String getBrand() { return brand; }
    public String getManufacturer() { return manufacturer; }
    public String getRadioVersion() { return radioVersion; }
    public String getProduct() { return product; }
    public String getId() { return id; }
    public String getResComb() { return resComb; }
    public String getBaseComb() { return baseComb; }
}
