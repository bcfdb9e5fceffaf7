/*
 * Holds one instant in three forms: seconds since the epoch, a Date, and a "yyyy-MM-dd HH:mm:ss"
 * string, all read and written at a fixed GMT-5 offset. Each init method fills all three fields
 * together, either from a seconds count or from a parsed string. The getters return null until one
 * of them succeeds. The two formatters live in the companion object, so every instance shares them
 * and the offset set once in its init block.
 */
package com.garbelix.sdk.bean

import com.garbelix.wrapper.util.LogUtils

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GPCEasternStandardTime : Serializable{
    companion object {
        val TAG = "GPCEasternStandardTime"
        val FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
        /**
         * Every instance shares these formatters, and the init block below gives them the GMT-5
         * offset before they are first used.
         */
        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US)
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US)

        init {
            // Eastern Standard Time, fixed offset without daylight saving
            DATE_FORMAT_WITH_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
            DATE_FORMAT_WITHOUT_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
        }
    }
    // timestamp in seconds since 1970-01-01 00:00:00 UTC
    private var timestamp : Long? = null
    // parsed date value
    private var dateValue : Date? = null
    // date in string of "yyyy-MM-dd HH:mm:ss"
    private var stringValue : String? = null


    /**
     *
     * @param timestamp timestamp in seconds since 1970-01-01 00:00:00 UTC
     */
    fun initWithTimestampOfSecond(timestamp : Long) {
        this.timestamp = timestamp
        // Seconds are scaled to milliseconds for Date; for example, 0 gives Date(0), which formats
        // as "1969-12-31 19:00:00" at GMT-5.
        this.dateValue = Date(timestamp*1000)
        this.stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue!!)
    }


    /**
     * date format "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm"
     * @param dateStr date in format of "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd HH:mm"
     */
    fun initFromString(dateStr : String) {
        // If neither pattern parses, generatorDate returns null and all three fields keep their
        // previous values.
        val date =  generatorDate(dateStr)
        date?.let {
            this.timestamp = getTimestampOfSecond(date)
            this.dateValue = date
            this.stringValue = DATE_FORMAT_WITH_SECOND.format(date)
        }
    }

    /**
     * you can set format to parse date
     * @param dateStr date in format of dateFormatStr
     * @param dateFormatStr pattern used to parse dateStr
     */
    fun initFromString(dateStr: String, dateFormatStr : String) {
        try {
            // An invalid pattern throws IllegalArgumentException here, which the generic handler
            // below catches; the fields then stay unchanged.
            val dateFormat = SimpleDateFormat(dateFormatStr, Locale.US)
            // The custom pattern reuses the GMT-5 offset so its strings are read in the same zone;
            // stringValue is still written in the seconds format.
            dateFormat.timeZone = DATE_FORMAT_WITH_SECOND.timeZone
            val date = dateFormat.parse(dateStr)
            if (date != null) {
                this.timestamp = getTimestampOfSecond(date)
                this.dateValue = date

                this.stringValue = DATE_FORMAT_WITH_SECOND.format(dateValue!!)
            }else {
                LogUtils.e(TAG, "Please checking date format is $dateFormatStr." + "format is valid.")
            }
        } catch (ex : ParseException) {
            LogUtils.e(TAG, "Please checking date format is $dateFormatStr.", ex)
        } catch (ex : Exception) {
            LogUtils.e(TAG, "Please checking $dateFormatStr is valid.", ex)
        }
    }

    override fun toString(): String {
        return "GPCEasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }

    fun getTimestamp(): Long? {
        return timestamp
    }

    fun getDateValue(): Date? {
        return dateValue
    }

    fun getStringValue(): String? {
        return stringValue
    }


    private fun generatorDate(dateStr: String): Date? {

        // The seconds pattern is tried first, and a string without seconds fails it and falls
        // back; for example, "2020-01-01 00:00" reads as 05:00 UTC, giving timestamp 1577854800.
        return try {
            DATE_FORMAT_WITH_SECOND.parse(dateStr)
        } catch (exFormatWithSecond: ParseException) {
            try {
                DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)
            } catch (exFormatWithoutSecond : ParseException) {
                LogUtils.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", exFormatWithoutSecond)
                null
            }
        }

    }

    private fun getTimestampOfSecond(date: Date): Long {
        // Integer division drops the milliseconds part.
        return date.time/1000
    }
}
