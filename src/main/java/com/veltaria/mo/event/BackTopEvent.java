package com.veltaria.mo.event;

/**
 * Carries no fields, so only the type of the instance tells receivers what happened.
 */
public class BackTopEvent {
}
