/*
 * Plain holder for one media file's metadata: file facts such as size, modification time and GPS
 * address, EXIF-style camera values kept both parsed and as display strings, and user data such as
 * rating, tags, titles and descriptions. Its only behavior joins the title list into a single
 * string.
 */
package com.dordavio.quicksimplegallery.classes;

import java.util.ArrayList;
import java.util.Date;

public class MetadataInformation {

    public String gpsAddress;
    public long lastModifiedDate;
    public long fileSize;

    public Date datePhotoTaken = null,  dateDigitized = null,  dateOriginal = null;
    public int orientation = 1;
    public String caption = null, sceneType = null, exposureTimeStr, shutterSpeedStr, cameraModel, cameraMake, meteringModeStr,
            exposureBiasStr, flash = null, lens, exposureMode = null, focalLengthStr = null, colorSpace = null, fNumberStr = null,
            whiteBalance = null, whiteBalanceMode = null;
    public Float latitude = null, longitude = null, altitude = null;
    public Double focalLength = null, fNumber = null;
    public Integer isoEquivalent = null, flashInfo = null;
    public int rating = 0;
    public ArrayList<String> tags  = new ArrayList<>();
    public ArrayList<String> title  = new ArrayList<>();
    public ArrayList<String> description  = new ArrayList<>();
    public int isFavorite = 0;
    public boolean isPanorama = false;
    public boolean gpsAddressLocated = false;

    public ArrayList<ExifField> listOfExifFields = new ArrayList<>();


    /**
     * Joins the title entries with ";" between them and none at the end; ["Beach","Sunset"] gives
     * "Beach;Sunset", and an empty list gives an empty string.
     */
    public String getTitle() {
        String titleStr = "";
        int num = 0;

        for (String str : title) {
            if (num > 0) {
                titleStr += ";";
            }
            titleStr += str;

            num++;
        }

        return titleStr;
    }

}
