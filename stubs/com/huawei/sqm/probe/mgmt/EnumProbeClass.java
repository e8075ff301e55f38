package com.huawei.sqm.probe.mgmt;

/**
 * Stand-in for the platform's probe classes: network elements, PTN devices and external probes.
 */
public enum EnumProbeClass {
    NE, PTN, NEU200
}
