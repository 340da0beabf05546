/*
 * Holds one sensor record exactly as the strings arrived, with no parsing or checking, so a caller
 * that computes with the values must convert them itself. Every field but one is final and set by
 * the constructor. The task-read time starts null and is filled in later through
 * setStormReadDateTime.
 */
package edu.cynovia.samza.model;

/**
 * One record of the cow's sensor, as read from the input topic. Every value is kept as received.
 */
public class RawRecordData {

    /**
     * Kept as text, so any use as a number or a time needs a parse by the caller.
     */
    private final String idTime;
    /**
     * The motion values are not converted here, so a malformed value passes through and fails only
     * where it is parsed.
     */
    private final String gravAccX;
    private final String rotRateX;
    private final String rotRateY;
    /**
     * The position travels with the record unchanged, as text.
     */
    private final String latitude;
    private final String longitude;
    /**
     * Set once by the constructor, unlike stormReadDateTime, which is assigned after construction.
     */
    private final String kafkaReadDateTime;

    /**
     * The moment the task read the record, set once it has been received.
     */
    private String stormReadDateTime;

    /**
     * Creates a record from the values of one input message
     *
     * @param idTime            the time that groups the records
     * @param gravAccX          the gravity acceleration on the X axis
     * @param rotRateX          the rotation rate on the X axis
     * @param rotRateY          the rotation rate on the Y axis
     * @param latitude          the latitude of the cow
     * @param longitude         the longitude of the cow
     * @param kafkaReadDateTime the ISO local date-time at which the record was put on the topic
     */
    public RawRecordData(String idTime, String gravAccX, String rotRateX, String rotRateY,
                         String latitude, String longitude, String kafkaReadDateTime) {
        // No argument is checked, so nulls and empty strings are stored as given.
        this.idTime = idTime;
        this.gravAccX = gravAccX;
        this.rotRateX = rotRateX;
        this.rotRateY = rotRateY;
        this.latitude = latitude;
        this.longitude = longitude;
        this.kafkaReadDateTime = kafkaReadDateTime;
    }

    /**
     * @return the time that groups the records
     */
    public String getIdTime() {
        return idTime;
    }

    /**
     * @return the gravity acceleration on the X axis
     */
    public String getGravAccX() {
        return gravAccX;
    }

    /**
     * @return the rotation rate on the X axis
     */
    public String getRotRateX() {
        return rotRateX;
    }

    /**
     * @return the rotation rate on the Y axis
     */
    public String getRotRateY() {
        return rotRateY;
    }

    /**
     * @return the latitude of the cow
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * @return the longitude of the cow
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * @return the ISO local date-time at which the record was put on the topic
     */
    public String getKafkaReadDateTime() {
        return kafkaReadDateTime;
    }

    /**
     * @return the ISO local date-time at which the task read the record
     */
    public String getStormReadDateTime() {
        // Null until setStormReadDateTime has been called.
        return stormReadDateTime;
    }

    /**
     * @param stormReadDateTime the ISO local date-time at which the task read the record
     */
    public void setStormReadDateTime(String stormReadDateTime) {
        // A later call overwrites the earlier time, and passing null clears it.
        this.stormReadDateTime = stormReadDateTime;
    }
}
