/*
 * Opens one SQLite helper over five table schemas and hands out data-access objects that all read
 * and write through it. Each accessor builds its object on the first call and returns that same
 * instance afterward, so every caller of one CacheManager shares the same DAOs and the same
 * helper.
 */
package com.telrarex.vkapp.cache;

import android.content.Context;

import com.telrarex.db.Table;
import com.telrarex.sqlite.helper.DatabaseHelper;
import com.telrarex.vkapp.database.tables.PostCommentTable;
import com.telrarex.vkapp.database.tables.PostImgSchema;
import com.telrarex.vkapp.database.tables.PostFlagTable;
import com.telrarex.vkapp.database.tables.PostSchema;
import com.telrarex.vkapp.database.tables.TimeSchema;

import java.util.Arrays;
import java.util.List;

public class CacheManager {
    /**
     * Static list, so every CacheManager passes the same five schema objects to its helper.
     */
    private static final List<Table> schemas = Arrays.asList(
            new PostSchema(),
            new PostImgSchema(),
            new PostFlagTable(),
            new PostCommentTable(),
            new TimeSchema());
    private DatabaseHelper database;

    /**
     * Every DAO created later receives this one helper, so creating a second CacheManager creates
     * a second helper instance.
     */
    public CacheManager(Context context) {
        database = new DatabaseHelper(context, schemas, 12);
    }

    private PostDao postDao;

    public PostDao postDao() {
        if (postDao == null) {
            postDao = new PostDao(database);
        }
        return postDao;
    }

    private ImageDao imageDao;

    public ImageDao imageDao() {
        if (imageDao == null) {
            imageDao = new ImageDao(database);
        }
        return imageDao;
    }

    private CommentDao commentDao;

    public CommentDao commentDao() {
        if (commentDao == null) {
            commentDao = new CommentDao(database);
        }
        return commentDao;
    }

    private PostFlagDao postFlagDao;

    public PostFlagDao postFlagDao() {
        if (postFlagDao == null) {
            postFlagDao = new PostFlagDao(database);
        }
        return postFlagDao;
    }

    private KeyValueStore timeDao;

    /**
     * Built lazily like the other accessors and backed by the same helper.
     */
    public KeyValueStore timeDao() {
        if (timeDao == null) {
            timeDao = new KeyValueStore(database);
        }
        return timeDao;
    }
}
