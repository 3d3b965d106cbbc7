/*
 * Draws a list of TagGroupItem boxes as a custom View and reports which one was tapped.
 * getRecalculatedHeight does the layout: it returns the height needed and also stores each item's
 * boxBounds, isMultiLine and additionalVerticalOffset. onMeasure and resetHeight call it, and
 * onDraw only paints those stored bounds, so layout must run before drawing. Boxes either flow
 * left to right and wrap into rows, or fill a fixed number of equal columns chosen by setViewType.
 * onTouchEvent stores where a touch lifted, and the click listener set in init matches that point
 * against the boxes to call the OnTagClickListener.
 */
package com.dordavio.quicksimplegallery.taggroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

import java.util.ArrayList;

public class TagGroupView extends View
{
	int mBackground;
	public GroupType mGroupType = GroupType.gtNone;
	
	public enum GroupType
	{
		gtNone,gtCurrentTags,gtGroup,gtAllTags
	}
	
	int mTextColor;

	Paint mPaint;

	public ArrayList<TagGroupItem> mListOfTags = new ArrayList<TagGroupItem>();

	/**
	 * Gap between a box edge and its text, set to 7 dp on every side in init.
	 */
	Rect mTextPadding = new Rect();
	/**
	 * Margin between the view edges and the boxes, set to 1 dp on every side in init.
	 */
	Rect mPadding = new Rect();

	/**
	 * Both are 8 dp; the vertical one is added into row_height, so every row height already
	 * includes the gap below it.
	 */
	int mItemHorizontalSpacing;
	int mItemVerticalSpacing;

	/**
	 * Point where the last ACTION_UP happened, in view coordinates; the click listener reads it
	 * because View.OnClickListener gets no coordinates.
	 */
	PointF mLastTouchPos = new PointF();

	public interface OnTagClickListener
	{
		void onClick(TagGroupItem item);
	}

	OnTagClickListener mOnTagClickListener = null;


	/**
	 * No attributes are read here, so textSize and borderColor stay 0 while the color fields keep
	 * their declared defaults.
	 */
	public TagGroupView(Context context)
	{
		super(context);
		init();
	}

