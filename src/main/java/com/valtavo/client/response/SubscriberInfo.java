/*
 * Data holder for a logged-in user's subscriber. Every field has a setter but no getter, and the
 * nested Bundle holds a plan name with device and session limits. LoginResponse.fromUser fills all
 * of them.
 */
package com.valtavo.client.response;

/**
 * Info about the subscriber of a logged in user
 */
public class SubscriberInfo {

    private int id;
    private String bundleName;
    /**
     * The explicit 0 matches the int default, while the Long fields stay null until their setters
     * run.
     */
    private int activatedDevices = 0;
    /**
     * Kept as text; fromUser stores the session count through String.valueOf, so 3 becomes "3".
     */
    private String activeSessions;
    private String locale;
    private Long registrationTime;
    private Long connectionTime;
    private Bundle bundle;

    public void setActiveSessions(String activeSessions) {
        this.activeSessions = activeSessions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setActivatedDevices(int activatedDevices) {
        this.activatedDevices = activatedDevices;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setRegistrationTime(Long registrationTime) {
        this.registrationTime = registrationTime;
    }

    public void setConnectionTime(Long connectionTime) {
        this.connectionTime = connectionTime;
    }

    /**
     * Static nested, so it can be created without a SubscriberInfo instance, as fromUser does with
     * new SubscriberInfo.Bundle().
     */
    public static class Bundle {

        private String name;
        private int devicesLimit;
        private int sessionsLimit;

        public void setName(String name) {
            this.name = name;
        }

        public void setDevicesLimit(int devicesLimit) {
            this.devicesLimit = devicesLimit;
        }

        public void setSessionsLimit(int sessionsLimit) {
            this.sessionsLimit = sessionsLimit;
        }

    }

}
