/*
 * Response carrying an access token and a SubscriberInfo built from an SDK User. fromUser copies
 * the token, flattens the user's subscriber and bundle data into SubscriberInfo and
 * SubscriberInfo.Bundle, attaches the result and sets the message to "OK".
 */
package com.valtavo.client.response;

import com.anchorfree.hydrasdk.api.response.User;

/**
 * Login response with the access token and {@link SubscriberInfo}
 */
public class LoginResponse extends BaseResponse {

    private SubscriberInfo subscriber;
    private String accessToken;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public void setSubscriber(SubscriberInfo subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "accessToken='" + accessToken + '\'' +
                ", subscriber=" + subscriber +
                '}';
    }

    public static LoginResponse fromUser(User user) {
        LoginResponse loginResponse = new LoginResponse();
        loginResponse.accessToken = user.getAccessToken();

        SubscriberInfo subscriberInfo = new SubscriberInfo();
        // getSubscriber() and getBundle() are dereferenced without checks, so a user lacking
        // either makes fromUser throw NullPointerException. Activated devices are narrowed to int
        // by cast, while active sessions are kept as text via String.valueOf.
        subscriberInfo.setActivatedDevices((int) user.getSubscriber().getActivatedDevices());
        subscriberInfo.setActiveSessions(String.valueOf(user.getSubscriber().getActiveSessions()));

        // The bundle name is also copied into the subscriber's own bundleName below, so both
        // fields hold the same value.
        SubscriberInfo.Bundle bundle = new SubscriberInfo.Bundle();
        bundle.setDevicesLimit((int) user.getSubscriber().getBundle().getDevicesLimit());
        bundle.setName(user.getSubscriber().getBundle().getName());
        bundle.setSessionsLimit((int) user.getSubscriber().getBundle().getSessionsLimit());

        subscriberInfo.setBundle(bundle);
        subscriberInfo.setConnectionTime(user.getSubscriber().getConnectionTime());
        subscriberInfo.setId((int) user.getSubscriber().getId());
        subscriberInfo.setLocale(user.getSubscriber().getLocale());
        subscriberInfo.setRegistrationTime(user.getSubscriber().getRegistrationTime());
        subscriberInfo.setBundleName(user.getSubscriber().getBundle().getName());

        loginResponse.setSubscriber(subscriberInfo);
        loginResponse.setMessage("OK");
        return loginResponse;
    }
}
