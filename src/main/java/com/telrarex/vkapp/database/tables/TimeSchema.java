package com.telrarex.vkapp.database.tables;

import com.telrarex.db.Column;
import com.telrarex.db.Table;

import java.util.Collections;

/**
 * POST_TIME: per post, the server time of the last comment-likes update.
 */
public class TimeSchema extends Table {
    public TimeSchema() {
        super("POST_TIME");
        setColumns(Collections.singletonList(new Column("LIKES_TIME", "INTEGER")));
    }
}
