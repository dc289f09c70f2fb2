package com.dalrovex.messagebackup.activity.events;

/**
 * Carries no data; receivers act on the event type alone.
 */
public class ThemeChangedEvent {

    /**
     * This event is triggered when settings for the application theme are changed.
     */
    public ThemeChangedEvent() {
    }
}
