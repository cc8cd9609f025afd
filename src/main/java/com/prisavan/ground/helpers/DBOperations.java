/*
 * Keeps the customer's delivery addresses in one SQLite table. Each row has an auto-assigned row
 * id next to the address's own id, which is stored as text. DatabaseHelper creates the table on
 * first use, and open() must run before any other call because every query reads mDatabase. Writes
 * turn an Address into column values through toValues, and getDeliveryAddressList builds Address
 * objects back from a cursor.
 */
package com.prisavan.ground.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prisavan.ground.models.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose - The local SQLite copy of the customer's delivery addresses (open() before use,
 * close() after)
 */
public class DBOperations {

    private static final String DATABASE_NAME = "ground.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, so every stored address is
     * lost on that upgrade.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_DELIVERY_ADDRESS = "delivery_address";
    private static final String KEY_ROW_ID = "_id";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_STREET_ADDRESS1 = "street_address1";
    private static final String KEY_STREET_ADDRESS2 = "street_address2";
    private static final String KEY_COUNTRY_ID = "country_id";
    private static final String KEY_STATE_ID = "state_id";
    private static final String KEY_CITY = "city";
    private static final String KEY_ZIP = "zip";
    private static final String KEY_ADDRESS_LAT = "address_lat";
    private static final String KEY_ADDRESS_LONG = "address_long";

    /**
     * With AUTOINCREMENT, SQLite never reuses the row id of a deleted row, so an Address's _id
     * names that address or no row at all.
     */
    private static final String CREATE_TABLE_DELIVERY_ADDRESS = "CREATE TABLE " + TABLE_DELIVERY_ADDRESS + " ("
            + KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + KEY_ID + " TEXT, " + KEY_NAME + " TEXT, "
            + KEY_STREET_ADDRESS1 + " TEXT, " + KEY_STREET_ADDRESS2 + " TEXT, "
            + KEY_COUNTRY_ID + " TEXT, " + KEY_STATE_ID + " TEXT, "
            + KEY_CITY + " TEXT, " + KEY_ZIP + " TEXT, "
            + KEY_ADDRESS_LAT + " TEXT, " + KEY_ADDRESS_LONG + " TEXT)";

    private DatabaseHelper mDatabaseHelper;
    /**
     * Null until open() and again after close(); calling any read or write outside that window
     * throws NullPointerException.
     */
    private SQLiteDatabase mDatabase;

    public DBOperations(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
    }

    public void open() {
        // On first use this creates the database file and runs DatabaseHelper.onCreate, which
        // builds the table.
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        mDatabaseHelper.close();
        mDatabase = null;
    }

    public long addMyDeliveryAddress(Address address) {
        // Returns the new row id, or -1 when SQLite fails to insert. Nothing checks for an
        // existing row with the same id, so adding an address twice stores two rows.
        return mDatabase.insert(TABLE_DELIVERY_ADDRESS, null, toValues(address));
    }

    /** Updates the row that holds the same server id. */
    public int updateDeliveryAddress(Address address) {
        // A null id cannot match any row through "= ?", so 0 is returned without touching the
        // table.
        if (address.getId() == null) {
            return 0;
        }
        // Rewrites every row whose id matches and returns how many changed; 0 means the address
        // was not stored, and no row is inserted.
        return mDatabase.update(TABLE_DELIVERY_ADDRESS, toValues(address), KEY_ID + " = ?",
                new String[]{address.getId()});
    }

    /** Returns the number of rows deleted. */
    public int deleteDeliveryAddress(long rowId) {
        return mDatabase.delete(TABLE_DELIVERY_ADDRESS, KEY_ROW_ID + " = ?",
                new String[]{String.valueOf(rowId)});
    }

    public int deleteAllDelvieryAddress() {
        // A null where-clause deletes every row and returns how many were removed.
        return mDatabase.delete(TABLE_DELIVERY_ADDRESS, null, null);
    }

    public boolean isDeliveryAddressStored() {
        return DatabaseUtils.queryNumEntries(mDatabase, TABLE_DELIVERY_ADDRESS) > 0;
    }

    /** All stored addresses, in the order they were stored, each with its row id. */
    public List<Address> getDeliveryAddressList() {
        List<Address> addresses = new ArrayList<>();
        // Sorting by _id ascending gives insertion order, because AUTOINCREMENT ids only grow.
        Cursor cursor = mDatabase.query(TABLE_DELIVERY_ADDRESS, null, null, null, null, null, KEY_ROW_ID);
        try {
            while (cursor.moveToNext()) {
                Address address = new Address();
                address._id = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ROW_ID));
                address.setId(getString(cursor, KEY_ID));
                address.setName(getString(cursor, KEY_NAME));
                address.setStreet_address1(getString(cursor, KEY_STREET_ADDRESS1));
                address.setStreet_address2(getString(cursor, KEY_STREET_ADDRESS2));
                address.setCountry_id(getString(cursor, KEY_COUNTRY_ID));
                address.setState_id(getString(cursor, KEY_STATE_ID));
                address.setCity(getString(cursor, KEY_CITY));
                address.setZip(getString(cursor, KEY_ZIP));
                address.setAddress_lat(getString(cursor, KEY_ADDRESS_LAT));
                address.setAddress_long(getString(cursor, KEY_ADDRESS_LONG));
                addresses.add(address);
            }
        } finally {
            // Closed in finally, so a missing column, which getColumnIndexOrThrow reports as
            // IllegalArgumentException, still releases the cursor.
            cursor.close();
        }
        return addresses;
    }

    private static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update never changes it. A null field
     * is stored as SQL NULL and comes back as null.
     */
    private static ContentValues toValues(Address address) {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, address.getId());
        values.put(KEY_NAME, address.getName());
        values.put(KEY_STREET_ADDRESS1, address.getStreet_address1());
        values.put(KEY_STREET_ADDRESS2, address.getStreet_address2());
        values.put(KEY_COUNTRY_ID, address.getCountry_id());
        values.put(KEY_STATE_ID, address.getState_id());
        values.put(KEY_CITY, address.getCity());
        values.put(KEY_ZIP, address.getZip());
        values.put(KEY_ADDRESS_LAT, address.getAddress_lat());
        values.put(KEY_ADDRESS_LONG, address.getAddress_long());
        return values;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_DELIVERY_ADDRESS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Because the table is dropped before it is rebuilt, an upgrade keeps no earlier
            // addresses.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DELIVERY_ADDRESS);
            onCreate(db);
        }
    }
}
