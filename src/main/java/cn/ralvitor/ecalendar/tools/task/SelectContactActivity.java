/*
 * Screen for picking up to ten contacts from the phone's contacts, or typing names in by hand, and
 * returning them as JSON. Contacts already chosen arrive as a JSON extra. parseInitialContacts
 * turns them into lookup keys and name-only selections before the contacts query runs. The query
 * result is turned into ContactInfo rows on a worker thread, which marks rows that match the keys
 * as selected. UI updates go through the handler's message codes: 0 shows loading, 1 refreshes the
 * list, 6 reports no contacts, and 7 rebuilds the selected strip and its count. The selection ends
 * in returnSelectedContacts, which sets the result and closes the screen.
 */
package cn.ralvitor.ecalendar.tools.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.bean.ContactInfo;
import cn.ralvitor.ecalendar.common.EFragmentActivity;
import cn.ralvitor.ecalendar.common.LoadingView;
import cn.ralvitor.ecalendar.common.customviews.ETIconButtonTextView;
import cn.ralvitor.ecalendar.manager.BitmapCache;
import cn.ralvitor.ecalendar.manager.ContactHelper;
import cn.ralvitor.ecalendar.manager.UiUtils;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择联系人
 */
public class SelectContactActivity extends EFragmentActivity implements OnClickListener {
	private Activity activity;
	private EditText					searchEdit;
	private LinearLayout				noPermissionLayout,setPermissionLayout;
	private CustomLinearLayout 			selectedContainer=null;
	private LinearLayout 				addContactLayout;
	private ETIconButtonTextView backButton;
	private TextView numText;
	private Button						addButton;
	private ListView					contactsListView;
	private LoadingView					loadingView;
	private final int 					maxSelected		=	10;
	/**
	 * List the contact list adapter reads. It is null until the query finishes. After that it is
	 * either allContacts itself or the latest filter result.
	 */
	private ArrayList<ContactInfo> 		displayedContacts;
	/**
	 * All rows from the contacts query. It is cleared and filled again on each completed query.
	 */
	private ArrayList<ContactInfo> 		allContacts		=	new ArrayList<ContactInfo>();
	private ArrayList<ContactInfo> 		selectedContacts=	new ArrayList<ContactInfo>();
	/**
	 * Names and phones from the incoming list, used only as a set; the stored values are unused
	 * placeholders.
	 */
	private Hashtable<String, String> 	knownKeys		=	new Hashtable<String, String>();
	/**
	 * When this is "1003", the screen works in single-select mode. Each pick replaces the
	 * selection and returns at once, and the add-contact row is hidden.
	 */
	private String catId="";
	/**
	 * Remembers a missing permission so that onResume can try loading again, for example after the
	 * user grants it in system settings.
	 */
	private boolean hasPermission=true;

