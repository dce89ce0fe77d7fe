/*
 * Lays out a list of Peoples as a grid of PeopleItemView tiles, with rows of columnCount tiles
 * stacked vertically. setPeoples stores the data and calls buildRows, which rebuilds every row,
 * sizes tiles from the screen width and hides tiles at or past visibleCount. Each tile reports to
 * the shared itemListener, which forwards add and delete taps to the outer PeoplesListener and, on
 * delete, calls removePeople to pull the tile out, shift later tiles back one place and renumber
 * them. removePeople relies on the rows array and itemViews list, so setPeoples must run before
 * any tile is deleted.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.refactoring.bean.data.Peoples;

import java.util.ArrayList;

public class PeoplesView extends LinearLayout {
  private LinearLayout rows[];
  private Activity activity;
  private int columnCount = 1;
  private int peoplesCount = 0;
  private ArrayList<Peoples> peoples = new ArrayList<Peoples>();
  private ArrayList<PeopleItemView> itemViews = new ArrayList<PeopleItemView>();
  private PeoplesListener listener;
  private int visibleCount = 0;
  /**
   * Pixel sizes converted once from dp in the constructor: side padding, per-tile margin and the
   * extra height for the name.
   */
  private final int HMARGIN;
  private final int MARGIN;
  private final int HEIGHT;

  public PeoplesView(Activity context) {
    super(context);
    HMARGIN = UiUtils.dipToPx(context, 24.0F);
    MARGIN = UiUtils.dipToPx(context, 4.0F);
    HEIGHT = UiUtils.dipToPx(context, 20.0F);
    this.activity = context;
    this.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER_VERTICAL;
    this.setLayoutParams(lp);

  }

  /**
   * A columnCount below 1 keeps the previous value, initially 1, so the divisions in buildRows
   * never divide by zero.
   */
  public void setPeoples(int columnCount, ArrayList<Peoples> peoples, int visibleCount) {
    if (columnCount >= 1) {
      this.columnCount = columnCount;
    }
    this.peoples = peoples;
    if (this.peoples != null) {
      peoplesCount = this.peoples.size();
    }
    this.visibleCount = visibleCount;
    buildRows();
  }

  public void setRecordsPeoplesListener(PeoplesListener listener) {
    this.listener = listener;
  }

  private void buildRows() {
    // Each tile has a margin on both sides, hence 2 * MARGIN per column; with HMARGIN 72, MARGIN
    // 12 and 4 columns on a 1080 screen, (1080 - 72 - 96) / 4 = 228.
    final int width = (AppPaths.screenWidth - HMARGIN - 2 * MARGIN * columnCount) / columnCount; // 两边边距+计算间隔
    // The tile is square for the icon plus HEIGHT below it for the name.
    final int height = HEIGHT + width;
    // One LayoutParams object is shared by every tile built in this call.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
    lp.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
    lp.gravity = Gravity.CENTER;
    int remainder = peoplesCount % columnCount;
    // Rounds up: 7 people in 3 columns gives remainder 1 and 3 rows, the last holding a single
    // tile.
    int rowCount = peoplesCount % columnCount > 0 ? peoplesCount / columnCount + 1 : peoplesCount / columnCount;
    rows = new LinearLayout[rowCount];
    LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    // The rows of an earlier call are removed first, so a second call replaces the grid.
    removeAllViews();
    itemViews.clear();
    for (int i = 0; i < rowCount; i++) {
      rows[i] = new LinearLayout(activity);
      rows[i].setOrientation(LinearLayout.HORIZONTAL);
      rows[i].setLayoutParams(rowLp);
      addView(rows[i]);
      if (i == rowCount - 1) {
        // The last row holds remainder tiles, or a full row when the count divides evenly.
        for (int j = 0; j < (remainder > 0 ? remainder : columnCount); j++) {
          PeopleItemView item = new PeopleItemView(activity, peoples.get(i * columnCount + j).bitmap, peoples.get(i
              * columnCount + j).name, peoples.get(i * columnCount + j).phone, peoples.get(i * columnCount + j).type,
              i * columnCount + j);
          item.setLayoutParams(lp);
          item.setPeoplesListener(itemListener);
          // Tiles past visibleCount are hidden, in this row as in the full rows.
          if (i * columnCount + j >= visibleCount) {
            item.setVisibility(View.GONE);
          }
          rows[i].addView(item);
          itemViews.add(item);
        }
      } else {
        for (int j = 0; j < columnCount; j++) {
          PeopleItemView item = new PeopleItemView(activity, peoples.get(i * columnCount + j).bitmap, peoples.get(i
              * columnCount + j).name, peoples.get(i * columnCount + j).phone, peoples.get(i * columnCount + j).type,
              i * columnCount + j);
          item.setPeoplesListener(itemListener);
          item.setLayoutParams(lp);
          if (i * columnCount + j >= visibleCount) {
            item.setVisibility(View.GONE);
          }
          rows[i].addView(item);
          itemViews.add(item);
        }
      }
    }
  }

  PeopleItemView.PeopleItemListener itemListener = new PeopleItemView.PeopleItemListener() {
    @Override
    public void onDeleteClick(PeopleItemView view, int index) {
      if (listener != null) {
        // The outer listener gets the index before removePeople renumbers the tiles.
        listener.onDeleteClick(index);
      }
      removePeople(view, index);
    }

    @Override
    public void onAddClick() {
      if (listener != null) {
        listener.onAddClick();
      }
    }
  };

  public View getRecordsPeoplesView() {
    return this;
  }

  private void removePeople(PeopleItemView view, int index) {
    for (int i = 0; i < rows.length; i++) {
      // Each deletion shifts and renumbers, so tile k always sits in row k / columnCount; with 3
      // columns, index 4 is found in row 1.
      if (index < columnCount * (i + 1) && index >= columnCount * i) {
        rows[i].removeView(view);
        if (i < rows.length - 1) {
          // Moves the first tile of each later row to the end of the row before it, so only the
          // last non-empty row is short; deleting from row 0 of three full rows moves one tile
          // from row 1 into row 0 and one from row 2 into row 1.
          for (int j = i; j < rows.length - 1; j++) {
            if (rows[j + 1].getChildCount() > 0) {
              View pv = rows[j + 1].getChildAt(0);
              rows[j + 1].removeView(pv);
              rows[j].addView(pv);
              if (rows[j + 1].getChildCount() <= 0) {
                // A row left empty is hidden rather than removed, so rows keeps its length.
                rows[j + 1].setVisibility(View.GONE);
              }
            }
          }
        }
        break;
      }
    }
    // Every tile from the deleted position on loses one, the deleted one included just before it
    // is dropped; the old tile 5 becomes 4.
    for (int i = index; i < itemViews.size(); i++) {
      PeopleItemView pv = itemViews.get(i);
      pv.setIndex(pv.getIndex() - 1);
    }
    // Removes by position, not by object, matching index to list order.
    itemViews.remove(index);
    // The first hidden tile has moved up to visibleCount - 1 and is revealed, so the shown count
    // stays the same; with visibleCount 0 nothing is shown.
    if (visibleCount > 0 && itemViews.size() >= visibleCount) {
      itemViews.get(visibleCount - 1).setVisibility(View.VISIBLE);
    }
  }

  public interface PeoplesListener {
    public void onDeleteClick(int index);

    public void onAddClick();
  }
}
