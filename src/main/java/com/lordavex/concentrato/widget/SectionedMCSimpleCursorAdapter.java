/*
 * Wraps a multi-choice cursor adapter so the list shows section headers among its cursor rows. A
 * Helper reports how many headers there are, which list positions are headers, and how other
 * positions map back to cursor rows. Each position-based method checks for a header first, then
 * passes the mapped position to the base adapter.
 */
package com.lordavex.concentrato.widget;

import android.database.Cursor;

import com.manuelpeinado.multichoiceadapter.MultiChoiceSimpleCursorAdapter;

public abstract class SectionedMCSimpleCursorAdapter extends
    MultiChoiceSimpleCursorAdapter
{
  public static interface Helper
  {
    int getHeaderCount();

    int sectionedPositionToBasePosition(int position);

    boolean isSectionedPositionHeader(int position);

    void setDataCursor(Cursor dataCursor);

  }

  private static enum ViewType
  {
    HEADER(1), // Explicit value because it is added to the view type later.
    NORMAL(0),
    ;

    public final static int size = ViewType.values().length;
    private int value;

    private ViewType(int value)
    {
      this.value = value;
    }

    public int value()
    {
      return this.value;
    }
  }

  private Helper mHelper;

  protected SectionedMCSimpleCursorAdapter(Helper helper)
  {
    // The base adapter starts with no context, layout, cursor or column mappings; rows arrive only
    // through swapCursor.
    super(null, null, 0, null, null, null, 0);
    mHelper = helper;
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }

  @Override
  public int getCount()
  {
    // An empty cursor shows no headers either; otherwise 10 rows and 3 headers give 13 positions.
    return super.getCount() == 0 ? 0 : super.getCount()
        + mHelper.getHeaderCount();
  }

  @Override
  public Object getItem(int position)
  {
    return isHeader(position) ? null : super.getItem(mHelper
        .sectionedPositionToBasePosition(position));
  }

  @Override
  public long getItemId(int position)
  {
    // Headers have no backing row, so they report id -1.
    return isHeader(position) ? -1 : super.getItemId(mHelper
        .sectionedPositionToBasePosition(position));
  }

  @Override
  public int getItemViewType(int position)
  {
    return isHeader(position) ? super.getItemViewType(position)
        + ViewType.HEADER.value() : super.getItemViewType(position);
  }

  @Override
  public int getViewTypeCount()
  {
    return ViewType.size;
  }

  @Override
  public boolean isEnabled(int position)
  {
    return isHeader(position) ? false : super.isEnabled(mHelper
        .sectionedPositionToBasePosition(position));
  }

  @Override
  public Cursor swapCursor(Cursor c)
  {
    // The helper gets the new cursor before the base adapter does.
    mHelper.setDataCursor(c);
    return super.swapCursor(c);
  }

  private boolean isHeader(int position)
  {
    return mHelper.isSectionedPositionHeader(position);
  }

}
