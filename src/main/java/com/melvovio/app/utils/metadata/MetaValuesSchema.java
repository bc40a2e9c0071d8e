/*
 * Holds a single list entry: the SQL that creates the metavalues table when it is absent. Every
 * column is VARCHAR, and rows are keyed by the parentType, parentId and metaId triple.
 */
package com.melvovio.app.utils.metadata;

import java.util.ArrayList;

final class MetaValuesSchema extends ArrayList<String> {
    MetaValuesSchema() {
        // IF NOT EXISTS lets this statement run again on an existing table without error, and the
        // table's contents are left as they are.
        add("CREATE TABLE IF NOT EXISTS metavalues (" +
                "id VARCHAR, " +
                "appid VARCHAR, " +
                "eventid VARCHAR, " +
                "venueid VARCHAR, " +
                "loggingpath VARCHAR," +
                "parentType VARCHAR," +
                "parentId VARCHAR," +
                "name VARCHAR," +
                "type VARCHAR," +
                "value VARCHAR, " +
                "sortorder VARCHAR, " +
                "metaId VARCHAR, " +
                "PRIMARY KEY (parentType, parentId, metaId)" +
                ")");
    }
}
