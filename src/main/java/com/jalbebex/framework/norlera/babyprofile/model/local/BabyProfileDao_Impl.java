/*
 * Hand-written Room DAO for baby_profile_table. Each write goes through write(), which binds
 * arguments as text and runs the statement in its own transaction. Each read goes through
 * profiles(), which maps cursor rows into BabyProfileData. One-shot reads are wrapped in RxRoom
 * Singles, while the two Flowable reads re-run their query whenever Room reports a change to a
 * table in TABLES.
 */
package com.jalbebex.framework.norlera.babyprofile.model.local;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.RoomDatabase;
import androidx.room.RxRoom;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Room's implementation of BabyProfileDao, written as Room generates it (see HubbleRoomDatabase). */
public final class BabyProfileDao_Impl extends BabyProfileDao {

    /**
     * Column names here must match those read by text() in profiles(), and baby_profile_id is the
     * key that replace, update and delete match on.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `baby_profile_table` (`baby_profile_id` TEXT NOT NULL, "
            + "`user_id` TEXT, `date_of_birth` TEXT, `gender` TEXT, `name` TEXT, `country_code` TEXT, "
            + "`profile_image_path` TEXT, `updated_at_time` TEXT, PRIMARY KEY(`baby_profile_id`))";
    private static final String[] TABLES = {"baby_profile_table"};

    private final RoomDatabase __db;

    public BabyProfileDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    private void write(String sql, Object... args) {
        // Throws when called inside a coroutine transaction, as Room's generated code does.
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = __db.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            // Values bind as strings through toString, and null becomes SQL NULL; binding indexes
            // start at 1.
            if (args[i] == null) stmt.bindNull(i + 1); else stmt.bindString(i + 1, args[i].toString());
        }
        __db.beginTransaction();
        try {
            // The transaction commits only if the statement does not throw; endTransaction in
            // finally rolls it back otherwise.
            stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    private static Object[] row(BabyProfileData p) {
        // The order must match insert's column list and update's SET clause: id, user, birth date,
        // gender, name, country, image path, update time.
        return new Object[]{UUIDConverter.fromUUID(p.getBabyProfileId()), UUIDConverter.fromUUID(p.getUserId()), p.getDateOfBirth(),
                p.getGender(), p.getName(), p.getCountryCode(), p.getProfileImagePath(), p.getUpdatedAtTime()};
    }

    @Override
    void insert(BabyProfileData p) {
        write("INSERT OR REPLACE INTO `baby_profile_table` (`baby_profile_id`,`user_id`,`date_of_birth`,`gender`,`name`,"
                + "`country_code`,`profile_image_path`,`updated_at_time`) VALUES (?,?,?,?,?,?,?,?)", row(p));
    }

    @Override
    void update(BabyProfileData p) {
        Object[] r = row(p);
        // The ninth argument repeats the id for WHERE, so the row is found and its key rewritten
        // to the same value; with no matching row, nothing changes.
        write("UPDATE OR ABORT `baby_profile_table` SET `baby_profile_id` = ?,`user_id` = ?,`date_of_birth` = ?,`gender` = ?,"
                        + "`name` = ?,`country_code` = ?,`profile_image_path` = ?,`updated_at_time` = ? WHERE `baby_profile_id` = ?",
                r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], r[0]);
    }

    @Override
    void delete(BabyProfileData p) {
        write("DELETE FROM `baby_profile_table` WHERE `baby_profile_id` = ?", UUIDConverter.fromUUID(p.getBabyProfileId()));
    }

    @Override
    void deleteAll() {
        write("DELETE FROM baby_profile_table");
    }

    @Override
    void deleteSelected(List<UUID> keptProfileIds) {
        StringBuilder sql = new StringBuilder("DELETE FROM baby_profile_table WHERE baby_profile_id NOT IN (");
        // One placeholder per kept id, so three ids give NOT IN (?,?,?).
        for (int i = 0; i < keptProfileIds.size(); i++) sql.append(i == 0 ? "?" : ",?");
        write(sql.append(")").toString(), keptProfileIds.toArray());
    }

    private List<BabyProfileData> profiles(String sql, Object... args) {
        List<BabyProfileData> result = new ArrayList<>();
        // try-with-resources closes the cursor even if mapping a row throws.
        try (Cursor c = __db.query(new SimpleSQLiteQuery(sql, args))) {
            while (c.moveToNext()) {
                BabyProfileData p = new BabyProfileData(UUIDConverter.toUUID(text(c, "baby_profile_id")), UUIDConverter.toUUID(text(c, "user_id")),
                        text(c, "date_of_birth"), text(c, "gender"), text(c, "name"), text(c, "country_code"),
                        text(c, "profile_image_path"), text(c, "updated_at_time"));
                result.add(p);
            }
        }
        return result;
    }

    private static String text(Cursor c, String column) {
        // Throws if a column is renamed in CREATE_TABLE but not here.
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getString(index);
    }

    private BabyProfileData one(UUID id) {
        List<BabyProfileData> found = profiles("SELECT * FROM baby_profile_table WHERE baby_profile_id = ?", UUIDConverter.fromUUID(id));
        // Thrown inside the Single, so getBabyProfileById fails with EmptyResultSetException
        // instead of emitting null.
        if (found.isEmpty()) throw new EmptyResultSetException("Query returned empty result set: baby profile " + id);
        return found.get(0);
    }

    @Override
    Single<List<BabyProfileData>> getAllProfile() {
        return RxRoom.createSingle(() -> profiles("SELECT * FROM baby_profile_table"));
    }

    @Override
    Single<BabyProfileData> getBabyProfileById(UUID babyProfileId) {
        return RxRoom.createSingle(() -> one(babyProfileId));
    }

    @Override
    Single<List<UUID>> getAllProfileId() {
        return RxRoom.createSingle(() -> {
            List<UUID> ids = new ArrayList<>();
            // Reads full rows and keeps only each id.
            for (BabyProfileData p : profiles("SELECT * FROM baby_profile_table")) ids.add(p.getBabyProfileId());
            return ids;
        });
    }

    @Override
    Single<List<BabyProfileNameIdData>> getAllProfileIdName() {
        return RxRoom.createSingle(() -> {
            List<BabyProfileNameIdData> names = new ArrayList<>();
            for (BabyProfileData p : profiles("SELECT * FROM baby_profile_table")) {
                names.add(new BabyProfileNameIdData(p.getBabyProfileId(), p.getName(), p.getDateOfBirth(), p.getGender()));
            }
            return names;
        });
    }

    @Override
    protected Flowable<List<BabyProfileData>> getAllBabyProfile() {
        // false runs the query outside a transaction.
        return RxRoom.createFlowable(__db, false, TABLES, () -> profiles("SELECT * FROM baby_profile_table"));
    }

    @Override
    protected Flowable<BabyProfileData> getBabyProfile(UUID babyProfileId) {
        return RxRoom.createFlowable(__db, false, TABLES, () -> {
            List<BabyProfileData> found = profiles("SELECT * FROM baby_profile_table WHERE baby_profile_id = ?", UUIDConverter.fromUUID(babyProfileId));
            // A missing profile yields null, which RxRoom's Flowable skips instead of emitting, so
            // subscribers see nothing until the row exists.
            return found.isEmpty() ? null : found.get(0);
        });
    }
}
