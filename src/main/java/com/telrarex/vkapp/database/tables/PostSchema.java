package com.telrarex.vkapp.database.tables;

import com.telrarex.db.Column;
import com.telrarex.db.Table;

import java.util.Arrays;

/**
 * POST: a cached post, keyed by its id.
 */
public class PostSchema extends Table {
    public PostSchema() {
        super("POST");
        setColumns(Arrays.asList(
                new Column("TEXT", "TEXT"),
                new Column("LIKE", "INTEGER"),
                new Column("COMMENT", "INTEGER"),
                new Column("DATE", "INTEGER")));
    }
}
