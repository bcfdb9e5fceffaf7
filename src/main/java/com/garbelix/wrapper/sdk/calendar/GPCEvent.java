/*
 * Plain data holder for one calendar event, with public mutable fields and no behaviour. Each
 * field keeps its Java default (0, false or null) until the code that fills it assigns a value.
 */
package com.garbelix.wrapper.sdk.calendar;

public class GPCEvent {
    public long eventId;
    public long calendarId;
    public String organizer;
    /**
     * Typed as a String, unlike the boolean flags below, so an unset value reads as null rather
     * than false.
     */
    public String isOrganizer;
    public String uid2445;
    public String title;
    public String eventLocation;
    public String description;
    public int eventStatus;
    public int selfAttendeeStatus;
    public long startTime;
    public long endTime;
    public boolean allDay;
    public boolean guestsCanInviteOthers;
    public boolean guestsCanModify;
    public boolean guestsCanSeeGuests;
    public String eventTimezone;
    public String eventEndTimezone;
    public String duration;
    public String rdate;
    public String rrule;
    public int availability;
    public boolean hasAlarm;
    public boolean hasExtendedProperties;
    public boolean hasAttendeeData;
    public int accessLevel;
    public long lastDate;
    public String exdate;
    public String exrule;
    public String originalId;
    public long originalInstanceTime;
    public boolean originalAllDay;
    public int displayColor;
    public String eventColorKey;
    public int eventColor;
    /**
     * A boolean flag; nothing in this class ties it to the sync slots below.
     */
    public boolean lastSynced;

    public String customAppPackage;
    public String customAppUri;

    /**
     * Ten free-form string slots carried as-is; no code here reads or interprets them.
     */
    public String syncData1;
    public String syncData2;
    public String syncData3;
    public String syncData4;
    public String syncData5;
    public String syncData6;
    public String syncData7;
    public String syncData8;
    public String syncData9;
    public String syncData10;

    public String originalAyncId;
}
