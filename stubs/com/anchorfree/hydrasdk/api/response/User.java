// Stand-in for the Hydra SDK's logged in user (the SDK is not served): the access token and the subscriber.
package com.anchorfree.hydrasdk.api.response;

public class User {

    private final String accessToken;
    private final Subscriber subscriber;

    public User(String accessToken, Subscriber subscriber) {
        this.accessToken = accessToken;
        this.subscriber = subscriber;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Subscriber getSubscriber() {
        return subscriber;
    }

    public static class Subscriber {

        private final long id;
        private final String locale;
        private final long registrationTime;
        private final long activatedDevices;
        private final Bundle bundle;

        public Subscriber(long id, String locale, long registrationTime, long activatedDevices, Bundle bundle) {
            this.id = id;
            this.locale = locale;
            this.registrationTime = registrationTime;
            this.activatedDevices = activatedDevices;
            this.bundle = bundle;
        }

        public long getId() {
            return id;
        }

        public String getLocale() {
            return locale;
        }

        public Long getRegistrationTime() {
            return registrationTime;
        }

        // The stand-in keeps no sessions: none is active and none has connected yet
        public Long getConnectionTime() {
            return 0L;
        }

        public long getActiveSessions() {
            return 0;
        }

        public long getActivatedDevices() {
            return activatedDevices;
        }

        public Bundle getBundle() {
            return bundle;
        }
    }

    public static class Bundle {

        private final String name;
        private final long devicesLimit;
        private final long sessionsLimit;

        public Bundle(String name, long devicesLimit, long sessionsLimit) {
            this.name = name;
            this.devicesLimit = devicesLimit;
            this.sessionsLimit = sessionsLimit;
        }

        public String getName() {
            return name;
        }

        public long getDevicesLimit() {
            return devicesLimit;
        }

        public long getSessionsLimit() {
            return sessionsLimit;
        }
    }
}
