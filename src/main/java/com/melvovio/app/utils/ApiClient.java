package com.melvovio.app.utils;

/**
 * The API client under the name some callers use; everything is in {@link AppDataClient}.
 */
public class ApiClient extends AppDataClient {
}
