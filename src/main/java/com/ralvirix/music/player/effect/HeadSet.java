/*
 * Receives media-button broadcasts and turns headset keys into play/pause, next and previous calls
 * on one static MediaButtonListener. Releases of the hook key are counted within a one-second
 * window on a shared Timer. A ClickTask then posts message 1, 2 or 3 to the Handler according to
 * how many releases it counted. Dedicated next and previous keys post 2 or 3 directly.
 * registerButton and unregisterButton add and remove the class as the media-button receiver
 * through AudioManager, and setListener and clearListener swap the callback.
 */
package com.ralvirix.music.player.effect;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 耳机线控监听按钮
 */
public class HeadSet extends BroadcastReceiver {

    /**
     * Singleton used by app code to reach setListener and the register calls. Receivers delivered
     * by broadcast are separate objects, which is why the listener and the counter are static.
     */
    private static HeadSet instance;
    private static MediaButtonListener listener;

    // Static: the system builds a new receiver for each broadcast, and all share one timer thread.
    private static Timer timer = new Timer();
    private static int clickCount;

    public static HeadSet getInstance(){
        if(instance == null){
            synchronized (HeadSet.class){
                if(instance == null){
                    instance = new HeadSet();
                }
            }
        }
        return instance;
    }

    /**
     * A Handler built without a Looper posts to the thread that created this object. Listener
     * calls are wrapped, so an exception from the listener is printed instead of propagating out
     * of handleMessage.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 1) {
                    if (listener != null) {
                        listener.onPlayPause();
                    }
                } else if (msg.what == 2) {
                    if (listener != null) {
                        listener.onNext();
                    }
                } else if (msg.what == 3) {
                    if (listener != null) {
                        listener.onPrevious();
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. Only ACTION_UP is handled for each key, so one press and
        // release counts once even though the down event also arrives.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent keyEvent = intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
                    && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // The first release opens a one-second window. Further releases inside it only
                // raise the count, and ClickTask reads the total under the same lock.
                synchronized (HeadSet.class) {
                    clickCount++;
                    if (clickCount == 1) {
                        ClickTask task = new ClickTask();
                        timer.schedule(task, 1000);
                    }
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT
                    && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Next and previous keys act at once on release, reusing the same messages as a
                // double and a triple click.
                if (handler != null) {
                    handler.sendEmptyMessage(2);
                }
            } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                    && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        }
    }

    /**
     * Runs on the Timer thread one second after the first release and reads the count under the
     * class lock. For example, three releases within the second give message 3 (previous), and
     * four also give 3. Resetting to 0 lets the next release schedule a new task.
     */
    class ClickTask extends TimerTask {
        @Override
        public void run() {
            synchronized (HeadSet.class) {
                try{
                    if (clickCount == 1) {
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    } else if (clickCount == 2) {
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }
                    } else if (clickCount >= 3) {
                        if (handler != null) {
                            handler.sendEmptyMessage(3);
                        }
                    }
                    clickCount = 0;
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the listener in the static field, so every HeadSet object, including those created
     * for broadcasts, calls the same listener.
     */
    public void setListener(MediaButtonListener listener){
        HeadSet.listener = listener;
    }

    public void clearListener(){
        listener = null;
    }


    /**
     * The component is named by package and class, so the system delivers buttons to the HeadSet
     * class rather than to this object. Failures are printed and not rethrown; unregisterButton
     * does the same.
     */
    public void registerButton(Context context){
        try {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ComponentName mediaButtonReceiver = new ComponentName(context.getPackageName(), HeadSet.class.getName());
            am.registerMediaButtonEventReceiver(mediaButtonReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void unregisterButton(Context context){
        try{
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ComponentName mediaButtonReceiver = new ComponentName(context.getPackageName(), HeadSet.class.getName());
            am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 线控按钮监听
     */
    public static interface MediaButtonListener {
        public void onPlayPause();
        public void onNext();
        public void onPrevious();
    }
}
