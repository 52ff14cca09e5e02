package com.veltaria.mo.event;

/**
 * A field-free type, so every instance is interchangeable with any other.
 */
public class ShortcutSavedEvent {
}
