package com.veltaria.mo.event;

/**
 * Has no fields; receivers act on the type alone, not on any payload.
 */
public class FilesDeletedEvent {
}
