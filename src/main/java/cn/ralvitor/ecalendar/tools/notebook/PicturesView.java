/*
 * Lays out picture paths as a grid of square ImageItemView tiles, rows of columnCount stacked
 * vertically. setPictures stores the paths, visible count and edit flag and calls buildRows, which
 * rebuilds all rows, loads each path into its tile and hides tiles at or past visibleCount. Every
 * tile reports to the shared itemListener: image taps go straight to the outer PicturesListener,
 * delete taps go to it and then to removePicture, which pulls the tile out, shifts later tiles
 * back one place and renumbers them. setPictures must run before any deletion, since removePicture
 * works on rows and itemViews.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;

public class PicturesView extends LinearLayout {
  private LinearLayout rows[];
  private Activity activity;
  private int columnCount = 1;
  private int picturesCount = 0;
  private ArrayList<String> pictures = new ArrayList<String>();
  private ArrayList<ImageItemView> itemViews = new ArrayList<ImageItemView>();
  private PicturesListener listener;
  private int visibleCount = 0;
  /**
   * Used directly as pixels, unlike horizontalPadding, which is converted from dp.
   */
  private final int spacing = 4;
  private boolean editable = false;
  private int horizontalPadding;

  public PicturesView(Activity context) {
    super(context);
    this.activity = context;
    horizontalPadding = UiUtils.dipToPx(activity, 24.0F);
    this.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    this.setLayoutParams(lp);
  }

  public void setPictures(int columnCount, ArrayList<String> pictures, int visibleCount, boolean editable) {
    if (columnCount >= 1) {
      this.columnCount = columnCount;
    }
    this.pictures = pictures;
    if (this.pictures != null) {
      picturesCount = this.pictures.size();
    }
    this.visibleCount = visibleCount;
    this.editable = editable;
    buildRows();
  }

  public void setRecordsPicturesListener(PicturesListener listener) {
    this.listener = listener;
  }

  private void buildRows() {
    // Tiles are square; with padding 72 and 3 columns on a 1080 screen, (1080 - 72 - 24) / 3 =
    // 328.
    final int width = (AppPaths.screenWidth - horizontalPadding - spacing * 2 * columnCount) / columnCount;
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
    lp.setMargins(spacing, spacing, spacing, spacing);
    lp.gravity = Gravity.CENTER;
    int remainder = picturesCount % columnCount;
    // Rounds up, so 5 pictures in 2 columns gives 3 rows with one picture in the last.
    int rowCount = picturesCount % columnCount > 0 ? picturesCount / columnCount + 1 : picturesCount / columnCount;
    rows = new LinearLayout[rowCount];
    // The rows of an earlier call are removed first, so a second call replaces the grid.
    removeAllViews();
    itemViews.clear();
    for (int i = 0; i < rowCount; i++) {
      rows[i] = new LinearLayout(activity);
      rows[i].setOrientation(LinearLayout.HORIZONTAL);
      addView(rows[i]);
      if (i == rowCount - 1) {
        for (int j = 0; j < (remainder > 0 ? remainder : columnCount); j++) {
          ImageItemView item = new ImageItemView(activity, pictures.get(i * columnCount + j), i * columnCount + j,
              width);
          item.setLayoutParams(lp);
          // Only the last row treats an empty path as the add button; full rows always load an
          // image.
          if (TextUtils.isEmpty(pictures.get(i * columnCount + j))) {
            item.showAddButton();
          } else {
            // editable is passed on to each tile as it is loaded.
            item.setImage(pictures.get(i * columnCount + j), editable);
          }
          item.setImageOpeListener(itemListener);
          if (i * columnCount + j >= visibleCount) {
            item.setVisibility(View.GONE);
          }
          rows[i].addView(item);
          itemViews.add(item);
        }
      } else {
        for (int j = 0; j < columnCount; j++) {
          ImageItemView item = new ImageItemView(activity, pictures.get(i * columnCount + j), i * columnCount + j,
              width);
          item.setLayoutParams(lp);
          item.setImage(pictures.get(i * columnCount + j), editable);
          item.setImageOpeListener(itemListener);
          if (i * columnCount + j >= visibleCount) {
            item.setVisibility(View.GONE);
          }
          rows[i].addView(item);
          itemViews.add(item);
        }
      }
    }
  }

  /**
   * Image taps reach onPictureDelete with no null check on listener, so setRecordsPicturesListener
   * must be called before a tile is tapped.
   */
  ImageItemView.ImageOpListener itemListener = new ImageItemView.ImageOpListener() {

    @Override
    public void onImageClick(String url, ImageItemView view) {
      listener.onPictureDelete(url, view);
    }

    @Override
    public void onDeleteClick(String url, ImageItemView view, int index) {
      if (listener != null) {
        // The outer listener gets the index before removePicture renumbers the tiles.
        listener.onPictureOperate(url, view, index);
      }
      removePicture(view, index);
    }

  };

  public View getRecordsPicturesView() {
    return this;
  }

  private void removePicture(ImageItemView view, int index) {
    for (int i = 0; i < rows.length; i++) {
      // Tile k sits in row k / columnCount because every deletion shifts and renumbers; with 2
      // columns, index 3 is in row 1.
      if (index < columnCount * (i + 1) && index >= columnCount * i) {
        rows[i].removeView(view);
        if (i < rows.length - 1) {
          // Pulls the first picture of each later row back into the row before it, keeping earlier
          // rows full; emptied rows are hidden, not removed.
          for (int j = i; j < rows.length - 1; j++) {
            if (rows[j + 1].getChildCount() > 0) {
              View pv = rows[j + 1].getChildAt(0);
              rows[j + 1].removeView(pv);
              rows[j].addView(pv);
              if (rows[j + 1].getChildCount() <= 0) {
                rows[j + 1].setVisibility(View.GONE);
              }
            }
          }
        }
        break;
      }
    }
    // Counts down from the deleted position, so the tile that was at index + 1 now reports index.
    for (int i = index; i < itemViews.size(); i++) {
      ImageItemView iv = itemViews.get(i);
      iv.setIndex(iv.getIndex() - 1);
    }
    itemViews.remove(index);
    // The first hidden picture has moved up to visibleCount - 1 and is revealed, so the shown
    // count stays the same; with visibleCount 0 nothing is shown.
    if (visibleCount > 0 && itemViews.size() >= visibleCount) {
      itemViews.get(visibleCount - 1).setVisibility(View.VISIBLE);
    }
  }

  public interface PicturesListener {
    public void onPictureOperate(String url, ImageItemView view, int index);

    public void onPictureDelete(String url, ImageItemView view);
  }

}
