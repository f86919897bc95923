/*
 * Stand-in for AndEngine's Engine (GLES1 branch). There is no update or GL thread: while started,
 * one tick about every 1/60 s is posted on the main Looper, timed with SystemClock.uptimeMillis.
 * A tick runs the runnables queued for the update thread, the engine's update handlers, the scene
 * and the camera, then a draw pass of the scene on a GL that draws nothing. Touches on the render
 * view become touch events in scene coordinates for the current scene. Sensors, vibration and the
 * real renderer are left out.
 */
package org.anddev.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.anddev.andengine.audio.music.MusicManager;
import org.anddev.andengine.audio.sound.SoundManager;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.FontManager;
import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.view.RenderSurfaceView;

public class Engine {
	/**
	 * 1000 / 60 truncates to 16 ms between ticks, unlike AndEngine's base Engine, which has no
	 * fixed tick and updates as often as its update thread loops.
	 */
	private static final long TICK_MILLISECONDS = 1000 / 60;

	private final Camera mCamera;
	private Scene mScene;

	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final SoundManager mSoundManager;
	private final MusicManager mMusicManager;
	private MultiTouchController mTouchController;

	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mRunning = false;
	private long mLastTick;

	/**
	 * Every GL call is answered here without drawing: boolean results are false, int results 0,
	 * others null apart from toString, where a real GL10 would draw and report its state.
	 */
	private final GL10 mGL = (GL10)Proxy.newProxyInstance(Engine.class.getClassLoader(), new Class<?>[] {GL11.class}, new InvocationHandler() {
		@Override
		public Object invoke(final Object pProxy, final Method pMethod, final Object[] pArguments) {
			final Class<?> returnType = pMethod.getReturnType();
			if(returnType == boolean.class) {
				return false;
			} else if(returnType == int.class) {
				return 0;
			} else if(returnType == Object.class || returnType == String.class) {
				return pMethod.getName().equals("toString") ? "GL stand-in" : null;
			}
			return null;
		}
	});

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if(Engine.this.mRunning) {
				final long now = SystemClock.uptimeMillis();
				// Time is taken from uptimeMillis, which Robolectric advances only as a test idles
				// the main looper, whereas AndEngine measures System.nanoTime on its own update
				// thread.
				final float secondsElapsed = (now - Engine.this.mLastTick) / 1000f;
				Engine.this.mLastTick = now;
				Engine.this.onUpdate(secondsElapsed);
				Engine.this.onDrawFrame(Engine.this.mGL);
				Engine.this.mHandler.postDelayed(this, TICK_MILLISECONDS);
			}
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		this.mCamera = pEngineOptions.getCamera();
		this.mSoundManager = pEngineOptions.needsSound() ? new SoundManager() : null;
		this.mMusicManager = pEngineOptions.needsMusic() ? new MusicManager() : null;
	}

	public Scene getScene() {
		return this.mScene;
	}

	public void setScene(final Scene pScene) {
		this.mScene = pScene;
	}

	public TextureManager getTextureManager() {
		return this.mTextureManager;
	}

	public FontManager getFontManager() {
		return this.mFontManager;
	}

	public SoundManager getSoundManager() {
		if(this.mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		}
		return this.mSoundManager;
	}

	public MusicManager getMusicManager() {
		if(this.mMusicManager == null) {
			throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		}
		return this.mMusicManager;
	}

	public void setTouchController(final MultiTouchController pTouchController) {
		this.mTouchController = pTouchController;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized(this.mUpdateThreadRunnables) {
			this.mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public void start() {
		if(!this.mRunning) {
			this.mRunning = true;
			this.mLastTick = SystemClock.uptimeMillis();
			this.mHandler.postDelayed(this.mTick, TICK_MILLISECONDS);
		}
	}

	public void stop() {
		this.mRunning = false;
		this.mHandler.removeCallbacks(this.mTick);
	}

	private void onUpdate(final float pSecondsElapsed) {
		final Runnable[] runnables;
		synchronized(this.mUpdateThreadRunnables) {
			runnables = this.mUpdateThreadRunnables.toArray(new Runnable[this.mUpdateThreadRunnables.size()]);
			this.mUpdateThreadRunnables.clear();
		}
		for(final Runnable runnable : runnables) {
			runnable.run();
		}
		for(final IUpdateHandler updateHandler : this.mUpdateHandlers.toArray(new IUpdateHandler[this.mUpdateHandlers.size()])) {
			updateHandler.onUpdate(pSecondsElapsed);
		}
		if(this.mScene != null) {
			this.mScene.onUpdate(pSecondsElapsed);
		}
		this.mCamera.onUpdate(pSecondsElapsed);
	}

	private void onDrawFrame(final GL10 pGL) {
		this.mCamera.onApplySceneMatrix(pGL);
		if(this.mScene != null) {
			this.mScene.onDraw(pGL, this.mCamera);
		}
	}

	/**
	 * The acting pointer (the first one without a multi-touch controller) is scaled from the view's
	 * size to the camera's and offset by the camera's position.
	 */
	public boolean onTouch(final RenderSurfaceView pRenderSurfaceView, final MotionEvent pMotionEvent) {
		if(this.mScene == null) {
			return false;
		}
		final int pointerIndex = this.mTouchController != null ? pMotionEvent.getActionIndex() : 0;
		final int action;
		switch(pMotionEvent.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				action = TouchEvent.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				action = TouchEvent.ACTION_UP;
				break;
			default:
				action = pMotionEvent.getActionMasked();
		}
		final float scaleX = pRenderSurfaceView.getWidth() > 0 ? this.mCamera.getWidth() / pRenderSurfaceView.getWidth() : 1;
		final float scaleY = pRenderSurfaceView.getHeight() > 0 ? this.mCamera.getHeight() / pRenderSurfaceView.getHeight() : 1;
		final float sceneX = this.mCamera.getMinX() + pMotionEvent.getX(pointerIndex) * scaleX;
		final float sceneY = this.mCamera.getMinY() + pMotionEvent.getY(pointerIndex) * scaleY;
		return this.mScene.onSceneTouchEvent(new TouchEvent(sceneX, sceneY, action, pMotionEvent));
	}
}
