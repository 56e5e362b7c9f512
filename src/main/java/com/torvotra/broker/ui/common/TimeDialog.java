/*
 * A date-and-time picker shown at the bottom of the screen, wrapping a plain Dialog instead of
 * extending one. initDialog builds and sizes the window and binds the views. It limits the date
 * picker to one hundred years either side of now, seeds both pickers and the two header labels
 * from the given date or the current time, and shows the dialog straight away. Tapping the day or
 * time header swaps which picker is visible. Submit combines both pickers into one moment, formats
 * it through DateUtil, passes the string to the listener and closes the dialog.
 */
package com.torvotra.broker.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class TimeDialog implements View.OnClickListener{

    private Context context;
    
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Dialog dialog;
    private LinearLayout dayLayout;
    private LinearLayout timeLayout;
    private TextView dayName;
    private TextView dayText;
    private TextView timeName;
    private TextView timeText;
    private TextView submitBtn;
    
    /**
     * Optional. While it is null, submit does nothing and the dialog stays open.
     */
    private OnTimeListener onTimeListener;
    
    public interface OnTimeListener{
    	void onRequestTime(String datetime);
    }
    
    public void setOnTimeListener(OnTimeListener onTimeListener){
    	this.onTimeListener =onTimeListener;
    }
    
    /**
     * Constructing the dialog shows it immediately; showDialog is needed only to show it again
     * after closeDialog.
     */
    public TimeDialog(Context context){
    	initDialog(context,null);
    }
    
    public TimeDialog(Context context,Date selectDate) {
       initDialog(context,selectDate);
    }
    
    private void initDialog(Context context,Date selectDate){
    	this.context = context;
    	dialog = new Dialog(context,R.style.Button_Anim_Dialog);
       	Window dialogWindow = dialog.getWindow();
       	// Clearing the decor padding lets the MATCH_PARENT width below reach both screen edges.
       	dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
        // lp is the window's own attribute object; setAttributes applies the new width and height.
        dialogWindow.setAttributes(lp);
       
       dialog.setContentView(R.layout.dialog_choose_time);
       dayLayout = (LinearLayout)dialog.findViewById(R.id.dialog_title_day_item);
       timeLayout = (LinearLayout)dialog.findViewById(R.id.dialog_title_time_item);
       dayLayout.setOnClickListener(this);
       timeLayout.setOnClickListener(this);
       dayName = (TextView)dialog.findViewById(R.id.dialog_title_day_name);
       dayText = (TextView)dialog.findViewById(R.id.dialog_title_day_text);
       timeName = (TextView)dialog.findViewById(R.id.dialog_title_time_name);
       timeText = (TextView)dialog.findViewById(R.id.dialog_title_time_text);
       submitBtn = (TextView)dialog.findViewById(R.id.dialog_time_picker_submit);
       submitBtn.setOnClickListener(this);
        
       datePicker = (DatePicker)dialog.findViewById(R.id.dialog_day_picker);
       timePicker = (TimePicker)dialog.findViewById(R.id.dialog_time_picker);
       // Uses a 24-hour clock and starts on the current hour, so the time picker begins at now
       // even when no date is passed.
       timePicker.setIs24HourView(true);
       timePicker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
      

       // Lower bound: midnight of the same calendar day one hundred years ago. For example, year Y
       // gives year Y-100 at 00:00:00.000.
       Calendar calendar = Calendar.getInstance();
       calendar.add(Calendar.YEAR, -100);
       calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
       calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
       calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
       calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));  
       long minTime = calendar.getTime().getTime();  
       // Upper bound: the last millisecond of the same day one hundred years ahead, 23:59:59.999,
       // because getMaximum of HOUR_OF_DAY is 23.
       calendar = Calendar.getInstance();
       calendar.add(Calendar.YEAR, 100);
       calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
       calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
       calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
       calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));  
       long maxTime = calendar.getTime().getTime();
       datePicker.setMinDate(minTime);
       datePicker.setMaxDate(maxTime);
       
       // Without selectDate the pickers keep their defaults, and the header labels are formatted
       // from the current time.
       Date date = new Date();
       if(selectDate!=null){
    	   date = selectDate;
       		// DatePicker.updateDate expects a zero-based month, the same convention Calendar uses.
       		datePicker.updateDate(DateUtil.getYear(date), DateUtil.getMonth(date), DateUtil.getDay(date));
       		Calendar selectCalendar = Calendar.getInstance();
       		selectCalendar.setTime(date);
       		timePicker.setCurrentHour(selectCalendar.get(Calendar.HOUR_OF_DAY));
       		timePicker.setCurrentMinute(selectCalendar.get(Calendar.MINUTE));
       }
       dayText.setText(DateUtil.DateToString(date,DateUtil.DateStyle.YYYY_MM_DD_MY1));
       timeText.setText(DateUtil.DateToString(date, DateUtil.DateStyle.HH_MM));
       // Shows the dialog at the end of setup, so every view is bound and seeded before it
       // appears.
       dialog.show();
    }
    
    
    public void showDialog() {
        if (dialog != null) {
            dialog.show();
        }
    }
    
    
    /**
     * Guarded by isShowing, so calling this again after the dialog is dismissed does nothing.
     */
    public void closeDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
    
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_title_day_item:
            	// Swaps the highlight to the day header and shows the date picker. The time picker
            	// is made INVISIBLE rather than GONE, so it keeps its space and the dialog height
            	// does not change.
            	if(timeLayout.isShown()){
            		//设置选中和非选中状态切换
            		dayLayout.setBackgroundColor(context.getResources().getColor(R.color.btn_color_blue));
            		timeLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            		dayName.setTextColor(context.getResources().getColor(R.color.color_white));
            		dayText.setTextColor(context.getResources().getColor(R.color.color_white));
            		timeName.setTextColor(context.getResources().getColor(R.color.text_color_gray_9));
            		timeText.setTextColor(context.getResources().getColor(R.color.text_color_gray_9));
            		datePicker.setVisibility(View.VISIBLE);
            		timePicker.setVisibility(View.INVISIBLE);
            	}
                break;
            case R.id.dialog_title_time_item:
            	// Mirror of the day case: highlights the time header and shows the time picker in
            	// the same slot.
            	if(dayLayout.isShown()){
            		dayLayout.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            		timeLayout.setBackgroundColor(context.getResources().getColor(R.color.btn_color_blue));
            		dayName.setTextColor(context.getResources().getColor(R.color.text_color_gray_9));
            		dayText.setTextColor(context.getResources().getColor(R.color.text_color_gray_9));
            		timeName.setTextColor(context.getResources().getColor(R.color.color_white));
            		timeText.setTextColor(context.getResources().getColor(R.color.color_white));
            		datePicker.setVisibility(View.INVISIBLE);
            		timePicker.setVisibility(View.VISIBLE);
            	}
            	break;
            case R.id.dialog_time_picker_submit:
            	if(onTimeListener!=null){
            		// Clearing focus applies any value still being typed into a picker field
            		// before the values are read.
            		datePicker.clearFocus();
            		timePicker.clearFocus();
            		// The DatePicker month is zero-based, as Calendar.MONTH expects, so it passes
            		// straight through. Seconds are forced to 0, so the formatted result always
            		// ends in :00.
            		Calendar calendar = Calendar.getInstance();
            		calendar.set(datePicker.getYear()
        				,datePicker.getMonth()
        				,datePicker.getDayOfMonth()
        				,timePicker.getCurrentHour() ,timePicker.getCurrentMinute(), 0);
            		CharSequence dateTime = DateUtil.DateToString(new Date(calendar.getTimeInMillis()),DateUtil.DateStyle.YYYY_MM_DD_HH_MM_SS);
            		onTimeListener.onRequestTime(dateTime.toString());
            		// The dialog closes only after the listener has returned.
            		closeDialog();
            	}
            	break;
            default:
                break;
        }
    }

    
}
