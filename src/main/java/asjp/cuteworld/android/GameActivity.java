/*
 * Runs the game's Android activity on AndEngine's base game activity, which drives onLoadEngine,
 * onLoadResources, onLoadScene and then onLoadComplete. onLoadEngine sizes the camera and engine.
 * onLoadScene shows a loading scene with only the glider sprite, whose texture is the one loaded
 * up front, and a 0.1 second timer then calls onLoadResourcesDelayed to load sounds, fonts,
 * textures and TMX maps before opening the menu. The game scenes are built on first request,
 * reused afterwards and swapped through switchScene. Key presses and pinch-zoom gestures are
 * routed to whichever GameScene the engine currently shows. The static instance, set in
 * onLoadComplete, is read by the delayed loader.
 */
package asjp.cuteworld.android;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Display;
import android.view.KeyEvent;

import asjp.cuteworld.R;

import com.adwhirl.AdWhirlLayout;

import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.layer.tiled.tmx.util.exception.TMXLoadException;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.input.touch.controller.MultiTouch;
import org.anddev.andengine.extension.input.touch.controller.MultiTouchController;
import org.anddev.andengine.extension.input.touch.detector.PinchZoomDetector;
import org.anddev.andengine.extension.input.touch.exception.MultiTouchException;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.BuildableTexture;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.builder.BlackPawnTextureBuilder;
import org.anddev.andengine.opengl.texture.builder.ITextureBuilder;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegionFactory;
import org.anddev.andengine.opengl.texture.source.EmptyBitmapTextureSource;
import org.anddev.andengine.opengl.texture.source.decorator.LinearGradientFillTextureSourceDecorator;
import org.anddev.andengine.opengl.texture.source.decorator.shape.RectangleTextureSourceDecoratorShape;
import org.anddev.andengine.opengl.util.GLHelper;
import org.anddev.andengine.ui.activity.BaseGameActivity;

/**
 * Acts as the pinch-zoom listener and as the scene touch listener of every GameScene it builds, so
 * all touches on those scenes pass through onSceneTouchEvent.
 */
