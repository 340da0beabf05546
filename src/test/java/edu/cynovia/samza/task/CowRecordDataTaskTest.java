/*
 * Tests the whole pipeline end to end. It writes the example records to a fresh Kafka topic,
 * launches the Samza job in a child JVM pointed at that topic, waits for the job to exit, and then
 * reads the result table in Cassandra. The job must stop on its own after the end_File record.
 * Rows from earlier runs are excluded only by comparing each row's id, a saved date-time, with the
 * moment the test began.
 */
package edu.cynovia.samza.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Row;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.Test;

/**
 * The job end to end, against the Kafka broker and the Cassandra server that bin/grid starts.
 */
public class CowRecordDataTaskTest {

    /**
     * Passed to the job as its base config; only the input topic is overridden on the command
     * line.
     */
    private final static String CONFIG_PATH = "src/main/config/cow-record-data-task.properties";
    private final static String RECORDS_PATH = "src/test/resources/cow-records.jsonl";

    /**
     * The example records, three idTime groups then end_File, give one row a group and end the job
     *
     * @throws Exception when the records cannot be sent, the job cannot start or the rows cannot be read
     */
    @Test
    public void jobSavesOneRowPerGroupAndEndsAtEndFile() throws Exception {
        // Put the records on a topic of their own, as the job reads its topic from the start
        String topic = "cow-record-data-" + System.currentTimeMillis();
        // Taken before anything is sent; the id filter below relies on ISO date-time text sorting
        // in time order.
        String startDateTime = LocalDateTime.now().toString();
        Map<String, Object> producerConfig = Map.of("bootstrap.servers", "127.0.0.1:9092");
        // Closing the producer waits for the records sent so far to be delivered, so all of them
        // are on the topic before the job starts.
        try (KafkaProducer<String, String> producer =
                     new KafkaProducer<>(producerConfig, new StringSerializer(), new StringSerializer())) {
            // Each line of the file becomes one message value, sent without a key.
            for (String record : Files.readAllLines(Path.of(RECORDS_PATH))) {
                producer.send(new ProducerRecord<>(topic, record));
            }
        }

        // Run the job through Samza's entry point, in a process of its own that must end by itself
        Process job = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "org.apache.samza.runtime.ApplicationRunnerMain", "--config-path", CONFIG_PATH,
                "--config", "task.inputs=kafka." + topic)
                .inheritIO()
                .start();
        // A job that has not ended within two minutes fails the test here.
        assertTrue("the job did not end", job.waitFor(2, TimeUnit.MINUTES));
        // A non-zero exit code means the job ended with an error.
        assertEquals(0, job.exitValue());

        // Read back the rows saved since the start, whose id is the time they were saved
        List<String> rows = new ArrayList<>();
        try (Cluster cluster = Cluster.builder().addContactPoint("127.0.0.1").build()) {
            // The whole table is read, because the id filter is applied in the test, not in the
            // query.
            for (Row row : cluster.connect("cowdata")
                    .execute("SELECT id, datatime, mgx, sgx, srx, behavior FROM cowresultdata")) {
                if (row.getString("id").compareTo(startDateTime) > 0) {
                    // Each row becomes one line of datatime, mgx, sgx, srx and behavior joined by
                    // spaces, so the list can be compared as text.
                    rows.add(row.getInt("datatime") + " " + row.getString("mgx") + " " + row.getString("sgx")
                            + " " + row.getString("srx") + " " + row.getString("behavior"));
                }
            }
        }
        // Each line starts with datatime, so sorting puts the rows in group order whatever order
        // the table returns them in.
        Collections.sort(rows);
        // Expects one row per group. The 0.1633 matches the helper test: the square root of
        // 0.026667 is 0.163300..., which keeps six places as 0.1633.
        assertEquals(List.of("1 0.75 0.05 0.2 GRA", "2 0.3 0.01 0.1 RUM", "3 0.4 0.1633 0.0 OTHERS"), rows);
    }
}
