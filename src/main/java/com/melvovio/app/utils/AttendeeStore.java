package com.melvovio.app.utils;

/**
 * The name some callers give the JSON-to-rows parser; it is {@link AttendeeParser}.
 */
public class AttendeeStore extends AttendeeParser {
}
