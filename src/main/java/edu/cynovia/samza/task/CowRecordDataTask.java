package edu.cynovia.samza.task;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.Session;

import edu.cynovia.samza.helper.AppMathUtils;
import edu.cynovia.samza.model.RawRecordData;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.StopWatch;
import org.apache.samza.context.Context;
import org.apache.samza.system.IncomingMessageEnvelope;
import org.apache.samza.task.ClosableTask;
import org.apache.samza.task.InitableTask;
import org.apache.samza.task.MessageCollector;
import org.apache.samza.task.StreamTask;
import org.apache.samza.task.TaskCoordinator;

/**
 * Groups the received records by their idTime, computes statistics and a behavior for each group
 * and saves the result in the Cassandra database.
 */
public class CowRecordDataTask implements StreamTask, InitableTask, ClosableTask {

    /**
     * These labels are what ends up in the behavior column.
     */
    private final static String BEHAVIOR_GRA = "GRA";
    private final static String BEHAVIOR_RUM = "RUM";
    private final static String BEHAVIOR_OTHERS = "OTHERS";

    /**
     * Holds the records of the current idTime group in arrival order. It is kept across process
     * calls and cleared only when a new group starts.
     */
    private List<RawRecordData> recordDataList;
    private Session session;

    @Override
    public void init(Context context) throws Exception {
        // init the global raw record dataList
        recordDataList = new ArrayList<>();

        // Creation of the connection to the Cassandra database
        Cluster cluster = Cluster
                .builder()
                .addContactPoint("127.0.0.1")
                .build();
        // Connects to the cowdata keyspace. This single session is reused for every insert.
        session = cluster.connect("cowdata");
    }

    /**
     * Close the connection to the Cassandra database, whose threads would otherwise keep the job running
     * once the task has shut down
     */
    @Override
    public void close() {
        // Closing the cluster closes its session too
        session.getCluster().close();
    }

    @Override
    public void process(IncomingMessageEnvelope incomingMessageEnvelope,
                        MessageCollector messageCollector,
                        TaskCoordinator taskCoordinator)
            throws Exception {
        // Process the message received
        processIncomingMessageEnvelope(incomingMessageEnvelope, taskCoordinator);
    }

    /**
     * Method which will treat the IncomingMessageEnvelope received
     *
     * @param incomingMessageEnvelope the IncomingMessageEnvelope received
     * @param taskCoordinator         the TaskCoordinator used to shut down the task once the end of the data
     *                                has been reached
     */
    private void processIncomingMessageEnvelope(IncomingMessageEnvelope incomingMessageEnvelope,
                                                TaskCoordinator taskCoordinator) {
        RawRecordData currentRawRecordData = getRawRecordData(incomingMessageEnvelope);
        // LocalDateTime.toString output is ISO-8601, which LocalDateTime.parse reads back below.
        // kafkaReadDateTime must use the same format.
        currentRawRecordData.setStormReadDateTime(LocalDateTime.now().toString());

        // Check if the currentRawRecordData marks the end of the File dataList
        boolean isEndOfDataReached = currentRawRecordData.getGravAccX().equals("end_File");

        // If the currentRawRecordData is not the end of the File dataList
        if (!isEndOfDataReached) {
            // if the dataList is emtpy
            if (recordDataList.isEmpty()) {
                // Add the currentRawRecordData to the global dataList
                recordDataList.add(currentRawRecordData);
            } else {
                // Retrieve the last currentRawRecordData
                RawRecordData lastRawRecordData = recordDataList.get(recordDataList.size() - 1);

                // Check if the two record data have the same idTime
                if (isNextRecordDataTimeEqualsToCurrent(lastRawRecordData, currentRawRecordData)) {
                    // Add the currentRawRecordData to the global dataList
                    recordDataList.add(currentRawRecordData);
                } else {
                    // treat and save the data
                    treatData();

                    // Clear the global dataList
                    recordDataList.clear();

                    // Add the currentRawRecordData to the global dataList
                    recordDataList.add(currentRawRecordData);
                }
            }
        } else {
            System.out.println("currentRawRecordData.getGravAccX() = " + currentRawRecordData.getGravAccX());
            // A group is saved only when a record with a different idTime arrives, so the last
            // group would never be written without this flush.
            stopProcessingData(taskCoordinator);
        }

    }

