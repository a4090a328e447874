/*
 * A month calendar widget: a title area with the year-month label, a weekday row and < and >
 * controls sits above a frame that holds a snapshot image, the CalendarView and a transparent
 * touch overlay. Moving between months or years, by button or by swipe, snapshots the shown month
 * into a bitmap and advances _calendar. The snapshot then slides out while the redrawn
 * CalendarView slides in, and _animating drops new moves until that slide ends. Taps are resolved
 * to a date by CalendarView and passed as a copy to the CalendarChoiceListener. Styling lives in
 * static fields shared by every instance and read while each instance builds its views.
 */
package com.zalteno.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syletix.apm.common.android.adk.Callback;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Serves as its own AnimationListener, to clear _animating, and as the listener of its
 * GestureDetector, which only the GestureView overlay feeds.
 */
public class CalendarSelector extends LinearLayout implements Animation.AnimationListener , GestureDetector.OnGestureListener{
	
	/**
	 * Default only: initial replaces it with 60dp in pixels, e.g. 120px at density 2.0. It is the
	 * drag length an axis must exceed before a swipe counts.
	 */
	private float _gesture_scoll_filter = 60f;
	private int _animation_duration = 300;
	private CalendarView _calendar_view = null;
	
	private RelativeLayout _title_frame = null;
	private TextView _title_label = null;
	private LinearLayout _title_bar = null;
	
	/**
	 * Holds the outgoing month, drawn by buildCache into _cached_bitmap through _canvas and slid
	 * away while the CalendarView slides in over it.
	 */
	private ImageView _cached_image = null;
	private Bitmap _cached_bitmap = null;
	private Canvas _canvas = null;
	
	/**
	 * Month currently shown. setCalendar keeps a clone, and the roll methods change it in place
	 * before passing it back to setCalendar.
	 */
	private Calendar _calendar = null;
	
	/**
	 * True from the start of a roll until the incoming view's animation ends; rolls requested
	 * meanwhile are ignored.
	 */
	private boolean _animating = false;
	/**
	 * Drag offsets summed since the last ACTION_DOWN or fired swipe, positive meaning right or
	 * down.
	 */
	private float _distance_x = 0f;
	private float _distance_y = 0f;
	
	private GestureDetector _gesture_detector = null;
	private CalendarChoiceListener _choice_listener = null;
	
	/**
	 * Shared by every instance and read only while an instance builds its views, so it must be set
	 * before construction; later changes do not restyle existing selectors. The colours and this
	 * background are used as resource ids.
	 */
	private static int _title_bar_background_resoure = 0;
	
	private SimpleDateFormat _title_formatter = new SimpleDateFormat("yyyy MM");
	/**
	 * String resource ids for the weekday labels. They must be set through setWeekString before
	 * any instance is built, since intialWeekendBar iterates this array.
	 */
	private static int[] _week_string=null;
	
	private static int _left_button_color = 0;
	private static int _right_button_color = 0;
	private static int _title_label_color = 0;
	
	/**
	 * View id given to the weekday row.
	 */
	private static final int WEEKEND_BAR = 1001;
	private static final float _title_text_size = 25f;
	private static final float _weekend_title_text_size = 16f;
	
	private static final int DIRECTION_FADE_OUT_TO_LEFT = 0;
	private static final int DIRECTION_FADE_OUT_TO_RIGHT = 1;
	private static final int DIRECTION_FADE_OUT_TO_UP = 2;
	private static final int DIRECTION_FADE_OUT_TO_DOWN = 3;
	
	/**
	 * A failure while building is rethrown wrapped in a RuntimeException. The attribute-set
	 * constructor below lets it propagate unwrapped.
	 */
	public CalendarSelector(Context context) {
		super(context);
		System.out.println("CalendarSelector constuct");
		try {
			initial();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	public CalendarSelector(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		initial();
	}
	
	/**
	 * Releases the snapshot bitmap's pixel memory when the view is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		if( _cached_bitmap != null ){
			_cached_bitmap.recycle();
			_cached_bitmap = null;
		}
		super.finalize();
	}

	/**
	 * The order matters. The title frame must exist before the title bar, which is added into it.
	 * The buttons come after the bar so they lie above it in the RelativeLayout and receive
	 * clicks. The CalendarView and _title_label must both exist before setCalendar, which uses
	 * them.
	 */
	private void initial(){
		_calendar = (Calendar) Calendar.getInstance().clone();
		CalendarView.regular(_calendar);
		_gesture_scoll_filter = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,60f, getContext().getResources().getDisplayMetrics());
		_gesture_detector = new GestureDetector(this);
		setOrientation(LinearLayout.VERTICAL);
		setAnimationCacheEnabled(false); // use custom cache
		initialTitleFrame();
		initialTitleBar();
		initialTitleControlItem();
		initialCalendarView();
		setCalendar(_calendar);
	}
	
	private void initialTitleFrame(){
		int title_frame_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,65f, getContext().getResources().getDisplayMetrics());
		_title_frame = new RelativeLayout(getContext());
		LayoutParams layout = new LayoutParams(LayoutParams.FILL_PARENT,title_frame_height);
		_title_frame.setLayoutParams(layout);
		addView(_title_frame);
	}
	
