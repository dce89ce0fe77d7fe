/*
 * Builds one person tile from the records_people layout (a circular icon, a name and a delete
 * button) and fixes its look and click handling by type at construction. The constructor stores
 * its arguments and calls initViews, which chooses the icon, shows or hides the delete button,
 * wires clicks, then adds the inflated layout as the only child. onClick sends body taps to a
 * call/SMS dialog or to the listener's add callback, and delete taps to the listener with the
 * stored index, which a parent may renumber through setIndex.
 */
package cn.ralvitor.ecalendar.tools.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.ETNetworkImageView;
import cn.ralvitor.ecalendar.settings.ListDialog;
import cn.ralvitor.eloader.image.ETImageView;

public class PeopleItemView extends LinearLayout implements android.view.View.OnClickListener {
  private View rootView;
  private Activity activity;
  private RelativeLayout peopleLayout;
  private TextView nameView;
  private ETNetworkImageView iconView;
  private ImageView deleteButton;
  private Bitmap bitmap;
  private String name;
  private String phone = "";
  // 1: editable with delete button, 2: contact that can be called or texted, 3: add button
  private int type = 0;
  /**
   * Position of the tile in its parent's list, handed back in onDeleteClick.
   */
  private int index;
  private PeopleItemListener listener;
  private ListDialog actionDialog;

  public PeopleItemView(Activity context, Bitmap icon, String name, String phone, int type, int index) {
    super(context);
    this.activity = context;
    this.bitmap = icon;
    this.name = name;
    this.phone = phone;
    this.type = type;
    this.index = index;
    // Inflated without a parent; initViews attaches it with addView after its children are set up.
    rootView = activity.getLayoutInflater().inflate(R.layout.records_people, null);
    initViews();
  }

  private void initViews() {
    peopleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_people);
    nameView = (TextView) rootView.findViewById(R.id.text_people_name);
    iconView = (ETNetworkImageView) rootView.findViewById(R.id.iv_people_icon);
    iconView.setDisplayMode(ETImageView.DisplayMode.CIRCLE);
    iconView.setImageRoundedPixel(4);
    deleteButton = (ImageView) rootView.findViewById(R.id.btn_delete);
    // Any type other than 1, 2 or 3 sets no icon or name, leaves the delete button as the layout
    // declares it and gives the body no click listener.
    if (type == 1) {
      deleteButton.setVisibility(View.VISIBLE);
      if (bitmap != null) {
        iconView.setImageBitmap(bitmap);
      } else {
        iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_default));
      }
      nameView.setText(name);
    } else if (type == 2) {
      deleteButton.setVisibility(View.GONE);
      if (bitmap != null) {
        iconView.setImageBitmap(bitmap);
      } else {
        iconView
            .setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.person_default));
      }
      nameView.setText(name);
      // Only types 2 and 3 make the body clickable; type 1 reacts only through its delete button.
      peopleLayout.setOnClickListener(this);
    } else if (type == 3) {
      deleteButton.setVisibility(View.GONE);
      iconView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.add_des_more));
      nameView.setText("");
      peopleLayout.setOnClickListener(this);
    }
    // Set for every type, but the button is visible only for type 1, and a GONE view takes no
    // clicks.
    deleteButton.setOnClickListener(this);
    addView(rootView);
  }

  public void setPeoplesListener(PeopleItemListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    // A null listener makes add and delete taps do nothing, while the type 2 dialog needs no
    // listener.
    if (v == peopleLayout) {
      if (type == 2) {
        showActionDialog();
      } else if (type == 3 && listener != null) {
        listener.onAddClick();
      }
    } else if (v == deleteButton) {
      if (listener != null) {
        listener.onDeleteClick(this, index);
      }
    }
  }

  private void showActionDialog() {
    // The dialog and its handler are built on the first tap and reused; phone is read when an item
    // is picked, not when the handler is built.
    if (actionDialog == null) {
      String items[] = {"拨打电话", "发送短信"};
      actionDialog = new ListDialog(activity);
      actionDialog.showList(items, new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          switch (position) {
          case 0:
            try {
              String tempPhone = phone;
              // A leading +86 is dropped before dialing, so +86123 becomes 123; the SMS branch
              // keeps the number as stored.
              if (tempPhone.startsWith("+86")) {
                tempPhone = tempPhone.substring(3);
              }
              // ACTION_DIAL opens the dialer with the number filled in rather than placing the
              // call.
              Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tempPhone));
              activity.startActivity(intent);
            } catch (Exception e) {

            } finally {
              // Runs even when startActivity throws, for example when no app handles the intent,
              // so the dialog closes either way.
              actionDialog.cancel();
            }
            break;
          case 1:
            try {
              Uri smsUri = Uri.parse("smsto:" + phone);
              Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
              // The cast requires the hosting activity to be RecordsDetialsActivity; any other
              // activity throws here, the exception is caught and no SMS screen opens.
              intent.putExtra("sms_body", ((RecordsDetialsActivity) activity).buildShareText());
              activity.startActivity(intent);
            } catch (Exception e) {

            } finally {
              actionDialog.cancel();
            }
            break;
          default:
            actionDialog.cancel();
            break;
          }
        }
      }, -1);
    }
    actionDialog.show();
  }

  /**
   * onDeleteClick passes the tile itself so the container can remove that exact view from its row.
   */
  public interface PeopleItemListener {
    public void onDeleteClick(PeopleItemView view, int index);

    public void onAddClick();
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

}
