/*
 * Stand-in for the AWS SDK's region names (relocated under com.syvitia.aws).
 */
package com.syvitia.aws.regions;

/**
 * Holds five regions, fewer than the AWS SDK's; other names make fromName throw.
 */
public enum Regions {
    US_EAST_1("us-east-1"), US_WEST_2("us-west-2"), EU_CENTRAL_1("eu-central-1"), AP_SOUTHEAST_1("ap-southeast-1"),
    AP_NORTHEAST_1("ap-northeast-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Regions fromName(String name) {
        for (Regions region : values()) {
            if (region.name.equals(name)) {
                return region;
            }
        }
        throw new IllegalArgumentException("Cannot create enum from " + name + " value!");
    }
}
