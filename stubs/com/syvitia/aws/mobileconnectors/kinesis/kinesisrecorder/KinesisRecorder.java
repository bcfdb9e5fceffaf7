/*
 * Stand-in for the AWS Kinesis recorder (relocated under com.syvitia.aws), an analytics upload
 * service that can't be had here. Records are kept on disk under the recorder's folder, one file
 * per stream; a submit appends them to the file that stands for the stream and empties the store.
 * That file is <stream folder>/<stream name>, the stream folder being the system property
 * "kinesis.stream.dir", else "stream" beside the records.
 */
package com.syvitia.aws.mobileconnectors.kinesis.kinesisrecorder;

import com.syvitia.aws.internal.StaticCredentialsProvider;
import com.syvitia.aws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

public class KinesisRecorder {
    private final File records;
    private final File streams;
    private final KinesisRecorderConfig config;

    /**
     * Region and credentials are ignored in this stub, and records only go to local files; the
     * real recorder uses them to send records to Kinesis.
     */
    public KinesisRecorder(File directory, Regions region, StaticCredentialsProvider credentials, KinesisRecorderConfig config) {
        this.records = new File(directory, "records");
        this.streams = new File(System.getProperty("kinesis.stream.dir", new File(directory, "stream").getPath()));
        this.config = config;
    }

    public synchronized void saveRecord(String data, String streamName) throws IOException {
        records.mkdirs();
        append(new File(records, streamName), data.replace("\n", " ") + "\n");
    }

    public synchronized void submitAllRecords() throws IOException {
        File[] pending = records.listFiles();
        if (pending == null) {
            return;
        }
        streams.mkdirs();
        for (File stream : pending) {
            byte[] data = Files.readAllBytes(stream.toPath());
            try {
                append(new File(streams, stream.getName()), new String(data, StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (config.getDeadLetterListener() != null) {
                    config.getDeadLetterListener().onRecordsDropped(stream.getName(), Collections.singletonList(data));
                }
            }
            stream.delete();
        }
    }

    public synchronized void deleteAllRecords() {
        File[] pending = records.listFiles();
        if (pending != null) {
            for (File stream : pending) {
                stream.delete();
            }
        }
    }

    private static void append(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
