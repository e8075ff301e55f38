package com.syberel.cbb.alarm;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for the alarm service's notification: a raise (notification type 1) or a clear (2).
 */
@Getter
@Setter
public class AlarmRequest {
    private int alarmId;

    private int notificationType;

    private int perceivedSeverity;

    private int eventType;

    private long eventTime;

    private long clearedTime;

    private int clearedType;

    private int groupId;

    private String moName;

    private String moDN;

    private String neDN;

    private String neType;

    private String neName;

    private String objectClass;

    private String objectInstance;

    private String additionalInformation;

    private String userData;
}
