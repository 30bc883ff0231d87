/*
 * Shows audio captured by an android Visualizer. The capture listener stores the latest waveform
 * and FFT byte arrays and invalidates; onDraw then wraps each array and passes it to every
 * registered Renderer. Renderers draw into an offscreen bitmap that persists between frames. Each
 * frame the whole bitmap is multiplied by a translucent white paint, so earlier drawings fade
 * instead of being erased, and an optional one-frame flash brightens it. The Visualizer comes
 * either from link, which attaches to a MediaPlayer's audio session, or from setVisualizer.
 */
package com.android.audio.player.view.visualizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.android.audio.player.view.visualizer.renderer.Renderer;

import java.util.HashSet;
import java.util.Set;

public class VisualizerView extends View {
    /**
     * Latest captures, replaced whole on each callback; while one is null, onDraw skips that kind
     * of data.
     */
    private byte[] waveformData;
    private byte[] fftData;
    private Set<Renderer> renderers;
    private Rect clipRect = new Rect();
    private Visualizer visualizer;
    /**
     * Half-transparent white, drawn normally over the buffer for a single frame after flash().
     */
    private Paint flashPaint = new Paint();
    /**
     * Drawn over the buffer every frame in MULTIPLY mode. White at alpha 200 scales each pixel's
     * color and alpha by about 200/255, so a stroke falls to about 48% after three frames.
     */
    private Paint multiplyPaint = new Paint();
    boolean flashing = false;
    /**
     * Size and offset of the centered square computed in onMeasure; onDraw uses them only when
     * centered is true.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    public VisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initPaints();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisualizerView(Context context) {
        this(context, null, 0);
    }

    private void initPaints() {
        waveformData = null;
        fftData = null;
        flashPaint.setColor(Color.argb(122, 255, 255, 255));
        multiplyPaint.setColor(Color.argb(200, 255, 255, 255));
        multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        renderers = new HashSet<Renderer>();
    }

    public void link(MediaPlayer player) {
        if (player == null) {
            throw new NullPointerException("Cannot link to null MediaPlayer");
        }
        
        // Attaches to the player's audio session at the largest supported capture size.
        visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        

        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer,
                                              byte[] bytes, int samplingRate) {
                updateVisualizer(bytes);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer,
                                         byte[] bytes, int samplingRate) {
                updateVisualizerFFT(bytes);
            }
        };

        // Requests both waveform and FFT callbacks at half the maximum capture rate, which
        // getMaxCaptureRate gives in millihertz.
        visualizer.setDataCaptureListener(
                captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
        visualizer.setEnabled(true);
        // Replaces any completion listener the player already had; when playback ends, capture is
        // disabled but the Visualizer is not released.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                visualizer.setEnabled(false);
            }
        });
    }

    public void setVisualizer(Visualizer visualizer) throws SecurityException {
        // A null argument leaves the current Visualizer in place.
        if (visualizer == null) {
            return;
        }
        this.visualizer = visualizer;
        // Capture size can change only while disabled, so capture is switched off first and
        // re-enabled after the listener is installed. If setCaptureSize still fails, the error is
        // printed and setup goes on.
        if (this.visualizer.getEnabled()) {
            this.visualizer.setEnabled(false);
        }
        
        try {
        	this.visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
        
        Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            	
                updateVisualizer(bytes);

            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            	
                updateVisualizerFFT(bytes);
            }
        };

        this.visualizer.setDataCaptureListener(
                captureListener, Visualizer.getMaxCaptureRate() / 2, true, true);
        this.visualizer.setEnabled(true);
    }
    public void linkEqualizer(EffectChain chain){
    	chain.addEffect(new Effect() {

		});
    }
    /**
     * Null is ignored; the HashSet drops a renderer already added and gives no fixed drawing
     * order.
     */
    public void addRenderer(Renderer renderer) {
    	
        if (renderer != null) {
            renderers.add(renderer);
        }
    }
    public void clearRenderers() {
        renderers.clear();
    }

    /**
     * Frees the Visualizer but keeps the reference, so link or setVisualizer is needed before
     * capture can restart.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
        }
    }

    /**
     * While true, onDraw returns before drawing anything of its own.
     */
    private boolean stopped = false;
    /**
     * Keeps the array as given and only schedules a redraw, so several captures between frames
     * lead to one draw of the newest.
     */
    public void updateVisualizer(byte[] bytes) {
        waveformData = bytes;
        Log.i("is_travel", "datachange");
        invalidate();
    }
    public void updateVisualizerFFT(byte[] bytes) {
        fftData = bytes;
        Log.i("is_travel", "datachange");
        invalidate();
    }

    /**
     * The flag is cleared by the next onDraw that reaches it, so a call brightens one frame.
     */
    public void flash() {
        flashing = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Shrink to a square and remember the offset that centers it
        offsetX = offsetY = 0;
        // Example: 1080x600 gives offsetX 240 and a 600x600 square. super.onMeasure still sets the
        // measured size, so these fields only place the drawing.
        if (viewWidth > viewHeight) {
            offsetX = (viewWidth - viewHeight) / 2;
            viewWidth = viewHeight;
        } else if (viewHeight > viewWidth) {
            offsetY = (viewHeight - viewWidth) / 2;
            viewHeight = viewWidth;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Takes effect on the next draw; no redraw is requested here.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    private boolean centered = true;
    Bitmap buffer;
    Canvas bufferCanvas;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.i("is_travel", "true");
        if (stopped) return;
        try {
            // When centered, renderers get the square as clip bounds and the canvas is shifted to
            // the square's corner; otherwise they get the whole view.
            if (centered) {
                clipRect.set(0, 0, viewWidth, viewHeight);
                canvas.translate(offsetX, offsetY);
            } else {
                clipRect.set(0, 0, getWidth(), getHeight());
            }
            // Created once at the first canvas size and reused, so drawings build up across
            // frames; it is not resized if the view changes size later.
            if (buffer == null) {
                buffer = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
            if (bufferCanvas == null) {
                bufferCanvas = new Canvas(buffer);
            }
            // When both captures are present, each renderer is called twice, once through the
            // waveform overload of render and once through the FFT overload.
            WaveformData wd;
            if (waveformData != null) {
                wd = new WaveformData(waveformData);
                for (Renderer r : renderers) {
                    r.render(bufferCanvas, wd, clipRect);
                }
            } 
            if (fftData != null) {
                FftData fd = new FftData(fftData);
                for (Renderer r : renderers) {
                    r.render(bufferCanvas, fd, clipRect);
                }
            }
            // Fading is applied after the new data is drawn, so the current frame is already
            // dimmed once when shown.
            bufferCanvas.drawPaint(multiplyPaint);
            if (flashing) {
                flashing = false;
                bufferCanvas.drawPaint(flashPaint);
            }
            // An identity matrix draws the buffer at the canvas origin, which the translate above
            // has moved to the square's corner when centered.
            canvas.drawBitmap(buffer, new Matrix(), null);
            
        }catch (Exception e) {
        	e.printStackTrace();
		}
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

}
