package com.dalnenex.app.classes;

import com.dalnenex.app.utility.Utils;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * Builds printer command text for parking and warning citations. Every line ends with CR LF.
 */
public class WebviewPrintClass {
    public String setParkingPrintParams(String selectedOfficer, String selectedCitationID, String otherID, String selectedSpecificViolationData,
                                        String make, String model, String plate, String color, String state,
                                        String expiration, String propertyComments,
                                        String vehicleStatus, String towCompany, String towPhone, String cleared, String agency,
                                        String selectedlocation, String violationDate
    ){
        // The first line switches the printer to line_print mode. The "! 0" header starts a label
        // drawn from the BOX and T commands until PRINT; after that, each line prints as plain
        // text.
        String ets = "! U1 setvar \"device.languages\" \"line_print\"\r\n" +
                "! 0 200 200 170 1\r\n";

        String crln = "\r\n";
        String itemNewLn = "";
        String itemNewEmptyLn = "_____________________________________________";

        ets += "ON-FEED IGNORE" + crln;
        ets += "BOX 20 20 520 150 8" + crln;

        itemNewLn = "T 0 6 127 60 VIOLATION" + crln;
        ets +=  itemNewLn;

        itemNewLn = "T 0 2 103 115 YOU ARE IN VIOLATION OF PARKING RULES/LAWS" + crln;
        ets +=  itemNewLn;

        itemNewLn = "PRINT" + crln;
        ets +=  itemNewLn;

        itemNewLn = "    CITATION ID#    |     OTHER ID#     ";
        ets +=  itemNewLn + crln;

        String citationIDPadding = "";
        int citationTotal = 20;

        // Half of the unused width of a 20-column cell goes on each side. A 5-character ID leaves
        // 15, giving 7 spaces per side. IDs of 20 or more characters get no padding, because the
        // loop does not run for zero or negative counts. The count uses the trimmed length, but
        // the untrimmed ID is printed.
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
        // Padded on the left only, since this ID is the last item on the line.
        String otherIDWithPadding = otherIDPadding + otherID;

        itemNewLn = ceitationIDWithPadding + "|" + otherIDWithPadding;
        ets +=  itemNewLn + crln;

        itemNewLn = "________________________________________";
        ets +=  itemNewLn + crln;

        itemNewLn = "             SPECIFIC VIOLATION(S)";
        ets +=  itemNewLn + crln;

        // Unlike the other fields, this keeps its line breaks, so the text can span several
        // printed lines.
        itemNewLn = selectedSpecificViolationData;
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "            VEHICLE INFORMATION:";
        ets +=  itemNewLn + crln;

        // Line breaks are removed so that each value stays on its own labelled line.
        itemNewLn = "      MAKE: "+ make.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "     MODEL: "+ model.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "     PLATE: "+ plate.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "     COLOR: "+ color.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "     STATE: "+ state.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "EXPIRATION: "+ expiration.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "                  PROPERTY";
        ets +=  itemNewLn + crln;

        itemNewLn = " " + propertyComments.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;


        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "             LOCATION / COMMENTS           ";
        ets +=  itemNewLn + crln;

        String locationPadding = "";
        int locationTotal = 40;
        // Centred in 40 columns. A 10-character location gets 15 leading spaces.
        int locationDiff = locationTotal - selectedlocation.trim().length();
        for(int i = 0; i < (locationDiff / 2); i++){
            locationPadding += " ";
        }
        ets +=  locationPadding + selectedlocation + crln;


        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "               VEHICLE STATUS";
        ets +=  itemNewLn + crln;

        itemNewLn = "   " + vehicleStatus.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "              TOW INFORMATION: ";
        ets +=  itemNewLn + crln;

        itemNewLn = "   TOW COMPANY: "+ towCompany.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "   TOW PHONE #: "+ towPhone.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "   CLEARED: "+ cleared.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "   AGENCY: "+ agency.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = " ___________________________________________";
        ets +=  itemNewLn + crln;

        itemNewLn = "|         DATE / TIME OF VIOLATION:         |";
        ets +=  itemNewLn + crln;

        // violationDate must have the shape "MM/dd/yyyy HHmm"; any other shape makes
        // convertDateTimeFormat throw.
        itemNewLn = "|            " + convertDateTimeFormat(violationDate) + "            |";
        ets +=  itemNewLn + crln;

        itemNewLn = "|         DATE / TIME PRINTED:              |";
        ets +=  itemNewLn + crln;

        String dateTimeCurrent = Utils.formatDateYYYYMMDD(new Date());

        itemNewLn = "|            " + dateTimeCurrent + "            |";
        ets +=  itemNewLn + crln;

        itemNewLn = "|___________________________________________|";
        ets +=  itemNewLn + crln;

        itemNewLn = "    OFFICER: "+ selectedOfficer;
        ets +=  itemNewLn + crln;

        itemNewLn = "             "  + Globals.companyName;
        ets +=  itemNewLn + crln;

        itemNewLn = "             "  + Globals.companyPhone;
        ets +=  itemNewLn + crln;

        // Trailing blank lines advance the paper past the last printed text.
        ets +=  crln;

        ets +=  crln;

        ets +=  crln;

        return ets;
    }

