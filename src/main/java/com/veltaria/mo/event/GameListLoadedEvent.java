package com.veltaria.mo.event;

/**
 * Carries no data, so only the type of the instance signals anything.
 */
public class GameListLoadedEvent {
}
