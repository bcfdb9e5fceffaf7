/*
 * Wraps the Android calendar provider and the calendar runtime permissions in static methods that
 * get their context from UnityPlayer.currentActivity. Permissions are handled in two steps:
 * requestPermissions stores a request code and a listener in static fields. Later,
 * onRequestPermissionsResult matches that code, sorts each of READ_CALENDAR and WRITE_CALENDAR
 * into granted, denied, or denied without being asked again, and reports both to the listener. The
 * other methods build ContentValues and content uris for calendars, events and reminders, then run
 * insert, update, delete or query through the ContentResolver. They turn the answers into row ids,
 * booleans, GPC result objects or a semicolon-joined id string. Besides the two permission fields,
 * the only lasting state is a SharedPreferences file named after TAG, which is written when a
 * permission is denied.
 */
package com.garbelix.wrapper.sdk.calendar;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garbelix.wrapper.util.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so the class is used without instances. Calls that reach the calendar
 * provider need the matching calendar permission, which hasPermission checks and
 * requestPermissions asks for.
 */
public class GPCCalendarHelper {
    /**
     * Serves as the log tag and also as the SharedPreferences file name in
     * onRequestPermissionsResult, so changing it also changes where the stored per-permission
     * flags are read and written.
     */
    private static final String TAG = "GPCCalendarHelper";
    /**
     * Per-permission result codes passed to the listener. GRANTED is used when the permission was
     * given. DENIED is used when shouldShowRequestPermissionRationale still returns true.
     * DENIED_AND_NO_ASKED is used when it returns false after a denial.
     */
    private static final int GRANTED = 1;
    private static final int DENIED = 2;
    private static final int DENIED_AND_NO_ASKED = 3;
    /**
     * Combined status codes returned only by hasPermission. They are a separate set from the
     * per-permission codes above, even though ALL_GRANTED and GRANTED share the value 1 and
     * ONLY_READ_GRANTED and DENIED share 2.
     */
    private static final int ALL_GRANTED = 1;
    private static final int ONLY_READ_GRANTED = 2;
    private static final int ONLY_WRITE_GRANTED = 3;
    private static final int ALL_NOT_GRANTED = 4;

    /**
     * Request code of the most recent requestPermissions call. onRequestPermissionsResult ignores
     * results that carry any other code. Before the first request it holds 0, and the listener is
     * still null, so nothing is reported.
     */
    private static int currentRequestCode;
    /**
     * Listener of the most recent request. A new requestPermissions call replaces it, so only the
     * latest caller hears about a result. It is not cleared after onFinshed runs, so a second
     * delivery with the same code would call it again.
     */
    private static OnRequestCalendarPermissionResultListener currentOnRequestPermissionResultListener;

    /**
     * Receives the outcome of one request as two codes from GRANTED, DENIED and
     * DENIED_AND_NO_ASKED. The first code is for READ_CALENDAR and the second for WRITE_CALENDAR.
     */
    public interface OnRequestCalendarPermissionResultListener {
        void onFinshed(int readPermissionResult, int writePermissionResult);
    }

