/*
 * Holds the application status values, all reached through getters only. These are a welcome
 * message flag with its title and text, a minimum application version, and a maintenance flag. The
 * Boolean getters can return null, so callers that unbox them must handle that case.
 */
package com.talmelia.zooperuniverse.settings.model;

public class ApplicationInfo {

    private Boolean showWelcomeMessage;
    private String welcomeMsgTitle;
    private String welcomeMsgContent;
    private int minApplicationVersion;
    private Boolean maintenanceMode;

    public Boolean getMaintenanceMode() {
        return maintenanceMode;
    }

    public int getMinApplicationVersion() {
        return minApplicationVersion;
    }

    public Boolean getShowWelcomeMessage() {
        return showWelcomeMessage;
    }

    public String getWelcomeMsgTitle() {
        return welcomeMsgTitle;
    }

    public String getWelcomeMsgContent() {
        return welcomeMsgContent;
    }
}
