/*
 * Contract for an event identified by a UUID and a string id that carries a typed payload, schema,
 * metadata, timestamp and sampling context. Its JSON key names and platform value appear both as
 * interface constants and in the nested EventConstants singleton. EventHelper derives the payload
 * name and type by reading the payload.
 */
package cyvidor;

import java.util.Date;
import java.util.UUID;

public interface TtpEvent<T extends Payload> {
    String OPERATING_SYSTEM_KEY = "operatingSystem";
    String ANDROID_PLATFORM = "android";
    String SCHEMA_KEY = "$schema";
    String SCHEMA_URL = "http://example.com/schemas/events/event.schema.json";
    String METADATA_KEY = "metadata";
    String ID_KEY = "id";
    String KIND_KEY = "kind";
    String TIMESTAMP_KEY = "timestamp";
    String SENT_KEY = "sent";
    /**
     * Refers to the single EventConstants instance created in its static initializer.
     */
    EventConstants CONSTANTS = EventConstants.CONSTANTS;

    UUID getUuid();

    String getName();

    SamplingPolicy getContext();

    String getSchema();

    T getPayload();

    String getMetadata();

    String getId();

    Date getTimestamp();

    final class EventConstants {
        public static final String OPERATING_SYSTEM_KEY = "operatingSystem";
        public static final String ANDROID_PLATFORM = "android";
        public static final String SCHEMA_KEY = "$schema";
        public static final String SCHEMA_URL = "http://example.com/schemas/events/event.schema.json";
        public static final String METADATA_KEY = "metadata";
        public static final String ID_KEY = "id";
        public static final String KIND_KEY = "kind";
        public static final String TIMESTAMP_KEY = "timestamp";
        public static final String SENT_KEY = "sent";
        public static final EventConstants CONSTANTS;

        static {
            CONSTANTS = new EventConstants();
        }
    }

    final class EventHelper {
        /**
         * Calls getPayload on the event, so a null payload throws NullPointerException here.
         */
        public static <T extends Payload> String getPayloadName(TtpEvent<T> ttpEvent) {
            return ttpEvent.getPayload().getName();
        }

        public static <T extends Payload> String getPayloadType(TtpEvent<T> ttpEvent) {
            return ttpEvent.getPayload().getType();
        }

        /**
         * Ignores the event and always returns "android".
         */
        public static <T extends Payload> String getPlatform(TtpEvent<T> ttpEvent) {
            return ANDROID_PLATFORM;
        }
    }
}