public class GameActivity extends BaseGameActivity
		implements
			PinchZoomDetector.IPinchZoomDetectorListener,
			Scene.IOnSceneTouchListener {
	//-------------------------------------------------------
	// CONSTANTS
	//-------------------------------------------------------
	private static final int MAXIMUM_CAMERA_WIDTH = 505;
	
	//-------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------
	
	private Scene creditScene;
	/**
	 * Each scene stays null until its show method first builds it, and is then kept and reused for
	 * the life of the activity.
	 */
	private DiggerScene diggerScene;
	private MainScene mainScene;
	private Scene loadingScene;
	private MazeScene mazeScene;
	private MenuScene menuScene;
	
	/**
	 * Created on first request by the getters below, so callers share one sprite per accessory.
	 */
	private Sprite spriteAmulet;
	private Sprite spriteAntenna;
	private Sprite spriteCrown;
	private Sprite spriteNet;

	/**
	 * Built at the end of onLoadResourcesDelayed and null before that; the credit scene uses it as
	 * its background.
	 */
	public SpriteBackground brightBackground;
	public Sprite brightBackgroundSprite;
	private Texture backgroundGradientTexture;
	private TextureRegion backgroundGradientTextureRegion;
	
	/**
	 * Regions are added without coordinates and packed into place when the texture is built.
	 */
	private BuildableTexture characterTexture;
	/**
	 * The only texture loaded in onLoadResources, so the loading scene can show it before
	 * everything else is ready.
	 */
	private Texture gliderTexture;
	private TextureRegion gliderTextureRegion;
	
	/**
	 * All of these regions stay null until onLoadResourcesDelayed has run from the loading-scene
	 * timer.
	 */
	public TextureRegion boyTextureRegion;
	public TextureRegion boy2TextureRegion;
	public TextureRegion girlBlondTextureRegion;
	public TextureRegion girlBlond2TextureRegion;
	public TextureRegion girlBlueTextureRegion;
	public TextureRegion girlBlue2TextureRegion;
	public TextureRegion girlBrownTextureRegion;
	public TextureRegion girlBrown2TextureRegion;
	public TextureRegion girlPinkTextureRegion;
	public TextureRegion girlPink2TextureRegion;
	public TextureRegion girlPlatinumTextureRegion;
	public TextureRegion girlPlatinum2TextureRegion;
	public TextureRegion amuletTextureRegion;
	public TextureRegion catearsTextureRegion;
	public TextureRegion rabbitearsTextureRegion;
	public TextureRegion crownTextureRegion;
	public TextureRegion flowerTextureRegion;
	public TextureRegion heartPinkTextureRegion;
	public TextureRegion antennaTextureRegion;
	public TextureRegion netTextureRegion;
	
	public Font fontCutScene;
	private Font fontCredit;
	private Font fontTitle;
	public Font fontSign;
	public Font fontSpeech;
	
	private Texture rainTexture;
	public TextureRegion waterDropTextureRegion;
	private Texture fogTexture;
	public TextureRegion fogTextureRegion;
	
	private Texture arrowsTexture;
	public TextureRegion arrowUpTextureRegion;
	public TextureRegion arrowDownTextureRegion;
	private Texture heartTexture;
	public TextureRegion heartTextureRegion;
	public TextureRegion heartOldTextureRegion;
	private Texture keyTexture;
	public TextureRegion keyTextureRegion;
	
	private Texture jarTexture;
	public TextureRegion jarBugTextureRegion;
	public TextureRegion jarButterflyTextureRegion;
	
	/**
	 * Each font renders into its own texture, and fonts and textures are registered with separate
	 * managers, so a new font needs both steps.
	 */
	private Texture fontCreditTexture;
	private Texture fontTitleTexture;
	private Texture fontSignTexture;
	private Texture fontSpeechTexture;
	private Texture fontCutSceneTexture;
	
	/**
	 * Set in onLoadEngine from the display size, capped at MAXIMUM_CAMERA_WIDTH.
	 */
	public int cameraWidth;	
	public int cameraHeight;
	public EasingCamera camera;
	//-------------------------------------------------------
	// FIELDS
	//-------------------------------------------------------

	// Sound sfx
	public Sound bounceSound;
	/**
	 * Null until the delayed load, which is why onPauseGame checks stormMusic before using it.
	 */
	public Sound jumpSound;
	public Sound yeahSound;
	public Music stormMusic;
	public Sound waterSplashSound;
	
	private TMXController tmxController;
	
	/**
	 * Stays null when multitouch is unavailable, and onSceneTouchEvent then returns false without
	 * touching the scene.
	 */
	private PinchZoomDetector pinchZoomDetector;
	/**
	 * The scene's zoom when a pinch starts; the detector reports a factor relative to the start,
	 * so the new zoom is this times that factor, e.g. 1.5 * 2 = 3.0.
	 */
	private float pinchZoomStartedZoomFactor;
	
	/**
	 * Static, so code without a reference to the activity can reach it; it stays null until
	 * onLoadComplete runs.
	 */
	public static GameActivity instance;
	
	/**
	 * The cast throws ClassCastException while the loading or credit scene is showing, because
	 * those are plain Scenes.
	 */
	public GameScene getGameScene(){
		return ((GameScene)mEngine.getScene());
	}
	
	/**
	 * Call only after the delayed load, because the region is read when the sprite is first made
	 * and never again.
	 */
	public Sprite getSpriteAmulet() {
		if(spriteAmulet == null){
			spriteAmulet = new Sprite(0, 0, amuletTextureRegion);
		}
		return spriteAmulet;
	}
	
	public Sprite getSpriteAntenna() {
		if(spriteAntenna == null){
			spriteAntenna = new Sprite(0, 0, antennaTextureRegion);
		}
		return spriteAntenna;
	}
	
	public Sprite getSpriteCrown() {
		if(spriteCrown == null){
			spriteCrown = new Sprite(0, 0, crownTextureRegion);
		}
		return spriteCrown;
	}
	
	/**
	 * The z-index of 10 is set once, when the sprite is first created.
	 */
	public Sprite getSpriteNet()
	{
		if(spriteNet==null)
		{
			spriteNet = new Sprite(0, 0, netTextureRegion);
			spriteNet.setZIndex(10);
		}
		
		return spriteNet;
	}
	
	/**
	 * showMainScene runs first because it builds mainScene on the first call, so home() never sees
	 * a null scene.
	 */
	public void goHome(){
		showMainScene();
		mainScene.home();
	}
	
	/**
	 * Back on the credit scene returns to the menu. On a GameScene, back or menu opens the menu
	 * unless the menu is already showing, in which case the base activity handles the key. Other
	 * keys go to the scene, and every other scene gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		boolean handled;
		
		if (mEngine.getScene() == creditScene){
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				showMenuScene();	
				handled = true;				
			} else {
				handled = super.onKeyDown(keyCode, event);
			}	
		} else if (mEngine.getScene() instanceof GameScene) {
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) || (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			
				if (mEngine.getScene() != menuScene) {
					showMenuScene();
					handled = true;
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
			} else {
				// The scene's own result decides whether the key counts as consumed.
				handled = ((GameScene)mEngine.getScene()).onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onLoadComplete() 
	{
		// Must run before the loading timer fires, since onLoadResourcesDelayed passes instance to
		// the sound factories.
		instance = this;
		AdWhirlLayout adWhirlLayout = this.findViewById(R.id.adwhirllayout);
		// Fail when the ad layout has no AdWhirl key configured
		if(adWhirlLayout.adWhirlManager.keyAdWhirl == null) throw new RuntimeException();
	}
	
	@Override
	public Engine onLoadEngine() {
		//Keep within maximum camera size
		
		Display display = getWindowManager().getDefaultDisplay();
		cameraWidth = display.getWidth();
		cameraHeight = display.getHeight();
		
		if (cameraWidth > MAXIMUM_CAMERA_WIDTH){
			// The ratio is taken before the width is replaced, so the height keeps the screen's
			// proportions.
			float displayRatio = (float)cameraHeight / cameraWidth;
			cameraWidth = MAXIMUM_CAMERA_WIDTH;
			cameraHeight = (int)(cameraWidth * displayRatio);
		}
		
		// The camera starts at the origin and covers the possibly scaled size; the ratio policy
		// letterboxes it on screens whose proportions differ.
		camera = new EasingCamera(0, 0, cameraWidth, cameraHeight);
		// Sound and music must be enabled here, or the sound and music managers used by the
		// delayed loader are not available.
		Engine engine = new Engine(new EngineOptions(true, EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(cameraWidth, cameraHeight), camera).setNeedsSound(true).setNeedsMusic(true));
		try {
			// When multitouch is not supported, or enabling it throws, the engine keeps its
			// default single-touch controller and the error is only printed.
			if(MultiTouch.isSupported(this)) {
				engine.setTouchController(new MultiTouchController());
			}
		} catch (MultiTouchException e) {
			e.printStackTrace();
		}
		// GameScene.character is static and outlives the activity, so it is cleared each time a
		// new engine is created.
		GameScene.character = null;
		return engine;
	}
	
	/**
	 * The asset base paths set here also apply to every factory call made later in
	 * onLoadResourcesDelayed.
	 */
	@Override
	public void onLoadResources() {
		SoundFactory.setAssetBasePath("sfx/");
		MusicFactory.setAssetBasePath("sfx/");
		
		FontFactory.setAssetBasePath("fnx/");
		
		TextureRegionFactory.setAssetBasePath("gfx/");
		
		gliderTexture = new Texture(64, 64, TextureOptions.BILINEAR);
		gliderTextureRegion = TextureRegionFactory.createFromAsset(gliderTexture, this, "glider.png", 0, 0);		
		mEngine.getTextureManager().loadTexture(gliderTexture);
		
	}

	/**
	 * Runs once from the loading-scene timer. Sounds and fonts are loaded first, then the
	 * character texture is packed, then all textures are registered, then the TMX maps are loaded,
	 * and last the background sprite is built. Any load or packing failure is rethrown unchecked,
	 * which stops startup.
	 */
	private void onLoadResourcesDelayed(){

		try {
			yeahSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), instance, "yeah.ogg");
			jumpSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), instance, "sfx_jump.ogg");
			bounceSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), instance, "SheepBounce.ogg");
			waterSplashSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), instance, "watersplash2.ogg");
			stormMusic = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), instance, "storm.ogg");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		fontTitleTexture = new Texture(128, 128, TextureOptions.BILINEAR);
		fontTitle = new Font(fontTitleTexture, Typeface.SANS_SERIF, 32, true, Color.BLACK);
		
		fontCreditTexture = new Texture(256, 128, TextureOptions.BILINEAR);
		fontCredit = new Font(fontCreditTexture, Typeface.SANS_SERIF, 24, true, Color.BLACK);

		fontSignTexture = new Texture(256, 128, TextureOptions.BILINEAR);
		fontSign = FontFactory.createFromAsset(fontSignTexture, this, "CHUBBY.TTF", 20, true, Color.WHITE);
		// Puts the digits into the sign font's texture ahead of time, so numbers drawn with it are
		// not rendered on the fly.
		fontSign.prepareLetters("1234567890".toCharArray());

		fontSpeechTexture = new Texture(256, 128, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		fontSpeech = FontFactory.createFromAsset(fontSpeechTexture, this, "CHUBBY.TTF", 17, true, Color.BLACK);

		fontCutSceneTexture = new Texture(256, 256, TextureOptions.NEAREST_PREMULTIPLYALPHA);
		fontCutScene = FontFactory.createFromAsset(fontCutSceneTexture, this, "CHUBBY.TTF", 26, true, Color.BLACK);
		
		// Fonts are registered here, but their textures are only loaded by the loadTextures call
		// further down.
		mEngine.getFontManager().loadFonts(fontTitle, fontCredit, fontSign, fontSpeech, fontCutScene);
		
		characterTexture = new BuildableTexture(512, 1024, TextureOptions.BILINEAR);
		
		boyTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/boy.png");
		boy2TextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/boy-2.png");
		girlBlondTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-blond.png");
		girlBlond2TextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-blond-2.png");
		girlBlueTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-blue.png");
		girlBlue2TextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-blue-2.png");
		girlBrownTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-brown.png");
		girlBrown2TextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-brown-2.png");
		girlPinkTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-pink.png");
		girlPink2TextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-pink-2.png");
		girlPlatinumTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-platinum.png");
		girlPlatinum2TextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/girl-platinum-2.png");
		amuletTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/amulet.png");
		catearsTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/catears.png");
		rabbitearsTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/rabbitears.png");
		crownTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/crown.png");
		flowerTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/flower.png");
		heartPinkTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/heart-pink.png");
		antennaTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/antenna.png");
		netTextureRegion = TextureRegionFactory.createFromAsset(characterTexture, this, "character/net.png");
		
		try {
			// Packs all twenty character regions into the 512x1024 texture with zero spacing; if
			// they do not fit, the packing exception becomes a RuntimeException.
			characterTexture.build(new BlackPawnTextureBuilder(0));
		} catch (ITextureBuilder.TextureSourcePackingException e) {
			throw new RuntimeException(e);
		}

		// A 2-pixel-wide strip holding a top-to-bottom gradient from light blue to white,
		// stretched to camera size by brightBackgroundSprite.
		backgroundGradientTexture = new Texture(2, 512, TextureOptions.NEAREST);
		EmptyBitmapTextureSource emptyTextureSource = new EmptyBitmapTextureSource(2, 512);
		
		LinearGradientFillTextureSourceDecorator gradientTextureSource = new LinearGradientFillTextureSourceDecorator(emptyTextureSource, new RectangleTextureSourceDecoratorShape(), Color.rgb(150, 190, 255), Color.rgb(255, 255, 255), LinearGradientFillTextureSourceDecorator.LinearGradientDirection.TOP_TO_BOTTOM);
		backgroundGradientTextureRegion = TextureRegionFactory.createFromSource(backgroundGradientTexture, gradientTextureSource, 0, 0);

		arrowsTexture = new Texture(64, 32, TextureOptions.BILINEAR);
		
		// The two 32-pixel arrow images sit side by side at x 0 and 32 in the 64x32 texture; the
		// heart and jar textures below use the same layout.
		arrowUpTextureRegion = TextureRegionFactory.createFromAsset(arrowsTexture, this, "arrow_up.png", 0, 0);
		arrowDownTextureRegion = TextureRegionFactory.createFromAsset(arrowsTexture, this, "arrow_down.png", 32, 0);
		
		heartTexture = new Texture(64, 32, TextureOptions.BILINEAR);
		
		heartTextureRegion = TextureRegionFactory.createFromAsset(heartTexture, this, "Heart.png", 0, 0);
		heartOldTextureRegion = TextureRegionFactory.createFromAsset(heartTexture, this, "Heart_old.png", 32, 0);
		
		keyTexture = new Texture(32, 32, TextureOptions.BILINEAR);
		
		keyTextureRegion = TextureRegionFactory.createFromAsset(keyTexture, this, "Key.png", 0, 0);
		
		jarTexture = new Texture(64, 32, TextureOptions.BILINEAR);
		
		jarBugTextureRegion = TextureRegionFactory.createFromAsset(jarTexture, this, "jar-bug.png", 0, 0);
		jarButterflyTextureRegion = TextureRegionFactory.createFromAsset(jarTexture, this, "jar-butterfly.png", 32, 0);
		
		rainTexture = new Texture(32, 32, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		waterDropTextureRegion = TextureRegionFactory.createFromAsset(rainTexture, this, "waterdrop.png", 0, 0);
		
		fogTexture = new Texture(32, 32, TextureOptions.BILINEAR);
		fogTextureRegion = TextureRegionFactory.createFromAsset(fogTexture, this, "fog.png", 0, 0);
		
		// The character texture appears here only after build() has placed its regions.
		mEngine.getTextureManager().loadTextures(fontTitleTexture, 
				fontCreditTexture, fontSignTexture, fontSpeechTexture, fontCutSceneTexture, backgroundGradientTexture, arrowsTexture, heartTexture, keyTexture, jarTexture, characterTexture, rainTexture, fogTexture);
		
		try {
			// Additional layer groups are loaded after the primary map, and finishLoading is
			// called only once all of them are in; the scenes later take their layers from this
			// controller.
			tmxController = new TMXController(mEngine, "tmx/Primary.tmx");
			tmxController.loadAdditional(TMXController.LAYER_GROUP_FORREST, "tmx/Forest.tmx");
			tmxController.loadAdditional(TMXController.LAYER_GROUP_MENU, "tmx/Menu.tmx");
			tmxController.finishLoading();
		} catch (TMXLoadException e) {
			throw new RuntimeException(e);
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		
		// Sized to the camera so the 2x512 gradient fills the screen, with dithering switched on
		// while it draws to soften banding in the stretched gradient.
		brightBackgroundSprite = new Sprite(0, 0, instance.cameraWidth, instance.cameraHeight, backgroundGradientTextureRegion) {
	           @Override
	                   protected void onInitDraw(final GL10 pGL) {
	                   super.onInitDraw(pGL);
	                   GLHelper.enableDither(pGL);
	           }
	    };
		brightBackground = new SpriteBackground(brightBackgroundSprite);
	}
	
	@Override
	public Scene onLoadScene() {
		// Logs frame rates throughout the game; it is registered each time onLoadScene runs.
		this.mEngine.registerUpdateHandler(new FPSLogger());

		//create simple loading scene
		if (loadingScene == null){
			loadingScene = new Scene();
			
		    // Centres the 64x64 glider by offsetting half its size, e.g. a 480x800 camera puts it
		    // at (208, 368).
		    loadingScene.attachChild(new Sprite(cameraWidth / 2 - 32, cameraHeight / 2 - 32, gliderTextureRegion));
		}
		
		// This timer has no auto-reset, so it fires once, 0.1 seconds after the loading scene is
		// created.
		loadingScene.registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback(){
        
        	//set up timer to delay loading resources until the loading scene has been displayed for a brief period
        	@Override
        	public void onTimePassed(final TimerHandler pTimerHandler) {			
        		//load pinch & zoom listener
        		if(MultiTouch.isSupportedByAndroidVersion()) {
        			try {
        				pinchZoomDetector = new PinchZoomDetector(GameActivity.this);
        			} catch (final MultiTouchException e) {
        				pinchZoomDetector = null;
        			}
        		} else {
        			pinchZoomDetector = null;
        		}			

				onLoadResourcesDelayed();
				
        		// The menu is opened last because building it needs the TMX controller and fonts
        		// that the delayed load just created.
        		showMenuScene();
            }
        }));
		
		return loadingScene;		
	}
	
	@Override
	public void onPauseGame() {
		// The null check covers a pause that happens before the delayed load has created the
		// music.
		if (stormMusic != null) {
			if (stormMusic.isPlaying()) {
				stormMusic.pause();
			}
		}
		
		super.onPauseGame();
	}
	
	/**
	 * Zoom applies only to GameScenes, scaled from the zoom captured at the start of the gesture.
	 */
	@Override
	public void onPinchZoom(PinchZoomDetector pPinchZoomDetector,
			TouchEvent pTouchEvent, final float pZoomFactor) {
		if (mEngine.getScene() instanceof GameScene){
			GameScene scene = (GameScene)mEngine.getScene();
			scene.setZoom(this.pinchZoomStartedZoomFactor * pZoomFactor);
		}
	}
	
	/**
	 * Sets the same final zoom as the last onPinchZoom, so the gesture ends at the factor it
	 * reported.
	 */
	@Override
	public void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector,
			TouchEvent pTouchEvent, float pZoomFactor) {
		if (mEngine.getScene() instanceof GameScene){
			GameScene scene = (GameScene)mEngine.getScene();
			scene.setZoom(pinchZoomStartedZoomFactor * pZoomFactor);
		}
	}
	
	/**
	 * If a pinch starts on a scene that is not a GameScene, the previous start value is kept.
	 */
	@Override
	public void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector,
			TouchEvent pSceneTouchEvent) {
		if (mEngine.getScene() instanceof GameScene){
			GameScene scene = (GameScene)mEngine.getScene();
			this.pinchZoomStartedZoomFactor = scene.getZoom();
		}
	}

	/**
	 * Every touch is fed to the detector first. While a pinch is in progress the scene's
	 * interaction is switched off, and it is switched back on by the next action-down that is not
	 * part of a zoom. The event is reported as handled whenever a detector exists.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		boolean ret;
		if (pinchZoomDetector != null) {
			pinchZoomDetector.onTouchEvent(pSceneTouchEvent);
	 
			if(mEngine.getScene() instanceof GameScene){
				GameScene scene = (GameScene)mEngine.getScene();
				if(this.pinchZoomDetector.isZooming()) {
					scene.interactionEnabled = false;
				} else {
					if (pSceneTouchEvent.isActionDown()) {
						scene.interactionEnabled = true;
					}
				}
			}
			
			ret = true;
		} else {
			ret = false;
		}	
 
		return ret;
	}
	
	@Override
	protected void onSetContentView() {
		// The layout holds both the render surface and the ad layout that onLoadComplete looks up.
		this.setContentView(R.layout.main);
		this.mRenderSurfaceView = findViewById(R.id.rendersurfaceview);
		// Passing false asks the GL surface for a configuration without a depth buffer.
		this.mRenderSurfaceView.setEGLConfigChooser(false);
		this.mRenderSurfaceView.setRenderer(mEngine);
	}
	
	/**
	 * Built once, with any touch returning to the menu. The camera is homed so the text placed
	 * near the origin is in view, and the scene is set directly on the engine instead of through
	 * switchScene.
	 */
	public void showCreditScene(){
		if (creditScene == null){
			creditScene = new Scene(){
				@Override
				public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent){
						showMenuScene();
					return super.onSceneTouchEvent(pSceneTouchEvent);
				}				
			};
			creditScene.setBackground(brightBackground);

			Text textTitle = new Text(16, 32, fontTitle, "Credits");
			creditScene.attachChild(textTitle);

			// Each line sits 16 pixels below the bottom of the one before it and is indented 16
			// pixels from the title, so later lines move down when earlier ones change height.
			Text textCreator = new Text(textTitle.getX() + 16, textTitle.getY() + textTitle.getHeight() + 16, fontCredit, "Created by Jordan Avery");
			creditScene.attachChild(textCreator);

			Text textAndEngine = new Text(textTitle.getX() + 16, textCreator.getY() + textCreator.getHeight() + 16, fontCredit, "Game engine from AndEngine.org");
			creditScene.attachChild(textAndEngine);

			Text textLostGarden = new Text(textTitle.getX() + 16, textAndEngine.getY() + textAndEngine.getHeight() + 16, fontCredit, "\"Planet Cute\" art by Daniel Cook\n     (Lostgarden.com)");
			creditScene.attachChild(textLostGarden);

			Text textBlender = new Text(textTitle.getX() + 16, textLostGarden.getY() + textLostGarden.getHeight() + 16, fontCredit, "Sounds (c) copyright Blender Foundation\n     | apricot.blender.org");
			creditScene.attachChild(textBlender);
			
			Text textStorm = new Text(textTitle.getX() + 16, textBlender.getY() + textBlender.getHeight() + 16, fontCredit, "Storm sounds from freesound.org\n     SampleMaker's Tornado.wav\n     StormRecorder's rbh thunder_03.wav");
			creditScene.attachChild(textStorm);
		}
		
		this.camera.home();
		
		mEngine.setScene(creditScene);
	}
	
	public void showDiggerScene() {
		if (diggerScene == null){
			try {
				// The digger scene gets its own layer set from the controller; a clone failure
				// there stops the game with a RuntimeException.
				diggerScene = new DiggerScene(mEngine, camera, tmxController, tmxController.getDiggerLayers());
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
			diggerScene.loadResources();
			diggerScene.setOnSceneTouchListener(this);
		}		
		switchScene(diggerScene);
	}

	public void showMainScene(){
		if (mainScene == null){
			mainScene = new MainScene(mEngine, camera, tmxController);
			mainScene.loadResources();
			mainScene.setOnSceneTouchListener(this);
		}
		switchScene(mainScene);
	}	
	
	public void showMazeScene(){
		if (mazeScene == null){
			mazeScene = new MazeScene(mEngine, camera, tmxController);
			mazeScene.loadResources();
			mazeScene.setOnSceneTouchListener(this);
		}
		switchScene(mazeScene);
	}	

	public void showMenuScene(){
		if (menuScene == null){
			// Uses the menu layer group that onLoadResourcesDelayed loaded from the menu map.
			menuScene = new MenuScene(mEngine, camera, tmxController, tmxController.getMenuLayers());
			
			menuScene.loadResources();
			menuScene.setOnSceneTouchListener(this);
		} 		
		switchScene(menuScene);
	}
	
	/**
	 * Only GameScenes get onPause, because the loading and credit scenes are plain Scenes. The new
	 * scene is resumed before it becomes current. Switching to the scene already showing pauses it
	 * and then resumes it.
	 */
	private void switchScene(GameScene newScene){
		Scene oldScene = mEngine.getScene();
		if (oldScene instanceof GameScene){
			((GameScene)oldScene).onPause();
		}
		
		newScene.onResume();
		mEngine.setScene(newScene);		
	}
}
