/*
 * Stand-in for the AWS Kinesis recorder (relocated under com.syvitia.aws): told of records that
 * could not be delivered.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import java.util.List;

public interface DeadLetterListener {
    void onRecordsDropped(String streamName, List<byte[]> records);
}