	/**
	 * The indices are positions in R.styleable.TagGroup, with defaults for unset
	 * attributes. These assignments run after the field initializers, so the defaults at the field
	 * declarations apply only to the Context-only constructor. textSize must be set before init,
	 * which reads it.
	 */
	public TagGroupView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup, defStyle, R.style.TagGroup);
		try
		{
			// indices into R.styleable.TagGroup
			borderColor = a.getColor(R.styleable.TagGroup_tagBorderColor, 0xffaaaaaa);
			normalTextColor = a.getColor(R.styleable.TagGroup_tagNormalTextColor, Color.BLACK);
			normalBackgroundColor = a.getColor(R.styleable.TagGroup_tagNormalBackgroundColor, Color.WHITE);
			checkedTextColor = a.getColor(R.styleable.TagGroup_tagCheckedTextColor, Color.WHITE);
			checkedBackgroundColor = a.getColor(R.styleable.TagGroup_tagCheckedBackgroundColor, 0xff468dc6);
			mixedTextColor = a.getColor(R.styleable.TagGroup_tagMixedTextColor, Color.BLACK);
			mixedBackgroundColor = a.getColor(R.styleable.TagGroup_tagMixedBackgroundColor, 0xfff5ba74);
			textSize = (int) a.getDimension(R.styleable.TagGroup_tagTextSize, CommonFunctions.getPixelsFromDip(13));
		}
		finally
		{
			a.recycle();
		}
		init();
	}

	public TagGroupView(Context context, AttributeSet attrs)
	{
		// The delegated constructor has already run init; this second call rebuilds the paint,
		// font metrics and click listener from the same values.
		this(context, attrs, R.attr.tagGroupStyle);

		init();
	}

	int normalTextColor = Color.BLACK;
	int normalBackgroundColor = Color.WHITE;
	int mixedTextColor = Color.BLACK;
	int mixedBackgroundColor = Color.RED;
	int checkedTextColor = Color.WHITE;
	int checkedBackgroundColor = Color.BLUE;

	/**
	 * VIEW_TYPE_FLOW wraps boxes by width; each VIEW_TYPE_COLUMN_n gives n equal columns, because
	 * layout uses mViewType - 1 as the column count, for example VIEW_TYPE_COLUMN_3 = 4 gives 3
	 * columns.
	 */
	int mViewType = VIEW_TYPE_FLOW;

	public static final int VIEW_TYPE_FLOW = 1;
	public static final int VIEW_TYPE_COLUMN_1 = 2;
	public static final int VIEW_TYPE_COLUMN_2 = 3;
	public static final int VIEW_TYPE_COLUMN_3 = 4;
	public static final int VIEW_TYPE_COLUMN_4 = 5;
	int borderColor;
	int textSize;

	/**
	 * Must run after textSize is set. It sizes the paint and caches mFontMetrics, whose top and
	 * bottom set the single-line box height in layout and the text baseline in onDraw.
	 */
	public void init()
	{
		setClickable(true);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		mItemHorizontalSpacing = (int) CommonFunctions.getPixelsFromDip(8);
		mItemVerticalSpacing = (int) CommonFunctions.getPixelsFromDip(8);

		int px1 = (int) CommonFunctions.getPixelsFromDip(1);
		int px7 = (int) CommonFunctions.getPixelsFromDip(7);

		mTextPadding.set(px7, px7, px7, px7);

		mPadding.set(px1, px1, px1, px1);

		mPaint.setTextSize((float) textSize);
		mFontMetrics = mPaint.getFontMetrics();

		// The tap is matched against each boxBounds using the point saved by onTouchEvent. The
		// first box that strictly contains it is reported, edges excluded, and a tap between boxes
		// reports nothing.
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int c = mListOfTags.size();
				for (int i = 0; i < c; i++)
				{
					TagGroupItem item = mListOfTags.get(i);
					if ((mLastTouchPos.x > item.boxBounds.left) && (mLastTouchPos.x < item.boxBounds.right) && (mLastTouchPos.y > item.boxBounds.top) && (mLastTouchPos.y < item.boxBounds.bottom))
					{
						if (mOnTagClickListener != null)
							mOnTagClickListener.onClick(item);
						break;
					}
				}
			}
		});
	}

	/**
	 * Keeps the caller's list itself and stamps the view's current colors onto each item. Color
	 * setters called later reach only the items passed to a later setTags. resetHeight then redoes
	 * the layout if the view already has a width.
	 */
	public void setTags(ArrayList<TagGroupItem> list)
	{
		mListOfTags = list;
		for (TagGroupItem item : list)
		{
			item.normalTextColor = normalTextColor;
			item.normalBackgroundColor = normalBackgroundColor;
			item.checkedTextColor = checkedTextColor;
			item.checkedBackgroundColor = checkedBackgroundColor;
			item.mixedTextColor = mixedTextColor;
			item.mixedBackgroundColor = mixedBackgroundColor;
		}
		resetHeight();
		invalidate();
	}

	public ArrayList<TagGroupItem> getTags()
	{
		return mListOfTags;
	}

	/**
	 * Linear search that returns the first item with this id, or null if none matches.
	 */
	public TagGroupItem getTagById(int tagId)
	{
		int c = mListOfTags.size();
		for (int i = 0; i < c; i++)
		{
			TagGroupItem item = mListOfTags.get(i);
			if (item.id == tagId)
				return item;
		}
		return null;
	}

	/**
	 * Paints each box from its stored bounds: a fill colored by state, then a 1 dp border, then
	 * the text.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		int c = mListOfTags.size();
		for (int i = 0; i < c; i++)
		{
			TagGroupItem item = mListOfTags.get(i);
			mPaint.setStyle(Style.FILL);
			
			// Corner radius in raw pixels, not scaled by density.
			float radius = 3;
			
			setBackgroundColorByTag(item);
			canvas.drawRoundRect(item.boxBounds, radius, radius, mPaint);
			
			mPaint.setColor(borderColor);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(CommonFunctions.getPixelsFromDip(1));
			
			// A dashed border marks tags not originally tagged under gtCurrentTags and new tags
			// under gtAllTags. Those boxes get a border even when checked or mixed, while other
			// checked or mixed boxes get no border.
			boolean needToDrawRectAsDashes = false;
			if((item.isTaggedOriginally == false && mGroupType==GroupType.gtCurrentTags) ||
					item.isNewTag && mGroupType==GroupType.gtAllTags)
			{
				mPaint.setPathEffect(new DashPathEffect(new float[]{10,10},0));
				needToDrawRectAsDashes = true;
			}
			if((item.tagState == TagGroupItem.TagState.tsNormal) || needToDrawRectAsDashes==true)
				canvas.drawRoundRect(item.boxBounds, radius, radius, mPaint);
			// Clearing the dash keeps it from reaching the next item's border.
			mPaint.setPathEffect(null);
			mPaint.setStyle(Style.FILL);
			setTextColorByTag(item);
			if (item.isMultiLine == false)
				canvas.drawText(item.text, item.boxBounds.left + (float) mTextPadding.left, item.boxBounds.bottom - mFontMetrics.bottom - (float) mTextPadding.bottom-item.additionalVerticalOffset, mPaint);
			else
			{
				// Multi-line text is wrapped by a StaticLayout at the box width minus horizontal
				// text padding and drawn from the padded top-left corner; restore undoes the
				// translate before the next item.
				canvas.save();
				canvas.translate(item.boxBounds.left + (float) mTextPadding.left, item.boxBounds.top + (float) mTextPadding.top);
				android.text.TextPaint p = new TextPaint(mPaint);
				StaticLayout text;
				if (mViewType == VIEW_TYPE_FLOW)
					text = new StaticLayout(item.text, p, (int) item.boxBounds.width() - mTextPadding.left - mTextPadding.right, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
				else
					text = new StaticLayout(item.text, p, (int) item.boxBounds.width() - mTextPadding.left - mTextPadding.right, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
				text.draw(canvas);
				canvas.restore();
			}
		}

	}

	protected void setTextColorByTag(TagGroupItem tag)
	{
		// If a tag is checked, use the checked text color
		switch (tag.tagState)
		{
		case tsChecked:
			mPaint.setColor(tag.checkedTextColor);
			break;
		case tsMixed:
			mPaint.setColor(tag.mixedTextColor);
			break;
		case tsNormal:
			mPaint.setColor(tag.normalTextColor);
			break;
		default:
			break;
		}
	}

	protected void setBackgroundColorByTag(TagGroupItem tag)
	{
		// If a tag is checked, use the checked background color
		switch (tag.tagState)
		{
		case tsChecked:
			mPaint.setColor(tag.checkedBackgroundColor);
			break;
		case tsMixed:
			mPaint.setColor(tag.mixedBackgroundColor);
			break;
		case tsNormal:
			mPaint.setColor(tag.normalBackgroundColor);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heighthMeasureSpec)
	{
		// Runs the full layout pass at the offered width, so every measure refreshes the stored
		// box bounds; the height spec is not consulted.
		float newHeight = getRecalculatedHeight(MeasureSpec.getSize(widthMeasureSpec));
		this.setMeasuredDimension(widthMeasureSpec, (int) newHeight);
	}

	/**
	 * Returns the y of the last row plus that row's height (spacing included) plus bottom padding.
	 * With no tags or a zero width it returns 0 and leaves earlier bounds as they were.
	 */
	public float getRecalculatedHeight(int widthActual)
	{
		Rect rect = new Rect();

		int c = mListOfTags.size();
		int view_width = widthActual;
		if (c == 0)
			return 0;
		if (view_width == 0)
			return 0;
		mPaint.setTextSize((float) textSize);
		// Height of a single-line box: the font's top-to-bottom extent plus vertical text padding,
		// for example 17 + 7 + 7 = 31 px.
		float current_height = mFontMetrics.bottom - mFontMetrics.top + (float) mTextPadding.top + (float) mTextPadding.bottom;
		float xPos = mPadding.left;
		float yPos = mPadding.top;
		float row_height = 0;
		// Number of columns in column mode.
		int viewTypeIndex = mViewType - 1;

		int itemNum=0;
		ArrayList<TagGroupItem> row_items_list = new ArrayList<TagGroupItem>();
		
		float maxRowHeight=0; // used for column arrangement
		for (int i = 0; i < c; i++)
		{
			TagGroupItem item = mListOfTags.get(i);
			// Reset on each pass, since only some branches below set these.
			item.isMultiLine = false;
			item.additionalVerticalOffset = 0;
			float length_of_text = mPaint.measureText(item.text);

			// Flow mode: new_x_position is the right edge this box would have if added to the
			// current row. For example, at width 300 a first 100 px text spans 1 to 115; a second
			// 170 px text would end at 115 + 8 + 170 + 14 = 307 > 299, so it opens a new row.
			if (mViewType == VIEW_TYPE_FLOW)
			{
				float new_x_position = xPos + length_of_text + (float) mTextPadding.left + (float) mTextPadding.right;
				if (itemNum > 0)
					new_x_position += (float) mItemHorizontalSpacing;
				if (view_width - (float) mPadding.right < new_x_position)
				{
					// The text is too wide even for an empty row: 400 px of text at width 300
					// needs 416. It is wrapped at 300 - 14 - 2 = 284 px, and the box spans from 1
					// to 299.
					if (view_width < length_of_text + (float) mTextPadding.left + (float) mTextPadding.right + (float) mPadding.left + (float) mPadding.right)
					{
						// Too wide even for an empty row: wrap the text over several lines
						android.text.TextPaint p = new TextPaint(mPaint);
						StaticLayout text = new StaticLayout(item.text, p, view_width - mTextPadding.left - mTextPadding.right - mPadding.left - mPadding.right, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
						int heightNeeded = text.getHeight() + mTextPadding.top + mTextPadding.bottom;
						xPos = (float) mPadding.right;
						yPos += row_height;
						row_height = (float) mItemVerticalSpacing + heightNeeded;
						item.boxBounds.set((float) mPadding.left, yPos, (float) mPadding.left + (float) (view_width - mTextPadding.left - mTextPadding.right - mPadding.left - mPadding.right) + (float) mTextPadding.left + (float) mTextPadding.right, yPos + heightNeeded);
						item.isMultiLine = true;
						// With itemNum at 0, the next item adds row_height to yPos before it is
						// placed, so a wrapped box always has its row to itself.
						itemNum = 0;
					}
					else
					{
						// Starts a new row with this item; xPos becomes its right edge, and
						// itemNum 1 makes the next item add horizontal spacing.
						xPos = length_of_text + (float) mPadding.left + (float) mTextPadding.left + (float) mTextPadding.right;
						yPos += row_height;
						row_height = (float) mItemVerticalSpacing + current_height;
						item.boxBounds.set((float) mPadding.left, yPos, (float) mPadding.left + (length_of_text + (float) mTextPadding.left + (float) mTextPadding.right), yPos + current_height);
						itemNum = 1;
					}
				}
				else
				{
					// itemNum is 0 here only for the very first item, where row_height is still 0,
					// or right after a wrapped box, where this moves below it.
					if (itemNum == 0)
						yPos += row_height;
					itemNum++;
					item.boxBounds.set(new_x_position - (float) mTextPadding.left - (float) mTextPadding.right - length_of_text, yPos, new_x_position, yPos + current_height);
					xPos = new_x_position;
					row_height = (float) mItemVerticalSpacing + current_height;
				}
			}
			else
			{
				// Equal share of the width after outer padding and the (columns - 1) gaps, which
				// is what mViewType - 2 counts. For example, width 300 with 3 columns gives (300 -
				// 2 - 16) / 3 = 94 with integer division.
				int columnWidth = (view_width - mPadding.left - mPadding.right - (mViewType - 2) * mItemHorizontalSpacing) / viewTypeIndex;
				
				// At a row start, moves below the previous row and resets row_height, so it can
				// grow to the tallest box of the new row.
				if(itemNum==0)
				{
					yPos+=row_height;
					row_height=0;
				}
				
				row_items_list.add(item);
				
				float width_of_text = (float)mTextPadding.left + length_of_text + (float)mTextPadding.right;
				
				TextPaint p = new TextPaint(mPaint);
				// Text wider than a column is wrapped at the column width minus text padding, and
				// the row and maxRowHeight grow to fit it.
				if((float)columnWidth < width_of_text)
				{
					StaticLayout text = new StaticLayout(item.text, p, columnWidth - mTextPadding.left - mTextPadding.right, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
					int textHeight = mTextPadding.top + text.getHeight() + mTextPadding.bottom;
					float new_row_height = mItemVerticalSpacing + textHeight;
					if(new_row_height > row_height)
						row_height=new_row_height;
					item.isMultiLine=true;
					if(maxRowHeight < textHeight)
						maxRowHeight=textHeight;
					item.boxBounds.set(xPos, yPos, xPos + (float)columnWidth, yPos + (float)textHeight);
				}
				else
				{
					if(itemNum==0)
					{
						yPos+=row_height;						
					}
					item.boxBounds.set(xPos, yPos, xPos + (float)columnWidth, yPos + current_height);

					float new_row_height = (float) mItemVerticalSpacing + current_height;
					if (new_row_height > row_height)
					{
						row_height = new_row_height;
					}
					item.isMultiLine = false;
					if(maxRowHeight < current_height)
						maxRowHeight=current_height;
				}

				// Moves to the next column slot; once the row holds viewTypeIndex items, all its
				// boxes are stretched.
				xPos += columnWidth + mItemHorizontalSpacing;
				itemNum++;
				if (itemNum == viewTypeIndex)
				{
					// Promote neighbouring boxes bottom y position; ie make them all the same height
					xPos = mPadding.left;
					for(TagGroupItem itemLocal : row_items_list)
					{
						float valueToAddForYPosition = (maxRowHeight - itemLocal.boxBounds.height())/(float)2;
						itemLocal.boxBounds.bottom = itemLocal.boxBounds.top + maxRowHeight;
						itemLocal.additionalVerticalOffset = valueToAddForYPosition;
					}
					row_items_list.clear();
					itemNum = 0;
					maxRowHeight = 0;
				}
			}

		}
		// yPos is the top of the last row, and row_height already includes one vertical spacing.
		return yPos + row_height + mPadding.bottom;
	}

	/**
	 * Only records where the finger lifted, then lets View handle the event; View fires the click
	 * listener for a tap after this point has been stored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		if (me.getAction() == MotionEvent.ACTION_UP)
		{
			mLastTouchPos.set(me.getX(), me.getY());
		}

		return super.onTouchEvent(me);
	}

	/**
	 * Filled only by init from mPaint at textSize.
	 */
	FontMetrics mFontMetrics;

	public void setOnTagClickListener(OnTagClickListener onTagClickListener)
	{
		mOnTagClickListener = onTagClickListener;
	}

	/**
	 * Sets layout params to the recalculated height at the current width. Before the view has a
	 * nonzero width it does nothing, leaving sizing to onMeasure.
	 */
	public void resetHeight()
	{
		if (getWidth() > 0)
		{
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = (int) getRecalculatedHeight(this.getWidth());
			lp.width = this.getWidth();
			setLayoutParams(lp);
		}
	}

	/**
	 * Empty body: a size change does no layout here, and bounds are recomputed at the next
	 * measure.
	 */
	@Override
	public void onSizeChanged(int width, int height, int oldW, int oldH)
	{
	}

	/**
	 * onDraw reads borderColor directly, so the new color shows at the next redraw; nothing is
	 * invalidated here.
	 */
	public void setBorderColor(int color)
	{
		borderColor=color;		
	}

	/**
	 * The state colors are copied onto items only in setTags, so items already shown keep their
	 * old colors until setTags runs again.
	 */
	public void setNormalTextColor(int textColor)
	{
		normalTextColor = textColor;
		
	}

	public void setNormalBackgroundColor(int backgroundColor)
	{
		normalBackgroundColor=backgroundColor;		
	}

	public void setMixedTextColor(int color)
	{
		mixedTextColor = color;		
	}

	public void setMixedBackgroundColor(int backgroundColor)
	{
		mixedBackgroundColor=backgroundColor;				
	}

	public void setCheckedTextColor(int textColor)
	{
		checkedTextColor=textColor;		
	}

	public void setCheckedBackgroundColor(int backgroundColor)
	{
		checkedBackgroundColor=backgroundColor;
		
	}

	/**
	 * Takes effect only at the next layout pass, from onMeasure or resetHeight; this method
	 * requests none.
	 */
	public void setViewType(int viewType)
	{
		mViewType = viewType;		
	}

}
