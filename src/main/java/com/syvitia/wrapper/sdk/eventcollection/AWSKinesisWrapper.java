/*
 * Buffers event strings on disk for Kinesis streams and uploads them later, through a
 * KinesisRecorder built once in the constructor from static credentials, a region name and a
 * storage directory. write, flush and purgeBuffer each hand their recorder call to the shared
 * AWSExcutor. They return before the work runs, and errors, whether from scheduling or from the
 * recorder, are logged rather than thrown. Any ordering between a write and a later flush depends
 * on how that executor runs its tasks.
 */
package com.syvitia.wrapper.sdk.eventcollection;

import android.util.Log;

import com.syvitia.aws.auth.AWSCredentials;
import com.syvitia.aws.internal.StaticCredentialsProvider;
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.DeadLetterListener;
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorderConfig;
import com.syvitia.aws.regions.Regions;
import com.syvitia.wrapper.util.AWSExcutor;

import java.io.File;
import java.util.List;

public class AWSKinesisWrapper {

    private static final String TAG = "AWSKinesisWrapper";
    private KinesisRecorder kinesisRecorder;

    public AWSKinesisWrapper(String awsAccessKeyId, String awsSecretKey, String regionStr, String endpointStr, String directoryPath) {
        // Each time the credentials are requested, they return the key id and secret that were
        // passed to this constructor.
        final StaticCredentialsProvider credentialsProvider = new StaticCredentialsProvider(new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return awsAccessKeyId;
            }

            @Override
            public String getAWSSecretKey() {
                return awsSecretKey;
            }
        });

        KinesisRecorderConfig kinesisRecorderConfig = new KinesisRecorderConfig();
        // Records that the recorder drops arrive here and are discarded without being logged.
        kinesisRecorderConfig.withDeadLetterListener(new DeadLetterListener() {

            @Override
            public void onRecordsDropped(String streamName, List<byte[]> records) {

            }
        });

        File directory = new File(directoryPath);
        Regions regions = Regions.fromName(regionStr);
        // The recorder keeps records in this directory until they are submitted or deleted.
        kinesisRecorder = new KinesisRecorder(directory, regions, credentialsProvider, kinesisRecorderConfig);
    }

    public void flush() {
        try {
            AWSExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Uploads all records saved so far. Records written after this task runs
                        // wait for the next flush.
                        kinesisRecorder.submitAllRecords();
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void purgeBuffer() {
        try {
            AWSExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Deletes the buffered records without sending them.
                        kinesisRecorder.deleteAllRecords();
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public void write(final String data, final String streamName) {
        try {
            AWSExcutor.instance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The record is stored on disk for the named stream and is sent only when
                        // a later flush runs.
                        kinesisRecorder.saveRecord(data, streamName);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
