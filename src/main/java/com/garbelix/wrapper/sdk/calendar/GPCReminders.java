/*
 * Plain data holder: four public numeric fields, zero until assigned.
 */
package com.garbelix.wrapper.sdk.calendar;

public class GPCReminders {

    public long id;
    public long eventId;
    public int method;
    public int minutes;


}
