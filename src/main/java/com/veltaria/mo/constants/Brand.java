package com.veltaria.mo.constants;

/**
 * Upper-cased manufacturer names compared with MoApplication.getBrand().
 */
public class Brand {

    public static final String SAMSUNG = "SAMSUNG";
}