	private void initialTitleBar(){
		_title_bar = new LinearLayout(getContext());
		_title_bar.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		_title_bar.setLayoutParams(layout);
		_title_frame.addView(_title_bar);
		initialTitleLabel();
		intialWeekendBar();
	}
	
	/**
	 * Two 100dp-wide text buttons pinned to the left and right edges with a 15dp inset; -1 is the
	 * value RelativeLayout treats as TRUE for an alignment rule.
	 */
	private void initialTitleControlItem(){
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100f, getContext().getResources().getDisplayMetrics());
		int Margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,15f, getContext().getResources().getDisplayMetrics());
		TextView left_button = new TextView(getContext());
		{
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
			layout.leftMargin = Margin;
			left_button.setLayoutParams(layout);
			left_button.setBackgroundColor(Color.TRANSPARENT);	
			left_button.setTextSize(20);
			left_button.setText("<");
			left_button.setTypeface(left_button.getTypeface(),Typeface.BOLD);
			left_button.setTextColor(getResources().getColor(_left_button_color));
			left_button.setClickable(true);
			left_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Callback.onClick_ENTER(v);
					rollToPreviousMonth();
					Callback.onClick_EXIT(v);
				}
			});
		}
		_title_frame.addView(left_button);
		
		TextView right_button = new TextView(getContext());
		{
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
			layout.rightMargin = Margin;
			right_button.setLayoutParams(layout);
			right_button.setBackgroundColor(Color.TRANSPARENT);
			right_button.setTextSize(20);
			right_button.setGravity(Gravity.RIGHT);
			right_button.setTypeface(right_button.getTypeface(),Typeface.BOLD);
			right_button.setTextColor(getResources().getColor(_right_button_color));
			right_button.setText(">");
			right_button.setClickable(true);
			right_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Callback.onClick_ENTER(v);
					rollToNextMonth();
					Callback.onClick_EXIT(v);
				}
			});
		}
		_title_frame.addView(right_button);
	}
	
	/**
	 * Adds one label per entry in _week_string, each with weight 1, so the seven labels share the
	 * width equally.
	 */
	private void intialWeekendBar(){
		LinearLayout title_bar = new LinearLayout(getContext());
		title_bar.setId(WEEKEND_BAR);
		title_bar.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		title_bar.setLayoutParams(layout);
		for( int i = 0;i < _week_string.length;i++){
			addWeekendTitle(title_bar, getResources().getString(_week_string[i]));
		}
		_title_bar.addView(title_bar);
	}
	
	private void addWeekendTitle(LinearLayout bar , String title){
		TextView title_label = new TextView(getContext());
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		layout.weight = 1.0f;
		title_label.setLayoutParams(layout);
		title_label.setTextSize(TypedValue.COMPLEX_UNIT_SP,_weekend_title_text_size);
		title_label.setText(title);
		title_label.setTextColor(getResources().getColor(_title_label_color));
		title_label.setGravity(Gravity.CENTER);
		bar.addView(title_label);
	}
	
	private void initialTitleLabel(){
		LinearLayout title_frame = new LinearLayout(getContext());
		title_frame.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams frame_layout = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		title_frame.setLayoutParams(frame_layout);
		_title_bar.addView(title_frame);
		
		// The static background resource covers the whole title bar, both the label and the
		// weekday row.
		_title_bar.setBackgroundResource(_title_bar_background_resoure);
		_title_label = new TextView(getContext());
		LinearLayout.LayoutParams title_label_layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		title_label_layout.weight = 1.0f;
		_title_label.setTextSize(TypedValue.COMPLEX_UNIT_SP,_title_text_size);
		_title_label.setGravity(Gravity.CENTER);
		_title_label.setLayoutParams(title_label_layout);
		_title_label.setTextColor(getResources().getColor(_title_label_color));
		title_frame.addView(_title_label);
	}
	
	/**
	 * The FrameLayout stacks children in the order they are added: the snapshot image at the
	 * bottom, the CalendarView over it, and the transparent GestureView on top. The GestureView
	 * receives every touch, so taps and swipes reach the gesture detector.
	 */
	private void initialCalendarView(){
		FrameLayout frame = new FrameLayout(getContext());
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		layout.weight = 1.0f;
		frame.setLayoutParams(layout);
		frame.setAnimationCacheEnabled(false); // use custom cache
		addView(frame);
		
		_cached_image = new ImageView(getContext());
		_cached_image.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		frame.addView(_cached_image);
		
		_calendar_view = new CalendarView(getContext());
		_calendar_view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		frame.addView(_calendar_view);
		
		GestureView mask_view = new GestureView(getContext());
		mask_view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		frame.addView(mask_view);
	}
	
	private class GestureView extends View {  
		  
	    public GestureView(Context context) {  
	        super(context);
	    }  
	    @Override  
	    public boolean onTouchEvent(MotionEvent event) {
	    	// Each new touch measures its swipe from zero, so drags do not add up across separate
	    	// touches.
	    	if( event.getAction() == MotionEvent.ACTION_DOWN ){
	    		cleanDistanceRecord();
	    	}
	        return _gesture_detector.onTouchEvent(event);  
	    }  
	 } 
	
	public void setMaximumSelectedDate(Calendar aDate){
		_calendar_view.setMaximumSelectedDate(aDate);
	}
	
	public void setMinimumSelectedDate(Calendar aDate){
		_calendar_view.setMinimumSelectedDate(aDate);
	}
	
	public void setMaximumAvailableDate(Calendar aDate){
		_calendar_view.setMaximumAvailableDate(aDate);
	}
	
	public void setMinimumAvailableDate(Calendar aDate){
		_calendar_view.setMinimumAvailableDate(aDate);
	}
	
	/**
	 * aCalendar goes through CalendarView.regular and is then cloned, so later changes made by the
	 * caller do not reach the selector. The title is refreshed before the view gets the new date.
	 */
	public void setCalendar(Calendar aCalendar){
		CalendarView.regular(aCalendar);
		_calendar = (Calendar) aCalendar.clone();
		this.refreshTitle();
		_calendar_view.setCalendar(_calendar);
	}
	
	public void refresh(){
		_calendar_view.refreshView();
	}
	
	private void refreshTitle(){
		_title_label.setText(this._title_formatter.format(_calendar.getTime()));
	}
	
	/**
	 * Snapshots the old month before setCalendar redraws the view. The new month then slides in
	 * from the right, from one parent width to 0, while the snapshot leaves to the left.
	 * Calendar.add carries into the year, so December plus one month gives January of the next
	 * year. Both animations share the duration, and only the view's animation reports its end to
	 * this listener.
	 */
	public void rollToNextMonth(){
		if( !_animating ){
			_animating = true;
			_calendar.add(Calendar.MONTH, 1);
			buildCache();
			this.setCalendar(_calendar);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f);
			showCacheAnimation(DIRECTION_FADE_OUT_TO_LEFT);
			animation.setDuration(_animation_duration);
			animation.setAnimationListener(this);
			_calendar_view.startAnimation(animation);
		}
	}
	
	/**
	 * Mirror of rollToNextMonth: the new month enters from the left and the snapshot leaves to the
	 * right.
	 */
	public void rollToPreviousMonth(){
		if( !_animating ){
			_animating = true;
			_calendar.add(Calendar.MONTH, -1);
			buildCache();
			this.setCalendar(_calendar);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-1f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f);
			animation.setDuration(_animation_duration);
			animation.setAnimationListener(this);
			showCacheAnimation(DIRECTION_FADE_OUT_TO_RIGHT);
			_calendar_view.startAnimation(animation);
		}
	}
	
	/**
	 * Year rolls move vertically: the next year rises from below while the snapshot leaves upward,
	 * and rollToPreviousYear does the reverse.
	 */
	public void rollToNextYear(){
		if( !_animating ){
			_animating = true;
			_calendar.add(Calendar.YEAR,1);
			buildCache();
			this.setCalendar(_calendar);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_PARENT,0f);
			showCacheAnimation(DIRECTION_FADE_OUT_TO_UP);
			animation.setDuration(_animation_duration);
			animation.setAnimationListener(this);
			_calendar_view.startAnimation(animation);
		}
	}
	
	public void rollToPreviousYear(){
		if( !_animating ){
			_animating = true;
			_calendar.add(Calendar.YEAR,-1);
			buildCache();
			this.setCalendar(_calendar);
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-1f,Animation.RELATIVE_TO_PARENT,0f);
			animation.setDuration(_animation_duration);
			showCacheAnimation(DIRECTION_FADE_OUT_TO_DOWN);
			animation.setAnimationListener(this);
			_calendar_view.startAnimation(animation);
		}
	}

	/**
	 * Fill-after keeps the snapshot at its off-screen end position once the animation ends, so it
	 * does not jump back into place.
	 */
	private void showCacheAnimation(int direction){
		Animation animation = null ;
		if( direction == DIRECTION_FADE_OUT_TO_LEFT ) { //LEFT
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-1f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f);
		}else if( direction == DIRECTION_FADE_OUT_TO_RIGHT ){ //RIGHT
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f);
		}else if( direction == DIRECTION_FADE_OUT_TO_UP ){//UP
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,-1f);
		}else{//DOWN
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,0f,Animation.RELATIVE_TO_PARENT,1f);
		}
		animation.setDuration(_animation_duration);
		animation.setFillAfter(true);
		_cached_image.startAnimation(animation);
	}
	
	/**
	 * The bitmap is created only once the view has a measured size, so a roll before the first
	 * layout has no snapshot and only the slide-in is seen. The canvas is cleared to black before
	 * each draw so the transparent parts of the view do not show the month captured earlier.
	 */
	private void buildCache(){
		if( _cached_bitmap == null && _calendar_view.getWidth() > 0 && _calendar_view.getHeight() > 0 ) {
			_cached_bitmap = Bitmap.createBitmap(_calendar_view.getWidth(),_calendar_view.getHeight(),Bitmap.Config.ARGB_8888);
			_canvas = new Canvas(_cached_bitmap);
		}
		if( _canvas != null ){
			_canvas.drawColor(Color.BLACK);
			_calendar_view.draw(_canvas);
		}
		if( _cached_bitmap != null )
			_cached_image.setImageBitmap(_cached_bitmap);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Drops the bitmap so the next buildCache allocates one at the new size.
		_cached_bitmap = null;
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Ends the lock set by the roll methods, since only the calendar view's animation has this
	 * listener.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		_animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}

	private void onReceivedGestureLeft() {
		rollToNextMonth();
	}

	private void onReceivedGestureRight() {
		rollToPreviousMonth();
	}

	private void onReceivedGestureUp() {
		rollToNextYear();
	}

	private void onReceivedGestureDown() {
		rollToPreviousYear();
	}

	/**
	 * Returning true here is needed for GestureDetector to keep reporting scrolls and taps for
	 * this touch.
	 */
	@Override
	public boolean onDown(final MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	private void cleanDistanceRecord() {
		_distance_x = 0f;
		_distance_y = 0f;
	}
	
	/**
	 * GestureDetector reports each distance as previous minus current position, so it is negated
	 * to follow the finger. An axis fires only when its sum passes the threshold and is more than
	 * three times the other axis. With a 120px threshold, dx=150 and dy=30 passes (150>90) and,
	 * being positive, moves to the previous month. The sums reset after each swipe fires, so one
	 * long drag can fire again.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		_distance_x += (0f - distanceX);
		_distance_y += (0f - distanceY);
		if (Math.abs(_distance_x) > _gesture_scoll_filter && 
				Math.abs(_distance_x) > (3 * Math.abs(_distance_y))) {
			if (_distance_x > 0) {
				onReceivedGestureRight();
			} else {
				onReceivedGestureLeft();
			}
			cleanDistanceRecord();
		} else if (Math.abs(_distance_y) > _gesture_scoll_filter && 
					(Math.abs(_distance_y)>(3*Math.abs(_distance_x)))) {
			if (_distance_y > 0) {
				onReceivedGestureDown();
			} else {
				onReceivedGestureUp();
			}
			cleanDistanceRecord();
		}else{
			// The drag is below the threshold or too diagonal: the event is not consumed and the
			// sums are kept.
			return false;
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		// The date is copied so the listener can change it without touching CalendarView's own
		// object. A tap outside any day gives null, which is ignored but still consumed.
		Calendar date = _calendar_view.findDateByEvent(event);
		if( date != null )
			date = (Calendar) date.clone();
		if( date != null && _choice_listener != null)
			_choice_listener.onDateChoiced(date);
		return true;
	}

	public CalendarSelector setCalendarChoiceListener(CalendarChoiceListener aListener){
		_choice_listener = aListener;
		return this;
	}
	
	public static void setTitleBarBackground(int aResourceID){
		_title_bar_background_resoure = aResourceID;
	}
	
	public static int getTitleBarBackground(){
		return _title_bar_background_resoure;
	}
	
	/**
	 * Rejects any array whose length is not seven. The array is stored by reference, so later
	 * changes to it show in selectors built afterwards.
	 */
	public static void setWeekString(int[] aWeekString)throws Exception{
		if( 7 != aWeekString.length )throw new Exception("WeekString array length must be 7!");
		_week_string = aWeekString;
	}
	
	public static int[] getWeekString(){
		return _week_string;
	}

	public static void setLeftButtonColor(int aValue){
		_left_button_color = aValue;
	}

	public static int getLeftButtonColor(){
		return _left_button_color;
	}
	
	public static void setRightButtonColor(int aValue){
		_right_button_color = aValue;
	}
	
	public static int getRightButtonColor(){
		return _right_button_color;
	}
	
	public static void setTitleLabelColor(int aValue){
		_title_label_color = aValue;
	}
	
	public static int getTitleLabelColor(){
		return _title_label_color;
	}
}