    /**
     * Stop the procession of the recieved IncomingMessageEnvelope
     *
     * @param taskCoordinator the TaskCoordinator used to shut down the current task
     */
    private void stopProcessingData(TaskCoordinator taskCoordinator) {
        // treat and save the data, if any has been received before the end of the File
        if (!recordDataList.isEmpty()) {
            treatData();
        }

        // Shut down the current task
        taskCoordinator.shutdown(TaskCoordinator.RequestScope.CURRENT_TASK);
    }

    /**
     * Treat the dataList (do some math operations)
     */
    private void treatData() {
        // Started before the lists are built, so string parsing counts toward the treatment time.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();

        // Fetch the time of the global dataList
        String dataTime = recordDataList.get(0).getIdTime();

        // Create a list of the interesting values
        List<Double> gravAccXList = recordDataList.stream()
                .map(RawRecordData::getGravAccX)
                .map(Double::valueOf)
                .collect(Collectors.toList());
        List<Double> rotRateXList = recordDataList.stream()
                .map(RawRecordData::getRotRateX)
                .map(Double::valueOf)
                .collect(Collectors.toList());
        List<Double> rotRateYList = recordDataList.stream()
                .map(RawRecordData::getRotRateY)
                .map(Double::valueOf)
                .collect(Collectors.toList());
        List<String> kafkaReadDateTimeList = recordDataList.stream()
                .map(RawRecordData::getKafkaReadDateTime)
                .collect(Collectors.toList());

        List<String> stormReadDateTimeList = recordDataList.stream()
                .map(RawRecordData::getStormReadDateTime)
                .collect(Collectors.toList());
        List<Double> latitudeList = recordDataList.stream()
                .map(RawRecordData::getLatitude)
                .map(Double::valueOf)
                .collect(Collectors.toList());
        List<Double> longitudeList = recordDataList.stream()
                .map(RawRecordData::getLongitude)
                .map(Double::valueOf)
                .collect(Collectors.toList());


        // Compute the values -> STD & AVG & VAR
        Double mGx = AppMathUtils.average(gravAccXList, 6);
        // Takes the mean computed just above for the same list, so the average must be computed
        // first.
        Double varX = AppMathUtils.variance(gravAccXList, mGx, 6);
        Double sGx = AppMathUtils.standardDeviation(varX, 6);

        Double mRx = AppMathUtils.average(rotRateXList, 6);
        Double varRX = AppMathUtils.variance(rotRateXList, mRx, 6);
        Double sRx = AppMathUtils.standardDeviation(varRX, 6);

        Double mRy = AppMathUtils.average(rotRateYList, 6);
        Double varRY = AppMathUtils.variance(rotRateYList, mRy, 6);
        Double sRy = AppMathUtils.standardDeviation(varRY, 6);

        Double mLatitude = AppMathUtils.average(latitudeList, 6);
        Double mLongitude = AppMathUtils.average(longitudeList, 6);

        // Determine the behavior
        String behavior = "";
        // Bounds are exclusive, so a value exactly on a threshold yields OTHERS. The GRA and RUM
        // mGx ranges (0.6–0.95 and 0.1–0.49) do not overlap, so swapping the branches would not
        // change the result. mRy and sRy are only stored, never used here.
        if (mGx > 0.6 && mGx < 0.95 && sGx > 0.005 && sGx < 0.06) {
            // mGx ok & sGx ok --> Graze ?
            if (sRx > 0.134 && sRx < 0.793) {
                behavior = BEHAVIOR_GRA;
            } else {
                behavior = BEHAVIOR_OTHERS;
            }
        } else if (mGx > 0.1 && mGx < 0.49 && sGx > 0.003 && sGx < 0.018) {
            // mGx ok & sGx ok --> Rumi ?
            if (sRx > 0.032 && sRx < 0.185) {
                behavior = BEHAVIOR_RUM;
            } else {
                behavior = BEHAVIOR_OTHERS;
            }
        } else {
            // mGx not ok --> others
            behavior = BEHAVIOR_OTHERS;
        }

        LocalDateTime firstKafkaValDateTime  = LocalDateTime.parse(kafkaReadDateTimeList.get(0));
        LocalDateTime lastKafkaValDateTime = LocalDateTime.parse(kafkaReadDateTimeList.get(kafkaReadDateTimeList.size() - 1));
        // The span runs from the first to the last record of the group, so a one-record group
        // gives 0.
        long kafkaLoadTime = Duration.between(firstKafkaValDateTime, lastKafkaValDateTime).toMillis();

        LocalDateTime firstStormValDateTime  = LocalDateTime.parse(stormReadDateTimeList.get(0));
        LocalDateTime lastStormValDateTime = LocalDateTime.parse(stormReadDateTimeList.get(stormReadDateTimeList.size() - 1));
        long stormReadTime = Duration.between(firstStormValDateTime, lastStormValDateTime).toMillis();

        stopWatch.stop();
        // Covers only the statistics and parsing above, not the database write that follows or
        // time spent waiting for messages.
        long stormTreatmentTime = stopWatch.getTime();

        // For example, 120 ms between the first and last read, plus 5 ms of treatment, gives 125;
        // with a Kafka span of 100 ms, the total is 225.
        long stormGlobalTreatmentTime = stormReadTime + stormTreatmentTime;
        long totalTreatmentTime = kafkaLoadTime + stormGlobalTreatmentTime;
        
        // Save the computed values in the database
        saveResult(dataTime, 
                String.valueOf(mGx), String.valueOf(sGx),
                String.valueOf(mRx), String.valueOf(sRx),
                String.valueOf(mRy), String.valueOf(sRy),
                String.valueOf(mLatitude), String.valueOf(mLongitude),
                String.valueOf(kafkaLoadTime),
                String.valueOf(stormGlobalTreatmentTime),
                String.valueOf(totalTreatmentTime),
                behavior
        );
    }

