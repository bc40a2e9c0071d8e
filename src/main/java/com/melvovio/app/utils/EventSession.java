package com.melvovio.app.utils;

/**
 * The name some callers give the session; it is the {@link EventManager}.
 */
public class EventSession extends EventManager {
}
