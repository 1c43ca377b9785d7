package com.priterex.sotd.data.statements;

import android.database.DatabaseUtils;

import com.priterex.sotd.model.SOTD;

/**
 * SQL for the sotds table. The statements go to execSQL(String) and rawQuery(sql, null), which
 * take no parameters, so every text value is escaped into the statement.
 */
public class SOTDStatementMaker {

    public String getTableCreateStatement() {
        return "CREATE TABLE sotds (local_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, type TEXT, "
                + "title TEXT, subtitle TEXT, web_url TEXT, audio_stream_url TEXT, "
                + "last_position INTEGER, last_known_length INTEGER)";
    }

    public String getDropTableStatement() {
        return "DROP TABLE IF EXISTS sotds";
    }

    /**
     * A sermon row has no parent, so parentLocalId, which the child tables' makers use for
     * sotd_id, is not used here.
     */
    public String getInsertStatement(SOTD sotd, Integer parentLocalId) {
        return "INSERT INTO sotds (id, type, title, subtitle, web_url, audio_stream_url, "
                + "last_position, last_known_length) VALUES ("
                + sqlValue(sotd.getId()) + ", "
                + sqlValue(sotd.getType()) + ", "
                + sqlValue(sotd.getAttributes().getTitle()) + ", "
                + sqlValue(sotd.getAttributes().getSubtitle()) + ", "
                + sqlValue(sotd.getAttributes().getWebUrl()) + ", "
                + sqlValue(sotd.getAttributes().getAudioStreamUrl()) + ", "
                + sotd.getLastPosition() + ", "
                + sotd.getLastKnownLength() + ")";
    }

    /** Columns in the order SOTDDatabaseCRUD reads them by index. */
    public String getSelectStatement(int localId) {
        return "SELECT id, type, title, subtitle, web_url, audio_stream_url, last_position, "
                + "last_known_length FROM sotds WHERE local_id = " + localId;
    }

    static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }
}
