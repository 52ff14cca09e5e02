/*
 * Holds four public int fields and has no methods or behaviour.
 */
package com.veltaria.mo.dto;

public class SuiPingConfig {
	public int A;
	public int B;
	public int C;
	public int D;
}
