package com.veltaria.mo.event;

/**
 * Posted when a share to WeChat succeeded; carries no fields.
 */
public class ShareSuccessEvent {
}
