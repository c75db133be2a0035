package com.telrarex.vkapp.database.tables;

import com.telrarex.db.Column;
import com.telrarex.db.Table;

import java.util.Arrays;

/**
 * POST_IMG: the images of the cached posts; an image stored again is ignored.
 */
public class PostImgSchema extends Table {
    public PostImgSchema() {
        super("POST_IMG", true);
        setColumns(Arrays.asList(
                new Column("POST_ID", "INTEGER"),
                new Column("URL", "TEXT"),
                new Column("URL_SMALL", "TEXT"),
                new Column("SORT_ORDER", "INTEGER")));
    }
}
