/*
 * Stand-in for the AWS SDK's fixed credentials provider (relocated under com.syvitia.aws).
 */
package com.syvitia.aws.internal;

import com.syvitia.aws.auth.AWSCredentials;

public class StaticCredentialsProvider {
    private final AWSCredentials credentials;

    public StaticCredentialsProvider(AWSCredentials credentials) {
        this.credentials = credentials;
    }

    public AWSCredentials getCredentials() {
        return credentials;
    }
}
