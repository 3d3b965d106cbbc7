/*
 * Paints the per-thumbnail decorations of an image grid and decides where group headers fall
 * between items. These decorations are a bottom filename strip over a dark gradient, type and
 * file-size badges, top-row status icons, and scaled animated frames. The top-left and top-right
 * icon methods share three cursor fields (mIconPositionLeftSide, mIconPositionRightSide,
 * mIconRowCenterY), which each is reset per item. The right-side pass must run first for an item,
 * because the video overlay stops before the right cursor. drawFilename builds and caches the
 * filename layout that drawBottomRightBadges later reads to lift its badges above the strip.
 * calculateHeader compares each item with its predecessor under the active sort, and
 * addTopImageDrawItem shifts already-laid-out items down to make room for a cover item.
 */
package com.dordavio.quicksimplegallery.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.format.Formatter;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MyStaticLayout;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.drawing.DrawItem;
import com.dordavio.quicksimplegallery.drawing.HeaderDrawItem;
import com.dordavio.quicksimplegallery.drawing.ImageDrawItem;
import com.dordavio.quicksimplegallery.drawing.TopImageDrawItem;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseImagePainter extends BasePainter {



    /**
     * Gap in pixels between the image edge and the first overlay icon, derived from 5dp.
     */
    private static final int OVERLAY_ICON_HORIZONTAL_OFFSET = (int)CommonFunctions.getPixelsFromDip(5);
    private static final int OVERLAY_ICON_VERTICAL_OFFSET = (int)CommonFunctions.getPixelsFromDip(5);
    /**
     * For example, a 200px-wide image gives a 24px location icon, and the favourite icon (1.5×) is
     * 36px.
     */
    private static float OVERLAY_ICON_WIDTH_RATIO=0.12f; //The width of the icon will be thumbnail width multiplied by this number
    /**
     * Gradients are cached by filename line count, so the strip height seen first for a given
     * count is the one baked into that gradient; later strips with the same count reuse it.
     */
    Map<Integer,LinearGradient> mLinearGradients= new HashMap<Integer,LinearGradient>();
    /**
     * Recreated whenever a new gradient is cached; its shader is reassigned on every drawGrad
     * call.
     */
    Paint mLinearGradientPaint =null;


    Paint mVideoDurationPaint=null;
    Paint mStatusBadgePaint=null;
    TextPaint mFilenameTextPaint;
    /**
     * Measured once from the widest expected duration text and used as the room reserved for any
     * duration.
     */
    int mVideoDurationTextHeight=0,mVideoDurationTextWidth=0;

    /**
     * Ascending size buckets; getSizeGroupIndex depends on this order.
     */
    ArrayList<SizeGroup> mSizeGroups= new ArrayList<SizeGroup>();
    /**
     * Right-to-left cursor for top-right icons: each drawn icon moves it left, and left-side items
     * must end before it.
     */
    private int mIconPositionRightSide=0;
    /**
     * Left-to-right cursor for top-left icons: each drawn badge or icon moves it right.
     */
    private int mIconPositionLeftSide=0;
    /**
     * Vertical centre shared by every icon in the top-left row.
     */
    private int mIconRowCenterY=0;
    /**
     * Shared across calls, so calculateHeader overwrites both calendars each time it compares two
     * items.
     */
    private final GregorianCalendar mHeaderCalendar1 = new GregorianCalendar();
    private final GregorianCalendar mHeaderCalendar2 = new GregorianCalendar();

    BaseImagePainter(final ListOfSomethingView view) {
        super(view);

        mVideoDurationPaint =new Paint();
        mVideoDurationPaint.setColor(Color.WHITE);
        mVideoDurationPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mVideoDurationPaint.setTextSize(CommonFunctions.getPixelsFromDip(13));
        Rect textBounds = new Rect();
        String probableMaxTimeTxt = "0:00:00";
        // Bounds are measured before the shadow and alpha are added; only the glyph box of
        // "0:00:00" matters for later layout.
        mVideoDurationPaint.getTextBounds(probableMaxTimeTxt, 0, probableMaxTimeTxt.length(), textBounds);
        mVideoDurationPaint.setShadowLayer(10, 0, 0, Color.BLACK);
        mVideoDurationPaint.setAlpha(230);
        mVideoDurationTextHeight = textBounds.height();
        mVideoDurationTextWidth = textBounds.width();

        // Shared by every status badge; text size, alignment, colour and alpha are set again
        // before each use.
        mStatusBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mStatusBadgePaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(CommonFunctions.getPixelsFromDip(11));
        // Copied into a TextPaint because the filename StaticLayout needs one.
        mFilenameTextPaint = new TextPaint(textPaint);

        // Fills the size buckets up front so size-sorted header grouping can index them.
        initSizeGroups();
    }



    /**
     * Builds the filename layout once per draw item, at the item's full width, and reuses it on
     * later frames. A change to the hide-extension setting therefore only shows once a new draw
     * item is created.
     */
    void drawFilename(Canvas canvas, ImageDrawItem draw) {

        if (!isFilenameDisplayed(draw))
            return;

        if (draw.mFilenameStaticLayout == null) {

            String filename = draw.mImageItem.imageName;

            if (Globals.hideExtensionWhenDisplayingFilenames)
                filename = CommonFunctions.getFileWithoutExtension(filename);

            draw.mFilenameStaticLayout = new MyStaticLayout(filename, mFilenameTextPaint, draw.bounds.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        }

        // The gradient is painted first so the white text lands on the dark end of it.
        drawGrad(canvas, draw, draw.mFilenameStaticLayout.getHeight(),draw.mFilenameStaticLayout.getLineCount());
        canvas.save();
        // Shifts the origin so the layout's last line ends exactly at the item's bottom edge.
        canvas.translate(draw.bounds.left, draw.bounds.bottom - draw.mFilenameStaticLayout.getHeight());
        draw.mFilenameStaticLayout.draw(canvas);

        canvas.restore();
}

    /**
     * Fills a strip of the given height at the bottom of the item, fading from transparent at its
     * top to opaque black at the bottom edge.
     */
    private void drawGrad(Canvas canvas, ImageDrawItem drawItem, int height,int lineCount){

        LinearGradient linearGradient = mLinearGradients.get(lineCount);
        if(linearGradient==null){
            // Gradient runs from y=0 to y=height in local coordinates; the translate below maps
            // y=0 onto the strip's top.
            linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, height, 0x00000000, 0xFF000000, Shader.TileMode.MIRROR);
            mLinearGradientPaint = new Paint();
            mLinearGradientPaint.setDither(true);
            mLinearGradients.put(lineCount, linearGradient);
        }
        mLinearGradientPaint.setShader(linearGradient);

        canvas.save();

        // Clipping confines drawPaint, which would otherwise cover the whole canvas, to the strip.
        canvas.clipRect(drawItem.bounds.left, drawItem.bounds.bottom - height, drawItem.bounds.right, drawItem.bounds.bottom);
        canvas.translate(drawItem.bounds.left, drawItem.bounds.bottom - height);
        canvas.drawPaint(mLinearGradientPaint);
        canvas.restore();

    }

    /**
     * Shrinks mTempRect by a quarter of its width on every side, so a 100px-wide rect becomes 50px
     * wide.
     */
    void insetRectForVideoIcon(Rect targetRect) {
        int inset = (mTempRect.right - mTempRect.left) / 4;
        mTempRect.inset(inset, inset);
    }

    /**
     * Draws a play icon and then the video duration at the left cursor. Each is drawn only if it
     * ends at least 4dp before the right cursor, and each advances the left cursor past itself.
     */
    void drawVideoIconOverlay(Canvas canvas, ImageDrawItem draw) {
        if (draw.mImageItem.isVideo == 0)
            return;

        final int iconHorizontalSpacing = (int) CommonFunctions.getPixelsFromDip(4);
        final int iconSize = (int) CommonFunctions.getPixelsFromDip(25);

        mTempRect.left = mIconPositionLeftSide;
        // Centres the 25dp icon on the shared icon row.
        mTempRect.top = (int) (mIconRowCenterY - iconSize / 2);
        mTempRect.right = mTempRect.left + iconSize;
        mTempRect.bottom = mTempRect.top + iconSize;

        // draw the icon only if it fits before the icons on the right side
        if (mTempRect.right <= mIconPositionRightSide - iconHorizontalSpacing) {
            fixIconBoundsToBeSquareForMosaic(mTempRect);
            getPlayButtonDrawable().setBounds(mTempRect);
            getPlayButtonDrawable().setAlpha(PLAY_BUTTON_ALPHA);
            getPlayButtonDrawable().draw(canvas);
            mIconPositionLeftSide = mTempRect.right + iconHorizontalSpacing;
        }

        // draw the duration only if there is room left for it
        if (Globals.mShowVideoDuration && mIconPositionLeftSide + mVideoDurationTextWidth <= mIconPositionRightSide - iconHorizontalSpacing) {
            // Baseline sits half a text height below the row centre, so the digits appear
            // vertically centred; for a centre at 40 and a text height of 12 the baseline is 46.
            float textY = mIconRowCenterY + (mVideoDurationTextHeight / 2f);
            canvas.drawText(CommonFunctions.convertMillisecondsToDurationString(draw.mImageItem.duration), mIconPositionLeftSide, textY, mVideoDurationPaint);
            // Advances by the reserved "0:00:00" width rather than by the actual text width, so
            // spacing is the same for every duration.
            mIconPositionLeftSide = mIconPositionLeftSide + mVideoDurationTextWidth + iconHorizontalSpacing;
        }

    }

    /**
     * True only when filenames are enabled and, if limited to videos, the item is a video.
     */
    private boolean isFilenameDisplayed(ImageDrawItem draw) {
        return Globals.displayFilenamesInGrid
                && (!Globals.displayFilenamesOnlyForVideos || draw.mImageItem.isVideo == 1);
    }

    void drawBottomRightBadges(Canvas canvas, ImageDrawItem draw) {
        // A size of zero or less suppresses the size badge even when the setting is on.
        boolean showFileSize = Globals.showFileSizeBadge && draw.mImageItem.size > 0;
        if (!Globals.showExtensionBadge && !Globals.showRawBadge && !showFileSize)
            return;

        String extension = CommonFunctions.getExtension(draw.mImageItem.imageName);
        // Falls back to the file path when the display name carries no extension.
        if (extension == null || extension.isEmpty()) {
            extension = CommonFunctions.getExtension(draw.mImageItem.imagePath);
        }

        boolean hasExtension = extension != null && !extension.isEmpty();
        if (!hasExtension && !showFileSize)
            return;

        // English locale keeps the upper-casing independent of the device language, so the fixed
        // uppercase comparisons in the colour and RAW checks still match.
        String badgeText = hasExtension ? extension.toUpperCase(Locale.ENGLISH) : extension;

        int badgeHeight = getStatusBadgeHeight(draw);
        // Text takes 52% of the badge height.
        mStatusBadgePaint.setTextSize(badgeHeight * 0.52f);
        mStatusBadgePaint.setTextAlign(Paint.Align.CENTER);
        mStatusBadgePaint.setStyle(Paint.Style.FILL);

        float margin = CommonFunctions.getPixelsFromDip(2);
        float badgeRight = draw.imageBounds.right - CommonFunctions.getPixelsFromDip(1);
        float badgeBottom = draw.imageBounds.bottom - CommonFunctions.getPixelsFromDip(1);
        float extensionLineBottom = badgeBottom;
        // Raises the badge line above the filename strip; this only works when drawFilename
        // already built the layout for this item.
        if (isFilenameDisplayed(draw) && draw.mFilenameStaticLayout != null) {
            extensionLineBottom -= draw.mFilenameStaticLayout.getHeight() + margin;
        }

        // The RAW badge takes the right edge, and its returned left edge minus a margin becomes
        // the right edge for the extension badge.
        if (Globals.showRawBadge && hasExtension && isRawExtension(badgeText)) {
            badgeRight = drawBottomRightBadge(canvas, "RAW", badgeRight, extensionLineBottom, badgeHeight, 0xFFA66A20) - margin;
        }

        if (Globals.showExtensionBadge && hasExtension) {
            drawBottomRightBadge(canvas, badgeText, badgeRight, extensionLineBottom, badgeHeight, getExtensionBadgeColor(badgeText));
        }

        if (showFileSize) {
            // Formats the byte count with the platform's localized units.
            String fileSizeText = Formatter.formatFileSize(Globals.mApplicationContext, draw.mImageItem.size);
            drawBottomLeftBadge(canvas, fileSizeText, draw.imageBounds.left, extensionLineBottom, badgeHeight, 0xFF555555);
        }
    }

    /**
     * Draws a frame at its intrinsic size under a canvas scale, centred in the target. Square
     * thumbnails cover the target (larger ratio), others fit inside it (smaller ratio). For a
     * 400×200 frame in a 100×100 target, covering gives scale 0.5 (200×100, left edge 50px
     * outside, clipped away), and fitting gives scale 0.25 (100×50).
     */
    void drawAnimatedThumbnail(Canvas canvas, Drawable thumbnail, Rect targetRect) {
        int width = thumbnail.getIntrinsicWidth();
        int height = thumbnail.getIntrinsicHeight();
        // A frame with no intrinsic size cannot be scaled, so nothing is drawn.
        if (width <= 0 || height <= 0)
            return;

        float scale = useSquareThumbnails()
                ? Math.max(targetRect.width() / (float) width, targetRect.height() / (float) height)
                : Math.min(targetRect.width() / (float) width, targetRect.height() / (float) height);
        int drawWidth = Math.round(width * scale);
        int drawHeight = Math.round(height * scale);
        int left = targetRect.centerX() - drawWidth / 2;
        int top = targetRect.centerY() - drawHeight / 2;

        canvas.save();
        canvas.clipRect(targetRect);
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        // Bounds stay at intrinsic size because the canvas scale performs the resizing.
        thumbnail.setBounds(0, 0, width, height);
        thumbnail.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws a rounded badge ending at badgeRight and returns its left edge so callers can chain
     * badges leftwards. Width is never below the height, so one-character text gives a square
     * badge.
     */
    private float drawBottomRightBadge(Canvas canvas, String text, float badgeRight, float badgeBottom, int badgeHeight, int color) {
        float horizontalPadding = CommonFunctions.getPixelsFromDip(6);
        float badgeWidth = Math.max(badgeHeight, mStatusBadgePaint.measureText(text) + horizontalPadding);
        float badgeLeft = badgeRight - badgeWidth;
        float badgeTop = badgeBottom - badgeHeight;
        float radius = CommonFunctions.getPixelsFromDip(2);

        mStatusBadgePaint.setColor(color);
        mStatusBadgePaint.setAlpha(210);
        canvas.drawRoundRect(badgeLeft, badgeTop, badgeRight, badgeBottom, radius, radius, mStatusBadgePaint);

        mStatusBadgePaint.setColor(0xFFFFFFFF);
        mStatusBadgePaint.setAlpha(255);
        Paint.FontMetrics fontMetrics = mStatusBadgePaint.getFontMetrics();
        // Baseline formula centres the glyphs: ascent is negative, so with top 0, bottom 20,
        // ascent -10 and descent 3 the baseline is (0+20+10-3)/2 = 13.5.
        canvas.drawText(text, (badgeLeft + badgeRight) / 2, (badgeTop + badgeBottom - fontMetrics.ascent - fontMetrics.descent) / 2, mStatusBadgePaint);

        return badgeLeft;
    }

    /**
     * Mirror of drawBottomRightBadge, growing rightwards from 1dp inside the given left edge; it
     * returns nothing because only one badge is placed on this side.
     */
    private void drawBottomLeftBadge(Canvas canvas, String text, float badgeLeft, float badgeBottom, int badgeHeight, int color) {
        float horizontalPadding = CommonFunctions.getPixelsFromDip(6);
        float badgeWidth = Math.max(badgeHeight, mStatusBadgePaint.measureText(text) + horizontalPadding);
        float actualBadgeLeft = badgeLeft + CommonFunctions.getPixelsFromDip(1);
        float badgeRight = actualBadgeLeft + badgeWidth;
        float badgeTop = badgeBottom - badgeHeight;
        float radius = CommonFunctions.getPixelsFromDip(2);

        mStatusBadgePaint.setColor(color);
        mStatusBadgePaint.setAlpha(210);
        canvas.drawRoundRect(actualBadgeLeft, badgeTop, badgeRight, badgeBottom, radius, radius, mStatusBadgePaint);

        mStatusBadgePaint.setColor(0xFFFFFFFF);
        mStatusBadgePaint.setAlpha(255);
        Paint.FontMetrics fontMetrics = mStatusBadgePaint.getFontMetrics();
        canvas.drawText(text, (actualBadgeLeft + badgeRight) / 2, (badgeTop + badgeBottom - fontMetrics.ascent - fontMetrics.descent) / 2, mStatusBadgePaint);
    }

    /**
     * Badge height is 16% of the image width, clamped between 16dp and 26dp. At one pixel per dp,
     * widths of 80, 120 and 300 give 16, 19 and 26.
     */
    private int getStatusBadgeHeight(ImageDrawItem draw) {
        return (int) Math.max(
                CommonFunctions.getPixelsFromDip(16),
                Math.min(CommonFunctions.getPixelsFromDip(26), draw.imageBounds.width() * 0.16f));
    }

    /**
     * Expects an upper-cased extension; any unlisted type, including RAW formats, gets the neutral
     * grey.
     */
    private int getExtensionBadgeColor(String extension) {
        if ("JPG".equals(extension) || "JPEG".equals(extension))
            return 0xFF356FA3;
        if ("PNG".equals(extension))
            return 0xFF278477;
        if ("WEBP".equals(extension))
            return 0xFF4F7F3A;
        if ("HEIC".equals(extension) || "HEIF".equals(extension))
            return 0xFF73569A;
        if ("GIF".equals(extension))
            return 0xFF9A4772;
        if (isVideoExtension(extension))
            return 0xFF9A4747;
        return 0xFF555555;
    }

    /**
     * Exact uppercase matches only; lowercase input never matches.
     */
    private boolean isVideoExtension(String extension) {
        return "WEBM".equals(extension) || "MP4".equals(extension) || "3GP".equals(extension)
                || "AVI".equals(extension) || "MKV".equals(extension) || "MTS".equals(extension)
                || "WMV".equals(extension) || "FLV".equals(extension) || "MPG".equals(extension)
                || "MPEG".equals(extension) || "TS".equals(extension) || "MOV".equals(extension)
                || "M4V".equals(extension) || "M2TS".equals(extension) || "3GPP".equals(extension)
                || "RMVB".equals(extension);
    }

    /**
     * Exact uppercase matches only, as passed in by drawBottomRightBadges.
     */
    private boolean isRawExtension(String extension) {
        return "RW2".equals(extension) || "DNG".equals(extension) || "RAF".equals(extension)
                || "NEF".equals(extension) || "CR2".equals(extension) || "ARW".equals(extension)
                || "ORF".equals(extension);
    }

    /**
     * A taken date of zero or less counts as missing, so the modification date is used.
     */
    long getDateTakenOrLastModificationDate(final ImageAdapterItem item) {
        if (item.dateTaken > 0)
            return item.dateTaken;
        else
            return item.lastModificationDate;
    }

    /**
     * Returns a header to place before item when it starts a new group compared with prevItem, or
     * null when it continues the current group. A non-null forceDrawingProperties overrides the
     * global sort, grouping and show-groups settings. The header sits below the previous row
     * unless this is the first item or the row already starts with an image.
     */
    HeaderDrawItem calculateHeader(
            ImageAdapterItem prevItem, ImageAdapterItem item, int spacing, int rowHeight, int top,
            boolean isFirstRowStartingWithImage, DatabaseCreator.TableViewProperties forceDrawingProperties,
            Context context) {

        int sortType = Globals.imagesSortType;
        if (forceDrawingProperties != null) {
            sortType = forceDrawingProperties.sortType;
        }

        int groupType = Globals.imagesGroupType;
        if (forceDrawingProperties != null) {
            groupType = forceDrawingProperties.groupType;
        }

        boolean showGroups = Globals.imagesShowGroups;
        if (forceDrawingProperties != null) {
            showGroups = forceDrawingProperties.showGroups;
        }

        String headerText1 = null;

        // sort types: 1 name, 2 full path, 3 file size, 4 date modified, 6 date taken
        if (showGroups && sortType == Globals.SORT_BY_NAME) {
            // Compares first letters case-insensitively, so "apple" followed by "Avocado" stays in
            // group "A".
            if (prevItem == null || Character.toUpperCase(prevItem.imageName.charAt(0)) != Character.toUpperCase(item.imageName.charAt(0))) {
                headerText1 = String.valueOf(Character.toUpperCase(item.imageName.charAt(0)));
            }
        }

        if (showGroups) {
            if (sortType == Globals.SORT_BY_SIZE) {
                // A sizeGroupIndex of -1 means not yet computed; the bucket is computed once and
                // cached on the item.
                if (prevItem != null && prevItem.sizeGroupIndex == -1)
                    prevItem.sizeGroupIndex = getSizeGroupIndex(prevItem);

                if (item.sizeGroupIndex == -1)
                    item.sizeGroupIndex = getSizeGroupIndex(item);

                if (prevItem == null || prevItem.sizeGroupIndex != item.sizeGroupIndex) {
                    headerText1 = mSizeGroups.get(item.sizeGroupIndex).description;
                }
            } else if (sortType == Globals.SORT_BY_FULL_PATH) {
                // A new header appears each time the containing folder changes.
                if (prevItem == null || !item.folderPath.equals(prevItem.folderPath)) {
                    headerText1 = item.folderPath;
                }
            } else if (sortType == Globals.SORT_BY_DATE_MODIFIED || sortType == Globals.SORT_BY_PHOTO_TAKEN) {
                boolean headerInserted = false;

                // Sets the second calendar even for the first item, because the week, month and
                // year header texts read it.
                if (sortType == Globals.SORT_BY_DATE_MODIFIED)
                    mHeaderCalendar2.setTimeInMillis(item.lastModificationDate);
                else
                    mHeaderCalendar2.setTimeInMillis(getDateTakenOrLastModificationDate(item));

                // The first item always opens a date group.
                if (prevItem == null) {
                    headerInserted = true;
                } else {
                    if (sortType == Globals.SORT_BY_DATE_MODIFIED) {
                        mHeaderCalendar1.setTimeInMillis(prevItem.lastModificationDate);
                        mHeaderCalendar2.setTimeInMillis(item.lastModificationDate);
                    } else {
                        mHeaderCalendar1.setTimeInMillis(getDateTakenOrLastModificationDate(prevItem));
                        mHeaderCalendar2.setTimeInMillis(getDateTakenOrLastModificationDate(item));
                    }

                    // group types: 1 day, 2 week, 3 month, 4 year
                    if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_DAY) {
                        headerInserted = !CommonFunctions.isSameDay(mHeaderCalendar1, mHeaderCalendar2);
                    } else if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_WEEK) {
                        headerInserted = !CommonFunctions.isSameWeek(mHeaderCalendar1, mHeaderCalendar2);
                    } else if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_MONTH) {
                        headerInserted = !CommonFunctions.isSameMonth(mHeaderCalendar1, mHeaderCalendar2);
                    } else if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_YEAR) {
                        headerInserted = !CommonFunctions.isSameYear(mHeaderCalendar1, mHeaderCalendar2);
                    }
                }

                if (headerInserted) {
                    // Day headers format the raw millisecond value, while the other granularities
                    // read fields from the second calendar.
                    if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_DAY) {
                        if (sortType == Globals.SORT_BY_DATE_MODIFIED)
                            headerText1 = Globals.mDateFormatter.format(item.lastModificationDate);
                        else
                            headerText1 = Globals.mDateFormatter.format(getDateTakenOrLastModificationDate(item));
                    } else if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_WEEK) {
                        headerText1 = "Week " + mHeaderCalendar2.get(GregorianCalendar.WEEK_OF_YEAR) + ", " + mHeaderCalendar2.get(GregorianCalendar.YEAR);
                    } else if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_MONTH) {
                        // Calendar months are zero-based, so one is added before looking up the
                        // name.
                        headerText1 = CommonFunctions.getMonthName(mHeaderCalendar2.get(GregorianCalendar.MONTH) + 1) + " " + mHeaderCalendar2.get(GregorianCalendar.YEAR);
                    } else if (groupType == Globals.DATE_GROUP_HEADER_TYPE_BY_YEAR) {
                        headerText1 = Integer.toString(mHeaderCalendar2.get(GregorianCalendar.YEAR));
                    }
                }
            }
        }

        if (headerText1 != null) {
            // Moves down one row plus spacing (rowHeight + spacing) past the previous content, except for the
            // first item or when the row already starts with an image.
            top += prevItem == null || isFirstRowStartingWithImage ? 0 : rowHeight + spacing;
            // Header spans the full view width and starts one spacing below the computed top; its
            // height comes from the header's own measured total.
            HeaderDrawItem header = new HeaderDrawItem(headerText1, mHeaderPaint, context);
            header.bounds.left = 0;
            header.bounds.right = mView.getWidth();
            header.bounds.top = top + spacing;
            header.bounds.bottom = header.bounds.top + header.mTotalHeight;
            return header;
        } else {
            return null;
        }
    }





    /**
     * Inserts the cover item at index 0 after the other items are laid out, and pushes every
     * existing item's bounds and image bounds down by its height. It returns early when the
     * setting is off, no processor exists, the processor declines, or the view is wider than tall.
     */
    void addTopImageDrawItem(ArrayList<DrawItem> newDrawItems, int viewWidth) {

        // first decide if we should display it at all
        if (!Globals.showTopHereImage)
            return;

        if (mTopImagePainterProcessor == null)
            return;

        if (!mTopImagePainterProcessor.useTopCoverImageForImages())
            return;

        // only displayed in portrait orientation
        if (mView.getMeasuredHeight() < mView.getMeasuredWidth())
            return;

        // now add it
        final TopImageDrawItem drawItem = new TopImageDrawItem();
        drawItem.setTitle(mTopImagePainterProcessor.getTopCoverImageTitle());
        drawItem.setFolderPath(mTopImagePainterProcessor.getTopCoverImageFolderPath());
        drawItem.setNumPhotosVideos(mTopImagePainterProcessor.getVideosPhotosLine());

        // now set its size and position
        int drawItemHeight = (int)(CommonFunctions.getAppUsableScreenSize(mView.getContext()).y / 5f);
        drawItem.bounds.set(0, 0, viewWidth, drawItemHeight);

        // now change all bounds for all items (update Y coordinate with the height of the top title item)
        for (DrawItem otherDrawItem : newDrawItems) {
            otherDrawItem.bounds.top += drawItemHeight;
            otherDrawItem.bounds.bottom += drawItemHeight;
            otherDrawItem.imageBounds.top += drawItemHeight;
            otherDrawItem.imageBounds.bottom += drawItemHeight;
        }

        // insert our new title draw item at the start
        newDrawItems.add(0, drawItem);
    }


    /**
     * Gives the first TopImageDrawItem in mDrawItems the path of the first ImageDrawItem in list
     * order. When either is absent nothing changes.
     */
    @Override
    void prepareTopImageItem() {
        // find my top image
        TopImageDrawItem topImageDrawItem = null;
        for (DrawItem drawItem : mDrawItems) {
            if (drawItem instanceof TopImageDrawItem) {
                topImageDrawItem = (TopImageDrawItem) drawItem;
                break;
            }
        }

        if (topImageDrawItem != null) {
            // find the first image and use it
            for (DrawItem drawItem : mDrawItems) {
                if (drawItem instanceof ImageDrawItem) {
                    topImageDrawItem.setPath(((ImageDrawItem)drawItem).mImageItem.imagePath);
                    break;
                }
            }
        }
    }

    /**
     * Returns the first bucket whose upper bound is at least the size, bounds inclusive. 1024
     * bytes gives index 1 ("100B-1KB") and 1025 gives index 2. Anything above the last bound falls
     * into the last bucket.
     */
    int getSizeGroupIndex(ImageAdapterItem item)
    {
        int groupIndex=0;
        for(SizeGroup sizeGroup : mSizeGroups) {
            if(item.size <= sizeGroup.toBytes)
                return groupIndex;
            groupIndex++;
        }
        return mSizeGroups.size()-1;
    }

    /**
     * One size bucket: files up to toBytes bytes belong to it, and description becomes the header
     * text.
     */
    public class SizeGroup{
        long toBytes;
        String description;
        public SizeGroup(long toBytes, String description)
        {
            this.toBytes=toBytes;
            this.description=description;
        }
    }

    /**
     * Clears first so repeated calls do not duplicate buckets. Entries must stay in ascending
     * order for the first-match search, and every bound fits in an int (the largest is
     * 1073741824).
     */
    public void initSizeGroups()
    {
        mSizeGroups.clear();
        mSizeGroups.add(new SizeGroup(100,"0B-100B"));
        mSizeGroups.add(new SizeGroup(1024,"100B-1KB"));
        mSizeGroups.add(new SizeGroup(10*1024,"1KB-10KB"));
        mSizeGroups.add(new SizeGroup(1024*1024,"10KB-1MB"));
        mSizeGroups.add(new SizeGroup(5*1024*1024,"1MB-5MB"));
        mSizeGroups.add(new SizeGroup(10*1024*1024,"5MB-10MB"));
        mSizeGroups.add(new SizeGroup(50*1024*1024,"10MB-50MB"));
        mSizeGroups.add(new SizeGroup(100*1024*1024,"50MB-100MB"));
        mSizeGroups.add(new SizeGroup(1024*1024*1024,">100MB"));
    }

    /**
     * Created on first use and kept for the painter's lifetime.
     */
    private BitmapDrawable mSdCardDrawable;
    private BitmapDrawable mCustomLocationDrawable;

    private BitmapDrawable getSdCardIcon() {
        if (mSdCardDrawable == null)
            mSdCardDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_sd, Color.WHITE);
        return mSdCardDrawable;
    }

    private BitmapDrawable getCustomLocationIcon() {
        if (mCustomLocationDrawable == null)
            mCustomLocationDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_folder_gear, Color.WHITE);
        return mCustomLocationDrawable;
    }

    /**
     * Marks items not on internal storage with an SD-card icon or, for other locations, a folder
     * icon, placed against the right cursor. Items with a recycle-bin id are skipped. The storage
     * type is resolved once and cached on the adapter item while it is still UNKNOWN.
     */
    private void drawSdCardIcon(Canvas canvas, ImageDrawItem draw) {
        if (draw.mImageItem.recycleBinUuid != null)
            return;

        if (((ImageAdapterItem) draw.getAdapterItem()).storageLocationType == Globals.StorageLocationType.UNKNOWN)
            ((ImageAdapterItem) draw.getAdapterItem()).storageLocationType = FolderPermissionsHelper.getStorageLocationType(((ImageAdapterItem) draw.getAdapterItem()).imagePath);

        final ImageAdapterItem imageAdapterItem = (ImageAdapterItem) draw.getAdapterItem();

        if (imageAdapterItem.storageLocationType == Globals.StorageLocationType.INTERNAL_STORAGE)
            return;

        BitmapDrawable locationIcon;
        if (imageAdapterItem.storageLocationType == Globals.StorageLocationType.SD_CARD) {
            locationIcon = getSdCardIcon();
        } else {
            locationIcon = getCustomLocationIcon();
        }

        int iconWidth = (int) (draw.imageBounds.width() * OVERLAY_ICON_WIDTH_RATIO);
        // Height follows the bitmap's aspect ratio so the icon is not stretched.
        int iconHeight = (int) (iconWidth * ((float) locationIcon.getBitmap().getHeight() / locationIcon.getBitmap().getWidth()));

        int left = mIconPositionRightSide - iconWidth;
        int top = draw.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET;
        int right = mIconPositionRightSide;
        int bottom = draw.imageBounds.top + iconHeight + OVERLAY_ICON_VERTICAL_OFFSET;

        locationIcon.setBounds(left, top, right, bottom);
        locationIcon.draw(canvas);

        // Moves the right cursor left so video overlays on the left stop before this icon.
        mIconPositionRightSide -= iconWidth;
    }

    /**
     * Draws a heart-style favourite icon 1.5 times the overlay width, centred on the icon row,
     * then advances the left cursor by its width plus 2dp. The favourite lookup runs on every
     * draw.
     */
    void drawFavoriteIcon(Canvas canvas, ImageDrawItem draw) {
        if (!MetadataManager.isFavoriteImage(draw.mImageItem.imagePath)) {
            return;
        }

        BitmapDrawable favoriteIcon = getFavoriteDrawable();
        int iconWidth = (int) (draw.imageBounds.width() * OVERLAY_ICON_WIDTH_RATIO * 1.5);
        int iconHeight = (int) (iconWidth * ((float)favoriteIcon.getBitmap().getHeight() / favoriteIcon.getBitmap().getWidth()));

        int left = mIconPositionLeftSide;
        int top = mIconRowCenterY - (iconHeight / 2);
        int right = left + iconWidth;
        int bottom = top + iconHeight;

        favoriteIcon.setBounds(left, top, right, bottom);
        favoriteIcon.draw(canvas);
        mIconPositionLeftSide = mIconPositionLeftSide + iconWidth + (int)CommonFunctions.getPixelsFromDip(2);
    }

    /**
     * Draws the item's order number in a translucent black badge at the start of the icon row;
     * numbers below 1 are hidden.
     */
    private void drawImageOrderNumber(Canvas canvas, ImageDrawItem draw) {
        if (!Globals.showImageOrderNumber || draw.mOrderNumber < 1)
            return;

        int badgeHeight = getStatusBadgeHeight(draw);
        String text = Integer.toString(draw.mOrderNumber);
        mStatusBadgePaint.setTextSize(badgeHeight * 0.58f);
        mStatusBadgePaint.setTextAlign(Paint.Align.CENTER);
        mStatusBadgePaint.setStyle(Paint.Style.FILL);

        float padding = CommonFunctions.getPixelsFromDip(6);
        float badgeWidth = Math.max(badgeHeight, mStatusBadgePaint.measureText(text) + padding);
        float left = mIconPositionLeftSide;
        float top = mIconRowCenterY - badgeHeight / 2f;
        float right = left + badgeWidth;
        float bottom = top + badgeHeight;
        float radius = CommonFunctions.getPixelsFromDip(2);

        mStatusBadgePaint.setColor(0xFF000000);
        mStatusBadgePaint.setAlpha(170);
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, mStatusBadgePaint);

        mStatusBadgePaint.setColor(0xFFFFFFFF);
        mStatusBadgePaint.setAlpha(255);
        Paint.FontMetrics fontMetrics = mStatusBadgePaint.getFontMetrics();
        canvas.drawText(text, (left + right) / 2, (top + bottom - fontMetrics.ascent - fontMetrics.descent) / 2, mStatusBadgePaint);
        // Next left-side icon starts 2dp after this badge.
        mIconPositionLeftSide = (int) (right + CommonFunctions.getPixelsFromDip(2));
    }

    /**
     * Resets the right cursor for this item; must run before drawTopLeftOverlayIcons so the video
     * overlay sees the current limit.
     */
    void drawTopRightOverlayIcons(Canvas canvas, ImageDrawItem draw) {
        mIconPositionRightSide = draw.imageBounds.right - OVERLAY_ICON_HORIZONTAL_OFFSET;
        drawSdCardIcon(canvas, draw);
    }

    void drawTopLeftOverlayIcons(Canvas canvas, ImageDrawItem draw) {
        mIconPositionLeftSide = draw.imageBounds.left + OVERLAY_ICON_HORIZONTAL_OFFSET;
        // Row centre sits half a badge height below the 5dp top offset, so the order badge's top
        // edge lines up with that offset. Drawing order then fixes left-to-right placement:
        // number, video, favourite.
        mIconRowCenterY = draw.imageBounds.top + OVERLAY_ICON_VERTICAL_OFFSET + getStatusBadgeHeight(draw) / 2;
        drawImageOrderNumber(canvas, draw);
        drawVideoIconOverlay(canvas, draw);
        drawFavoriteIcon(canvas, draw);
    }
}
