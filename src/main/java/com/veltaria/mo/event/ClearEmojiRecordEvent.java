package com.veltaria.mo.event;

/**
 * Carries no fields; only the type of the instance is the signal.
 */
public class ClearEmojiRecordEvent {
}
