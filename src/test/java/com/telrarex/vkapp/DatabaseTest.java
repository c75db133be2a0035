/*
 * Checks the cache database both through CacheManager's DAOs and through raw read-only SQLite
 * queries on cache.db. The upgrade cases first write an old-layout file with oldDatabase, let a
 * new CacheManager open it, and read it back with open and count. The start-up case goes through
 * AppRun instead, whose launch runs the app's own upkeep on the same database. Cached posts are
 * built with post and posts, which give each post a date that grows with its id.
 */
package com.telrarex.vkapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.database.tables.PostImgSchema;
import com.telrarex.vkapp.database.tables.PostSchema;
import com.telrarex.vkapp.database.tables.TimeSchema;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostFlag;
import com.telrarex.vkapp.model.PostImg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The post cache: its upkeep at start-up, its schema upgrades and how it stores posts.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startUpTrimsTheCacheOnceADay() throws Exception {
        // Seeds 320 posts: post 1001 with one image and a favourite flag, then posts 1002 through
        // 1320, which is 319 more.
        CacheManager cache = new CacheManager(context);
        Post oldest = post(1001);
        oldest.setImages(Collections.singletonList(new PostImg("/img/p1001.png", "", 1)));
        cache.postDao().saveAll(Collections.singletonList(oldest));
        cache.postFlagDao().insertFlag(new PostFlag(1001, PostFlag.FLAG_FAVORITE));
        cache.postDao().saveAll(posts(1002, 1320));
        AppRun run = new AppRun();
        try {
            run.launch();
            // The upkeep keeps the newest 300, so the 20 oldest go: 1001 to 1020. Post 1020 is the
            // last one removed and 1021 the first one kept.
            assertEquals(300, cache.postDao().count());
            assertNull(cache.postDao().findById(1020));
            assertEquals(1021, cache.postDao().findById(1021).getId());
            // Removing post 1001 also removes its image row and its favourite flag, so nothing is
            // left pointing at a removed post.
            assertTrue(cache.imageDao().findByPost(1001).isEmpty());
            assertTrue(cache.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_FAVORITE).isEmpty());

            // The upkeep ran today, so a second start keeps everything.
            cache.postDao().saveAll(posts(1321, 1340));
            // Twenty more posts, 1321 to 1340, bring the count to 320; a second run of the upkeep
            // would have cut it back to 300.
            run.launch();
            assertEquals(320, cache.postDao().count());
        } finally {
            // Stopping in finally means a failed assertion still shuts the app down.
            run.stop();
        }
    }

    @Test
    public void version10UpgradeRenumbersFlagsAndDropsComments() {
        // Version 10 is the layout whose upgrade must also empty POST_COMMENT.
        oldDatabase(10);
        CacheManager cache = new CacheManager(context);
        // Old flag 3 on post 201 reads back as a like, 4 and 5 as dislikes, 6 on post 204 as a
        // favourite and 1 on post 205 as seen.
        assertEquals(Collections.singleton(201L), cache.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_LIKE));
        assertEquals(new HashSet<>(Arrays.asList(202L, 203L)), cache.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_DISLIKE));
        assertEquals(Collections.singleton(204L), cache.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_FAVORITE));
        assertEquals(Collections.singleton(205L), cache.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_SEEN));
        assertTrue(cache.commentDao().findByPost(201L).isEmpty());
        // This read-only connection is opened after CacheManager has upgraded the file, so it sees
        // the new layout.
        SQLiteDatabase db = open();
        // Versions 10 and 11 both end at 12.
        assertEquals(12, db.getVersion());
        // Post 202's old flags 4 and 5 both became 3 and were stored once.
        assertEquals(5, count(db, "SELECT * FROM POST_FLAG"));
        // The query succeeds, so the comment table still exists, but none of the old rows remain
        // in it.
        assertEquals(0, count(db, "SELECT * FROM POST_COMMENT"));
        db.close();
    }

    @Test
    public void version11UpgradeKeepsComments() {
        oldDatabase(11);
        CacheManager cache = new CacheManager(context);
        assertEquals(new HashSet<>(Arrays.asList(202L, 203L)), cache.postFlagDao().findPostIdsByFlag(PostFlag.FLAG_DISLIKE));
        SQLiteDatabase db = open();
        assertEquals(12, db.getVersion());
        // From version 11, the one comment that oldDatabase wrote survives with its post id and
        // its text.
        assertEquals(1, count(db, "SELECT * FROM POST_COMMENT WHERE POST_ID = 201 AND TEXT = 'old comment'"));
        db.close();
    }

    @Test
    public void newDatabaseHasAllTables() {
        // The count call makes the cache create the database before it is opened read-only.
        new CacheManager(context).postDao().count();
        SQLiteDatabase db = open();
        Set<String> tables = new HashSet<>();
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        db.close();
        // containsAll lets SQLite's own bookkeeping tables sit beside the five checked ones.
        assertTrue(tables.containsAll(Arrays.asList("POST", "POST_IMG", "POST_FLAG", "POST_COMMENT", "POST_TIME")));
    }

    @Test
    public void knownPostKeepsItsRowWhenStoredAgain() {
        CacheManager cache = new CacheManager(context);
        Post first = new Post(7, "first", 3, 1, 1765000000);
        first.setImages(Collections.singletonList(new PostImg("/img/p7.png", "/img/p7s.png", 1)));
        // The second save reuses id 7 with other text, 9 likes and the same image list.
        cache.postDao().saveAll(Collections.singletonList(first));
        Post again = new Post(7, "second", 9, 4, 1765000000);
        again.setImages(first.getImages());
        cache.postDao().saveAll(Collections.singletonList(again));

        Post stored = cache.postDao().findById(7);
        // The stored row still has "first" and 3 likes, so saving a known post again leaves its
        // row as it was and adds no second image row.
        assertEquals("first", stored.getText());
        assertEquals(3, stored.getLike());
        assertEquals(1, cache.postDao().count());
        assertEquals(1, cache.imageDao().findByPost(7).size());
    }

    private static Post post(long id) {
        // The date is 1765000000 plus the id, so a higher id is a newer post, which the trimming
        // case relies on.
        return new Post(id, "Post " + id, 0, 0, 1765000000 + id);
    }

    private static List<Post> posts(long from, long to) {
        List<Post> posts = new ArrayList<>();
        // Both ends are inclusive: posts(1002, 1320) gives 319 posts.
        for (long id = from; id <= to; id++) {
            posts.add(post(id));
        }
        return posts;
    }

    /**
     * A cache.db as the app's version 10 or 11 left it: old POST_FLAG numbering (3 like, 4 and 5
     * dislike, 6 favourite, 1 seen) and the old POST_COMMENT table with one comment.
     */
    private void oldDatabase(int version) {
        File file = context.getDatabasePath("cache.db");
        // The databases directory may not exist yet in a fresh app, and openOrCreateDatabase needs
        // it to exist.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The POST, POST_IMG and time tables come from the current schema classes; only POST_FLAG
        // and POST_COMMENT are written in the old layout.
        new PostSchema().create(db);
        new PostImgSchema().create(db);
        new TimeSchema().create(db);
        db.execSQL("CREATE TABLE POST_FLAG (ID INTEGER PRIMARY KEY, POST_ID INTEGER, FLAG INTEGER)");
        db.execSQL("CREATE TABLE POST_COMMENT (ID INTEGER PRIMARY KEY, POST_ID INTEGER, TEXT TEXT)");
        // Six flag rows, with post 202 flagged twice, so an upgrade that merges duplicates leaves
        // five.
        db.execSQL("INSERT INTO POST_FLAG (POST_ID, FLAG) VALUES (201, 3), (202, 4), (202, 5), (203, 5), (204, 6), (205, 1)");
        db.execSQL("INSERT INTO POST_COMMENT (POST_ID, TEXT) VALUES (201, 'old comment')");
        // The user version is set last, so the cache finds a file at 10 or 11 and must bring it up
        // to 12.
        db.setVersion(version);
        db.close();
    }

    private SQLiteDatabase open() {
        // Opened read-only so the checks cannot change the file; each caller closes it.
        return SQLiteDatabase.openDatabase(context.getDatabasePath("cache.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // getCount returns the number of rows matched, so a SELECT * query also serves as a
            // row count.
            return cursor.getCount();
        }
    }
}
