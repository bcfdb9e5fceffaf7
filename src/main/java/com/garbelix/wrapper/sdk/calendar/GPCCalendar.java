/*
 * Plain data holder for one calendar's settings: public mutable fields, no constructor or methods,
 * so each value stays at its Java default (0, false or null) until a caller assigns it.
 */
package com.garbelix.wrapper.sdk.calendar;

public class GPCCalendar {

    public long id;
    public String displayName;
    public String name;
    public String accountName;
    public String ownerAccount;
    public int calendarAccessLevel;
    public boolean visible;
    public String calendarColorKey;
    public int calendarColor;
    public boolean canOrganizerRespond;
    public String calendarTimeZone;
    public String allowedAttendeeTypes;
    public String allowedAvailability;
    public String allowedReminders;
    public int maxReminders;
    public boolean canModifyTimeZone;
    public boolean isPrimary;
}
