/*
 * Maps media file extensions to the numeric IDs in Globals through a static HashMap. The map is
 * filled once when the class is initialized and only read afterwards, so lookups from any thread
 * see the complete table.
 */
package com.dordavio.quicksimplegallery.classes;

import com.dordavio.quicksimplegallery.Globals;

import java.util.HashMap;
import java.util.Locale;

/**
 * The numeric IDs of the media file extensions the app knows (Globals.*_SUFFIX_ID).
 */
public class ExtensionsManager {
    private static final HashMap<String, Integer> mExtensionIds = new HashMap<>();

    static {
        // If two suffix constants were equal, the later put would replace the earlier ID.
        mExtensionIds.put(Globals.JPEG_SUFFIX, Globals.JPEG_SUFFIX_ID);
        mExtensionIds.put(Globals.JPG_SUFFIX, Globals.JPG_SUFFIX_ID);
        mExtensionIds.put(Globals.PNG_SUFFIX, Globals.PNG_SUFFIX_ID);
        mExtensionIds.put(Globals.GIF_SUFFIX, Globals.GIF_SUFFIX_ID);
        mExtensionIds.put(Globals.BMP_SUFFIX, Globals.BMP_SUFFIX_ID);
        mExtensionIds.put(Globals.WEBP_SUFFIX, Globals.WEBP_SUFFIX_ID);
        mExtensionIds.put(Globals.RW2_SUFFIX, Globals.RW2_SUFFIX_ID);
        mExtensionIds.put(Globals.DNG_SUFFIX, Globals.DNG_SUFFIX_ID);
        mExtensionIds.put(Globals.HEIC_SUFFIX, Globals.HEIC_SUFFIX_ID);
        mExtensionIds.put(Globals.HEIF_SUFFIX, Globals.HEIF_SUFFIX_ID);
        mExtensionIds.put(Globals.MP4_SUFFIX, Globals.MP4_SUFFIX_ID);
        mExtensionIds.put(Globals.GP3_SUFFIX, Globals.GP3_SUFFIX_ID);
        mExtensionIds.put(Globals.AVI_SUFFIX, Globals.AVI_SUFFIX_ID);
        mExtensionIds.put(Globals.MKV_SUFFIX, Globals.MKV_SUFFIX_ID);
        mExtensionIds.put(Globals.MTS_SUFFIX, Globals.MTS_SUFFIX_ID);
        mExtensionIds.put(Globals.WMV_SUFFIX, Globals.WMV_SUFFIX_ID);
        mExtensionIds.put(Globals.FLV_SUFFIX, Globals.FLV_SUFFIX_ID);
        mExtensionIds.put(Globals.MPG_SUFFIX, Globals.MPG_SUFFIX_ID);
        mExtensionIds.put(Globals.MPEG_SUFFIX, Globals.MPEG_SUFFIX_ID);
        mExtensionIds.put(Globals.TS_SUFFIX, Globals.TS_SUFFIX_ID);
        mExtensionIds.put(Globals.MOV_SUFFIX, Globals.MOV_SUFFIX_ID);
        mExtensionIds.put(Globals.M4V_SUFFIX, Globals.M4V_SUFFIX_ID);
        mExtensionIds.put(Globals.M2TS_SUFFIX, Globals.M2TS_SUFFIX_ID);
        mExtensionIds.put(Globals.GPP3_SUFFIX, Globals.GPP3_SUFFIX_ID);
        mExtensionIds.put(Globals.MPO_SUFFIX, Globals.MPO_SUFFIX_ID);
        mExtensionIds.put(Globals.RMVB_SUFFIX, Globals.RMVB_SUFFIX_ID);
        mExtensionIds.put(Globals.WEBM_SUFFIX, Globals.WEBM_SUFFIX_ID);
    }

    /**
     * The ID of an extension given with its dot (".jpg"), in any case, or null when it is unknown.
     */
    public static Integer getExtensionId(String dotExtension) {
        // The early return keeps toLowerCase from being called on null.
        if (dotExtension == null)
            return null;
        // Locale.ROOT keeps case folding independent of the device language; under a Turkish
        // locale the default toLowerCase would turn ".GIF" into a string with a dotless i that
        // matches no key. Because every lookup is lowercased, ".MP4" and ".mp4" give the same ID,
        // and a key containing an uppercase letter could never be found.
        return mExtensionIds.get(dotExtension.toLowerCase(Locale.ROOT));
    }
}
