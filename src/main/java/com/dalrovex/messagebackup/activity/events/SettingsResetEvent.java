package com.dalrovex.messagebackup.activity.events;

/**
 * Carries no data; receivers act on the event type alone.
 */
public class SettingsResetEvent {

    /**
     * Posted when the settings have been reset.
     */
    public SettingsResetEvent() {
    }
}
