/*
 * Shows feedback topics in a three-column grid from which at most one can be chosen. setType hands
 * the list to FeedbackTypeAdapter, which binds each topic's name and its selected flag to a check
 * icon. The click handler keeps three things in step: the outer selected field (a topic id, or -1
 * for none), the adapter's selectedPosition, and the topics' selected flags. Callers place the
 * layout returned by getRoot and read the chosen topic id from getSelect.
 */
package cn.ralvitor.ecalendar.settings;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.common.AppPaths;
import cn.ralvitor.ecalendar.manager.UiUtils;
import cn.ralvitor.ecalendar.tools.notebook.FeedbackManager;

import java.util.ArrayList;

public class FeedbackTypeView extends View {
    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private FeedbackTypeAdapter adapter;
    /**
     * Holds the chosen topic's id rather than its position; -1 means nothing is chosen.
     */
    private int selected = -1;
    private ArrayList<FeedbackManager.FeedbackTopic> types;
    public FeedbackTypeView(Context con) {
        super(con);
        context = con;
        initView();
    }
    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_feedback_bottom, null);
        recyclerView=(RecyclerView) rootView.findViewById(R.id.rv_feed_type);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        GridLayoutManager manager=new GridLayoutManager(context,3);
        recyclerView.setLayoutManager(manager);
        adapter=new FeedbackTypeAdapter();
        recyclerView.setAdapter(adapter);
    }
    /**
     * Does not reset selected, so any check marks shown come from the topics' own selected flags.
     */
    public void setType(ArrayList<FeedbackManager.FeedbackTopic> types){
        this.types=types;
        adapter.setItems(this.types);
    }

    public int getSelect(){
        return selected;
    }
    public View getRoot(){
        return rootView;
    }

    public class FeedbackTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<FeedbackManager.FeedbackTopic> types;
        /**
         * Position of the chosen topic in types, kept so its flag can be cleared when another
         * topic is picked.
         */
        private int selectedPosition=-1;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((FeedbackTypeHolder) holder, position);
        }
        public void setItems(ArrayList<FeedbackManager.FeedbackTopic> items){
            types=items;
            notifyDataSetChanged();
        }
        @Override
        public  int getItemCount(){
            return types == null ? 0 : types.size();
        }
        public FeedbackTypeHolder createHolder(ViewGroup parent, int viewType) {
            View item= LayoutInflater.from(context).inflate(R.layout.adapter_feedback_bottom,null);
            return new FeedbackTypeHolder(item);
        }
        public void bindHolder(final FeedbackTypeHolder holder, final int position) {
            // Unchecks the recycled holder first so it does not keep the previous row's state;
            // null topics are left unchecked.
            holder.setChecked(false);
            if (types != null && types.get(position)!=null){
                final FeedbackManager.FeedbackTopic topic=types.get(position);
                holder.label.setText(topic.name);
                holder.setChecked(topic.selected);
                holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first pick checks only this holder. Clicking the same topic again
                        // clears everything. Clicking a different topic moves the selection and
                        // rebinds every row. Example: with id 4 chosen at position 0, clicking id
                        // 7 at position 2 clears topic 0's flag, sets selected to 7 and
                        // selectedPosition to 2, then notifies the adapter.
                        if (selected==-1){//第一次点击
                            topic.selected=true;
                            selected=topic.id;
                            selectedPosition=position;
                            holder.setChecked(true);
                        }else{//第二次点击
                            if (topic.id==selected){//点击的是同一个那么取消
                                topic.selected=false;
                                selected=-1;
                                selectedPosition=-1;
                                holder.setChecked(false);
                            }else{//点击的是不同的那么只选中当前item
                                topic.selected=true;
                                types.get(selectedPosition).selected=false;
                                selected=topic.id;
                                selectedPosition=position;
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            }


        }
        public class FeedbackTypeHolder extends RecyclerView.ViewHolder{
            private View itemRoot;
            private ImageView icon;
            private TextView label;
            public FeedbackTypeHolder(View itemView) {
                super(itemView);
                itemRoot=itemView;
                icon=(ImageView) itemView.findViewById(R.id.iv_feed);
                label=(TextView) itemView.findViewById(R.id.tv_type);
            }
            /**
             * Checked shows multiple_true over an accent round background with an 8dp radius.
             * Unchecked removes the background, using setBackgroundDrawable below API 16, where
             * setBackground does not exist.
             */
            public void setChecked(boolean b){
                if(b){
                    icon.setImageResource(R.drawable.multiple_true);
                    UiUtils.setRoundBackground(icon, UiUtils.dipToPx(context,8f), AppPaths.COLOR_ACCENT, AppPaths.COLOR_ACCENT);
                }else{
                    icon.setImageResource(R.drawable.multiple_false);
                    if (Build.VERSION.SDK_INT < 16)
                        icon.setBackgroundDrawable(null);
                    else
                        icon.setBackground(null);
                }
            }
        }
    }
}
