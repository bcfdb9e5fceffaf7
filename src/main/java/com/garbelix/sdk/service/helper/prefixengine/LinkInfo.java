/*
 * Pairs a server prefix with its weight. Two instances are equal, and hash alike, when their URLs
 * match, whatever their weights, so lists and sets treat them as one prefix.
 */
package com.garbelix.sdk.service.helper.prefixengine;

/**
 * One server prefix (scheme and host) and its weight.
 */
public class LinkInfo {
    private final String url;
    private final long weight;

    public LinkInfo(String url, long weight) {
        this.url = url;
        this.weight = weight;
    }

    public String getUrl() {
        return url;
    }

    public long getWeight() {
        return weight;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LinkInfo && url.equals(((LinkInfo) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url + "(" + weight + ")";
    }
}
