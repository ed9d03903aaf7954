package com.quadavan.userInfo;

import android.content.ContentValues;

/**
 * One row of the UserInfo table.
 */
public class UserInfoRecord {

    private int fieldDataType;
    private int fieldType;
    private String fieldKey;
    private Object fieldValue;
    /**
     * May be null; it is then written as a null column.
     */
    private final Long updatedTime;
    private long serverUploadTime;
    private String appUid;

    /**
     * @param dataType 0 int, 1 string, 2 other, 3 boolean, 4 decimal
     * @param fieldType 0 plain, 1 location, 2 external id, 3 others, 4 date of birth
     */
    public UserInfoRecord(int dataType, int fieldType, String key, Object value, Long updatedTime,
                          int serverUploadTime, String appUid) {
        this.fieldDataType = dataType;
        this.fieldType = fieldType;
        this.fieldKey = key;
        this.fieldValue = value;
        this.updatedTime = updatedTime;
        this.serverUploadTime = serverUploadTime;
        this.appUid = appUid;
    }

    /**
     * A record for marking rows as uploaded at the given time (ms).
     */
    public UserInfoRecord(Long uploadTime) {
        // Only the upload time is meant to be written; the other fields keep their defaults.
        this.updatedTime = uploadTime;
        this.serverUploadTime = uploadTime;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("fieldDataType", fieldDataType);
        values.put("fieldType", fieldType);
        values.put("fieldKey", fieldKey);
        // Stored as text whatever the data type, so a null value becomes "null".
        values.put("fieldValue", String.valueOf(fieldValue));
        values.put("updatedTime", updatedTime);
        // The column name is lowercase "appuid".
        values.put("appuid", appUid);
        values.put("serverUploadTime", serverUploadTime);
        return values;
    }

    /**
     * The values that mark a row as uploaded: its upload time is not before its update time, so
     * the row is no longer picked for sync.
     */
    public ContentValues toUpdateValues() {
        ContentValues values = new ContentValues();
        // Only this column goes in, so other columns of the matched rows keep their values.
        values.put("serverUploadTime", serverUploadTime);
        return values;
    }
}
