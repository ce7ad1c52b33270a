/*
 * Checked exception ObjectLoadEvent throws when an event lacks required data.
 */
package com.calvimex.sdk.analytics.event;

public class EventException extends Exception {
    private static final long serialVersionUID = 764210826492714L;

    public EventException(String string) {
        super(string);
    }

}
