/*
 * Builds printer command strings for two kinds of ticket; each method returns one string and sends
 * nothing. The string opens with control lines (a setvar selecting line_print, a "! 0" header,
 * ON-FEED IGNORE, and a BOX and T lines) that draw a boxed VIOLATION heading up to PRINT. It
 * continues with plain CRLF-terminated text lines forming the body. setParkingPrintParams lays out
 * vehicle and tow details and setWarningPrintParams a person's details and fine; both centre IDs
 * and the location by padding to fixed character widths and end with the officer and the company
 * name and phone from Globals.
 */
package com.dalnenex.app.classes;

import com.dalnenex.app.utility.Utils;

import java.util.Date;
import java.util.StringTokenizer;

public class WebviewPrintClass {
    /**
     * Every argument must be non-null, as each is trimmed or measured. Most values have CR and LF
     * removed so one value cannot break a printed line, but selectedSpecificViolationData,
     * selectedlocation and selectedOfficer are inserted as given. violationDate must have the form
     * convertDateTimeFormat expects, or that method throws.
     */
    public String setParkingPrintParams(String selectedOfficer, String selectedCitationID, String otherID, String selectedSpecificViolationData,
                                        String make, String model, String plate, String color, String state,
                                        String expiration, String propertyComments,
                                        String vehicleStatus, String towCompany, String towPhone, String cleared, String agency,
                                        String selectedlocation, String violationDate
    ){
        // The setvar line puts the printer into line-print mode ahead of the label commands that
        // follow.
        String commands = "! U1 setvar \"device.languages\" \"line_print\"\r\n" +
                "! 0 200 200 170 1\r\n";

        String crln = "\r\n";
        String itemNewLn = "";
        String itemNewEmptyLn = "_____________________________________________";

        commands += "ON-FEED IGNORE" + crln;
        commands += "BOX 20 20 520 150 8" + crln;

        itemNewLn = "T 0 6 127 60 VIOLATION" + crln;
        commands +=  itemNewLn;

        itemNewLn = "T 0 2 103 115 YOU ARE IN VIOLATION OF PARKING RULES/LAWS" + crln;
        commands +=  itemNewLn;

        itemNewLn = "PRINT" + crln;
        commands +=  itemNewLn;

        itemNewLn = "    CITATION ID#    |     OTHER ID#     ";
        commands +=  itemNewLn + crln;

        String citationIDPadding = "";
        int citationTotal = 20;

        // Centres the citation ID in a 20-character column by putting half the spare width on each
        // side: a 6-character ID leaves 14, giving 7 spaces before and 7 after. An odd remainder
        // loses one space, and an ID of 20 or more characters gets none because the loop bound is
        // then zero or negative.
        int citationIDDiff = citationTotal - selectedCitationID.trim().length();
        for(int i = 0; i < (citationIDDiff / 2); i++){
            citationIDPadding += " ";
        }

        String ceitationIDWithPadding = citationIDPadding + selectedCitationID + citationIDPadding;

        int otherIDDiff = citationTotal - otherID.trim().length();
        String otherIDPadding = "";
        for(int i = 0; i < (otherIDDiff / 2); i++){
            otherIDPadding += " ";
        }
        // The other ID gets leading spaces only, since nothing follows it on the line.
        String otherIDWithPadding = otherIDPadding + otherID;

        itemNewLn = ceitationIDWithPadding + "|" + otherIDWithPadding;
        commands +=  itemNewLn + crln;

        itemNewLn = "________________________________________";
        commands +=  itemNewLn + crln;

        itemNewLn = "             SPECIFIC VIOLATION(S)";
        commands +=  itemNewLn + crln;

        itemNewLn = selectedSpecificViolationData;
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "            VEHICLE INFORMATION:";
        commands +=  itemNewLn + crln;

        // Trim runs before the CR/LF removal, so spaces next to an inner line break survive.
        itemNewLn = "      MAKE: "+ make.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "     MODEL: "+ model.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "     PLATE: "+ plate.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "     COLOR: "+ color.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "     STATE: "+ state.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "EXPIRATION: "+ expiration.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "                  PROPERTY";
        commands +=  itemNewLn + crln;

        itemNewLn = " " + propertyComments.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;


        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "             LOCATION / COMMENTS           ";
        commands +=  itemNewLn + crln;

        String locationPadding = "";
        int locationTotal = 40;
        // Uses the same half-difference rule on a 40-character line, with leading spaces only: a
        // 10-character location gets 15 spaces. Padding is measured on the trimmed text, but the
        // untrimmed text is printed.
        int locationDiff = locationTotal - selectedlocation.trim().length();
        for(int i = 0; i < (locationDiff / 2); i++){
            locationPadding += " ";
        }
        commands +=  locationPadding + selectedlocation + crln;


        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "               VEHICLE STATUS";
        commands +=  itemNewLn + crln;

        itemNewLn = "   " + vehicleStatus.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "              TOW INFORMATION: ";
        commands +=  itemNewLn + crln;

        itemNewLn = "   TOW COMPANY: "+ towCompany.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "   TOW PHONE #: "+ towPhone.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "   CLEARED: "+ cleared.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "   AGENCY: "+ agency.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = " ___________________________________________";
        commands +=  itemNewLn + crln;

        itemNewLn = "|         DATE / TIME OF VIOLATION:         |";
        commands +=  itemNewLn + crln;

        // The entered violation time is reformatted from "MM/dd/yyyy HHmm" to "yyyy-MM-dd
        // HH:mm:00". The printed time below instead comes from Utils.formatDateYYYYMMDD applied to
        // the current moment.
        itemNewLn = "|            " + convertDateTimeFormat(violationDate) + "            |";
        commands +=  itemNewLn + crln;

        itemNewLn = "|         DATE / TIME PRINTED:              |";
        commands +=  itemNewLn + crln;

        String dateTimeCurrent = Utils.formatDateYYYYMMDD(new Date());

        itemNewLn = "|            " + dateTimeCurrent + "            |";
        commands +=  itemNewLn + crln;

        itemNewLn = "|___________________________________________|";
        commands +=  itemNewLn + crln;

        itemNewLn = "    OFFICER: "+ selectedOfficer;
        commands +=  itemNewLn + crln;

        itemNewLn = "             "  + Globals.companyName;
        commands +=  itemNewLn + crln;

        itemNewLn = "             "  + Globals.companyPhone;
        commands +=  itemNewLn + crln;

        commands +=  crln;

        commands +=  crln;

        commands +=  crln;

        return commands;
    }

