package com.priterex.sotd.data.statements;

/**
 * SQL for the scripturerefs table: one row per reference, kept in the order it was inserted.
 */
public class ScriptureRefStatementMaker {

    public String getTableCreateStatement() {
        return "CREATE TABLE scripturerefs (local_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sotd_id INTEGER, reference TEXT)";
    }

    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS scripturerefs";
    }

    public String getInsertStatement(String reference, int sotdLocalId) {
        return "INSERT INTO scripturerefs (sotd_id, reference) VALUES ("
                + sotdLocalId + ", " + SOTDStatementMaker.sqlValue(reference) + ")";
    }

    /** Columns in the order SOTDDatabaseCRUD reads them by index. */
    public String getSelectStatement(int sotdLocalId) {
        return "SELECT local_id, sotd_id, reference FROM scripturerefs WHERE sotd_id = "
                + sotdLocalId + " ORDER BY local_id";
    }
}
