/*
 * Turns a category id into a display name. Three reserved ids (-2, -1 and -32) map to string
 * resources, with -2 also taking a note or task suffix. Any other id is read from the notebook
 * group table, and an empty string comes back when no row matches.
 */
package cn.ralvitor.ecalendar.common;

import android.content.Context;
import android.database.Cursor;

import cn.ralvitor.calendar.play.R;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;

public class CategoryNames {
	
	public static String getCategoryName(Context context, int id, boolean isNote){
        String name="";
        if(id == -2){
        	name = context.getString(R.string.allgroup)+(isNote?context.getString(R.string.note_str):context.getString(R.string.task_str));
        }else if(id == -1){
        	name = context.getString(R.string.default_cat);
        }else if(id == -32){
        	name = context.getString(R.string.isopensyscalendar);
        }else{
            name = queryCategoryName(id);
        }
        
        return name;
	}
	
    public static String queryCategoryName(int id){
		String name="";
		CalendarDatabase db = CalendarDatabase.getInstance(ApplicationManager.appContext);
		Cursor cursor = db.queryNoteBookGroupById(id);
		if(cursor!=null&&cursor.moveToFirst()) //find it
		{
            // Column index 4 of the matched group row holds the name.
            name=cursor.getString(4);
		}
		if(cursor!=null){
			cursor.close();
		}
		return name;
	}
}
