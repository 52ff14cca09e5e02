package com.veltaria.mo.event;

/**
 * A field-free type whose instances cannot be told apart.
 */
public class AppListLoadedEvent {
}
