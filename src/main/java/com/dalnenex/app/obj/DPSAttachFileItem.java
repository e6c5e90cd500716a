/*
 * Describes one file attached to a report: its id, the id and type of the report it belongs to,
 * the stored image path and an upload id. The report classes read getImagePath to build their
 * comma-joined attachments value.
 */
package com.dalnenex.app.obj;

import java.io.Serializable;

public class DPSAttachFileItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int ID,reportID;
    /**
     * reportType starts null, while imagePath and uploadId start empty, so code joining paths gets
     * "" rather than null for an unset path.
     */
    private String reportType,
            imagePath = "",
            uploadId = "";

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getReportID() {
        return reportID;
    }

    public void setReportID(int reportID) {
        this.reportID = reportID;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