	// 文字输入监控
	private TextWatcher	searchWatcher	=	new TextWatcher() {
											// The add button shows only while the search text is
											// non-empty. Filtering waits until the list adapter
											// exists, which is created by the first message 1.
											public void onTextChanged(final CharSequence s, final int start, final int before,
																	  final int count) {
												if (s != null && !TextUtils.isEmpty(s.toString())) {
													addButton.setVisibility(View.VISIBLE);
												} else {
													addButton.setVisibility(View.GONE);
												}
												if (contactAdapter != null)
													contactAdapter.getFilter().filter(s);
											}
											
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
											
											public void afterTextChanged(Editable s) {}
										};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews looks up the views.
		setContentView(R.layout.select_contact_activity);
		activity = this;
		Intent it=getIntent();
		// A JSON array of objects with "name" and optionally "phone", in the same format
		// returnSelectedContacts produces.
		String contactsString=it.getStringExtra("contacts");
		catId=it.getStringExtra("catid");
		initViews();
		// Parsing comes before loadContacts so that knownKeys is filled by the time query rows are
		// matched against it.
		parseInitialContacts(contactsString);
		if (ContactHelper.getInstance(activity).checkContactsPermission()) {
			hasPermission=true;
			noPermissionLayout.setVisibility(View.GONE);
			loadContacts();
		}else{
			hasPermission=false;
			noPermissionLayout.setVisibility(View.VISIBLE);
		}
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The check runs only while permission is missing. This keeps each resume from reloading
		// contacts that are already shown.
		if(!hasPermission) {
			if (ContactHelper.getInstance(activity).checkContactsPermission()) {
				hasPermission=true;
				noPermissionLayout.setVisibility(View.GONE);
				loadContacts();
			}
		}
	}
	
	private void initViews(){
		RelativeLayout rl_root=findViewById(R.id.rl_root);
		setTheme(rl_root);
		selectedContainer=(CustomLinearLayout) findViewById(R.id.customLinearLayout_contacts);
		addContactLayout=findViewById(R.id.ll_add_contact);
		addContactLayout.setOnClickListener(this);
		backButton= findViewById(R.id.button_back);
		backButton.setOnClickListener(this);
		numText=(TextView) findViewById(R.id.text_num);
		addButton=(Button) findViewById(R.id.button_contact_add);
		searchEdit=(EditText) findViewById(R.id.editText_search);
		contactsListView=(ListView) findViewById(R.id.listView_contacts);
		loadingView=(LoadingView) findViewById(R.id.loadingView1);
		loadingView.setText(getResources().getString(R.string.readingContact));
		searchEdit.addTextChangedListener(searchWatcher);
		if("1003".equals(catId)){
			addContactLayout.setVisibility(View.GONE);
		}else{
			addContactLayout.setVisibility(View.VISIBLE);
		}
		addButton.setOnClickListener(this);
		contactsListView.setTextFilterEnabled(true);
		contactsListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position is checked against the list currently displayed, which a filter may
				// have shortened.
				if (displayedContacts == null || arg2 < 0 || arg2 >= displayedContacts.size())
					return;
				ContactInfo info = displayedContacts.get(arg2);
				// A tap toggles the row. Deselecting is always allowed, but selecting stops at 10:
				// with 10 chosen, an eleventh tap only shows a toast.
				if (info.selected) {
					info.selected = false;
					selectedContacts.remove(info);
				} else {
					if (selectedContacts.size() >= 10) {
						UiUtils.showToast(activity, "您已经选择了10位联系人");
						return;
					} else {
						info.selected = true;
						// In single-select mode, earlier picks are dropped, so the returned array
						// holds only this contact.
						if("1003".equals(catId)){
							selectedContacts.clear();
						}
						selectedContacts.add(info);
					}
				}
				if("1003".equals(catId)){
					returnSelectedContacts();
				} else {
					// Message 1 redraws the check marks and then sends 7, which rebuilds the
					// selected strip.
					handler.sendEmptyMessage(1);
				}
			}
		});

		noPermissionLayout=(LinearLayout) rl_root.findViewById(R.id.ll_no_permission);
		setPermissionLayout=(LinearLayout) rl_root.findViewById(R.id.ll_set_permission);
		setPermissionLayout.setOnClickListener(this);
		UiUtils.applyTitleTheme(backButton,this);
		UiUtils.applyTitleTheme((TextView)findViewById(R.id.textView_title),this);
		UiUtils.applyTitleTheme(numText,this);
		UiUtils.applyTitleTheme((TextView)findViewById(R.id.tv_confirm),this);
	}

	/**
	 * Serialises the selection in order. Each entry is an object with name, phone and icon. A
	 * missing icon becomes "", and org.json leaves out a key whose value is null. So a contact
	 * typed in as "Ann" with no phone gives {"name":"Ann","icon":""}. For query rows, icon holds
	 * the contact id as text.
	 */
	private void returnSelectedContacts() {
		JSONArray res = new JSONArray();
		try {
			for (int i = 0,len = selectedContacts.size(); i < len; i++) {
				JSONObject json = new JSONObject();
				ContactInfo item = selectedContacts.get(i);
				json.put("name", item.name);
				json.put("phone", item.phone);
				if(TextUtils.isEmpty(item.icon)){
					json.put("icon","");
				}else{
					json.put("icon",item.icon);
				}
				res.put(json);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		Intent it = new Intent();
		it.putExtra("contacts", res + "");
		// -1 is Activity.RESULT_OK, so the caller sees a successful result that carries the
		// "contacts" extra.
		setResult(-1, it);
		close();
	}
	@Override
	public void onClick(View v) {
		if(v == backButton){
            close();
		} else if(v == addContactLayout){
			returnSelectedContacts();
		} else if (v == addButton) {
	        // A typed name becomes a selected contact with no phone or photo. Clearing the search
	        // box afterwards fires the watcher, which hides the add button and filters with empty
	        // text.
	        ContactInfo ci = new ContactInfo();
	        ci.name = searchEdit.getText().toString().trim();
			ci.selected = true;
			if("1003".equals(catId)){
				selectedContacts.clear();
			}
		    selectedContacts.add(ci);
		    searchEdit.setText("");
			if("1003".equals(catId)){
				returnSelectedContacts();
			}else{
		    	// Only the strip and its count change, so message 7 is enough without redrawing
		    	// the list.
		    	handler.sendEmptyMessage(7);
			}
		}else if(v==setPermissionLayout){
			UiUtils.hideKeyboard(searchEdit);
			final Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// API 9 and up opens the app's details page in system settings. Older versions open
			// the settings app's installed-app screen, passing the package name as an extra.
			if (Build.VERSION.SDK_INT >= 9) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
			} else if (Build.VERSION.SDK_INT <= 8) {
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
				intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
			}
			activity.startActivity(intent);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	private void loadContacts() {
		// Loading is shown first and stays visible until message 1 or 6 hides it.
		handler.sendEmptyMessage(0);
		Uri uri = Uri.parse(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
		// The order of this projection fixes the cursor column indices used in onQueryComplete: 0
		// name, 1 number, 2 photo id, 3 contact id.
		String[] projection = { android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, android.provider.ContactsContract.CommonDataKinds.Phone.PHOTO_ID, android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
		ContentResolver cr = this.getContentResolver();
		ContactQueryHandler qh = new ContactQueryHandler(cr);
		// AsyncQueryHandler runs the query off the main thread. It calls onQueryComplete on the
		// thread that created it, which here is the main thread.
		qh.startQuery(0, null, uri, projection, null, null, null);
	}
	
	/**
	 * Entries with neither name nor phone are skipped. An entry with a name but no phone cannot
	 * match any query row, so it is selected at once. Every name and phone also goes into
	 * knownKeys. For example, {"name":"Ann"} is selected immediately, while
	 * {"name":"Ann","phone":"123"} is only recorded and gets selected if a matching query row
	 * arrives.
	 */
	private void parseInitialContacts(final String contactsString) {
		JSONArray confirmedContacts;
		if (!TextUtils.isEmpty(contactsString)) {
			try {
				confirmedContacts = new JSONArray(contactsString);
				int len = confirmedContacts.length();
				for (int i = 0; i < len; i++) {
					JSONObject json = confirmedContacts.optJSONObject(i);
					if (json == null) continue;
					String phone = json.optString("phone");
					String name = json.optString("name");
					
					if(TextUtils.isEmpty(phone)&&TextUtils.isEmpty(name)) continue;
					if(TextUtils.isEmpty(phone))
					{
						ContactInfo ci = new ContactInfo();
						ci.name = name;
						ci.selected = true;
						selectedContacts.add(ci);
					}
					
					knownKeys.put(name, "");
					knownKeys.put(phone, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	class AddedContactHolder {
		LinearLayout container;
		TextView nameText;
	}
	
	/**
	 * Backs the strip of selected contacts. CustomLinearLayout always passes a null convertView,
	 * so every refresh inflates a new view for each chip.
	 */
	class AddedContactAdapter extends BaseAdapter {
		AddedContactHolder holder;
		LayoutInflater inflater;

		@Override
		public int getCount() {
			return selectedContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				if (inflater == null)
					inflater = LayoutInflater.from(SelectContactActivity.this);
				convertView = inflater.inflate(R.layout.contact_added_item, null);
				holder = new AddedContactHolder();
				holder.container = (LinearLayout) convertView.findViewById(R.id.linearLayout_contact_added_name);
				holder.nameText = (TextView) convertView.findViewById(R.id.textView_contact_added_name);
				convertView.setTag(holder);
			} else {
				holder = (AddedContactHolder) convertView.getTag();
			}
			final ContactInfo info = selectedContacts.get(position);
			holder.nameText.setText(info.name);
			// A tap on a chip deselects that contact. Message 1 then clears its check mark in the
			// list and rebuilds the strip.
			OnClickListener listener = createRemoveListener(holder.container, info, position);
			holder.container.setOnClickListener(listener);
			return convertView;
		}

		private OnClickListener createRemoveListener(View v, final ContactInfo info, int position) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					info.selected = false;
					selectedContacts.remove(info);
					handler.sendEmptyMessage(1);
				}
			};
			return listener;
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through close() so that onBeforeClose hides the keyboard. Returning true stops
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	protected void onBeforeClose() {
		super.onBeforeClose();
		if (searchEdit != null) UiUtils.hideKeyboard(searchEdit);
	}
	
	private ContactListAdapter contactAdapter;
	/**
	 * Created on the main thread, so messages from the query worker thread are handled there. Once
	 * the activity is finishing, each message is dropped.
	 */
	Handler								handler		=	new Handler() {
														@Override
														public void handleMessage(Message msg) {
															super.handleMessage(msg);
															if (isFinishing()) return;
															switch (msg.what) {
															case 0:// 显示loading
																loadingView.setVisibility(View.VISIBLE);
																break;
															case 1:// 刷新界面
																loadingView.setVisibility(View.GONE);
																noPermissionLayout.setVisibility(View.GONE);
																// The list adapter is created only on the first
																// refresh. Typing before then changes the add button
																// but filters nothing.
																if (contactAdapter == null) {
																	contactAdapter = new ContactListAdapter();
																	contactsListView.setAdapter(contactAdapter);
																} else {
																	contactAdapter.notifyDataSetChanged();
																}
																handler.sendEmptyMessage(7);
																break;
															case 6:// 无联系人
																loadingView.setVisibility(View.GONE);
																UiUtils.showToast((Context) activity, R.string.no_contacts);
																break;
															// Each time, a new strip adapter is set, which
															// rebuilds every chip. The count is shown as
															// selected size over 10, for example "3/10".
															case 7:
																AddedContactAdapter selectedAdapter = new AddedContactAdapter();
																selectedContainer.setAdapter(selectedAdapter);
																numText.setText(selectedContacts.size()+"/10");
																break;
														
															default:
																break;
															}
														}
													};
	BitmapCache							manager		=	new BitmapCache();
	
	class ContactItemHolder {
		ImageView	checkView;
		TextView	fromText, nameText, phoneText;
		ImageView	iconView;
	}
	
	private class ContactQueryHandler extends AsyncQueryHandler {
		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}
		
		/**
		 * Rows are turned into contacts on a new thread, because each row with a photo is decoded
		 * from a stream. Results go back through handler messages 1 and 6, and the cursor is
		 * closed at the end in both cases.
		 */
		protected void onQueryComplete(int token, Object cookie, final Cursor cursor) {
			new Thread() {
				@Override
				public void run() {
					if (cursor != null && cursor.getCount() > 0) {
						allContacts.clear();
						cursor.moveToFirst();
						for (int i = 0; i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							String phoneNumber = "";
							if (!TextUtils.isEmpty(cursor.getString(1))) {
								phoneNumber = cursor.getString(1).trim();
							}
							String name = cursor.getString(0);
							Long id = cursor.getLong(3);
							String albumArt = cursor.getString(2);
							ContactInfo ci = new ContactInfo();
							// A contact with no name is shown and matched under its phone number.
							// So a nameless row with phone "123" gets name "123".
							if (TextUtils.isEmpty(name)) {
								ci.name = phoneNumber;
							} else {
								ci.name = name;
							}
							ci.phone = phoneNumber;
							ci.icon = "" + id;
							// A photo is decoded only for rows with a non-empty photo id. Other
							// rows keep a null photo, and the list shows the default icon for
							// them.
							if (!TextUtils.isEmpty(albumArt)) {
								Uri uri = ContentUris.withAppendedId(android.provider.ContactsContract.Contacts.CONTENT_URI, id);
								ci.photo = BitmapFactory.decodeStream(android.provider.ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri));
							}
							// A row is pre-selected only when both its phone and its shown name (the
							// phone when it has none) were in the initial list, so "Ann"/"123"
							// matches "Ann"/"123" but not "Ann"/"456".
							if (knownKeys.containsKey(phoneNumber)&&knownKeys.containsKey(ci.name)) {
								ci.selected = true;
								selectedContacts.add(ci);
							}
							allContacts.add(ci);
						}
						// displayedContacts now shares the allContacts list until a filter result
						// replaces it.
						displayedContacts = allContacts;
						handler.sendEmptyMessage(1);
					} else {
						// A null or empty cursor hides the loading view and shows the no-contacts
						// toast; the list is not created.
						handler.sendEmptyMessage(6);
					}
					if (cursor != null) {
						cursor.close();
					}
				};
			}.start();
		}
	}
	
	class ContactListAdapter extends BaseAdapter implements Filterable {
		LayoutInflater		inflater;
		ContactItemHolder	holder;
		
		@Override
		public int getCount() {
			// 0 before the first query result, so the list can be attached while displayedContacts
			// is still null.
			return displayedContacts == null ? 0 : displayedContacts.size();
		}
		
		@Override
		public Object getItem(int position) {
			return displayedContacts.get(position);
		}
		
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@TargetApi(Build.VERSION_CODES.ECLAIR)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(SelectContactActivity.this);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_contact_list_item, null);
				holder = new ContactItemHolder();
				holder.checkView = (ImageView) convertView.findViewById(R.id.imageView_isSelected);
				holder.fromText = (TextView) convertView.findViewById(R.id.textView_contact_from_where);
				holder.nameText = (TextView) convertView.findViewById(R.id.textView_contact_name);
				holder.phoneText = (TextView) convertView.findViewById(R.id.textView_contact_phone);
				holder.iconView = (ImageView) convertView.findViewById(R.id.imageView_contact_icon);
				convertView.setTag(holder);
			} else {
				holder = (ContactItemHolder) convertView.getTag();
			}
			ContactInfo ci = displayedContacts.get(position);
			// The section header text shows only above the first row of whatever list is
			// displayed, filtered or not.
			if (position == 0) {
				holder.fromText.setVisibility(View.VISIBLE);
				holder.fromText.setText(getResources().getString(R.string.phoneContact));
			} else {
				holder.fromText.setVisibility(View.GONE);
			}
			holder.nameText.setText(ci.name);
			holder.phoneText.setText(ci.phone);
			if (ci.photo == null) {
				holder.iconView.setImageResource(R.drawable.person_default);
			} else {
				holder.iconView.setImageBitmap(ci.photo);
			}
			// The check mark comes from ci.selected, so toggles and chip removals show up after
			// notifyDataSetChanged.
			if (ci.selected) {
				holder.checkView.setImageResource(R.drawable.check_box_sel);
			} else {
				holder.checkView.setImageResource(R.drawable.check_box_bg);
			}
			return convertView;
		}
		
		@Override
		public Filter getFilter() {
			// Every call builds a new Filter, so each keystroke filters with a fresh instance.
			return new Filter() {
				@Override
				protected void publishResults(CharSequence inputText, FilterResults results) {
					// 显示过滤后的联系人
					displayedContacts = (ArrayList<ContactInfo>) results.values;
					// With no matches, the list is marked invalid instead of merely changed, and
					// it shows no rows.
					if (results.count > 0) {
						notifyDataSetChanged();
					} else
						notifyDataSetInvalidated();
				}
				
				@Override
				protected FilterResults performFiltering(CharSequence inputText) {
					// Runs on the Filter worker thread. The match is a lower-cased substring test
					// on the name against all contacts, so "an" matches "Ann" and "Dan". Empty
					// text matches every contact, which restores the full list as a new copy.
					String key = inputText.toString().toLowerCase();
					FilterResults filterResults = new FilterResults();
					ArrayList<ContactInfo> tempList = new ArrayList<ContactInfo>();
					// 按名字(不区分大小写)匹配全部联系人
					if (allContacts != null && allContacts.size() != 0) {
						for (int i = 0; i < allContacts.size(); i++)
							if (allContacts.get(i).name.toLowerCase().contains(key))
								tempList.add(allContacts.get(i));
					}
					filterResults.values = tempList;
					filterResults.count = tempList.size();
					return filterResults;
				}
			};
		}
	}
}