    /**
     * Check if the app has the calendar permission
     *
     * @return hasPermission
     **/
    public static int hasPermission() {
        // checkSelfPermission answers PERMISSION_GRANTED or PERMISSION_DENIED for each permission.
        // The four branches below map the pair onto one code. For example, read granted and write
        // denied gives ONLY_READ_GRANTED, which is 2, and both denied gives ALL_NOT_GRANTED, which
        // is 4.
        int READ_CALENDAR_GRANTED = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_CALENDAR);
        int WRITE_CALENDAR_GRANTED = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.WRITE_CALENDAR);

        if (READ_CALENDAR_GRANTED == PackageManager.PERMISSION_GRANTED && WRITE_CALENDAR_GRANTED == PackageManager.PERMISSION_GRANTED) {
            return ALL_GRANTED;
        } else if (READ_CALENDAR_GRANTED == PackageManager.PERMISSION_GRANTED && WRITE_CALENDAR_GRANTED != PackageManager.PERMISSION_GRANTED) {
            return ONLY_READ_GRANTED;
        } else if (READ_CALENDAR_GRANTED != PackageManager.PERMISSION_GRANTED && WRITE_CALENDAR_GRANTED == PackageManager.PERMISSION_GRANTED) {
            return ONLY_WRITE_GRANTED;
        } else {
            // Reached only when neither permission is granted, because the three branches above
            // cover every other combination.
            return ALL_NOT_GRANTED;
        }
    }

    /**
     * request the calendar permission
     *
     * @param requestCode
     * @param callback
     */
    public static void requestPermissions(int requestCode, OnRequestCalendarPermissionResultListener callback) {
        // The listener and code are stored before the system dialog opens. The answer arrives
        // later and separately through onRequestPermissionsResult, which finds the caller only
        // through these two static fields.
        currentOnRequestPermissionResultListener = callback;
        currentRequestCode = requestCode;
        // Both permissions go into one request, so one result arrives with two entries.
        // onRequestPermissionsResult compares names in its mixed and all-denied cases rather than
        // assuming the order of this array.
        ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, requestCode);
    }

    /**
     * Classifies one permission that is already known to be denied. The rationale check decides
     * between DENIED and DENIED_AND_NO_ASKED. The same answer is stored under the permission's
     * name in the given preferences, and commit writes it synchronously before the code is
     * returned.
     */
    private static int notGrantedResults(SharedPreferences sp, String permission, boolean isFirstTimeAsking) {
        boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permission);
        if (shouldShowRequestPermissionRationale) {
            //May still need to ask more times
            sp.edit().putBoolean(permission, true).commit();
            return DENIED;
        } else {
            //User chose not to be asked again
            sp.edit().putBoolean(permission, false).commit();
            return DENIED_AND_NO_ASKED;
        }
    }

    /**
     * request calendar permission result
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result is handled only when it carries the code stored by requestPermissions and a
        // listener is set. Any other result is dropped without a callback.
        if (requestCode == currentRequestCode && currentOnRequestPermissionResultListener != null) {
            // Both calendar permissions are requested together, so two results are expected here.
            // With fewer entries the request was cancelled, and both are reported as DENIED.
            if (grantResults.length > 1) {
//                READ_CALENDAR && WRITE_CALENDAR
                SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
                // The two stored flags follow the order of the permissions array, so each one is
                // passed to notGrantedResults together with the permission at the same index.
                boolean shouldRequestFirstPermission = sp.getBoolean(permissions[0], true);
                boolean shouldRequestSecondPermission = sp.getBoolean(permissions[1], true);

                // Both results start as GRANTED. Only a denied permission gets its result replaced
                // by the code from notGrantedResults.
                int readResult = GRANTED;
                int writeResult = GRANTED;
                // Branch order: both granted, then first denied and second granted, then first
                // granted (which implies the second is denied, since both granted was handled
                // first), and finally both denied.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    currentOnRequestPermissionResultListener.onFinshed(readResult, writeResult);
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // First entry denied, second granted. If the granted second entry is
                    // READ_CALENDAR, the read result stays GRANTED; otherwise it comes from the
                    // denied first entry. Example: permissions {READ, WRITE} with grants {denied,
                    // granted} gives readResult from notGrantedResults for READ_CALENDAR, while
                    // writeResult below keeps GRANTED.
                    readResult = TextUtils.equals(permissions[1], Manifest.permission.READ_CALENDAR)
                            ? readResult
                            : notGrantedResults(sp, permissions[0], shouldRequestFirstPermission);

                    // Same test for writing: WRITE_CALENDAR in the granted second slot keeps
                    // GRANTED. Any other name there takes the code computed for permissions[0], so
                    // with the usual {READ, WRITE} order only one notGrantedResults call runs in
                    // this branch.
                    writeResult = TextUtils.equals(permissions[1], Manifest.permission.WRITE_CALENDAR)
                            ? writeResult
                            : notGrantedResults(sp, permissions[0], shouldRequestFirstPermission);
                    currentOnRequestPermissionResultListener.onFinshed(readResult, writeResult);
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // First entry granted, second denied. This is the same matching with the slots
                    // swapped: the name in permissions[0] keeps GRANTED, and the other result
                    // comes from permissions[1] and its stored flag. Example: {READ, WRITE} with
                    // {granted, denied} gives readResult GRANTED and writeResult DENIED or
                    // DENIED_AND_NO_ASKED.
                    readResult = TextUtils.equals(permissions[0], Manifest.permission.READ_CALENDAR)
                            ? readResult
                            : notGrantedResults(sp, permissions[1], shouldRequestSecondPermission);

                    writeResult = TextUtils.equals(permissions[0], Manifest.permission.WRITE_CALENDAR)
                            ? writeResult
                            : notGrantedResults(sp, permissions[1], shouldRequestSecondPermission);
                    currentOnRequestPermissionResultListener.onFinshed(readResult, writeResult);

                } else {
                    // Both denied, so each permission gets its own notGrantedResults call and
                    // preference write. The else arm handles an array ordered write first by
                    // swapping which entry feeds readResult and which feeds writeResult.
                    if (TextUtils.equals(permissions[0], Manifest.permission.READ_CALENDAR)) {
                        readResult = notGrantedResults(sp, permissions[0], shouldRequestFirstPermission);
                        writeResult = notGrantedResults(sp, permissions[1], shouldRequestSecondPermission);
                        currentOnRequestPermissionResultListener.onFinshed(readResult, writeResult);
                    } else {
                        readResult = notGrantedResults(sp, permissions[1], shouldRequestSecondPermission);
                        writeResult = notGrantedResults(sp, permissions[0], shouldRequestFirstPermission);
                        currentOnRequestPermissionResultListener.onFinshed(readResult, writeResult);
                    }

                }
            } else {
                currentOnRequestPermissionResultListener.onFinshed(DENIED, DENIED);
            }
        }
    }

    /**
     * Create a calendar
     *
     * @param account_name                account name
     * @param name                        calendar name
     * @param calendar_displayName        displayName
     * @param calendar_color              color
     * @param ownerAccount                ownerAccount
     * @param calendar_timezone           calendar timeZone
     * @param allowedAttendeeTypes        allowed Attendee Types
     * @param allowedAvailability         allowed Availability
     * @param allowedReminders            allowed Reminders
     * @param calendar_access_level       accessLevel:{@link CalendarContract.CalendarEntity#CAL_ACCESS_READ}{@link CalendarContract.CalendarEntity#CAL_ACCESS_CONTRIBUTOR}{@link CalendarContract.CalendarEntity#CAL_ACCESS_EDITOR}{@link CalendarContract.CalendarEntity#CAL_ACCESS_OWNER}
     * @param calendar_color_index        colorKey
     * @param canModifyTimeZone           canModifyTimeZone
     * @param canOrganizerRespond         canOrganizerRespond
     * @param isPrimary                   isPrimary
     * @param maxReminders                maxReminders
     * @param visible                     if this calendar should be visible to the user
     * @return CalendarId
     */
    public static long insertCalendar(
            String account_name,
            String name,
            String calendar_displayName,
            int calendar_color,
            String ownerAccount,
            String calendar_timezone,
            String allowedAttendeeTypes,
            String allowedAvailability,
            String allowedReminders,
            int calendar_access_level,
            String calendar_color_index,
            boolean canModifyTimeZone,
            boolean canOrganizerRespond,
            boolean isPrimary,
            int maxReminders,
            boolean visible
    ) {
        // Creates a device-local calendar for account_name and returns its row id. The
        // ACCOUNT_TYPE_LOCAL account type means no sync account has to exist.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, account_name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar_displayName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, calendar_color);
        // This owner level does not reach the provider. ContentValues keeps one value per key, so
        // the later put of calendar_access_level replaces it, and the caller's level is what gets
        // stored.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.CalendarEntity.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, calendar_timezone);
        // SYNC_EVENTS set to 1 marks the calendar so its events are kept on the device.
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES, allowedAttendeeTypes);
        values.put(CalendarContract.Calendars.ALLOWED_AVAILABILITY, allowedAvailability);
        values.put(CalendarContract.Calendars.ALLOWED_REMINDERS, allowedReminders);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, calendar_access_level);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR_KEY, calendar_color_index);
        // These booleans are put as Boolean values. queryCalendar reads them back as integers and
        // treats any nonzero value as true.
        values.put(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE, canModifyTimeZone);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, canOrganizerRespond);
        values.put(CalendarContract.Calendars.IS_PRIMARY, isPrimary);
        values.put(CalendarContract.Calendars.MAX_REMINDERS, maxReminders);
        values.put(CalendarContract.Calendars.VISIBLE, visible);
        // The provider lets only sync adapters insert into the Calendars table. The uri therefore
        // carries CALLER_IS_SYNCADAPTER together with the same account name and local type set in
        // the values above.
        Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account_name);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        Uri uri = cr.insert(builder.build(), values);
        // The new calendar id is the last path segment of the returned uri, or 0 when the
        // provider returns no uri.
        return uri != null ? ContentUris.parseId(uri) : 0;
    }

    /**
     * Delete a calendar
     *
     * @param calendarId CalendarId
     * @return result
     */
    public static boolean deleteCalendar(long calendarId) {
        // Deletes by id on the plain Calendars uri, with no selection. The result is true when at
        // least one row was removed, so an unknown id gives false.
        int rows = UnityPlayer.currentActivity.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId), null, null);
        return rows > 0;
    }

    /**
     * Edit a calendar
     *
     * @param calendarId                   CalendarId
     * @param account_name                 account name
     * @param calendar_name                calendar_name
     * @param calendar_displayName         calendar_displayName
     * @param calendar_color               calendar_color
     * @param calendar_ownerAccount        calendar_ownerAccount
     * @param calendar_timezone            calendar_timezone
     * @return result
     */
    public static boolean updateCalendar(
            long calendarId,
            String account_name,
            String calendar_name,
            String calendar_displayName,
            int calendar_color,
            String calendar_ownerAccount,
            String calendar_timezone
    ) {
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        // Appending the id to the Calendars uri limits the update to that one row. The account and
        // sync adapter parameters are added to this same uri further down.
        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, calendar_name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar_displayName);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, calendar_color);
        // Every update resets the access level to owner and SYNC_EVENTS to 1, whatever the
        // calendar held before. Colors, names, owner and time zone are replaced with the
        // arguments, including nulls.
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.CalendarEntity.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendar_ownerAccount);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, calendar_timezone);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        Uri.Builder builder = updateUri.buildUpon();
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account_name);
        builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
        // The id in the uri picks the row, so no selection is passed. True means at least one row
        // changed.
        int rows = cr.update(builder.build(), values, null, null);
        return rows > 0;
    }

    /**
     * Query a calendar
     *
     * @param calendarId calendarId
     * @return calendar, or null if not found
     */
    public static GPCCalendar queryCalendar(long calendarId) {
        // Reads one calendar row by id and copies its columns into a GPCCalendar. It returns null
        // when the query gives no cursor or no row.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        // The projection lists every column copied below. Because each read is guarded by
        // getColumnIndex, a column missing from the cursor just leaves its default value.
        String[] columnsToRetrieve = new String[]{
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.CALENDAR_COLOR,
                CalendarContract.Calendars.OWNER_ACCOUNT,
                CalendarContract.Calendars.CALENDAR_TIME_ZONE,
                CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES,
                CalendarContract.Calendars.ALLOWED_AVAILABILITY,
                CalendarContract.Calendars.ALLOWED_REMINDERS,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CALENDAR_COLOR_KEY,
                CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE,
                CalendarContract.Calendars.CAN_ORGANIZER_RESPOND,
                CalendarContract.Calendars.IS_PRIMARY,
                CalendarContract.Calendars.MAX_REMINDERS,
                CalendarContract.Calendars.VISIBLE,
        };

        Uri readUri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId);
        Cursor cursor = cr.query(readUri, columnsToRetrieve, null, null, null);
        // The response object is created up front but returned only when a row exists. On the
        // not-found path it is discarded.
        GPCCalendar response = new GPCCalendar();
        // moveToFirst returns false for an empty cursor, which is how an unknown calendar id is
        // detected.
        if (cursor != null && cursor.moveToFirst()) {
            // Retrieve calendar details
            String account_name = null;
            String name = null;
            String display_name = null;
            String ownerAccount = null;
            String calendarTimeZone = null;
            String allowedAttendeeTypes = null;
            String allowedAvailability = null;
            String allowedReminders = null;
            String calendarColorKey = null;
            // Numbers and booleans default to 0 and false, and strings to null. A missing column
            // therefore looks the same as a stored zero or null.
            int calendarAccessLevel = 0;
            int calendarColor = 0;
            int maxReminders = 0;
            boolean canModifyTimeZone = false;
            boolean canOrganizerRespond = false;
            boolean isPrimary = false;
            boolean visible = false;
            int accountNameIndex = cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME);
            if (accountNameIndex != -1) {
                account_name = cursor.getString(accountNameIndex);
            }
            int nameIndex = cursor.getColumnIndex(CalendarContract.Calendars.NAME);
            if (nameIndex != -1) {
                name = cursor.getString(nameIndex);
            }
            int calendarDisplayNameIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
            if (calendarDisplayNameIndex != -1) {
                display_name = cursor.getString(calendarDisplayNameIndex);
            }
            int calendarColorIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
            if (calendarColorIndex != -1) {
                calendarColor = cursor.getInt(calendarColorIndex);
            }
            int ownerAccountIndex = cursor.getColumnIndex(CalendarContract.Calendars.OWNER_ACCOUNT);
            if (ownerAccountIndex != -1) {
                ownerAccount = cursor.getString(ownerAccountIndex);
            }
            int calendarTimeZoneIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_TIME_ZONE);
            if (calendarTimeZoneIndex != -1) {
                calendarTimeZone = cursor.getString(calendarTimeZoneIndex);
            }
            int allowedAttendeeTypesIndex = cursor.getColumnIndex(CalendarContract.Calendars.ALLOWED_ATTENDEE_TYPES);
            if (allowedAttendeeTypesIndex != -1) {
                allowedAttendeeTypes = cursor.getString(allowedAttendeeTypesIndex);
            }
            int allowedAvailabilityIndex = cursor.getColumnIndex(CalendarContract.Calendars.ALLOWED_AVAILABILITY);
            if (allowedAvailabilityIndex != -1) {
                allowedAvailability = cursor.getString(allowedAvailabilityIndex);
            }
            int allowedRemindersIndex = cursor.getColumnIndex(CalendarContract.Calendars.ALLOWED_REMINDERS);
            if (allowedRemindersIndex != -1) {
                allowedReminders = cursor.getString(allowedRemindersIndex);
            }
            int calendarAccessLevelIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL);
            if (calendarAccessLevelIndex != -1) {
                calendarAccessLevel = cursor.getInt(calendarAccessLevelIndex);
            }
            int calendarColorKeyIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR_KEY);
            if (calendarColorKeyIndex != -1) {
                calendarColorKey = cursor.getString(calendarColorKeyIndex);
            }
            int canModifyTimeZoneIndex = cursor.getColumnIndex(CalendarContract.Calendars.CAN_MODIFY_TIME_ZONE);
            if (canModifyTimeZoneIndex != -1) {
                // The provider stores these flags as integers. Comparing with 0 turns any nonzero
                // value into true.
                canModifyTimeZone = cursor.getInt(canModifyTimeZoneIndex) != 0;
            }
            int canOrganizerRespondIndex = cursor.getColumnIndex(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND);
            if (canOrganizerRespondIndex != -1) {
                canOrganizerRespond = cursor.getInt(canOrganizerRespondIndex) != 0;
            }
            int isPrimaryIndex = cursor.getColumnIndex(CalendarContract.Calendars.IS_PRIMARY);
            if (isPrimaryIndex != -1) {
                isPrimary = cursor.getInt(isPrimaryIndex) != 0;
            }
            int maxRemindersIndex = cursor.getColumnIndex(CalendarContract.Calendars.MAX_REMINDERS);
            if (maxRemindersIndex != -1) {
                maxReminders = cursor.getInt(maxRemindersIndex);
            }
            int visibleIndex = cursor.getColumnIndex(CalendarContract.Calendars.VISIBLE);
            if (visibleIndex != -1) {
                visible = cursor.getInt(visibleIndex) != 0;
            }

            // Log
            LogUtils.d(TAG, "ID: " + calendarId);
            LogUtils.d(TAG, "Account Name: " + account_name);
            LogUtils.d(TAG, "Name: " + name);
            LogUtils.d(TAG, "Display Name: " + display_name);
            LogUtils.d(TAG, "CalendarColor: " + calendarColor);
            LogUtils.d(TAG, "OwnerAccount: " + ownerAccount);
            LogUtils.d(TAG, "CalendarTimeZone: " + calendarTimeZone);
            LogUtils.d(TAG, "allowedAttendeeTypes: " + allowedAttendeeTypes);
            LogUtils.d(TAG, "allowedAvailability: " + allowedAvailability);
            LogUtils.d(TAG, "allowedReminders: " + allowedReminders);
            LogUtils.d(TAG, "calendarAccessLevel: " + calendarAccessLevel);
            LogUtils.d(TAG, "calendarColorKey: " + calendarColorKey);
            LogUtils.d(TAG, "canModifyTimeZone: " + canModifyTimeZone);
            LogUtils.d(TAG, "canOrganizerRespond: " + canOrganizerRespond);
            LogUtils.d(TAG, "isPrimary: " + isPrimary);
            LogUtils.d(TAG, "maxReminders: " + maxReminders);
            LogUtils.d(TAG, "visible: " + visible);

            // Set values to response object
            response.id = calendarId;
            response.accountName = account_name;
            response.name = name;
            response.displayName = display_name;
            response.calendarColor = calendarColor;
            response.ownerAccount = ownerAccount;
            response.calendarTimeZone = calendarTimeZone;
            response.allowedAttendeeTypes = allowedAttendeeTypes;
            response.allowedAvailability = allowedAvailability;
            response.allowedReminders = allowedReminders;
            response.calendarAccessLevel = calendarAccessLevel;
            response.calendarColorKey = calendarColorKey;
            response.canModifyTimeZone = canModifyTimeZone;
            response.canOrganizerRespond = canOrganizerRespond;
            response.isPrimary = isPrimary;
            response.maxReminders = maxReminders;
            response.visible = visible;
            // The cursor is closed on this found path before returning, and on the not-found path
            // just below, so neither path leaves it open.
            cursor.close();
            return response;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Create a event
     *
     * @param serverCalendarId        ServerCalendarId
     * @param beginTime               BeginTime
     * @param endTime                 EndTime
     * @param title                   Title
     * @param description             Description
     * @param eventTimeZone           EventTimeZone
     * @param eventLocation           EventLocation
     * @param accessLevel             The visibility level of the event
     * @param allDay                  AllDay
     * @param availabilityType        Availability
     * @param customAppPackage        CustomAppPackage
     * @param customAppUri            CustomAppUri
     * @param displayColorType        DisplayColor
     * @param duration                Duration
     * @param colorType               EventColor
     * @param colorKey                EventColor_index
     * @param eventEndTimeZone        EventEndTimezone
     * @param exdate                  Exdate
     * @param exrule                  Exrule
     * @param guestsCanInviteOthers   GuestsCanInviteOthers
     * @param guestsCanModify         GuestsCanModify
     * @param guestsCanSeeGuests      GuestsCanSeeGuests
     * @param hasAlarm                HasAlarm
     * @param hasAttendeeData         HasAttendeeData
     * @param hasExtendedProperties   HasExtendedProperties
     * @param isOrganizer             IsOrganizer
     * @param lastDate                LastDate
     * @param lastSynced              LastSynced
     * @param organizer               Organizer
     * @param originalAllDay          OriginalAllDay
     * @param originalId              OriginalId
     * @param originalInstanceTime    OriginalInstanceTime
     * @param originalAyncId          OriginalAyncId
     * @param rdate                   Rdate
     * @param rrule                   Rrule
     * @param selfAttendeeStatus      SelfAttendeeStatus
     * @param status                  Status
     * @param syncData1               SyncData1
     * @param syncData2               SyncData2
     * @param syncData3               SyncData3
     * @param syncData4               SyncData4
     * @param syncData5               SyncData5
     * @param syncData6               SyncData6
     * @param syncData7               SyncData7
     * @param syncData8               SyncData8
     * @param syncData9               SyncData9
     * @param syncData10              SyncData10
     * @param uid2445                 Uid2445
     * @return EventId
     */
    public static long insertEvent(
            long serverCalendarId,
            long beginTime,
            long endTime,
            String title,
            String description,
            String eventTimeZone,
            String eventLocation,
            int accessLevel,
            boolean allDay,
            int availabilityType,
            String customAppPackage,
            String customAppUri,
            int displayColorType,
            String duration,
            int colorType,
            String colorKey,
            String eventEndTimeZone,
            String exdate,
            String exrule,
            boolean guestsCanInviteOthers,
            boolean guestsCanModify,
            boolean guestsCanSeeGuests,
            boolean hasAlarm,
            boolean hasAttendeeData,
            boolean hasExtendedProperties,
            String isOrganizer,
            long lastDate,
            boolean lastSynced,
            String organizer,
            boolean originalAllDay,
            String originalId,
            long originalInstanceTime,
            String originalAyncId,
            String rdate,
            String rrule,
            int selfAttendeeStatus,
            int status,
            String syncData1,
            String syncData2,
            String syncData3,
            String syncData4,
            String syncData5,
            String syncData6,
            String syncData7,
            String syncData8,
            String syncData9,
            String syncData10,
            String uid2445
    ) {
        // Builds one event row from the arguments and returns its new id, or 0 when the provider
        // returns no uri.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;

        ContentValues values = new ContentValues();
        // CALENDAR_ID is always set. It links the event to an existing calendar row, such as an id
        // returned by insertCalendar.
        values.put(CalendarContract.Events.CALENDAR_ID, serverCalendarId);

        // basic information
        if (title != null && !title.isEmpty()) {
            values.put(CalendarContract.Events.TITLE, title);
        }
        if (description != null && !description.isEmpty()) {
            values.put(CalendarContract.Events.DESCRIPTION, description);
        }
        if (eventLocation != null && !eventLocation.isEmpty()) {
            values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        }
        if (eventTimeZone != null && !eventTimeZone.isEmpty()) {
            values.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimeZone);
        }

        // time settings
        values.put(CalendarContract.Events.DTSTART, beginTime); // start time
        // A negative endTime leaves DTEND out, for example -1 together with a DURATION string.
        // Zero and every positive value are stored as the end time.
        if (endTime >= 0) {
            values.put(CalendarContract.Events.DTEND, endTime); // end time
        }

        // all-day event
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);

        // other settings
        values.put(CalendarContract.Events.ACCESS_LEVEL, accessLevel);
        values.put(CalendarContract.Events.AVAILABILITY, availabilityType);
        if (customAppPackage != null && !customAppPackage.isEmpty()) {
            values.put(CalendarContract.Events.CUSTOM_APP_PACKAGE, customAppPackage);
        }
        if (customAppUri != null && !customAppUri.isEmpty()) {
            values.put(CalendarContract.Events.CUSTOM_APP_URI, customAppUri);
        }
        if (duration != null && !duration.isEmpty()) {
            values.put(CalendarContract.Events.DURATION, duration);
        }
        // EVENT_COLOR is written even when colorKey is empty. The key itself is stored only when
        // one is present.
        values.put(CalendarContract.Events.EVENT_COLOR, colorType);
        if (colorKey != null && !colorKey.isEmpty()) {
            values.put(CalendarContract.Events.EVENT_COLOR_KEY, colorKey);
        }
        if (eventEndTimeZone != null && !eventEndTimeZone.isEmpty()) {
            values.put(CalendarContract.Events.EVENT_END_TIMEZONE, eventEndTimeZone);
        }
        if (exdate != null && !exdate.isEmpty()) {
            values.put(CalendarContract.Events.EXDATE, exdate);
        }
        if (exrule != null && !exrule.isEmpty()) {
            values.put(CalendarContract.Events.EXRULE, exrule);
        }
        // These boolean flags are always written exactly as passed, with no default applied here.
        values.put(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS, guestsCanInviteOthers);
        values.put(CalendarContract.Events.GUESTS_CAN_MODIFY, guestsCanModify);
        values.put(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS, guestsCanSeeGuests);
        values.put(CalendarContract.Events.HAS_ALARM, hasAlarm);
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, hasAttendeeData);
        values.put(CalendarContract.Events.HAS_EXTENDED_PROPERTIES, hasExtendedProperties);
        // isOrganizer arrives as a string and is stored only when it is non-empty. queryEvent
        // reads the column back as a string too.
        if (isOrganizer != null && !isOrganizer.isEmpty()) {
            values.put(CalendarContract.Events.IS_ORGANIZER, isOrganizer);
        }
        // LAST_DATE and LAST_SYNCED are always written, even when they are 0 or false.
        values.put(CalendarContract.Events.LAST_DATE, lastDate);
        values.put(CalendarContract.Events.LAST_SYNCED, lastSynced);
        if (organizer != null && !organizer.isEmpty()) {
            values.put(CalendarContract.Events.ORGANIZER, organizer);
        }
        values.put(CalendarContract.Events.ORIGINAL_ALL_DAY, originalAllDay ? 1 : 0);
        if (originalId != null && !originalId.isEmpty()) {
            values.put(CalendarContract.Events.ORIGINAL_ID, originalId);
        }
        // ORIGINAL_INSTANCE_TIME is stored only for a positive value. Zero or a negative value
        // means no original instance time is sent.
        if (originalInstanceTime > 0) {
            values.put(CalendarContract.Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime);
        }
        if (originalAyncId != null && !originalAyncId.isEmpty()) {
            values.put(CalendarContract.Events.ORIGINAL_SYNC_ID, originalAyncId);
        }
        if (rdate != null && !rdate.isEmpty()) {
            values.put(CalendarContract.Events.RDATE, rdate);
        }
        if (rrule != null && !rrule.isEmpty()) {
            values.put(CalendarContract.Events.RRULE, rrule);
        }
        values.put(CalendarContract.Events.SELF_ATTENDEE_STATUS, selfAttendeeStatus);
        values.put(CalendarContract.Events.STATUS, status);
        if (uid2445 != null && !uid2445.isEmpty()) {
            values.put(CalendarContract.Events.UID_2445, uid2445);
        }
        if (syncData1 != null && !syncData1.isEmpty()) {
            values.put(CalendarContract.Events.SYNC_DATA1, syncData1);
        }

        // insert into calendar
        long myEventsId = 0;
        // The plain Events uri is used here. Unlike the calendar insert, this call adds no sync
        // adapter parameters.
        Uri eventUri = cr.insert(uri, values);
        if (eventUri != null) {
            // read event id
            myEventsId = Long.parseLong(eventUri.getLastPathSegment());
            LogUtils.d(TAG, "Event ID: " + myEventsId);
        }
        // Stays 0 when insert returned no uri, so callers can treat 0 as a failed insert.
        return myEventsId;
    }

    /**
     * Delete a event
     *
     * @param eventId EventId
     * @return result
     */
    public static boolean deleteEvent(long eventId) {
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        // Deletes the event with this id. True means at least one row was removed.
        int rows = cr.delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null);
        return rows > 0;
    }

    /**
     * Edit a event
     *
     * @param eventId          EventId
     * @param beginTime        BeginTime
     * @param endTime          EndTime
     * @param title            Title
     * @param description      Description
     * @param eventTimeZone    EventTimeZone
     * @param eventLocation    EventLocation
     * @return result
     */
    public static boolean updateEvent(
            long eventId,
            long beginTime,
            long endTime,
            String title,
            String description,
            String eventTimeZone,
            String eventLocation) {
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        // The id in the uri selects the row, so the update passes no selection.
        Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);

        ContentValues values = new ContentValues();
        // All six columns are written unconditionally, unlike insertEvent. A null title,
        // description, location or time zone stores null, and a negative endTime is stored as the
        // end.
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimeZone);
        values.put(CalendarContract.Events.DTSTART, beginTime);
        values.put(CalendarContract.Events.DTEND, endTime);

        // True when a row with this id existed and was changed.
        int rows = cr.update(updateUri, values, null, null);
        return rows > 0;
    }

    /**
     * Query a event
     *
     * @param eventId EventId
     * @return GPCEvent
     */
    public static GPCEvent queryEvent(long eventId) {
        // Reads one event row by id into a GPCEvent. Unlike queryCalendar it never returns null:
        // with no cursor or no row, the new object comes back without any field set here.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();

        // The projection matches the columns copied below. DISPLAY_COLOR is read here although
        // insertEvent does not write it.
        String[] columnsToRetrieve = new String[]{
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.EVENT_TIMEZONE,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,

                CalendarContract.Events.ACCESS_LEVEL,
                CalendarContract.Events.ALL_DAY,
                CalendarContract.Events.AVAILABILITY,
                CalendarContract.Events.CUSTOM_APP_PACKAGE,
                CalendarContract.Events.CUSTOM_APP_URI,
                CalendarContract.Events.DISPLAY_COLOR,
                CalendarContract.Events.DURATION,
                CalendarContract.Events.EVENT_COLOR,
                CalendarContract.Events.EVENT_COLOR_KEY,
                CalendarContract.Events.EVENT_END_TIMEZONE,
                CalendarContract.Events.EXDATE,
                CalendarContract.Events.EXRULE,
                CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS,
                CalendarContract.Events.GUESTS_CAN_MODIFY,
                CalendarContract.Events.GUESTS_CAN_SEE_GUESTS,
                CalendarContract.Events.HAS_ALARM,
                CalendarContract.Events.HAS_ATTENDEE_DATA,
                CalendarContract.Events.HAS_EXTENDED_PROPERTIES,
                CalendarContract.Events.IS_ORGANIZER,
                CalendarContract.Events.LAST_DATE,
                CalendarContract.Events.LAST_SYNCED,
                CalendarContract.Events.ORGANIZER,
                CalendarContract.Events.ORIGINAL_ALL_DAY,
                CalendarContract.Events.ORIGINAL_ID,
                CalendarContract.Events.ORIGINAL_INSTANCE_TIME,
                CalendarContract.Events.ORIGINAL_SYNC_ID,
                CalendarContract.Events.RDATE,
                CalendarContract.Events.RRULE,
                CalendarContract.Events.SELF_ATTENDEE_STATUS,
                CalendarContract.Events.STATUS,
                CalendarContract.Events.SYNC_DATA1,
                CalendarContract.Events.SYNC_DATA2,
                CalendarContract.Events.SYNC_DATA3,
                CalendarContract.Events.SYNC_DATA4,
                CalendarContract.Events.SYNC_DATA5,
                CalendarContract.Events.SYNC_DATA6,
                CalendarContract.Events.SYNC_DATA7,
                CalendarContract.Events.SYNC_DATA8,
                CalendarContract.Events.SYNC_DATA9,
                CalendarContract.Events.SYNC_DATA10,
                CalendarContract.Events.UID_2445,
        };

        Uri readUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        Cursor cursor = cr.query(readUri, columnsToRetrieve, null, null, null);
        // The event object is created before the query and returned on every path, whether or not
        // a row was found.
        GPCEvent event = new GPCEvent();
        // moveToFirst returns false when no event has this id, and then none of the reads below
        // run.
        if (cursor != null && cursor.moveToFirst()) {
            // Retrieve event details
            // basic information
            long calendarId = 0; // CalendarId

            String title = null; // Title
            String description = null; // Description
            String eventLocation = null; // eventLocation
            String eventTimezone = null; // eventTimezone

            // time settings
            long dtStart = 0; // start time
            long dtEnd = 0; // end time

            // other settings
            int accessLevel = 0; // The visibility level of the event
            boolean allDay = false; // All-day event
            int availability = 0; // Availability
            String customAppPackage = null; // Custom app
            String customAppUri = null; // Custom app uri
            int displayColor = 0; // Display color
            String duration = null; // Duration
            int eventColor = 0; // Event color
            String eventColorkey = null; // Event color key
            String eventEndTimezone = null; //Event end time zone
            String exdate = null; // exdate
            String exrule = null; // exrule
            boolean guestsCanInviteOthers = false; // Guests can invite others
            boolean guestsCanModify = false; // guestsCanModify
            boolean guestsCanSeeGuests = false; // guestsCanSeeGuests
            boolean hasAlarm = false; // Has alarm
            boolean hasAttendeeData = false; // Has attendee data
            boolean hasExtendedProperties = false; // Has extended properties
            String isOrganizer = null; // isOrganizer
            long lastDate = 0; // lastDate
            boolean lastSynced = false; // lastSynced
            String organizer = null; // Organizer
            boolean originalAllDay = false; // Original all-day event
            String originalId = null; // Original id
            long originalInstanceTime = 0; // Original instance time
            String originalAyncId = null; // Original sync ID
            String rdate = null; // rdate
            String rrule = null; // rrule
            int selfAttendeeStatus = 0; // Self attendee status
            int eventStatuse = 0; // Event status
            String syncData1 = null; // syncData1
            String syncData2 = null; // syncData2
            String syncData3 = null; // syncData3
            String syncData4 = null; // syncData4
            String syncData5 = null; // syncData5
            String syncData6 = null; // syncData6
            String syncData7 = null; // syncData7
            String syncData8 = null; // syncData8
            String syncData9 = null; // syncData9
            String syncData10 = null; // syncData10
            String uid2445 = null; // uid2445

            // Each column index is looked up by name and checked against -1. A column the provider
            // does not return keeps its default instead of causing an exception.
            int calendarIdIndex = cursor.getColumnIndex(CalendarContract.Events.CALENDAR_ID);
            if (calendarIdIndex != -1) {
                calendarId = cursor.getLong(calendarIdIndex);
            }

            int titleIndex = cursor.getColumnIndex(CalendarContract.Events.TITLE);
            if (titleIndex != -1) {
                title = cursor.getString(titleIndex);
            }

            int descriptionIndex = cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION);
            if (descriptionIndex != -1) {
                description = cursor.getString(descriptionIndex);
            }

            int eventLocationIndex = cursor.getColumnIndex(CalendarContract.Events.EVENT_LOCATION);
            if (eventLocationIndex != -1) {
                eventLocation = cursor.getString(eventLocationIndex);
            }

            int eventTimezoneIndex = cursor.getColumnIndex(CalendarContract.Events.EVENT_TIMEZONE);
            if (eventTimezoneIndex != -1) {
                eventTimezone = cursor.getString(eventTimezoneIndex);
            }

            int dtstartIndex = cursor.getColumnIndex(CalendarContract.Events.DTSTART);
            if (dtstartIndex != -1) {
                dtStart = cursor.getLong(dtstartIndex);
            }

            int dtendIndex = cursor.getColumnIndex(CalendarContract.Events.DTEND);
            if (dtendIndex != -1) {
                dtEnd = cursor.getLong(dtendIndex);
            }

            int accessLevelIndex = cursor.getColumnIndex(CalendarContract.Events.ACCESS_LEVEL);
            if (accessLevelIndex != -1) {
                accessLevel = cursor.getInt(accessLevelIndex);
            }

            int allDayIndex = cursor.getColumnIndex(CalendarContract.Events.ALL_DAY);
            if (allDayIndex != -1) {
                // Integer flag columns become booleans by comparing with 0, mirroring how
                // insertEvent stores them.
                allDay = cursor.getInt(allDayIndex) != 0;
            }

            int availabilityIndex = cursor.getColumnIndex(CalendarContract.Events.AVAILABILITY);
            if (availabilityIndex != -1) {
                availability = cursor.getInt(availabilityIndex);
            }


            int customAppPackageIndex = cursor.getColumnIndex(CalendarContract.Events.CUSTOM_APP_PACKAGE);
            if (customAppPackageIndex != -1) {
                customAppPackage = cursor.getString(customAppPackageIndex);
            }

            int customAppUriIndex = cursor.getColumnIndex(CalendarContract.Events.CUSTOM_APP_URI);
            if (customAppUriIndex != -1) {
                customAppUri = cursor.getString(customAppUriIndex);
            }

            int displayColorIndex = cursor.getColumnIndex(CalendarContract.Events.DISPLAY_COLOR);
            if (displayColorIndex != -1) {
                displayColor = cursor.getInt(displayColorIndex);
            }

            int durationIndex = cursor.getColumnIndex(CalendarContract.Events.DURATION);
            if (durationIndex != -1) {
                duration = cursor.getString(durationIndex);
            }

            int eventColorIndex = cursor.getColumnIndex(CalendarContract.Events.EVENT_COLOR);
            if (eventColorIndex != -1) {
                eventColor = cursor.getInt(eventColorIndex);
            }

            int eventColorKeyIndex = cursor.getColumnIndex(CalendarContract.Events.EVENT_COLOR_KEY);
            if (eventColorKeyIndex != -1) {
                eventColorkey = cursor.getString(eventColorKeyIndex);
            }

            int eventEndTimezoneIndex = cursor.getColumnIndex(CalendarContract.Events.EVENT_END_TIMEZONE);
            if (eventEndTimezoneIndex != -1) {
                eventEndTimezone = cursor.getString(eventEndTimezoneIndex);
            }

            int exdateIndex = cursor.getColumnIndex(CalendarContract.Events.EXDATE);
            if (exdateIndex != -1) {
                exdate = cursor.getString(exdateIndex);
            }

            int exruleIndex = cursor.getColumnIndex(CalendarContract.Events.EXRULE);
            if (exruleIndex != -1) {
                exrule = cursor.getString(exruleIndex);
            }

            int guestsCanInviteOthersIndex = cursor.getColumnIndex(CalendarContract.Events.GUESTS_CAN_INVITE_OTHERS);
            if (guestsCanInviteOthersIndex != -1) {
                guestsCanInviteOthers = cursor.getInt(guestsCanInviteOthersIndex) != 0;
            }

            int guestsCanModifyIndex = cursor.getColumnIndex(CalendarContract.Events.GUESTS_CAN_MODIFY);
            if (guestsCanModifyIndex != -1) {
                guestsCanModify = cursor.getInt(guestsCanModifyIndex) != 0;
            }

            int guestsCanSeeGuestsIndex = cursor.getColumnIndex(CalendarContract.Events.GUESTS_CAN_SEE_GUESTS);
            if (guestsCanSeeGuestsIndex != -1) {
                guestsCanSeeGuests = cursor.getInt(guestsCanSeeGuestsIndex) != 0;
            }

            int hasAlarmIndex = cursor.getColumnIndex(CalendarContract.Events.HAS_ALARM);
            if (hasAlarmIndex != -1) {
                hasAlarm = cursor.getInt(hasAlarmIndex) != 0;
            }

            int hasAttendeeDataIndex = cursor.getColumnIndex(CalendarContract.Events.HAS_ATTENDEE_DATA);
            if (hasAttendeeDataIndex != -1) {
                hasAttendeeData = cursor.getInt(hasAttendeeDataIndex) != 0;
            }

            int hasExtendedPropertiesIndex = cursor.getColumnIndex(CalendarContract.Events.HAS_EXTENDED_PROPERTIES);
            if (hasExtendedPropertiesIndex != -1) {
                hasExtendedProperties = cursor.getInt(hasExtendedPropertiesIndex) != 0;
            }

            // IS_ORGANIZER is read as a string, matching the string insertEvent stores.
            int isOrganizerIndex = cursor.getColumnIndex(CalendarContract.Events.IS_ORGANIZER);
            if (isOrganizerIndex != -1) {
                isOrganizer = cursor.getString(isOrganizerIndex);
            }

            int lastDateIndex = cursor.getColumnIndex(CalendarContract.Events.LAST_DATE);
            if (lastDateIndex != -1) {
                lastDate = cursor.getLong(lastDateIndex);
            }

            int lastSyncedIndex = cursor.getColumnIndex(CalendarContract.Events.LAST_SYNCED);
            if (lastSyncedIndex != -1) {
                lastSynced = cursor.getInt(lastSyncedIndex) != 0;
            }

            int organizerIndex = cursor.getColumnIndex(CalendarContract.Events.ORGANIZER);
            if (organizerIndex != -1) {
                organizer = cursor.getString(organizerIndex);
            }

            int originalAllDayIndex = cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_ALL_DAY);
            if (originalAllDayIndex != -1) {
                originalAllDay = cursor.getInt(originalAllDayIndex) != 0;
            }

            int originalIdIndex = cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_ID);
            if (originalIdIndex != -1) {
                originalId = cursor.getString(originalIdIndex);
            }

            int originalInstanceTimeIndex = cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_INSTANCE_TIME);
            if (originalInstanceTimeIndex != -1) {
                originalInstanceTime = cursor.getLong(originalInstanceTimeIndex);
            }

            int originalSyncIdIndex = cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_SYNC_ID);
            if (originalSyncIdIndex != -1) {
                originalAyncId = cursor.getString(originalSyncIdIndex);
            }

            int rdateIndex = cursor.getColumnIndex(CalendarContract.Events.RDATE);
            if (rdateIndex != -1) {
                rdate = cursor.getString(rdateIndex);
            }

            int rruleIndex = cursor.getColumnIndex(CalendarContract.Events.RRULE);
            if (rruleIndex != -1) {
                rrule = cursor.getString(rruleIndex);
            }

            int selfAttendeeStatusIndex= cursor.getColumnIndex(CalendarContract.Events.SELF_ATTENDEE_STATUS);
            if (selfAttendeeStatusIndex != -1) {
                selfAttendeeStatus = cursor.getInt(selfAttendeeStatusIndex);
            }
            int statusIndex = cursor.getColumnIndex(CalendarContract.Events.STATUS);
            if (statusIndex != -1) {
                eventStatuse = cursor.getInt(statusIndex);
            }

            int syncData1Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA1);
            if (syncData1Index != -1) {
                syncData1 = cursor.getString(syncData1Index);
            }

            int syncData2Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA2);
            if (syncData2Index != -1) {
                syncData2 = cursor.getString(syncData2Index);
            }

            int syncData3Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA3);
            if (syncData3Index != -1) {
                syncData3 = cursor.getString(syncData3Index);
            }

            int syncData4Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA4);
            if (syncData4Index != -1) {
                syncData4 = cursor.getString(syncData4Index);
            }

            int syncData5Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA5);
            if (syncData5Index != -1) {
                syncData5 = cursor.getString(syncData5Index);
            }

            int syncData6Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA6);
            if (syncData6Index != -1) {
                syncData6 = cursor.getString(syncData6Index);
            }

            int syncData7Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA7);
            if (syncData7Index != -1) {
                syncData7 = cursor.getString(syncData7Index);
            }

            int syncData8Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA8);
            if (syncData8Index != -1) {
                syncData8 = cursor.getString(syncData8Index);
            }

            int syncData9Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA9);
            if (syncData9Index != -1) {
                syncData9 = cursor.getString(syncData9Index);
            }

            int syncData10Index = cursor.getColumnIndex(CalendarContract.Events.SYNC_DATA10);
            if (syncData10Index != -1) {
                syncData10 = cursor.getString(syncData10Index);
            }

            int uid2445Index = cursor.getColumnIndex(CalendarContract.Events.UID_2445);
            if (uid2445Index != -1) {
                uid2445 = cursor.getString(uid2445Index);
            }

            // Log
            LogUtils.d(TAG, "Event ID: " + eventId);
            LogUtils.d(TAG, "CalendarId: " + calendarId);

            LogUtils.d(TAG, "Title: " + title);
            LogUtils.d(TAG, "Description: " + description);
            LogUtils.d(TAG, "eventLocation: " + eventLocation);
            LogUtils.d(TAG, "eventTimezone: " + eventTimezone);

            LogUtils.d(TAG, "Start Time: " + dtStart);
            LogUtils.d(TAG, "End Time: " + dtEnd);

            LogUtils.d(TAG, "accessLevel: " + accessLevel);
            LogUtils.d(TAG, "allDay: " + allDay);
            LogUtils.d(TAG, "availability: " + availability);
            LogUtils.d(TAG, "customAppPackage: " + customAppPackage);
            LogUtils.d(TAG, "customAppUri: " + customAppUri);
            LogUtils.d(TAG, "displayColor: " + displayColor);
            LogUtils.d(TAG, "duration: " + duration);
            LogUtils.d(TAG, "eventColor: " + eventColor);
            LogUtils.d(TAG, "eventColorKey: " + eventColorkey);
            LogUtils.d(TAG, "eventEndTimezone: " + eventEndTimezone);
            LogUtils.d(TAG, "exdate: " + exdate);
            LogUtils.d(TAG, "exrule: " + exrule);
            LogUtils.d(TAG, "guestsCanInviteOthers: " + guestsCanInviteOthers);
            LogUtils.d(TAG, "guestsCanModify: " + guestsCanModify);
            LogUtils.d(TAG, "guestsCanSeeGuests: " + guestsCanSeeGuests);
            LogUtils.d(TAG, "hasAlarm: " + hasAlarm);
            LogUtils.d(TAG, "hasAttendeeData: " + hasAttendeeData);
            LogUtils.d(TAG, "hasExtendedProperties: " + hasExtendedProperties);
            LogUtils.d(TAG, "isOrganizer: " + isOrganizer);
            LogUtils.d(TAG, "lastDate: " + lastDate);
            LogUtils.d(TAG, "lastSynced: " + lastSynced);
            LogUtils.d(TAG, "organizer: " + organizer);
            LogUtils.d(TAG, "originalAllDay: " + originalAllDay);
            LogUtils.d(TAG, "originalId: " + originalId);
            LogUtils.d(TAG, "originalInstanceTime: " + originalInstanceTime);
            LogUtils.d(TAG, "originalAyncId: " + originalAyncId);
            LogUtils.d(TAG, "rdate: " + rdate);
            LogUtils.d(TAG, "rrule: " + rrule);
            LogUtils.d(TAG, "selfAttendeeStatus: " + selfAttendeeStatus);
            LogUtils.d(TAG, "eventStatus: " + eventStatuse);
            LogUtils.d(TAG, "syncData1: " + syncData1);
            LogUtils.d(TAG, "syncData2: " + syncData2);
            LogUtils.d(TAG, "syncData3: " + syncData3);
            LogUtils.d(TAG, "syncData4: " + syncData4);
            LogUtils.d(TAG, "syncData5: " + syncData5);
            LogUtils.d(TAG, "syncData6: " + syncData6);
            LogUtils.d(TAG, "syncData7: " + syncData7);
            LogUtils.d(TAG, "syncData8: " + syncData8);
            LogUtils.d(TAG, "syncData9: " + syncData9);
            LogUtils.d(TAG, "syncData10: " + syncData10);
            LogUtils.d(TAG, "uid2445: " + uid2445);

            // Set values to response object
            event.eventId = eventId;
            event.calendarId = calendarId;
            event.title = title;
            event.description = description;
            event.eventLocation = eventLocation;
            event.eventTimezone = eventTimezone;
            event.startTime = dtStart;
            event.endTime = dtEnd;
            event.accessLevel = accessLevel;
            event.allDay = allDay;
            event.availability = availability;
            event.customAppPackage = customAppPackage;
            event.customAppUri = customAppUri;
            event.displayColor = displayColor;
            event.duration = duration;
            event.eventColor = eventColor;
            event.eventColorKey = eventColorkey;
            event.eventEndTimezone = eventEndTimezone;
            event.exdate = exdate;
            event.exrule = exrule;
            event.guestsCanInviteOthers = guestsCanInviteOthers;
            event.guestsCanModify = guestsCanModify;
            event.guestsCanSeeGuests = guestsCanSeeGuests;
            event.hasAlarm = hasAlarm;
            event.hasAttendeeData = hasAttendeeData;
            event.hasExtendedProperties = hasExtendedProperties;
            event.isOrganizer = isOrganizer;
            event.lastDate = lastDate;
            event.lastSynced = lastSynced;
            event.organizer = organizer;
            event.originalAllDay = originalAllDay;
            event.originalId = originalId;
            event.originalInstanceTime = originalInstanceTime;
            event.originalAyncId = originalAyncId;
            event.rdate = rdate;
            event.rrule = rrule;
            event.selfAttendeeStatus = selfAttendeeStatus;
            event.eventStatus = eventStatuse;
            event.syncData1 = syncData1;
            event.syncData2 = syncData2;
            event.syncData3 = syncData3;
            event.syncData4 = syncData4;
            event.syncData5 = syncData5;
            event.syncData6 = syncData6;
            event.syncData7 = syncData7;
            event.syncData8 = syncData8;
            event.syncData9 = syncData9;
            event.syncData10 = syncData10;
            event.uid2445 = uid2445;
        }
        // The cursor is closed whether or not a row was found, which is why this close sits
        // outside the found branch.
        if (cursor != null) {
            cursor.close();
        }

        return event;
    }

    /**
     * Query events with times stamp between start and end time
     *
     * @param beginTime StartTime
     * @param endTime   EndTime
     * @return eventIdList
     */
    public static String queryEventsByTimeRange(long beginTime, long endTime) {
        // Collects the ids of events whose whole span lies inside the given range and returns them
        // joined into one string.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        String[] columnsToRetrieve = new String[]{
                CalendarContract.Events._ID
        };

        Uri eventsUri = CalendarContract.Events.CONTENT_URI;
        // Both bounds are inclusive: an event matches when it starts at or after beginTime and
        // ends at or before endTime. An event with no DTEND does not match, because an SQL
        // comparison with NULL is never true.
        String selection = "(" + CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTEND + " <= ?)";
        // The bounds go in as selection arguments, converted to strings, rather than being joined
        // into the selection text.
        String[] selectionArgs = new String[]{String.valueOf(beginTime), String.valueOf(endTime)};
        String sortOrder = null; // no order
        Cursor cursor = cr.query(eventsUri, columnsToRetrieve, selection, selectionArgs, sortOrder);
        // Stays empty when the query returns no cursor, so an empty string covers both no matches
        // and no cursor.
        String eventListString = "";
        if (cursor != null) {
            StringBuilder eventListBuilder = new StringBuilder("");
            while (cursor.moveToNext()) {
                long eventId = 0;
                // The index lookup is repeated for each row. If the _ID column were missing, each
                // row would be reported as 0.
                int idIndex = cursor.getColumnIndex(CalendarContract.Events._ID);
                if (idIndex != -1) {
                    eventId = cursor.getLong(idIndex);
                }
                LogUtils.d(TAG, "Event ID: " + eventId);
                // Each id is followed by a semicolon, so three matches give for example 5;9;12;
                // with a trailing separator. Callers splitting the string get an empty last piece.
                eventListBuilder.append(eventId + ";");
            }
            cursor.close();
            eventListString = eventListBuilder.toString();
        }
        return eventListString;
    }

    /**
     * Create a reminder
     *
     * @param eventId Event Id
     * @param minutes Minutes before the event
     * @param method  Reminder method
     * @return remindersId
     */
    public static long insertReminder(long eventId, int minutes, int method) {
        // Adds one reminder row for an event and returns its id, or 0 when the provider returns no
        // uri.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        Uri uri = CalendarContract.Reminders.CONTENT_URI;

        ContentValues values = new ContentValues();
        // EVENT_ID links the reminder to its event. Minutes and method are stored as given, with
        // no range check here.
        values.put(CalendarContract.Reminders.EVENT_ID, eventId);
        values.put(CalendarContract.Reminders.METHOD, method);
        values.put(CalendarContract.Reminders.MINUTES, minutes);

        long remindersId = 0;
        Uri eventUri = cr.insert(uri, values);
        if (eventUri != null) {
            // read reminder id
            remindersId = Long.parseLong(eventUri.getLastPathSegment());
            LogUtils.d(TAG, "remindersId ID: " + remindersId);
        }
        return remindersId;
    }

    /**
     * Delete a reminder
     *
     * @param remindersId remindersId
     * @return result
     */
    public static boolean deleteReminder(long remindersId) {
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        // Deletes the reminder with this id. True means at least one row was removed.
        int rows = cr.delete(ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, remindersId), null, null);
        return rows > 0;
    }

    /**
     * Edit a reminder
     *
     * @param remindersId remindersId
     * @return result
     */
    public static boolean updateReminder(long remindersId, int minutes, int method) {
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
        Uri uri = CalendarContract.Reminders.CONTENT_URI;

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.METHOD, method);
        values.put(CalendarContract.Reminders.MINUTES, minutes);

        // Only method and minutes are changed. The event link of the reminder stays as it was.
        int rows = cr.update(ContentUris.withAppendedId(uri, remindersId), values, null, null);
        return rows > 0;
    }

    /**
     * Get a reminder by a specific reminder id
     *
     * @param reminderId The ID of the target reminder
     * @return GPCReminders
     */
    public static GPCReminders queryReminder(long reminderId) {
        // Reads one reminder by id. The returned GPCReminders has its fields set only when the row
        // exists, so callers cannot test for null to detect a missing reminder.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();

        String[] columnsProjection = new String[]{
                CalendarContract.Reminders.MINUTES,
                CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.EVENT_ID
        };

        Uri uri = CalendarContract.Reminders.CONTENT_URI;
        Cursor rCur = cr.query(
                ContentUris.withAppendedId(uri, reminderId),
                columnsProjection,
                null,
                null,
                null);
        GPCReminders response = new GPCReminders();
        if (rCur != null && rCur.moveToFirst()) {
            int minutes = 0;
            int minutesIndex = rCur.getColumnIndex(CalendarContract.Reminders.MINUTES);
            if (minutesIndex != -1) {
                minutes = rCur.getInt(minutesIndex);
            }
            int method = 0;
            int methodIndex = rCur.getColumnIndex(CalendarContract.Reminders.METHOD);
            if (methodIndex != -1) {
                method = rCur.getInt(methodIndex);
            }
            long eventId = 0;
            int eventIdIndex = rCur.getColumnIndex(CalendarContract.Reminders.EVENT_ID);
            if (eventIdIndex != -1) {
                eventId = rCur.getLong(eventIdIndex);
            }

            LogUtils.d(TAG, "Reminder id: " + reminderId);
            LogUtils.d(TAG, "Reminder eventId: " + eventId);
            LogUtils.d(TAG, "Reminder minutes: " + minutes);
            LogUtils.d(TAG, "Reminder method: " + method);

            // Set values to response object
            response.eventId = eventId;
            response.minutes = minutes;
            response.method = method;
            // The id is copied from the argument, because _ID is not in this projection.
            response.id = reminderId;
        }
        // Closed on both paths, whether or not a row was found.
        if (rCur != null) {
            rCur.close();
        }

        return response;
    }

    /**
     * Get reminder info by event id
     *
     * @param eventId EventId
     * @return RemindersList
     */
    public static List<GPCReminders> queryRemindersByEventId(long eventId) {
        // Lists every reminder of one event. It returns an empty list, never null, when there are
        // none or the query gives no cursor.
        ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();

        String[] columnsProjection = new String[]{
                CalendarContract.Reminders._ID,
                CalendarContract.Reminders.MINUTES,
                CalendarContract.Reminders.METHOD,
                CalendarContract.Reminders.EVENT_ID
        };

        Uri uri = CalendarContract.Reminders.CONTENT_URI;
        // The event id is passed as a string selection argument, so the query matches all reminder
        // rows pointing at that event.
        String selection = CalendarContract.Reminders.EVENT_ID + " = ?";
        String[] whereArgs = new String[]{String.valueOf(eventId)};
        Cursor rCur = cr.query(
                uri,
                columnsProjection,
                selection,
                whereArgs,
                null);
        List<GPCReminders> remindersList = new ArrayList<>();
        // The do-while runs only after moveToFirst succeeds. This reads every row once and adds
        // nothing for an empty cursor.
        if (rCur != null && rCur.moveToFirst()) {
            do {
                GPCReminders reminders = new GPCReminders();
                long remiderId = 0;
                // A missing _ID column would leave the id at 0 for that reminder.
                int remiderIdIndex = rCur.getColumnIndex(CalendarContract.Reminders._ID);
                if (remiderIdIndex != -1) {
                    remiderId = rCur.getLong(remiderIdIndex);
                }
                int minutes = 0;
                int minutesIndex = rCur.getColumnIndex(CalendarContract.Reminders.MINUTES);
                if (minutesIndex != -1) {
                    minutes = rCur.getInt(minutesIndex);
                }
                int method = 0;
                int methodIndex = rCur.getColumnIndex(CalendarContract.Reminders.METHOD);
                if (methodIndex != -1) {
                    method = rCur.getInt(methodIndex);
                }

                LogUtils.d(TAG, "Reminder id: " + remiderId);
                LogUtils.d(TAG, "Reminder eventId: " + eventId);
                LogUtils.d(TAG, "Reminder minutes: " + minutes);
                LogUtils.d(TAG, "Reminder method: " + method);

                // Set values to response object
                reminders.id = remiderId;
                // eventId is taken from the parameter. The selection makes it equal to the column
                // value in every row, so the EVENT_ID column in the projection is not read.
                reminders.eventId = eventId;
                reminders.minutes = minutes;
                reminders.method = method;
                remindersList.add(reminders);
            } while (rCur.moveToNext());
        }
        if (rCur != null) {
            rCur.close();
        }
        return remindersList;
    }

    /**
     * Inserts the recurrence rule into event
     *
     * @param mEventId       event id to set data
     * @param recurrenceRule The RecurrenceRule
     */
    public static boolean setEventRecurrenceRule(long mEventId, String recurrenceRule) {
        // Writes a recurrence rule into an existing event. The body is wrapped in try so that a
        // failure becomes false instead of an exception.
        try {
            ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
            ContentValues values = new ContentValues();
            // The literal column name rrule is the same column insertEvent writes through
            // CalendarContract.Events.RRULE.
            values.put("rrule", recurrenceRule);
            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, mEventId);
            // The row count from update is not checked. True therefore only means no exception was
            // thrown, including when no event has this id.
            cr.update(updateUri, values, null, null);
            return true;
        } catch (Exception e) {
            LogUtils.d(TAG, "exception: " + e.getLocalizedMessage());
            return false;
        }
    }
}
