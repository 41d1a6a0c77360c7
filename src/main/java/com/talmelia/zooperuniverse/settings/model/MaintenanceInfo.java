package com.talmelia.zooperuniverse.settings.model;

/**
 * Holds a maintenance notice: its title, its text, and a Boolean closeAfter flag that may be null.
 */
public class MaintenanceInfo {

    private String infoTitle;
    private String infoContent;
    private Boolean closeAfter;

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoContent() {
        return infoContent;
    }

    public Boolean getCloseAfter() {
        return closeAfter;
    }
}
