package com.veltaria.mo.event;

/**
 * Has no fields; only the type of the instance carries meaning.
 */
public class GetAppInfoEvent {
}
