/*
 * Checks the licence barcode parser end to end: setContent loads raw text, isStringPdf417 decides
 * whether it looks like licence data, and parsePdf417 fills the public fields and the datas map.
 * Parsing a second text on the same parser shows that fields the new text lacks keep their earlier
 * values.
 */
package com.dalnenex.app.classes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class Pdf417ParserTest {

    @Test
    public void licenceTextGivesItsFieldsAndDates() {
        Pdf417Parser parser = new Pdf417Parser();
        // Each element line starts with a three-letter code, such as DCS for the last name and DBB
        // for the birth date. DBC2 is expected to come out as sex F.
        parser.setContent("@\n\u001e\rANSI 636001090002DL00410230DLDAQD1234567\nDCSSMITH\nDACJOHN\nDADNONE\nDBB01151985\n"
                + "DBA06302027\nDBC2\nDAYBRO\nDAU070 IN\nDAG1 MAIN ST\nDAIALBANY\nDAJNY\nDAK122070000\nDCK00000");
        assertTrue(parser.isStringPdf417());
        parser.parsePdf417();
        assertEquals("D1234567|SMITH|JOHN|F|BRO|070 IN|1 MAIN ST|ALBANY|NY|122070000", String.join("|", parser.LicenseNo.trim(),
                parser.LastName.trim(), parser.FirstName.trim(), parser.Sex, parser.Eye.trim(), parser.Height.trim(),
                parser.Street.trim(), parser.City.trim(), parser.State.trim(), parser.ZipCode.trim()));
        // NONE is kept empty; dates are MMDDYYYY: birth becomes MM/DD/YYYY, expiry also month and year
        assertEquals("", parser.datas.get("MiddleName"));
        assertEquals("01/15/1985", parser.DOB);
        assertEquals("6/2027", parser.ExpirMonth + "/" + parser.ExpirYear);
        assertEquals("6", parser.datas.get("ExpirMonth"));

        // An expiry that is no MMDDYYYY date leaves the expiry fields alone; sex 1 is M
        parser.setContent("@\nDBAUNKNOWN\nDBC1\nDCK00000");
        parser.parsePdf417();
        assertEquals("6/2027", parser.ExpirMonth + "/" + parser.ExpirYear);
        assertEquals("M", parser.Sex);

        // A header with no elements after it is expected to be rejected.
        parser.setContent("ANSI 6360010900");
        assertFalse(parser.isStringPdf417());
    }
}