    /**
     * Uses the same scheme as setParkingPrintParams, here for a warning to a person, and all
     * arguments must be non-null. Most values have CR and LF removed, yet only property and
     * payFineTo are also trimmed, and residentOf, warnedOfArrest, dateTime and selectedOfficer are
     * inserted unchanged. dateTime is printed as passed, not reformatted, unlike the violation
     * time in the parking layout.
     */
    public String setWarningPrintParams(String selectedOfficer, String selectedCitationID, String sViolation, String violationOtherID,
                                        String location, String firstName, String lastName, String middleName, String id, String licenseState,
                                        String dob, String address, String address2, String city, String state, String zip, String property,
                                        String dateTime, String residentOf, String guestOf, String warnedOfArrest, String payFineTo, String fineAmount
    ){
        String commands = "! U1 setvar \"device.languages\" \"line_print\"\r\n" +
                "! 0 200 200 170 1\r\n";

        String crln = "\r\n";
        String itemNewLn = "";
        String itemNewEmptyLn = "_____________________________________________";

        commands += "ON-FEED IGNORE" + crln;
        // The box ends at 130 rather than 150 as in the parking layout, and holds a single T line.
        commands += "BOX 20 20 520 130 8" + crln;

        itemNewLn = "T 0 6 120 65 VIOLATION ";
        commands +=  itemNewLn + crln;

        itemNewLn = "PRINT";
        commands +=  itemNewLn + crln;

        itemNewLn = "    CITATION ID#    |     OTHER ID#     ";
        commands +=  itemNewLn + crln;

        String citationIDPadding = "";
        int citationTotal = 20;

        // Uses the same 20-character centring as the parking layout: an 8-character ID gets 6
        // spaces on each side.
        int citationIDDiff = citationTotal - selectedCitationID.trim().length();
        for(int i = 0; i < (citationIDDiff / 2); i++){
            citationIDPadding += " ";
        }

        String ceitationIDWithPadding = citationIDPadding + selectedCitationID + citationIDPadding;

        int otherIDDiff = citationTotal - violationOtherID.trim().length();
        String otherIDPadding = "";
        for(int i = 0; i < (otherIDDiff / 2); i++){
            otherIDPadding += " ";
        }
        String otherIDWithPadding = otherIDPadding + violationOtherID;

        itemNewLn = ceitationIDWithPadding + "|" + otherIDWithPadding;
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "                VIOLATION(S)               ";
        commands +=  itemNewLn + crln;


        // Outer spaces are kept here, and the text is upper-cased after line breaks are removed.
        itemNewLn = "  - " + sViolation.replace("\n","").replace("\r","").toUpperCase();
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "  Property: " + property.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "           VIOLATOR INFORMATION         ";
        // An extra blank line follows this heading and no other.
        commands +=  itemNewLn + crln + crln;

        itemNewLn = "  Last Name:  "+ lastName.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  First Name: "+ firstName.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        // This line and both State lines hold two label/value pairs, so a long first value pushes
        // the second label to the right; nothing here shortens values.
        itemNewLn = "  Middle:   "+ middleName.replace("\n","").replace("\r","") + "      ID#: " + id.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  State:    "+ licenseState.replace("\n","").replace("\r","") + "      DOB: " + dob.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  Address:  "+ address.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  Address2: "+ address2.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  City: "+ city.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  State:    "+ state.replace("\n","").replace("\r","") + "      Zip: " + zip.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "           LOCATION / COMMENTS           ";
        commands +=  itemNewLn + crln;

        int locationTotal = 40;
        String locationPadding = "";

        // Uses the same 40-character centring as the parking location.
        int diff = locationTotal - location.trim().length();
        for(int i = 0; i < (diff / 2); i++){
            locationPadding += " ";
        }
        commands +=  locationPadding + location + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = "  Violator Resident Of Property: "+ residentOf;
        commands +=  itemNewLn + crln;

        itemNewLn = "  If Not, Is Guest Of: "+ guestOf.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  Warned of Arrest Upon Return: "+ warnedOfArrest;
        commands +=  itemNewLn + crln;

        // The label already carries the dollar sign, and fineAmount follows it as passed.
        itemNewLn = "  Amount of Fine: $ "+ fineAmount.replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = "  Pay Fine To: "+ payFineTo.trim().replace("\n","").replace("\r","");
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;

        itemNewLn = " CITE DATE / TIME: "+ dateTime;
        commands +=  itemNewLn + crln;

        itemNewLn = " ISSUED BY: "+ selectedOfficer;
        commands +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        commands +=  itemNewLn + crln;


        // Trimmed and upper-cased here, unlike the parking layout, which prints the Globals values
        // as stored.
        itemNewLn = "            " + Globals.companyName.trim().toUpperCase();
        commands +=  itemNewLn + crln;

        itemNewLn = "            " + Globals.companyPhone.trim().toUpperCase();
        commands +=  itemNewLn + crln;

        commands +=  crln;
        commands +=  crln;
        commands +=  crln;

        return commands;
    }

    // "MM/dd/yyyy HHmm" -> "yyyy-MM-dd HH:mm:00"
    private String convertDateTimeFormat(String datetime){
        // Splits at spaces into date and time, then splits the date at slashes and reorders month,
        // day and year. The first four time characters become hours and minutes, with seconds
        // fixed at 00. Input lacking a space or three date parts throws NoSuchElementException,
        // and a time under four characters throws from substring.
        StringTokenizer st = new StringTokenizer(datetime," ");
        String date = st.nextToken();
        String time = st.nextToken();

        st = new StringTokenizer(date,"/");
        String month = st.nextToken();
        String day = st.nextToken();
        String year = st.nextToken();

        return year + "-" + month + "-" + day + " " + time.substring(0,2) + ":" + time.substring(2,4) + ":00";
    }
}
