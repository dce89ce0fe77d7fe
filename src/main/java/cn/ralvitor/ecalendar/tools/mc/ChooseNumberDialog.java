/*
 * Shows a full-width list dialog of string items, marks the row whose text equals the target
 * TextView's current text, and reports the index of a tapped row to the registered listener before
 * dismissing itself. The constructor inflates the layout and wires the adapter and click handler,
 * so setNumberSelectedListener has to be called before the user taps a row, because the click
 * handler calls the listener directly. syncSelection scrolls the list to the first item equal to
 * the target text.
 */
package cn.ralvitor.ecalendar.tools.mc;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;

public class ChooseNumberDialog extends Dialog {

    private String[] items;
    private Context context;
    private TextView targetText;
    private OnNumberSelectedListener listener;
    /**
     * Keeps its last value when no item matches, so syncSelection then scrolls to the row found
     * earlier, or to row 0 on first use.
     */
    private int selectedIndex;
    private ListView listView;
    
    public ChooseNumberDialog(Context context, String[] items, TextView target) {
        super(context, R.style.no_background_dialog);
        this.context = context;
        this.items = items;
        targetText = target;
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.choose_number_dialog, null);
        listView = (ListView) contentView.findViewById(R.id.lv_chose);
        listView.setAdapter(new NumberAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into items, since getItem and getItemId map positions
                // one to one.
                listener.onNumberSelected(position);
                dismiss();
            }
            
        });
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The width is the display's pixel width so the content spans the screen, while the height
        // wraps the rows.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(contentView);
    }

    public void setNumberSelectedListener (OnNumberSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 用户选中数字后的回调处理
     *
     */
    public interface OnNumberSelectedListener {
        /**
         * @param position 选中后的索引数据集合中的位置
         */
        void onNumberSelected(int position);
    }
    
    /**
     * Reads items and targetText from the enclosing dialog on every getView call, so a change to
     * the target's text shows up when rows are next drawn.
     */
    private class NumberAdapter extends BaseAdapter {
        
        /**
         * Reassigned on every getView call; only the tag set on each row view ties a holder to its
         * row.
         */
        private ViewHolder holder;

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.choose_number_item, null);
                holder = new ViewHolder();
                holder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.radioButton_select);
                holder.dividerImage = (ImageView) convertView.findViewById(R.id.img_bom_line);
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.numberText.setText(items[position]);
            // equals is called on the CharSequence returned by getText, so whether a row is marked
            // depends on that object accepting a String with the same characters.
            if(targetText.getText().equals(items[position])){
                holder.selectImage.setVisibility(View.VISIBLE);
            } else{
                holder.selectImage.setVisibility(View.INVISIBLE);
            }
            // The last row hides its divider, and every other row shows it again, which resets
            // recycled views.
            if(position == items.length - 1){
                holder.dividerImage.setVisibility(View.GONE);
            } else{
                holder.dividerImage.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView numberText;
            public ImageView dividerImage;
            public ImageView selectImage;
        }
    }

    public void syncSelection() {
        for(int i = 0 ; i<items.length;i++){
            // String.equals is true only for another String, so a target whose text is not a
            // String never matches and the previous selectedIndex is used.
            if(items[i].equals(targetText.getText())){
               selectedIndex = i;
               break;
            }
        }
        listView.setSelection(selectedIndex);
    }
}
