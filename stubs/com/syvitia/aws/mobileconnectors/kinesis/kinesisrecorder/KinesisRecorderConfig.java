/*
 * Stand-in for the AWS Kinesis recorder's settings (relocated under com.syvitia.aws).
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

public class KinesisRecorderConfig {
    private DeadLetterListener deadLetterListener;

    public KinesisRecorderConfig withDeadLetterListener(DeadLetterListener listener) {
        this.deadLetterListener = listener;
        return this;
    }

    public DeadLetterListener getDeadLetterListener() {
        return deadLetterListener;
    }
}
