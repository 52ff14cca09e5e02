/*
 * Holds four public DotDTO fields and has no methods or behaviour.
 */
package com.veltaria.mo.dto;

public class SuipingDTO {
	public DotDTO A;
	public DotDTO B;
	public DotDTO C;
	public DotDTO D;
}
