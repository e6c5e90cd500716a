package com.dalnenex.app.obj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DPSPlateItemTest {

    /** A plate the officer may tow, cited on the given days back, with a 30-day window and at most 2 cites. */
    static DPSPlateItem plate(String safe, int... daysAgo) {
        DPSCiteItem cite = new DPSCiteItem();
        cite.setCanOfficerTow("1");
        cite.setIsPlateSafe(safe);
        cite.setRollingWindowDays("30");
        cite.setMaxCites("2");
        for (int days : daysAgo) {
            DPSRecordItem record = new DPSRecordItem();
            record.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L)));
            cite.getRecords().add(record);
        }
        DPSPlateItem plate = new DPSPlateItem();
        plate.setCiteInfo(cite);
        return plate;
    }

    @Test
    public void towingIsRecommendedPastMaxCitesInsideTheWindowOnly() {
        assertTrue(plate("0", 1, 5, 10).isTowingRecommended());
        // Two in the window (one is older than 30 days) is not past maxCites
        assertFalse(plate("0", 1, 5, 40).isTowingRecommended());
        assertFalse(plate("1", 1, 5, 10).isTowingRecommended());
        DPSPlateItem noTow = plate("0", 1, 5, 10);
        noTow.getCiteInfo().setCanOfficerTow("0");
        assertFalse(noTow.isTowingRecommended());
        // A record whose date did not parse is not counted
        DPSPlateItem undated = plate("0", 1, 5);
        DPSRecordItem record = new DPSRecordItem();
        record.setDate("unknown");
        undated.getCiteInfo().getRecords().add(record);
        assertFalse(undated.isTowingRecommended());
    }

    @Test
    public void aRecordWithoutADateIsSentWithoutOne() {
        DPSRecordItem record = new DPSRecordItem();
        record.setRecordId("7");
        assertFalse(record.toJson().has("date"));
        assertTrue(record.toJson().has("recordId"));
    }
}
