/*
 * Stores and reads devices, their attributes and commands, events and user profiles through one
 * writable SQLite handle that the constructor opens. Insert methods copy model getters into
 * ContentValues. Query methods all follow one pattern: bind the filter values to "?" placeholders,
 * walk the cursor from moveToFirst while building model objects, close the cursor, and return the
 * result. Event reads are scoped by device_id and api_key, and a profile's readings are the event
 * rows whose value text starts with that profile id. The averaging queries strip that prefix and
 * group the readings into day, week or month buckets with strftime. generateRandomScaleData seeds
 * sample weight events through insertEventData.
 */
package com.jalbebex.framework.service.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.jalbebex.framework.common.BaseContext;
import com.jalbebex.framework.common.SessionInfoManager;
import com.jalbebex.framework.common.database.FrameworkDatabaseHelper;
import com.jalbebex.framework.common.util.HubbleLog;
import com.jalbebex.framework.service.device.model.Attribute;
import com.jalbebex.framework.service.device.model.Command;
import com.jalbebex.framework.service.device.model.Device;
import com.jalbebex.framework.service.device.model.Event;
import com.jalbebex.framework.service.device.model.Profile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

// include all the helper methods which is required to  talk to the database
public class DeviceDatabaseHelper {
    private static final String TAG = "DeviceDatabaseHelper";
    /**
     * Shared by every method and assigned once in the constructor; this class never closes it.
     */
    private SQLiteDatabase db = null;

    /**
     * Each instance opens its handle right away, using the context that
     * BaseContext.getBaseContext() returns, so construction does database work on the calling
     * thread.
     */
    public DeviceDatabaseHelper() {
        db = new FrameworkDatabaseHelper(BaseContext.getBaseContext())
                .getWritableDatabase();
    }

