package com.dordavio.quicksimplegallery.classes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPIterator;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.properties.XMPPropertyInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectoryBase;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.drew.metadata.exif.makernotes.NikonType2MakernoteDirectory;
import com.drew.metadata.heif.HeifDirectory;
import com.drew.metadata.iptc.IptcDirectory;
import com.drew.metadata.xmp.XmpDirectory;
import com.dordavio.quicksimplegallery.Globals;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import org.w3c.dom.DOMException;

public class CommonFunctions {

	/**
	 * Reads metadata with metadata-extractor and parses it into metadataInformation. Then
	 * Android's ExifInterface fills date, focal length and f-number only where they are still
	 * null, so values from the first pass take precedence. Every failure is caught and printed,
	 * OutOfMemoryError included. The result is null when the first read fails.
	 */
	public static Metadata readMetadata(String srcFile, MetadataInformation metadataInformation, boolean importLookups) {
		Metadata base = null;
		InputStream stream = null;
		String filePath = srcFile; // just a convenience
		try {
			try {
				stream = UniversalFile.getInstance(filePath).getInputStream();
				base = ImageMetadataReader.readMetadata(stream);
			} finally {
				if (stream != null)
					stream.close();
			}
			// metadata is only parsed when it could be read
			CommonFunctions.parseMetadata(metadataInformation, base, importLookups);
		} catch (ImageProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This second pass runs even when the first read or parse failed, so it is the only source
		// of these fields in that case.
		if (filePath != null) {
			try {
				ExifInterface ei = new ExifInterface(filePath);
				if (metadataInformation.datePhotoTaken == null) {
					long temp = ei.getAttributeInt(ExifInterface.TAG_DATETIME, 0);
					if (temp != 0) {
						Date dt = new java.util.Date(temp);
						metadataInformation.datePhotoTaken = dt;
					}
				}
				if (metadataInformation.focalLength == null) {
					// -1 is the sentinel for an absent tag, so only a present focal length is
					// copied.
					double focalLengthTemp = ei.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, -1);
					if (focalLengthTemp != -1) {
						metadataInformation.focalLength = focalLengthTemp;
						metadataInformation.focalLengthStr = focalLengthTemp + "mm";
					}
				}
				if (metadataInformation.fNumber == null) {
					String fNumberTemp = ei.getAttribute(ExifInterface.TAG_F_NUMBER);
					if (fNumberTemp != null) {
						metadataInformation.fNumber = Double.parseDouble(fNumberTemp);
						metadataInformation.fNumberStr = fNumberTemp + "mm";
					}
				}
			} catch(StackOverflowError e){
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return base;
	}

	/**
	 * With several GPS directories, the one with the most tags wins. Only a strictly greater count
	 * replaces the current pick, so ties keep the earlier directory. Returns null when there is
	 * none.
	 */
	static GpsDirectory getGpsDirectoryWithMostTags(Metadata metadata) {

		Collection<GpsDirectory> preferredCollection = metadata.getDirectoriesOfType(GpsDirectory.class);

		if (preferredCollection != null && preferredCollection.size() == 1)
			return metadata.getFirstDirectoryOfType(GpsDirectory.class);

		GpsDirectory foundGPS = null;
		if (preferredCollection != null) {
			for (GpsDirectory directory : preferredCollection) {
				if (foundGPS == null)
					foundGPS = directory;
				if (directory.getTagCount() > foundGPS.getTagCount())
					foundGPS = directory;
			}
		}
		return foundGPS;
	}

	/**
	 * Order matters here. XMP values are read first, then each SubIFD, then IFD0, and
	 * parseExifDirectory overwrites many fields unconditionally. So for exposure time, shutter
	 * speed, lens, orientation, model and make, the last EXIF directory holding the tag beats XMP.
	 */
	public static void parseMetadata(MetadataInformation metadataInformation, Metadata base,
									 boolean importLookups) {
		// With importLookups, every tag of every directory becomes a raw row. A tag that fails to
		// describe itself is skipped without stopping the rest.
		if(importLookups && base != null) {
			Iterator directories = base.getDirectories().iterator();
			while (directories.hasNext()) {
				Directory directory = (Directory) directories.next();
				for(Tag tag : directory.getTags()){
					ExifField newRow = new ExifField();
					try {
						newRow.fieldDescription = tag.getTagName();
						newRow.fieldValue = tag.getDescription();
						metadataInformation.listOfExifFields.add(newRow);
					} catch (Exception e) {
					}
				}
			}
		}

		// XMP properties are appended as raw rows whether or not importLookups is set.
		try {

			Collection<XmpDirectory> xmpDirectories = (Collection<XmpDirectory>) base.getDirectoriesOfType(XmpDirectory.class);

			for (XmpDirectory xmpDirectory : xmpDirectories) {
				XMPMeta xmpMeta = xmpDirectory.getXMPMeta();
				XMPIterator iterator = xmpMeta.iterator();
				while (iterator.hasNext()) {
					XMPPropertyInfo propInfo = (XMPPropertyInfo) iterator.next();
					ExifField newRow = new ExifField();
					try {
						newRow.fieldDescription = propInfo.getPath();
						newRow.fieldValue = propInfo.getValue().toString();
						metadataInformation.listOfExifFields.add(newRow);
					} catch (Exception e) {
					}
				}
			}
		} catch (XMPException e) {
			e.printStackTrace();
		}

		TimeZone tz = TimeZone.getDefault();

		ExifIFD0Directory exifIFD0Directory = base.getFirstDirectoryOfType(ExifIFD0Directory.class);
		GpsDirectory gpsDirectory = getGpsDirectoryWithMostTags(base);
		IptcDirectory iptcDirectory = base.getFirstDirectoryOfType(IptcDirectory.class);
		NikonType2MakernoteDirectory nikonMakernoteDirectory = base.getFirstDirectoryOfType(NikonType2MakernoteDirectory.class);
		XmpDirectory xmpDirectory = base.getFirstDirectoryOfType(XmpDirectory.class);

		// The prefix includes the trailing colon, so the key checked is e.g.
		// "GPano:ProjectionType". This check uses the first XMP directory, because xmpDirectory is
		// reassigned to the last one below.
		String gPanoPrefix = XMPMetaFactory.getSchemaRegistry().getNamespacePrefix("http://ns.google.com/photos/1.0/panorama/");
		if (gPanoPrefix == null)
			gPanoPrefix = "GPano:";
		if (xmpDirectory != null && xmpDirectory.getXmpProperties().containsKey(gPanoPrefix + "ProjectionType")) {
			metadataInformation.isPanorama = true;
		}

		Collection<HeifDirectory> heifDirectories = base.getDirectoriesOfType(HeifDirectory.class);
		if (heifDirectories != null) {
			// When several HEIF directories give a rotation, the last one wins. An orientation of
			// 0 means unset and becomes 1. EXIF orientation tags parsed later still override
			// either value.
			for (HeifDirectory hd : heifDirectories) {
				if (hd.getInteger(HeifDirectory.TAG_IMAGE_ROTATION) != null) {
					int rotation = hd.getInteger(HeifDirectory.TAG_IMAGE_ROTATION);
					metadataInformation.orientation = CommonFunctions.getExifOrientationFromHeifRotation(rotation);
				} else {
					if (metadataInformation.orientation == 0)
						metadataInformation.orientation = 1;
				}
			}
		}

		// the last XMP directory is the one whose properties are used
		Collection<XmpDirectory> xmpDirectories = (Collection<XmpDirectory>) base.getDirectoriesOfType(XmpDirectory.class);
		if (xmpDirectories != null && xmpDirectories.size() > 0)
			xmpDirectory = xmpDirectories.toArray(new XmpDirectory[0])[xmpDirectories.size() - 1];

		Map<String, String> xmpProperties = null;
		if (xmpDirectory != null)
			xmpProperties = xmpDirectory.getXmpProperties();

		try {
			if (xmpProperties != null) {
				// When any XMP exists, isFavorite is reset to 0 unless the tag is exactly "1".
				// Without XMP it keeps its prior value.
				String temp = xmpProperties.get(Globals.XMP_TAG_FAVORITE);
				if (temp != null && temp.equals("1")) {
					metadataInformation.isFavorite = 1;
				} else
					metadataInformation.isFavorite = 0;
			}

			if (xmpProperties != null && xmpProperties.containsKey("exif:ExposureTime")) {
				metadataInformation.exposureTimeStr = xmpProperties.get("exif:ExposureTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (xmpProperties != null && xmpProperties.containsKey("exif:ShutterSpeedValue")) {
				metadataInformation.shutterSpeedStr = xmpProperties.get("exif:ShutterSpeedValue");
			}
		} catch (Exception e) {

		}
		try {
			if (xmpProperties != null && xmpProperties.containsKey("aux:Lens")) {
				metadataInformation.lens = xmpProperties.get("aux:Lens");
			}
			// The Nikon makernote lens is only a fallback when XMP gave none. An EXIF LensModel
			// tag still replaces either value later.
			if (metadataInformation.lens == null && nikonMakernoteDirectory != null && nikonMakernoteDirectory.containsTag(NikonType2MakernoteDirectory.TAG_LENS)) {
				metadataInformation.lens = nikonMakernoteDirectory.getDescription(NikonType2MakernoteDirectory.TAG_LENS);
			}
		} catch (Exception e) {

		}
		if (iptcDirectory != null && iptcDirectory.containsTag(IptcDirectory.TAG_CAPTION)) {
			metadataInformation.caption = iptcDirectory.getString(IptcDirectory.TAG_CAPTION);
		}

		if (xmpDirectory != null) {
			try {
				String ratingTemp = xmpProperties.get("xmp:Rating");
				if (ratingTemp != null && !ratingTemp.equals("")) {
					metadataInformation.rating = Integer.parseInt(ratingTemp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (xmpDirectories != null) {
				// Keywords come from every XMP directory, not just the last. They are unescaped,
				// empty ones are dropped and duplicates across directories are added once.
				for (XmpDirectory xmpDirToSearchTags : xmpDirectories) {
					XMPMeta xmpMeta = xmpDirToSearchTags.getXMPMeta();
					if (xmpMeta != null) {
						try {
							final String XMP_DC_URI = "http://purl.org/dc/elements/1.1/";

							int propertyCount = xmpMeta.countArrayItems(XMP_DC_URI, "dc:subject");
							// XMP array items are 1-based, hence 1..count inclusive.
							for (int i = 1; i <= propertyCount; i++) {
								String tag = xmpMeta.getArrayItem(XMP_DC_URI, "dc:subject", i).toString();
								tag = EscapeXml.unescapeXML(tag);
								if (!tag.equals("") && !metadataInformation.tags.contains(tag)) {
									metadataInformation.tags.add(tag);
								}
							}
						} catch (XMPException e) {
						}
					}
				}
			}

			XMPMeta xmpMeta = xmpDirectory.getXMPMeta();
			try {
				// The XMP f-number is set before the ExifInterface fallback in readMetadata, so it
				// takes precedence there.
				if (xmpProperties != null && xmpProperties.containsKey("exif:FNumber")) {
					metadataInformation.fNumberStr = xmpProperties.get("exif:FNumber");
					metadataInformation.fNumber = Double.parseDouble(metadataInformation.fNumberStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String focalLengthTemp = xmpProperties.get("exif:FocalLength");
				if (focalLengthTemp != null && !focalLengthTemp.equals("")) {
					metadataInformation.focalLength = Double.parseDouble(focalLengthTemp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				final String XMP_DC_URI = "http://purl.org/dc/elements/1.1/";

				// Titles are appended without deduplication. A failure on one item silently drops
				// it and all items after it.
				int propertyCount = xmpMeta.countArrayItems(XMP_DC_URI, "dc:title");
				for (int i = 1; i <= propertyCount; i++) {
					String title = xmpMeta.getArrayItem(XMP_DC_URI, "dc:title", i).toString();
					metadataInformation.title.add(title);
				}
			} catch (Exception e) {

			}

			try {
				final String XMP_DC_URI = "http://purl.org/dc/elements/1.1/";

				int propertyCount = xmpMeta.countArrayItems(XMP_DC_URI, "dc:description");
				for (int i = 1; i <= propertyCount; i++) {
					String description = xmpMeta.getArrayItem(XMP_DC_URI, "dc:description", i).toString();
					metadataInformation.description.add(description);
				}
			} catch (Exception e) {
			}
		}

		Collection<ExifSubIFDDirectory> subIFDDirectories = base.getDirectoriesOfType(ExifSubIFDDirectory.class);

		if (subIFDDirectories != null && subIFDDirectories.size() > 0) {

			for (ExifSubIFDDirectory directory : subIFDDirectories) {
				parseExifDirectory(directory, metadataInformation, tz);
			}
		}

		// This gives the date priority DateTimeOriginal, then DateTimeDigitized, then DateTime. A
		// SubIFD DateTime set just before is overwritten here. IFD0 runs afterwards and only fills
		// datePhotoTaken if it is still null.
		if (metadataInformation.dateOriginal != null) {
			metadataInformation.datePhotoTaken = metadataInformation.dateOriginal;
		} else if (metadataInformation.dateDigitized != null) {
			metadataInformation.datePhotoTaken = metadataInformation.dateDigitized;
		}

		Collection<ExifIFD0Directory> ifd0Directories = base.getDirectoriesOfType(ExifIFD0Directory.class);

		if (ifd0Directories != null && ifd0Directories.size() > 0) {
			for (ExifIFD0Directory directory : ifd0Directories) {
				parseExifDirectory(directory, metadataInformation, tz);
			}
		}

		if (gpsDirectory != null) {
			try {
				// The position is stored only when latitude, longitude and both refs are present.
				// A failed altitude read falls back to 0 so it never blocks the position.
				Float latitudeF = null;
				String latitudeRef = null;
				Float longitudeF = null;
				String longitudeRef = null;
				Float altitudeF = null;
				Integer altitudeRef = null;

				String latitudeStr = gpsDirectory.getString(GpsDirectory.TAG_LATITUDE);
				latitudeF = convertToDegree(latitudeStr);
				if (latitudeF != null) {
					latitudeRef = gpsDirectory.getString(GpsDirectory.TAG_LATITUDE_REF);
					// Any non-empty ref other than "N" (or "E" below) flips the sign, e.g. "S"
					// turns 33.5 into -33.5. An empty ref leaves the value positive.
					if (latitudeRef != null && !latitudeRef.equals("") && !latitudeRef.equals("N"))
						latitudeF *= -1;
				}

				String longitudeStr = gpsDirectory.getString(GpsDirectory.TAG_LONGITUDE);
				longitudeF = convertToDegree(longitudeStr);
				if (longitudeF != null) {
					longitudeRef = gpsDirectory.getString(GpsDirectory.TAG_LONGITUDE_REF);
					if (longitudeRef != null && !longitudeRef.equals("") && !longitudeRef.equals("E"))
						longitudeF *= -1;
				}

				try {
					altitudeF = gpsDirectory.getFloat(GpsDirectory.TAG_ALTITUDE);
					if (altitudeF != null) {
						altitudeRef = gpsDirectory.getInteger(GpsDirectory.TAG_ALTITUDE_REF);
						if (altitudeRef != null && altitudeRef == 1) {
							altitudeF *= -1;
						}
					}

				} catch (Exception exc1) {
					altitudeF = 0.0f;
					altitudeRef = 0;
				}

				if (latitudeF != null && longitudeF != null && latitudeRef != null && longitudeRef != null && altitudeF != null) {
					metadataInformation.longitude = longitudeF;
					metadataInformation.latitude = latitudeF;
					metadataInformation.altitude = altitudeF;
				}

			} catch (Exception e) {
			}
		}

		return;
	}

	/**
	 * Called once per directory on the same metadataInformation. Description, datePhotoTaken,
	 * dateDigitized and focalLength are filled only when still empty. Most other fields are
	 * overwritten, so the last directory with the tag wins.
	 */
	static void parseExifDirectory(ExifDirectoryBase directory,
								   MetadataInformation metadataInformation, TimeZone tz) {

		if (directory == null)
			return;

		if (metadataInformation.description.size() == 0 && directory.containsTag(ExifDirectoryBase.TAG_IMAGE_DESCRIPTION)) {
			metadataInformation.description.add(directory.getString(ExifDirectoryBase.TAG_IMAGE_DESCRIPTION));
		}

		if (metadataInformation.datePhotoTaken == null && directory.containsTag(ExifDirectoryBase.TAG_DATETIME)) {
			metadataInformation.datePhotoTaken = directory.getDate(ExifDirectoryBase.TAG_DATETIME, tz);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_ORIENTATION)) {
			metadataInformation.orientation = directory.getInteger(ExifDirectoryBase.TAG_ORIENTATION);
		} else {
			if (metadataInformation.orientation == 0)
				metadataInformation.orientation = 1;
		}

		if(directory.containsTag(ExifDirectoryBase.TAG_MODEL)) {
			metadataInformation.cameraModel = directory.getString(ExifDirectoryBase.TAG_MODEL);
			if(metadataInformation.cameraModel != null)
				metadataInformation.cameraModel = metadataInformation.cameraModel.trim();
		}
		if(directory.containsTag(ExifDirectoryBase.TAG_MAKE)) {
			metadataInformation.cameraMake = directory.getString(ExifDirectoryBase.TAG_MAKE);
			if(metadataInformation.cameraMake != null)
				metadataInformation.cameraMake = metadataInformation.cameraMake.trim();
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_TIME)) {
			try {
				double exposureTime = directory.getDouble(ExifDirectoryBase.TAG_EXPOSURE_TIME);
				// Sub-second times become a truncated reciprocal: 0.125 gives "1/8", 0.003 gives
				// "1/333". Whole seconds print without decimals (2.0 gives "2"), others as is (2.5
				// gives "2.5").
				if (exposureTime < 1.0) {
					metadataInformation.exposureTimeStr = "1/" + (int) (1 / exposureTime);
				} else {
					long l = (long) exposureTime;
					if (exposureTime == (double) l) {
						metadataInformation.exposureTimeStr = String.format("%d", l);
					} else {
						metadataInformation.exposureTimeStr = String.format("%s", exposureTime);
					}
				}
			} catch (MetadataException e) {
				e.printStackTrace();
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_SHUTTER_SPEED)) {
			metadataInformation.shutterSpeedStr = directory.getString(ExifDirectoryBase.TAG_SHUTTER_SPEED);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_LENS_MODEL)) {
			metadataInformation.lens = directory.getString(ExifDirectoryBase.TAG_LENS_MODEL);
		}


		if (directory.containsTag(ExifDirectoryBase.TAG_FOCAL_LENGTH)) {
			// focalLengthStr is overwritten here even when focalLength itself is kept from an
			// earlier source below.
			metadataInformation.focalLengthStr = directory.getString(ExifDirectoryBase.TAG_FOCAL_LENGTH);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_DATETIME_ORIGINAL)) {
			// dateOriginal is replaced by each directory holding the tag. If the library cannot
			// parse it, the raw string is tried as ISO 8601.
			metadataInformation.dateOriginal = directory.getDate(ExifDirectoryBase.TAG_DATETIME_ORIGINAL, tz);
			if (metadataInformation.dateOriginal == null) {
				String tagValue = directory.getString(ExifDirectoryBase.TAG_DATETIME_ORIGINAL);
				if (tagValue != null && !tagValue.equals("")) {
					try {
						// replace slashes with dashes so that ISO8601Utils.parse() doesn't fail
						metadataInformation.dateOriginal = ISO8601Utils.parse(tagValue.replace("/", "-"), new ParsePosition(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_DATETIME_DIGITIZED)) {
			// Unlike dateOriginal, the first digitized date found is kept.
			if (metadataInformation.dateDigitized == null) {
				metadataInformation.dateDigitized = directory.getDate(ExifDirectoryBase.TAG_DATETIME_DIGITIZED, tz);
			}
			if (metadataInformation.dateDigitized == null) {
				String tagValue = directory.getString(ExifDirectoryBase.TAG_DATETIME_DIGITIZED);
				if (tagValue != null && !tagValue.equals("")) {
					try {
						// replace slashes with dashes so that ISO8601Utils.parse() doesn't fail
						metadataInformation.dateDigitized = ISO8601Utils.parse(tagValue.replace("/", "-"), new ParsePosition(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}


		if (directory.containsTag(ExifDirectoryBase.TAG_WHITE_BALANCE)) {
			try {
				int wb = directory.getInt(ExifDirectoryBase.TAG_WHITE_BALANCE);
				// A value of 0 leaves whiteBalance as it was.
				if(wb != 0) {
					metadataInformation.whiteBalance = directory.getDescription(ExifDirectoryBase.TAG_WHITE_BALANCE);
				}
			} catch (Exception e) {

			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_WHITE_BALANCE_MODE)) {
			metadataInformation.whiteBalanceMode = directory.getDescription(ExifDirectoryBase.TAG_WHITE_BALANCE_MODE);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_BIAS)) {
			try {
				metadataInformation.exposureBiasStr = directory.getString(ExifDirectoryBase.TAG_EXPOSURE_BIAS);
			} catch (Exception e) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_MODE)) {
			try {
				if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_MODE)) {
					metadataInformation.exposureMode = directory.getDescription(ExifDirectoryBase.TAG_EXPOSURE_MODE);
				}
			} catch (Exception e1) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_METERING_MODE)) {
			try {
				if (directory.containsTag(ExifDirectoryBase.TAG_METERING_MODE)) {
					metadataInformation.meteringModeStr = directory.getDescription(ExifDirectoryBase.TAG_METERING_MODE);
				}
			} catch (Exception e2) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_FLASH)) {
			try {
				// The raw flash value is stored here. Its text description is stored separately in
				// flash below.
				metadataInformation.flashInfo = directory.getInt(ExifDirectoryBase.TAG_FLASH);
			} catch (Exception e) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_ISO_EQUIVALENT)) {
			try {
				metadataInformation.isoEquivalent = directory.getInt(ExifDirectoryBase.TAG_ISO_EQUIVALENT);
			} catch (Exception e) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_FOCAL_LENGTH)) {
			try {
				if (metadataInformation.focalLength == null) {
					metadataInformation.focalLength = directory.getDouble(ExifDirectoryBase.TAG_FOCAL_LENGTH);
					metadataInformation.focalLengthStr = directory.getString(ExifDirectoryBase.TAG_FOCAL_LENGTH);
				}
			} catch (Exception e) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_FLASH)) {
			metadataInformation.flash = directory.getDescription(ExifDirectoryBase.TAG_FLASH);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_COLOR_SPACE)) {
			metadataInformation.colorSpace = directory.getDescription(ExifDirectoryBase.TAG_COLOR_SPACE);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_SCENE_TYPE)) {
			metadataInformation.sceneType = directory.getDescription(ExifDirectoryBase.TAG_SCENE_TYPE);
		}
	}

	// converts a "d/1,m/1,s/1" rational DMS string to decimal degrees
	private static Float convertToDegree(String stringDMS) {
		Float result = null;
		try {
			// Each of the three parts must be "numerator/denominator". Otherwise an exception
			// makes the result null. For example, "40/1,26/1,4614/100" gives 40 + 26/60 +
			// 46.14/3600 ≈ 40.4462.
			String[] DMS = stringDMS.split(",| ", 3);

			String[] stringD = DMS[0].split("/", 2);
			Double D0 = new Double(stringD[0]);
			Double D1 = new Double(stringD[1]);
			Double DegreeD = D0 / D1;
			Double FloatD = DegreeD;

			String[] stringM = DMS[1].split("/", 2);
			Double M0 = new Double(stringM[0]);
			Double M1 = new Double(stringM[1]);
			Double MinuteM = M0 / M1;
			Double FloatM = MinuteM;

			String[] stringS = DMS[2].split("/", 2);
			Double S0 = new Double(stringS[0]);
			Double S1 = new Double(stringS[1]);
			Double SecondS = S0 / S1;

			Double FloatS = SecondS;

			result = new Float(FloatD + (FloatM / 60) + (FloatS / 3600));
		} catch (Exception e) {

		}
		return result;
	};

	/**
	 * The file name depends only on source.hashCode(), so the same path always maps to the same
	 * cached preview.
	 */
	public static File getPreviewFile(String source) {
		int hash = source.hashCode();

		// The lock spans both formatting and copying the string out of the shared builder, so
		// concurrent callers can't mix their output.
		synchronized (GFStringBuilder.instance()) {
			GFStringBuilder.format("%%.jpg").eat(Globals.getCacheFolder()).eat(hash);
			return new File(new String(GFStringBuilder.instance().get(), 0, GFStringBuilder.instance().length()));
		}
	}

	@SuppressWarnings("resource")
	public static void savePreviewImage(String source, Bitmap bitmap) {
		if (Globals.useCachePreviewImages) {
			File previewFile = getPreviewFile(source);
			if (!previewFile.exists()) {
				try {
					int newWidth = 0, newHeight = 0;
					if (bitmap.getWidth() > bitmap.getHeight()) {
						if (bitmap.getWidth() > Globals.getCachePreviewImageSize()) {
							float divider = (float) (bitmap.getWidth() / (float) Globals.getCachePreviewImageSize());
							newWidth = (int) Globals.getCachePreviewImageSize();
							newHeight = (int) (bitmap.getHeight() / divider);
						}
					} else {
						if (bitmap.getHeight() > Globals.getCachePreviewImageSize()) {
							float divider = (float) (bitmap.getHeight() / (float) Globals.getCachePreviewImageSize());
							newHeight = (int) Globals.getCachePreviewImageSize();
							newWidth = (int) (bitmap.getWidth() / divider);
						}
					}
					// No scaling was needed. Equal sizes make the check below skip writing, so
					// images already within the limit get no preview file.
					if (newWidth == 0 || newHeight == 0) {
						newWidth = bitmap.getWidth();
						newHeight = bitmap.getHeight();
					}

					if (newWidth < bitmap.getWidth() && newHeight < bitmap.getHeight()) {
						Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(resizedBitmap);
						Paint paint = new Paint();
						paint.setFilterBitmap(true);
						canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
								new Rect(0, 0, newWidth, newHeight), paint);

						// The cache folder must exist before the output stream is opened.
						Globals.createCacheFolder();

						OutputStream out = new FileOutputStream(previewFile);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.flush();
						out.close();
						resizedBitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					throw e;
				}
			}
		}
	}

}
