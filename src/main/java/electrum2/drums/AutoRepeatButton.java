/*
 * Turns a held press into repeated clicks. A press schedules a task that clicks after 900 ms and
 * then re-posts itself every 100 ms while the view stays pressed. Lifting the finger removes the
 * pending task.
 */
package electrum2.drums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.TimerTask;

public class AutoRepeatButton extends Button {
	private static final int INITIAL_DELAY = 900;
	private static final int REPEAT_INTERVAL = 100;
	private TimerTask mTask = new TimerTask(){

		@Override
		public void run() {
			if (isPressed()) {
				performClick();
				// The task re-posts itself to form the repeat loop, and the loop ends on its own
				// once isPressed() turns false.
				AutoRepeatButton.this.postDelayed(this, REPEAT_INTERVAL);
			}
			
		}
		
	};
	
	public AutoRepeatButton(Context context) {
		super(context);
	}
	
	public AutoRepeatButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			postDelayed(mTask, INITIAL_DELAY);
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			removeCallbacks(mTask);
		}
		return super.onTouchEvent(event);
	}

}
