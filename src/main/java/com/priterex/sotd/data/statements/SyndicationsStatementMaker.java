package com.priterex.sotd.data.statements;

import android.support.v4.util.Pair;

import com.priterex.sotd.model.Syndication;

/**
 * SQL for the syndications table, which places each sermon on a day and month of the year.
 */
public class SyndicationsStatementMaker {

    public String getTableCreateStatement() {
        return "CREATE TABLE syndications (local_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sotd_id INTEGER, syndicated_to TEXT, day INTEGER, month INTEGER)";
    }

    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS syndications";
    }

    public String getInsertStatement(Syndication syndication, int sotdLocalId) {
        return "INSERT INTO syndications (sotd_id, syndicated_to, day, month) VALUES ("
                + sotdLocalId + ", "
                + SOTDStatementMaker.sqlValue(syndication.getSyndicatedTo()) + ", "
                + syndication.getDay() + ", "
                + syndication.getMonth() + ")";
    }

    /**
     * dayAndMonth holds the day of the month first, then the month from 1. Columns come in the
     * order SOTDDatabaseCRUD reads them by index.
     */
    public String getSelectStatement(Pair<Integer, Integer> dayAndMonth) {
        return "SELECT local_id, sotd_id, syndicated_to, day, month FROM syndications WHERE day = "
                + dayAndMonth.first + " AND month = " + dayAndMonth.second + " ORDER BY local_id";
    }
}
