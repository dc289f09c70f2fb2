/*
 * Event object carrying the list of app permissions found missing, kept in a public final field.
 */
package com.dalrovex.messagebackup.activity.events;

import com.dalrovex.messagebackup.activity.AppPermission;

import java.util.List;

public class MissingPermissionsEvent {

    public final List<AppPermission> permissions;

    public MissingPermissionsEvent(List<AppPermission> permissions) {
        this.permissions = permissions;
    }
}
