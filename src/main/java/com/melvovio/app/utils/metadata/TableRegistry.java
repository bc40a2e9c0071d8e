package com.melvovio.app.utils.metadata;

/**
 * The name some callers give the table list; it is {@link Tables}.
 */
public class TableRegistry extends Tables {
}
