/*
 * Immutable value holding one user's pair of topics. Equality and hashing cover all three fields,
 * so two sessions built from equal strings compare equal and behave as one key in a map or set.
 */
package app.mqtt2;

import java.util.Objects;

/**
 * The topics one logged-in user talks to devices through: replies and status reports arrive on
 * subscribeTopic, commands go out on publishTopic.
 */
public class DeviceSession {
    private final String subscribeTopic;
    private final String publishTopic;
    private final String userId;

    public DeviceSession(String subscribeTopic, String publishTopic, String userId) {
        this.subscribeTopic = subscribeTopic;
        this.publishTopic = publishTopic;
        this.userId = userId;
    }

    public String getSubscribeTopic() {
        return subscribeTopic;
    }

    public String getPublishTopic() {
        return publishTopic;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceSession)) return false;
        DeviceSession that = (DeviceSession) o;
        // Objects.equals accepts null fields; two sessions with null in the same field count as
        // equal there.
        return Objects.equals(subscribeTopic, that.subscribeTopic)
                && Objects.equals(publishTopic, that.publishTopic)
                && Objects.equals(userId, that.userId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal sessions always get equal
        // hashes.
        return Objects.hash(subscribeTopic, publishTopic, userId);
    }
}
