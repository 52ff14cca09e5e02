/*
 * Four public int fields, A through D, each starting at 0.
 */
package com.veltaria.mo.dto.bean;

public class SuiPingConfig {
    public int A;
    public int B;
    public int C;
    public int D;
}