    /**
     * Writes every device column except registration_id and status; registration_id is set later
     * by updateDeviceRegistrationID. Returns the new row id, or -1 when SQLiteDatabase.insert
     * fails, for example on a constraint violation.
     */
    public long insertDeviceValues(Device device) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id",
                device.getDeviceID());
        contentValues.put("name",
                device.getName());
        contentValues.put("address",
                device.getMACAddress());
        contentValues.put(
                "manufacturer",
                device.getManufacturer());
        contentValues.put(
                "firmware_version",
                device.getFirmwareVersion());
        contentValues.put("model",
                device.getDeviceModel());
        contentValues.put("type",
                device.getConnectivityType());
        contentValues.put("device_api_key", device.getDeviceApiKey());
        // The user key goes into api_key, which is the column getAllRegisteredDevices,
        // getAllRegisteredDeviceIDs, getRegisteredDevice and deleteDeviceData filter on;
        // device_api_key is only stored and read back.
        contentValues.put("api_key", device.getUserApiKey());

        return db.insert("device_table", null, contentValues);
    }

    /**
     * Partial update keyed on device_id: only non-null fields are written, so a null getter leaves
     * the stored value as it is. Neither API key is touched here. Returns -1 when the device id is
     * null, 0 when there is nothing to write, otherwise the number of rows changed.
     */
    public long updateDeviceValues(Device device) {

        ContentValues contentValues = new ContentValues();

        // Without a device id there is no row to target, so the method falls through to the -1 at
        // the end.
        if (device.getDeviceID() != null) {
            String deviceID = device.getDeviceID();

            if (device.getName() != null)
                contentValues.put("name",
                        device.getName());

            if (device.getMACAddress() != null)
                contentValues.put("address", device.getMACAddress());

            if (device.getManufacturer() != null)
                contentValues.put(
                        "manufacturer", device.getManufacturer());


            if (device.getFirmwareVersion() != null)
                contentValues.put("firmware_version", device.getFirmwareVersion());


            if (device.getDeviceModel() != null)
                contentValues.put("model", device.getDeviceModel());

            if (device.getConnectivityType() != null)
                contentValues.put("type",
                        device.getConnectivityType());


            // Binding the id as an argument keeps its text out of the SQL string.
            String[] whereArgs = {deviceID};
            // Returns the number of rows changed, widened to long. If every optional field is
            // null, ContentValues is empty, so nothing is written and 0 is returned.
            if (contentValues.size() == 0)
                return 0;
            return db.update("device_table", contentValues, "device_id =? ", whereArgs);
        }
        // -1 lets callers tell a missing id apart from a valid update that changed 0 rows.
        return  -1;
    }

    /**
     * The attribute name goes into the item column, which getAttributes reads back as the name.
     */
    public long insertAttributeValues(Attribute attribute) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id", attribute.getDeviceID());
        contentValues.put("item", attribute.getName());

        return db.insert("device_attribute_table", null, contentValues);
    }

    /**
     * Stores one command row per call; getCommands reads these rows back by device_id.
     */
    public long insertCommandValues(Command command) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("device_id", command.getDeviceID());
        contentValues.put("name", command.getName());
        contentValues.put("value", command.getValue());

        return db.insert("device_command_table", null, contentValues);
    }

    /**
     * The averaging queries read time_stamp as epoch milliseconds, since they divide it by 1000
     * before 'unixepoch', and generateRandomScaleData stores Calendar millis. Callers should
     * therefore pass milliseconds. api_key scopes the later reads; a row stored under a different
     * key is invisible to getEventData and the latest or average queries.
     */
    public long insertEventData(Event event) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("device_id", event.getDeviceID());
        contentValues.put("name", event.getName());
        contentValues.put("value", event.getValue());
        contentValues.put("time_stamp", event.getTimeStamp());
        contentValues.put("api_key", event.getApiKey());

        return db.insert("event_table", null, contentValues);
    }

    /**
     * The profile id is written into the id column as given, not left for the database to assign.
     * Returns the row id, or -1 on failure.
     */
    public long insertProfileData(Profile profile) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", profile.getProfileId());
        contentValues.put("first_name", profile.getFname());
        contentValues.put("last_name", profile.getLname());
        contentValues.put("email", profile.getEmail());
        contentValues.put("phone_number", profile.getPhonenumber());
        contentValues.put("dob", profile.getDob());
        contentValues.put("city", profile.getCity());
        contentValues.put("country", profile.getCountry());
        contentValues.put("device_count", profile.getDeviceCount());
        contentValues.put("api_key", profile.getApiKey());

        return db.insert("profileTable", null, contentValues);
    }

    /**
     * Returns only the row id and name of each attribute; the device id is not copied onto the
     * returned objects. An unknown device yields an empty list, not null.
     */
    public List<Attribute> getAttributes(String deviceID) {

        HubbleLog.d("Get Attribute device id: ", deviceID);

        String[] columns = {BaseColumns._ID, "item"};

        // Filter results WHERE "device_id" = 'deviceID'
        String selection = "device_id =? ";
        String[] selectionArgs = {deviceID};

        Cursor cursor = db.query(
                "device_attribute_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        List<Attribute> attributeList = new ArrayList<>();

        // moveToFirst returns false for an empty result, so the else branch only logs and the list
        // stays empty.
        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Attributes cursor size: " + cursor.getCount());
            do {
                Attribute attribute = new Attribute();
                attribute.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                attribute.setName(cursor.getString(cursor.getColumnIndex("item")));

                attributeList.add(attribute);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Attributes cursor is null or length is zero");
        }

        // The cursor is closed before returning on both paths, so no open cursor escapes this
        // method.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return attributeList;
    }

    /**
     * Same pattern as getAttributes, reading name and value per command. Returns an empty list
     * when the device has no commands.
     */
    public List<Command> getCommands(String deviceID) {
        HubbleLog.d("Get command device id: ", deviceID);

        String[] columns = {BaseColumns._ID, "name",
                "value"};

        // Filter results WHERE "device_id" = 'deviceID'
        String selection = "device_id =? ";
        String[] selectionArgs = {deviceID};

        Cursor cursor = db.query(
                "device_command_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        List<Command> commandList = new ArrayList<>();

        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Command cursor size: " + cursor.getCount());
            do {
                Command command = new Command();
                command.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                command.setName(cursor.getString(cursor.getColumnIndex("name")));
                command.setValue(cursor.getString(cursor.getColumnIndex("value")));

                commandList.add(command);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Command cursor is null or length is zero");
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return commandList;

    }

    // get the device connectivity type from the first matching row
    public String getConnectivityType(String deviceID) {
        HubbleLog.d("getConnectivityType device id: ", deviceID);

        String[] columns = {"type"};

        // Filter results WHERE "device_id" = 'deviceID'
        String selection = "device_id =? ";
        String[] selectionArgs = {deviceID};

        Cursor cursor = db.query(
                "device_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );


        String connectivityType = null;

        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Command cursor size: " + cursor.getCount());
            connectivityType = cursor.getString(cursor.getColumnIndex("type"));
        } else {
            HubbleLog.d("Command cursor is null or length is zero");
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return connectivityType;
    }

    /**
     * Returns the number of rows changed, which is 0 when no device has this id. A null
     * registrationID is stored as SQL NULL.
     */
    public int updateDeviceRegistrationID(String deviceID, String registrationID) {
        HubbleLog.d("updateDeviceRegistrationID device id: %S, RegistrationID: %S",
                deviceID, registrationID);
        ContentValues contentValues = new ContentValues();
        contentValues.put("registration_id", registrationID);

        String whereCauseSQL = "device_id =? ";
        String[] whereArgs = new String[]{
                deviceID};

        int rowsUpdated = db.update("device_table",
                contentValues, whereCauseSQL, whereArgs);
        HubbleLog.d("number of rows updated: ", rowsUpdated);
        return rowsUpdated;
    }

    /**
     * Passing null for columns returns every column, which each getColumnIndex lookup below relies
     * on. Returns an empty list when the key has no devices.
     */
    public List<Device> getAllRegisteredDevices(String apiKey) {
        HubbleLog.d("getAllRegisteredDevices method");

        // Filter results WHERE "api_key" = 'apiKey'
        String selection = "api_key =? ";
        String[] selectionArgs = {apiKey};

        Cursor cursor = db.query(
                "device_table",  // The table to query
                null,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        List<Device> deviceList = new ArrayList<>();

        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Device list cursor size: " + cursor.getCount());
            do {
                // The connectivity type is passed to the Device constructor, not set afterwards.
                Device device = new Device(cursor.getString(cursor.getColumnIndex(
                        "type")));
                device.setName(cursor.getString(cursor.getColumnIndex(
                        "name")));
                device.setDeviceID(cursor.getString(cursor.getColumnIndex(
                        "device_id")));
                device.setDeviceModel(cursor.getString(cursor.getColumnIndex(
                        "model")));
                device.setRegistrationAt(cursor.getString(cursor.getColumnIndex(
                        "registration_id")));
                device.setManufacturer(cursor.getString(cursor.getColumnIndex(
                        "manufacturer")));
                // status is never written by this class, so it holds whatever other code or the
                // table default put there.
                device.setDeviceStatus(cursor.getString(cursor.getColumnIndex("status")));


                device.setFirmwareVersion(cursor.getString(cursor.getColumnIndex(
                        "firmware_version")));

                device.setUserApiKey(cursor.getString(cursor.getColumnIndex(
                        "api_key")));
                device.setDeviceApiKey(cursor.getString(cursor.getColumnIndex(
                        "device_api_key")));

                deviceList.add(device);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Device list cursor is null or length is zero");
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return deviceList;
    }

    /**
     * Unlike getAllRegisteredDevices, this does not copy the two API keys onto the result. Returns
     * null when no row matches both id and key. If several rows match, each pass of the loop
     * replaces device, so the last row read wins.
     */
    public Device getRegisteredDevice(String deviceId, String apiKey) {
        HubbleLog.d("getAllRegisteredDevices method");

        // Filter results WHERE "device_id" = 'deviceId' AND "api_key" = 'apiKey'
        String selection = "device_id =?  AND api_key =? ";
        String[] selectionArgs = {deviceId , apiKey};

        Cursor cursor = db.query(
                "device_table",  // The table to query
                null,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        Device device = null;

        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Device list cursor size: " + cursor.getCount());
            do {
                device = new Device(cursor.getString(cursor.getColumnIndex(
                        "type")));
                device.setName(cursor.getString(cursor.getColumnIndex(
                        "name")));
                device.setDeviceID(cursor.getString(cursor.getColumnIndex(
                        "device_id")));
                device.setDeviceModel(cursor.getString(cursor.getColumnIndex(
                        "model")));
                device.setRegistrationAt(cursor.getString(cursor.getColumnIndex(
                        "registration_id")));
                device.setManufacturer(cursor.getString(cursor.getColumnIndex(
                        "manufacturer")));
                device.setDeviceStatus(cursor.getString(cursor.getColumnIndex("status")));


                device.setFirmwareVersion(cursor.getString(cursor.getColumnIndex(
                        "firmware_version")));
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Device list cursor is null or length is zero");
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return device;
    }


    /**
     * Reads only the device_id column, so it is cheaper than building full Device objects. Order
     * is whatever SQLite returns, since no sort is given.
     */
    public List<String> getAllRegisteredDeviceIDs(String apiKey) {
        HubbleLog.d("getAllRegisteredDeviceIDs method");
        String[] columns = {("device_id")};
        // Filter results WHERE "api_key" = 'apiKey'
        String selection = "api_key =? ";
        String[] selectionArgs = {apiKey};
        Cursor cursor = db.query(
                "device_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );
        List<String> deviceIDList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            HubbleLog.d("Device list cursor size: " + cursor.getCount());
            do {
                String deviceID = cursor.getString(cursor.getColumnIndex(
                        "device_id"));
                deviceIDList.add(deviceID);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Device list cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return deviceIDList;
    }


    // get the event data using device id and api key
    public List<Event> getEventData(String deviceID, String apikey) {

        HubbleLog.d("getEventData method: deviceID" + deviceID);

        String[] columns = {BaseColumns._ID, "device_id",
                "name",
                "value",
                "time_stamp",
                "api_key"
        };


        String selection = "device_id =?  AND api_key =? ";
        String[] selectionArgs = {deviceID, apikey};

        Cursor cursor = db.query(
                "event_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "time_stamp ASC " // The sort order
        );

        List<Event> eventList = new ArrayList<>();

        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
                Event event = new Event();
                event.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                event.setDeviceID(cursor.getString(cursor.getColumnIndex("device_id")));
                event.setName(cursor.getString(cursor.getColumnIndex("name")));
                event.setValue(cursor.getString(cursor.getColumnIndex("value")));
                event.setTimeStamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                event.setApiKey(cursor.getString(cursor.getColumnIndex("api_key")));
                eventList.add(event);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Command cursor is null or length is zero");
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return eventList;
    }

    /*  Get latest event data from the event table in DB */
    public Event getLatestEventsData(String deviceId, String eventName, String apikey) {
        HubbleLog.d("getLatestEventsData method: deviceID" + deviceId);
        String[] columns = {BaseColumns._ID, "name",
                "value",
                "time_stamp"};

        String selection = "device_id =? AND "
                + "name =?  AND api_key =? ";
        String[] selectionArgs = {deviceId, eventName, apikey};
        Cursor cursor = db.query(
                "event_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "time_stamp DESC ", // The sort order
                "1"
        );
        Event event = new Event();
        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
                event.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                event.setName(cursor.getString(cursor.getColumnIndex("name")));
                event.setValue(cursor.getString(cursor.getColumnIndex("value")));
                event.setTimeStamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Event cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return event;
    }

    /*  Get all the devices  all event Details data from the event table in DB */
    public List<List<Event>> getAllDeviceAllEventsData(String apiKey) {
        List<String> deviceIDList = getAllRegisteredDeviceIDs(apiKey);
        List<List<Event>> deviceList = new ArrayList<>();

        for (String device : deviceIDList) {
            deviceList.add(getEventData(device, apiKey));
        }
        return deviceList;
    }

    /* Get latest values of given events name for a profile of same device id */
    public Event getLatestProfileEventsData(String deviceId, String eventName, String profileId, String apiKey) {
        HubbleLog.d("getLatestEventsData method: deviceID" + deviceId);
        String[] columns = {BaseColumns._ID, "name",
                "value",
                "time_stamp"};

        String selection = "device_id =? AND "
                + "name =? AND "
                + "value LIKE ? AND api_key =? ";
        String[] selectionArgs = {deviceId, eventName, profileId + "%", apiKey};
        Cursor cursor = db.query(
                "event_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "time_stamp DESC ", // The sort order
                "1"
        );
        Event event = new Event();
        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
                event.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                event.setName(cursor.getString(cursor.getColumnIndex("name")));
                event.setValue(cursor.getString(cursor.getColumnIndex("value")));
                event.setTimeStamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Event cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return event;
    }
    /* Get the latest ten values of given events name for a profile of same device id */
    public List<Event> getLatestProfileEventReadings(String deviceId,String eventName,String profileId,String apiKey)
    {
        HubbleLog.d("getLatestEventsReadings method: deviceID" + deviceId);
        String[] columns = {BaseColumns._ID, "name",
                "value",
                "time_stamp"};

        String selection = "device_id =? AND "
                + "name =? AND "
                + "value LIKE ? AND api_key =? ";
        String[] selectionArgs = {deviceId, eventName, profileId + "%", apiKey};
        Cursor cursor = db.query(
                "event_table",  // The table to query
                columns,            // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "time_stamp DESC ", // The sort order
                "10"
        );


        List<Event> eventList =new ArrayList<>();

        if ((cursor != null) && (cursor.moveToFirst())) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
                Event event = new Event();
                event.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                event.setName(cursor.getString(cursor.getColumnIndex("name")));
                event.setValue(cursor.getString(cursor.getColumnIndex("value")));
                event.setTimeStamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                eventList.add(event);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Event cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return eventList;
    }

    /**
     * A null device_id deletes every device row stored under apiKey; otherwise only the row with
     * this id and key is deleted. Events are not removed here; deleteDeviceEvents does that.
     * Returns the number of rows deleted.
     */
    public int deleteDeviceData(String device_id, String apiKey) {
        int rowsDeleted = 0;
        if (device_id == null) {
            String whereCauseSQL = "api_key =? ";

            String[] whereArgs = new String[]{apiKey};
            rowsDeleted = db.delete("device_table",
                    whereCauseSQL, whereArgs);
        }else {
            String whereCauseSQL = "device_id =?  AND api_key =? " ;

            String[] whereArgs = new String[]{device_id ,apiKey};
            rowsDeleted = db.delete("device_table",
                    whereCauseSQL, whereArgs);
        }
        return rowsDeleted;
    }

    /**
     * A null deviceId deletes every row in event_table whatever its api_key, because null
     * selection arguments mean no WHERE clause. whereArgs is only used in the other branch.
     */
    public int deleteDeviceEvents(String deviceId,String apiKey){
      String whereCauseSQL = "device_id =?  AND api_key =? ";
        String[] whereArgs = new String[]{deviceId,apiKey};
        int rowsDeleted = 0;

        if (deviceId == null){
            rowsDeleted = db.delete("event_table",null,null);
        } else {
            rowsDeleted = db.delete("event_table", whereCauseSQL,whereArgs);
        }
        return rowsDeleted;
    }

    /**
     * Deletes the events whose value starts with profileId under this device and key. For example,
     * profile "1" removes "1,4" rows. Returns the number of rows deleted.
     */
    public int deleteProfileEventsData(String deviceId,String apiKey,String profileId){
        String whereCauseSQL = "device_id =?  AND "
                                + "api_key =?  AND "
                                + "value LIKE ? ";
        String[] whereArgs = new String[]{deviceId,apiKey,profileId + "%"};
        int rowsDeleted = db.delete("event_table",whereCauseSQL,whereArgs);

        return rowsDeleted;
    }


    /**
     * A non-empty profileId goes to the profile query. An empty string goes to the overload below,
     * which returns an empty list. A null profileId also takes the first branch, because
     * "".equals(null) is false.
     */
    public List<Event> getEventsDailyAvg(String deviceId,String eventName,String profileId,String apiKey)
    {
        if(!"".equals(profileId))
            return getScaleEventsDailyAvg(deviceId,eventName,profileId,apiKey);
        else
            return getEventsDailyAvg(deviceId,eventName,apiKey);


    }


    /* Daily averages without a profile are not supported; always returns an empty list */
    private List<Event> getEventsDailyAvg(String deviceId,String eventName,String apikey)
    {
        List<Event> eventList =new ArrayList<>();
        return eventList;
    }
    /* Get Daily average values of given events for a profile of same device id */
    private List<Event> getScaleEventsDailyAvg(String deviceId,String eventName,String profileId,String apiKey)
    {
        List<Event> eventList =new ArrayList<>();

        // strftime turns time_stamp/1000 into seconds and formats them as day-month-year. replace
        // removes each occurrence of the first bound argument (profileId plus a comma) from the
        // value, so "2,75" for profile "2" becomes "75".
        String innerSelect = "select strftime('%d-%m-%Y',time_stamp/1000, 'unixepoch') as weightDate, " +
                " replace(value, ? , " + "\""  + "\")" + " as" +  " weightValue from event_table " +
                " where device_id= ? and name= ? and value like ?"
                 + " and api_key= ?"
                +   " order by time_stamp ";
        // The outer query groups by the formatted date string and averages the stripped values in
        // each group. Days with several readings collapse into one row: "2,70" and "2,80" on one
        // day give 75.
        String query = "select avg(weightValue) AS AvgWeight, weightDate  from ( " + innerSelect
                + " ) group by weightDate";
        // The order must follow the placeholders: the replace text, device_id, name, the LIKE
        // pattern, then api_key. String.valueOf turns a null argument into the text "null" rather
        // than a null bind value.
        String[] selectionArgs = {profileId + ",", String.valueOf(deviceId), String.valueOf(eventName),
                profileId + "%", String.valueOf(apiKey)};
        Cursor cursor = db.rawQuery(query,selectionArgs);


        if ((cursor != null) && (cursor.moveToFirst()) ) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
                Event event = new Event();
                // The Event fields are reused: value holds the average and name holds the date
                // label. id and time_stamp stay unset.
                event.setValue(cursor.getString(cursor.getColumnIndex("AvgWeight")));
                event.setName(cursor.getString(cursor.getColumnIndex("weightDate")));
                eventList.add(event);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Event cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return eventList;
    }
    /**
     * Same as the daily average, but it buckets by "%W-%Y", where %W is the week of the year (00
     * to 53) with Monday as the first day. Readings from one week share a label such as "07-2024".
     */
    public List<Event> getScaleEventsWeeklyAvg(String deviceId,String eventName,String profileId,String apiKey)
    {
        List<Event> eventList =new ArrayList<>();

        // Only the strftime format differs from the daily query; the placeholder order and the
        // replace stripping are the same.
        String innerSelect = "select strftime('%W-%Y',time_stamp/1000, 'unixepoch') as weightDate, " +
                " replace(value, ? , " + "\""  + "\")" + " as" +  " weightValue from event_table " +
                " where device_id= ? and name= ? and value like ?"
                + " and api_key= ?"
                +   " order by time_stamp ";
        String query = "select avg(weightValue) AS AvgWeight, weightDate  from ( " + innerSelect
                + " ) group by weightDate";
        String[] selectionArgs = {profileId + ",", String.valueOf(deviceId), String.valueOf(eventName),
                profileId + "%", String.valueOf(apiKey)};
        Cursor cursor = db.rawQuery(query,selectionArgs);


        if ((cursor != null) && (cursor.moveToFirst()) ) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
                Event event = new Event();
                event.setValue(cursor.getString(cursor.getColumnIndex("AvgWeight")));
                event.setName(cursor.getString(cursor.getColumnIndex("weightDate")));
                eventList.add(event);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Event cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return eventList;
    }

    /**
     * Same as the daily average, but it buckets by "%m-%Y", so each label is a two-digit month and
     * year, for example "03-2024". One Event is returned per month that has readings.
     */
    public List<Event> getScaleEventsMonthlyAvg(String deviceId,String eventName,String profileId,String apiKey)
    {
        List<Event> eventList =new ArrayList<>();

        String innerSelect = "select strftime('%m-%Y',time_stamp/1000, 'unixepoch') as weightDate, " +
                " replace(value, ? , " + "\""  + "\")" + " as" +  " weightValue from event_table " +
                " where device_id= ? and name= ? and value like ?"
                + " and api_key = ?"
                +   " order by time_stamp ";
        String query = "select avg(weightValue) AS AvgWeight, weightDate  from ( " + innerSelect
                + " ) group by weightDate";
        String[] selectionArgs = {profileId + ",", String.valueOf(deviceId), String.valueOf(eventName),
                profileId + "%", String.valueOf(apiKey)};
        Cursor cursor = db.rawQuery(query,selectionArgs);


        if ((cursor != null) && (cursor.moveToFirst()) ) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
                Event event = new Event();
                event.setValue(cursor.getString(cursor.getColumnIndex("AvgWeight")));
                event.setName(cursor.getString(cursor.getColumnIndex("weightDate")));
                eventList.add(event);
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Event cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }
        return eventList;
    }

    /**
     * Seeds sample weight readings for a device. The new rows go under the session auth token as
     * api_key, so the reads above see them only when callers pass that same token. Returns true
     * when rows were inserted or enough already existed, and false if an exception is thrown while
     * inserting.
     */
    public boolean generateRandomScaleData(String deviceId)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Random rand = new Random();
        Random randm =new Random();
        boolean rtnValue = false ;


        // The count covers weight events for the device under any api_key. The query always yields
        // exactly one row, so the loop runs once.
        String countQuery= "select count(name) as weightCount from event_table where "
            + " name= "+ "\"weight\""
            + " and device_id = ?";

        Cursor cursor = db.rawQuery(countQuery,new String[]{String.valueOf(deviceId)});
int count = 0;
        if ((cursor != null) && cursor.moveToFirst()  ) {
            HubbleLog.d("Event cursor size: " + cursor.getCount());
            do {
               count =cursor.getInt(cursor.getColumnIndex("weightCount"));
            } while (cursor.moveToNext());
        } else {
            HubbleLog.d("Event cursor is null or length is zero");
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
                HubbleLog.d("Closing the cursor");
            }
        }

        // With 20 or more weight rows already present nothing is inserted. Otherwise 20 more rows
        // are added on each call, so a device with 0 rows reaches 20 after one call.
        if(count< 20)
        {
            try{
                for (int i=1;i<=10;i++)
                {
                    // nextInt(6) returns 0 to 5, so weight ranges from 1 to 6.
                    int weight = rand.nextInt((6 - 1) + 1) + 1;
                    // The day is moved back before the first use, so the first row is one day
                    // before now and the tenth is ten days before.
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    long timeStamp = calendar.getTimeInMillis();

                    Event event = new Event();
                    event.setName("weight");
                    event.setDeviceID(deviceId);
                    event.setTimeStamp(timeStamp);
                    event.setApiKey(SessionInfoManager.getInstance().getAuthToken());
                    // The "1," prefix files this series under profile "1", which the LIKE "1%"
                    // patterns and the replace stripping above depend on.
                    event.setValue("1," + weight);
                    insertEventData(event);
                }

                // Resetting to now makes the second series cover the same ten days as the first.
                calendar.setTimeInMillis(System.currentTimeMillis());

                for (int i=1;i<=10;i++)
                {

                    // nextInt(61) returns 0 to 60, so weight ranges from 40 to 100. This series is
                    // stored with the "2," profile prefix.
                    int weight =  randm.nextInt((100 - 40) + 1) + 40 ;

                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    long timeStamp = calendar.getTimeInMillis();

                    Event event = new Event();
                    event.setName("weight");
                    event.setTimeStamp(timeStamp);
                    event.setDeviceID(deviceId);
                    event.setApiKey(SessionInfoManager.getInstance().getAuthToken());
                    event.setValue("2," + weight );
                    insertEventData(event);
                }
                rtnValue = true;
            }
            catch(Exception e){
                e.printStackTrace();
                return  false;
            }
        }
        else{
            rtnValue = true;
        }
return rtnValue;
    }

        // get the event data of a device within a time stamp range
        public List<Event> getEventDataWithDate(String deviceID, String from_time_stamp, String to_time_stamp) {

            HubbleLog.d("getEventData method: deviceID" + deviceID);

            String[] columns = {BaseColumns._ID,
                    "name",
                    "value",
                    "time_stamp"
            };


            String selection = "device_id =? " +
                    "AND time_stamp >= ? " +
                    "AND time_stamp < ?";
            // The bounds are bound as strings, so callers should pass them in the same millisecond
            // form the rows were stored with.
            String[] selectionArgs = {deviceID, from_time_stamp, to_time_stamp};


            Cursor cursor = db.query(
                    "event_table",  // The table to query
                    columns,            // The array of columns to return (pass null to get all)
                    selection,              // The columns for the WHERE clause
                    selectionArgs,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    "time_stamp ASC " // The sort order
            );

            List<Event> eventList = new ArrayList<>();

            if ((cursor != null) && (cursor.moveToFirst())) {
                HubbleLog.d("Event cursor size: " + cursor.getCount());
                do {
                    Event event = new Event();
                    event.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
                    event.setName(cursor.getString(cursor.getColumnIndex("name")));
                    event.setValue(cursor.getString(cursor.getColumnIndex("value")));
                    event.setTimeStamp(cursor.getLong(cursor.getColumnIndex("time_stamp")));
                    eventList.add(event);
                } while (cursor.moveToNext());
            } else {
                HubbleLog.d("Command cursor is null or length is zero");
            }

            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                    HubbleLog.d("Closing the cursor");
                }
            }
            return eventList;
        }



}