    /**
     * Builds the warning label. It follows the same layout rules as the parking label, with
     * violator details in place of vehicle and tow data.
     */
    public String setWarningPrintParams(String selectedOfficer, String selectedCitationID, String sViolation, String violationOtherID,
                                        String location, String firstName, String lastName, String middleName, String id, String state2,
                                        String dob, String address, String address2, String city, String state, String phone, String property,
                                        String dateTime, String residentOf, String guestOf, String warnedOfArrest, String payFineTo, String fineAmount
    ){
        String ets = "! U1 setvar \"device.languages\" \"line_print\"\r\n" +
                "! 0 200 200 170 1\r\n";

        String crln = "\r\n";
        String itemNewLn = "";
        String itemNewEmptyLn = "_____________________________________________";

        ets += "ON-FEED IGNORE" + crln;
        // The box is shorter than the parking label's because only one text line sits inside it.
        ets += "BOX 20 20 520 130 8" + crln;

        itemNewLn = "T 0 6 120 65 VIOLATION ";
        ets +=  itemNewLn + crln;

        itemNewLn = "PRINT";
        ets +=  itemNewLn + crln;

        itemNewLn = "    CITATION ID#    |     OTHER ID#     ";
        ets +=  itemNewLn + crln;

        String citationIDPadding = "";
        int citationTotal = 20;

        // Same centring as the parking label: half of the unused 20 columns on each side.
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
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "                VIOLATION(S)               ";
        ets +=  itemNewLn + crln;


        // Not trimmed, and upper-cased unlike the other fields.
        itemNewLn = "  - " + sViolation.replace("\n","").replace("\r","").toUpperCase();
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "  Property: " + property.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "           VIOLATOR INFORMATION         ";
        // Adds an extra blank line below the heading.
        ets +=  itemNewLn + crln + crln;

        itemNewLn = "  Last Name:  "+ lastName.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  First Name: "+ firstName.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  Middle:   "+ middleName.replace("\n","").replace("\r","") + "      ID#: " + id.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  State:    "+ state2.replace("\n","").replace("\r","") + "      DOB: " + dob.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  Address:  "+ address.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  Address2: "+ address2.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  City: "+ city.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  State:    "+ state.replace("\n","").replace("\r","") + "      Zip: " + phone.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "           LOCATION / COMMENTS           ";
        ets +=  itemNewLn + crln;

        int locationTotal = 40;
        String locationPadding = "";

        // Centred in 40 columns using the trimmed length, the same as on the parking label.
        int diff = locationTotal - location.trim().length();
        for(int i = 0; i < (diff / 2); i++){
            locationPadding += " ";
        }
        ets +=  locationPadding + location + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = "  Violator Resident Of Property: "+ residentOf;
        ets +=  itemNewLn + crln;

        itemNewLn = "  If Not, Is Guest Of: "+ guestOf.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  Warned of Arrest Upon Return: "+ warnedOfArrest;
        ets +=  itemNewLn + crln;

        itemNewLn = "  Amount of Fine: $ "+ fineAmount.replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = "  Pay Fine To: "+ payFineTo.trim().replace("\n","").replace("\r","");
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;

        itemNewLn = " CITE DATE / TIME: "+ dateTime;
        ets +=  itemNewLn + crln;

        itemNewLn = " ISSUED BY: "+ selectedOfficer;
        ets +=  itemNewLn + crln;

        itemNewLn = itemNewEmptyLn;
        ets +=  itemNewLn + crln;


        itemNewLn = "            " + Globals.companyName.trim().toUpperCase();
        ets +=  itemNewLn + crln;

        itemNewLn = "            " + Globals.companyPhone.trim().toUpperCase();
        ets +=  itemNewLn + crln;

        ets +=  crln;
        ets +=  crln;
        ets +=  crln;

        return ets;
    }

    // "MM/dd/yyyy HHmm" -> "yyyy-MM-dd HH:mm:00"
    private String convertDateTimeFormat(String datetime){
        // Needs a space between date and time, and two slashes in the date; otherwise nextToken
        // throws NoSuchElementException.
        StringTokenizer st = new StringTokenizer(datetime," ");
        String date = st.nextToken();
        String time = st.nextToken();

        st = new StringTokenizer(date,"/");
        String month = st.nextToken();
        String day = st.nextToken();
        String year = st.nextToken();

        // The time needs at least four characters, and seconds are always printed as 00. Month and
        // day are copied as given, so single-digit parts stay single-digit.
        return year + "-" + month + "-" + day + " " + time.substring(0,2) + ":" + time.substring(2,4) + ":00";
    }
}
