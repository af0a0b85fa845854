/*
 * Stand-in for the cloud-message SDK's APM widget (not served by any registry): the add-on that
 * lets the APM hand server commands to CloudMessageManager.
 */
package com.monitor.cloudmessage;

import org.json.JSONObject;

public class CloudMessageWidget {
    /** A command the server pushed with the APM's config. */
    public boolean onCommand(JSONObject command) {
        return CloudMessageManager.handleCommand(command);
    }
}
