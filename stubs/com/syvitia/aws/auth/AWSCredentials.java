/*
 * Stand-in for the AWS SDK's credentials (relocated under com.syvitia.aws): an analytics upload
 * service that can't be had here.
 */
package com.syvitia.aws.auth;

public interface AWSCredentials {
    String getAWSAccessKeyId();

    String getAWSSecretKey();
}