    /**
     * Return a RawRecordData created with the Map contained in the IncomingMessageEnvelope
     *
     * @param incomingMessageEnvelope the IncomingMessageEnvelope to espcae in a RawRecordData
     * @return the RawRecordData constructed with the Map contained in the IncomingMessageEnvelope received
     */
    private RawRecordData getRawRecordData(IncomingMessageEnvelope incomingMessageEnvelope) {
        // The message must be a Map whose fields are Strings; any other value type throws
        // ClassCastException, and a missing key yields null.
        Map<String, Object> jsonObject = (Map<String, Object>) incomingMessageEnvelope.getMessage();

        String idTime = (String) jsonObject.get("idTime");
        String gravAccX = (String) jsonObject.get("gravAccX");
        String rotRateX = (String) jsonObject.get("rotRateX");
        String rotRateY = (String) jsonObject.get("rotRateY");
        String latitude = (String) jsonObject.get("latitude");
        String longitude = (String) jsonObject.get("longitude");
        String kafkaReadDateTime = (String) jsonObject.get("kafkaReadDateTime");

        return new RawRecordData(idTime, gravAccX, rotRateX, rotRateY, latitude, longitude, kafkaReadDateTime);
    }

    /**
     * Check if the two RawRecordData have the same time by comparing theirs times
     *
     * @param recordData1 the first RawRecordData to comapre
     * @param recordData2 the second RawRecordData to comapre
     * @return true if the two RawRecordData have the same idTime
     */
    private static boolean isNextRecordDataTimeEqualsToCurrent(RawRecordData recordData1, RawRecordData recordData2) {
        // Exact string comparison; idTime of recordData1 must be non-null.
        return recordData1
                .getIdTime()
                .equals(recordData2.getIdTime());
    }

    /**
     * Save the control values in the cowresultdata table
     *
     * @param args the values to save
     */
    private void saveResult(String... args) {
        // Positional. The order must match the saveResult call in treatData, and exactly 13 values
        // are expected.
        String dataTime = args[0];
        String mGx = args[1];
        String sGx = args[2];
        String mRx = args[3];
        String sRx = args[4];
        String mRy = args[5];
        String sRy = args[6];
        String mLatitude = args[7];
        String mLongitude = args[8];
        String kafkaLoadTime = args[9];
        String stormGlobalTreatmentTime = args[10];
        String totalTreatmentTime = args[11];
        String behavior = args[12];

        // The row id is the save time, so ids differ only when saves fall on different clock
        // readings.
        String currentDateTimeStr = LocalDateTime.now().toString();

        String queryInsertData = "INSERT INTO cowresultdata (" +
                "id, dataTime, mGx, sGx, mRx, sRx, mRy, sRy, mLatitude, mLongitude, " +
                "kafkaLoadTime, stormGlobalTreatmentTime, totalTreatmentTime, behavior) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // dataTime is bound as an Integer, so idTime must be a decimal integer string or
        // NumberFormatException is thrown.
        session.execute(queryInsertData, currentDateTimeStr, Integer.valueOf(dataTime), mGx, sGx, mRx, sRx, mRy, sRy,
                mLatitude, mLongitude, kafkaLoadTime, stormGlobalTreatmentTime, totalTreatmentTime, behavior);
    }
}
