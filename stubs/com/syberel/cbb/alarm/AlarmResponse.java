package com.syberel.cbb.alarm;

import lombok.Getter;
import lombok.Setter;

/**
 * Stand-in for an alarm held by the alarm service.
 */
@Getter
@Setter
public class AlarmResponse {
    private int alarmId;

    private int perceivedSeverity;

    private String moName;

    private String objectInstance;

    private String userData;
}
