/*
 * Offers email address completions by joining the text before "@" with each of a fixed list of
 * domain suffixes. setupAdapter must run before enableAutoComplete, because afterTextChanged locks
 * and fills the adapter on every edit. On each change the suggestion list is rebuilt under the
 * adapter's lock and the drop-down is shown or dismissed. The adapter's filter does no matching of
 * its own; it only snapshots the list already built. A TextChangeListener, if set, is told the new
 * text after that.
 */
package cn.ralvitor.ecalendar.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**Email自动补齐*/
public class EmailAutoCompleteTextView  extends AutoCompleteTextView implements TextWatcher  {
	
    /**
     * Order here is the order suggestions appear in; a suffix is offered when it contains whatever
     * follows the "@".
     */
    private static final String[] EMAIL_SUFFIXES= {
       "@qq.com",
       "@163.com","@126.com","@gmail.com","@sina.com","@hotmail.com",
       "@yahoo.cn","@sohu.com","@foxmail.com","@139.com","@yeah.net","@vip.qq.com","@vip.sina.com"
    };  
    
    // 当字符串改变完成后进行回调
    private TextChangeListener textChangeListener; 
    
    /**
     * Created by setupAdapter and null until then.
     */
    private EmailAdapter adapter;
    /**
     * Kept from the constructor and used both to build the adapter and to inflate drop-down rows.
     */
    private Context context;
    
    public interface TextChangeListener {
        /**
         * 文本变化后回调接口
         */
        void onEmailTextChanged(String s);
    }
	
	/**
	 * 适配器
	 */
	class EmailAdapter extends BaseAdapter implements Filterable{
	
		private Context context;
		/**
		 * Written by afterTextChanged on the UI thread and copied by the filter on a background
		 * thread; both sides synchronize on this adapter instance.
		 */
		public List<String> suggestions;
		
		private EmailFilter filter;
		
		public EmailAdapter(Context context) {
			this.context=context;
			suggestions=new ArrayList<String>();
		}
	
		public int getCount() {
			return suggestions==null? 0 : suggestions.size();
		}
	
		public Object getItem(int position) {
			return suggestions==null?null:suggestions.get(position);
		}
	
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				// Inflates with the outer view's context; the adapter's own context field holds
				// the same object, since setupAdapter passes it in.
				convertView=LayoutInflater.from(EmailAutoCompleteTextView.this.context).inflate(R.layout.touxiang_listview, null);
				holder.plainText=(TextView)convertView.findViewById(R.id.text_select);
				holder.inputText=(TextView)convertView.findViewById(R.id.text_select_edit);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			// Visibility is set on every bind because a recycled row keeps whatever state it had
			// before.
			holder.plainText.setVisibility(View.GONE);
			holder.inputText.setVisibility(View.VISIBLE);
			holder.inputText.setText(suggestions.get(position));
	
			return convertView;
		}
	
		@Override
		public Filter getFilter() {
			if (filter == null)
	        {
	            filter = new EmailFilter();
	        }
	        return filter;
		}
		
		/**Email过滤*/
	    private class EmailFilter extends Filter
	    {
	        /**
	         * Ignores the constraint and returns a copy of the current suggestions, taken under
	         * the lock so the list is not read while the UI thread clears or refills it.
	         */
	        @Override
	        protected Filter.FilterResults performFiltering(CharSequence constraint) {
	            // NOTE: this function is *always* called from a background thread, and
	            // not the UI thread.
	            FilterResults result = new FilterResults(); 
	            synchronized (EmailAdapter.this) {
	            	if(suggestions == null){
	            		suggestions = new ArrayList<String>();
	            	}  
	            	List<String> snapshot = new ArrayList<String>(suggestions);
	            	result.values = snapshot;
	            	result.count = snapshot.size();
	            }
	            
	            return result;
	        }
	
	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) {
	            // results.values is never read back; the adapter keeps serving its own list, and
	            // an empty result only invalidates the drop-down.
	            if (results.count > 0)
	            {
	                notifyDataSetChanged();
	            }
	            else
	            {
	                notifyDataSetInvalidated();
	            }
	        }
	    }
		
	}
	
	class ViewHolder {
		TextView plainText;
		TextView inputText;
	}
	
    public EmailAutoCompleteTextView(Context context) {  
       this(context, null);
    }
    
    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {  
       super(context, attrs);
       this.context=context;
    }
    
    //设置Adapter
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void setupAdapter(){
    	adapter=new EmailAdapter(context);
    	setAdapter(adapter);
    	// A threshold of 1 lets filtering start as soon as one character is typed.
    	setThreshold(1);
        
        setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_shape));
    }
    
	/**当文本框改变后提示*/
	public void enableAutoComplete() {
	      addTextChangedListener(this);
	}
	
	  
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();   
	    if (!TextUtils.isEmpty(text))   
	    {    
	    	// indexOf > 0 needs at least one character before "@": "@qq" clears the list and
	    	// dismisses it, while "a@q" gets suggestions.
	    	if(text.indexOf("@")>0){
	    		UiUtils.log("字符串里有@。。。。。。");
	    		synchronized (adapter) {
	    			adapter.suggestions.clear();
	    			addSuggestions(text);
	    		}
	    		adapter.notifyDataSetChanged();
	    		showDropDown();
	    	}else{
	    		synchronized (adapter) {
	    			adapter.suggestions.clear();
	    		}
	    		adapter.notifyDataSetChanged();
		        dismissDropDown();   
	    	}
	    }else{
	    	synchronized (adapter) {
	    		adapter.suggestions.clear();
	    	}
	    	adapter.notifyDataSetChanged();
	    }   
	    
	    // The listener is called on every change, including empty text.
	    if(textChangeListener != null){   
	        textChangeListener.onEmailTextChanged(text);   
	    }  
		
	}
	
	/**添加建议*/
	private void addSuggestions(String text) {
		String str;
		if(text.length()>0){
			for (int i = 0; i < EMAIL_SUFFIXES.length; i++)   
	        {   
	            if(text.contains("@")){
	            	str=text.substring(text.indexOf("@")+1, text.length());
	            	if(EMAIL_SUFFIXES[i].contains(str)){
	            		String email=text.substring(0, text.indexOf("@"))+EMAIL_SUFFIXES[i];
	            		adapter.suggestions.add(email);
	            	}
	            	
	            }else{
	            	String email=text+EMAIL_SUFFIXES[i];    
	            	adapter.suggestions.add(email);
	            }
	        }   
		}
        
	}
	
	/**   
	 * 设置自动完成文本改变的回调
	 */
	public void setAutoCompleteAfterTextChange(TextChangeListener listener) {
	    this.textChangeListener = listener;
	}
}
