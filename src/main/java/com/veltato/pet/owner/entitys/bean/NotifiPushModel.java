/*
 * Serializable push payload that Gson fills from a message's extra JSON. type is compared with the
 * constants to route the message, and it stays empty when the JSON lacks it.
 */
package com.veltato.pet.owner.entitys.bean;

import java.io.Serializable;

public class NotifiPushModel implements Serializable {
    public static final String WARNING = "warning";
    public static final String NECKLET_REPAIR = "repair";
    public static final String NECKLET_INSTALL = "install";
    public static final String QUARANTINE = "quarantine";
    public static final String SYSTEM_UPDATE_NOTIFICATION = "system_update_notification";
    public static final String SYSTEM_ELSE = "system_other";

    public String type = "";
    public String result;
}
