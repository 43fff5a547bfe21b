/*
 * Runs the startup flow before the game: language choice, a sequence of splash images, a sound
 * on/off question, then a loading progress bar. The constructor loads the language list, keeps
 * only languages whose text file passes the resource check, loads menu sprites and splash images,
 * and skips the language choice when fewer than two languages exist or one was stored earlier. run
 * loops: it handles input, then asks the canvas to render, which draws through paint. The
 * animating flag is shared: run waits while it is set and paint clears it after counting frames.
 * releaseImages ends the loop by clearing running.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class SplashScreen
{
	/**
	 * Counts language-select frames and picks the arrow bob offset.
	 */
	private static int frameCount = 0;
	
	public static boolean running = true;
	
	/**
	 * Only one stage flag is on at a time; updateInput and run move them from language choice to
	 * splash, to the sound question, then to progress.
	 */
	public boolean askingSound = false;
	public boolean showSplash = false;
	public boolean showLangSelect = true;
	
	public boolean showProgress = false;
	
	public int splashIndex = 0;
	
	public static Image[] splashImages = new Image[3];
	
	/**
	 * Its sign flips each time paint ends an animation phase.
	 */
	private int delta = -1;
	private boolean animating = false;
	private int animationLoop = 0;
	
	public static int frameDelay = 50;
	
	/**
	 * The progress bar reads as full when loadingProgress reaches the total entry count of these
	 * three groups.
	 */
	private int progressMax = GameData.groupTable[GameData.INGAME].length + GameData.groupTable[GameData.RACER_NUPARU].length + GameData.groupTable[GameData.RACER_MATAU].length;
	
	public SplashScreen() {
		// Load the list of available languages
		try {
			GameData.loadLanguageList("lang.txt");
			}
		catch(Exception ex) {
			ex.printStackTrace();
			}
		// Find all languages which have actual text resources
		boolean[] languageSupport = new boolean[GameScreen.languageCodes.length];
		int languageCount = 0;
		for(int i = 0; i < GameScreen.languageCodes.length; i++) {
			try {
				GameData.checkResource("lan__" + GameScreen.languageCodes[i] + ".txt");
				languageSupport[i] = true;
				languageCount++;
				}
			catch(Exception ex) {
				ex.printStackTrace();
				}
			}
		// Build the list of languages to display
		GameScreen.languageIds = new int[languageCount];
		int idIndex = 0;
		for(int i = 0; i < languageSupport.length; i++) {
			if(languageSupport[i]) {
				GameScreen.languageIds[idIndex] = i;
				idIndex++;
				}
			}
		
		GameData.loadUrls();
		GameData.loadSprites(GameData.MENU_ICONS);
		
		GameScreen.softKeySprite = GameData.getSprite(GameData.SPRITE_SOFTKEY);
		GameScreen.groundTile = GameData.getSprite(GameData.SPRITE_GROUND);
		GameScreen.arrowSprite = GameData.getSprite(GameData.SPRITE_ARROW);
		GameScreen.titleSprite = GameData.getSprite(GameData.SPRITE_TITLE);
		
		try {
			for(int i = 0; i < splashImages.length; i++) {
				splashImages[i] = Image.createImage("/res/splash" + (i + 1) + ".png");
				}
			}
		catch(Exception ex) {
			LEGOBionicle.logError(ex.getMessage());
			}
		
		// A stored "selected" value of 1 means a language was confirmed on an earlier run.
		if(GameScreen.languageIds.length < 2 || RecordStore2.readInt("selected") == 1) {
			showLangSelect = false;
			showSplash = true;
			}
		}
	
	final public void run() {
		while(running) {
			updateInput();
			if(showSplash) {
				// Each splash image stays up for two animation phases with one frame delay between
				// them; each phase ends once paint, while animating is set, has run fourteen times
				// and cleared the flag.
				LEGOBionicle.canvas.renderFrame();
				try {
					animating = true;
					while(animating) {
						Thread.sleep(frameDelay);
						LEGOBionicle.canvas.renderFrame();
						}
					Thread.sleep(frameDelay);
					animating = true;
					while(animating) {
						Thread.sleep(frameDelay);
						LEGOBionicle.canvas.renderFrame();
						}
					}
				catch(Exception ex) {}
				
				// Steps to the next image, and after the last one switches to the sound question.
				if(splashIndex < splashImages.length - 1) {
					splashIndex++;
					}
				else if(splashIndex == splashImages.length - 1) {
					showSplash = false;
					askingSound = true;
					}
				}
			
			// Paints at the frame delay in every stage, so language and sound screens keep
			// redrawing while waiting for keys.
			try {
				Thread.sleep(frameDelay);
				LEGOBionicle.canvas.renderFrame();
				}
			catch(Exception ex) {
				LEGOBionicle.logError("Error in LoadScreen: " + ex.getMessage());
				}
			}
		}
	
	final public void paint(Graphics g) {
		try {
			if(askingSound) {
				g.setColor(0x312918);
				g.fillRect(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
				g.setFont(LEGOBionicle.font);
				
				// Drop shadow
				g.setColor(0x000000);
				// The same text is drawn twice, first in black offset by one pixel right and down
				// as a shadow, then in the light colour, both centred on the screen.
				g.drawString(GameData.strings[35] + "?", 1 + LEGOBionicle.screenWidth / 2 - LEGOBionicle.font.stringWidth(GameData.strings[35] + "?")/2, 1 + LEGOBionicle.screenHeight / 2 - LEGOBionicle.font.getHeight()/2, 0);
				
				g.setColor(0xEBDEB2);
				g.drawString(GameData.strings[35] + "?", LEGOBionicle.screenWidth / 2 - LEGOBionicle.font.stringWidth(GameData.strings[35] + "?")/2, LEGOBionicle.screenHeight / 2 - LEGOBionicle.font.getHeight()/2, 0);
				
				GameScreen.drawSoftKey(g, GameScreen.backFrame, GameScreen.alignLeft);
				GameScreen.drawSoftKey(g, GameScreen.startFrame, GameScreen.alignRight);
				}
			
			
			if(showSplash) {
				g.setColor(0x312918);
				g.fillRect(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
				g.setColor(GameScreen.colorPanel);
				// The panel and its border extend 3 pixels beyond the image on each side, hence
				// the width and height plus 6.
				GameScreen.fillRoundRect(g, (LEGOBionicle.screenWidth - splashImages[splashIndex].getWidth()) / 2 - 3, (LEGOBionicle.screenHeight - splashImages[splashIndex].getHeight()) / 2 - 3, splashImages[splashIndex].getWidth() + 6, splashImages[splashIndex].getHeight() + 6);
				g.setColor(0xEBDEB2);
				GameScreen.drawRoundRect(g, (LEGOBionicle.screenWidth - splashImages[splashIndex].getWidth()) / 2 - 3, (LEGOBionicle.screenHeight - splashImages[splashIndex].getHeight()) / 2 - 3, splashImages[splashIndex].getWidth() + 6, splashImages[splashIndex].getHeight() + 6);
				g.drawImage(splashImages[splashIndex], (LEGOBionicle.screenWidth - splashImages[splashIndex].getWidth()) / 2, (LEGOBionicle.screenHeight - splashImages[splashIndex].getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				if(animating) {
					// After the count passes 13 it resets and clears animating, which releases the
					// wait loop in run.
					animationLoop++;
					if(animationLoop > 13) {
						animationLoop = 0;
						animating = false;
						delta *= -1;
						}
					}
				// Returning here keeps the progress bar and language screen from drawing over the
				// splash.
				return;
				}
			if(showProgress) {
				g.setColor(0x312918);
				g.fillRect(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
				// The bar is screenWidth - 70 wide, centred, and sits 30 pixels above the bottom
				// edge.
				GameScreen.drawBorderedBar(g, LEGOBionicle.screenWidth/2 - (LEGOBionicle.screenWidth - 70)/2, LEGOBionicle.screenHeight - 30, LEGOBionicle.screenWidth - 70, 6, LEGOBionicle.loadingProgress, progressMax, 0xEBDEB2, GameScreen.colorBackground);
				}
			
			if(showLangSelect) {
				g.setColor(0x312918);
				g.fillRect(0, 0, LEGOBionicle.screenWidth, LEGOBionicle.screenHeight);
				g.setColor(0xEBDEB2);
				g.setFont(LEGOBionicle.font);
				String dispString = GameScreen.languageNames[GameScreen.languageIndex];
				int stringHeight = g.getFont().getHeight();
				
				g.setColor(0xEBDEB2);
				GameScreen.drawCenteredText(g, dispString, LEGOBionicle.screenHeight / 2 + LEGOBionicle.font.getHeight(), LEGOBionicle.screenWidth - 20);
				
				// Bobbing arrows on both sides of the language name
				GameScreen.arrowSprite.transform = 0;
				// The left arrow is unmirrored and the right one uses transform 1, placed from the
				// right edge; both shift by the same cycling bob offset in opposite directions and
				// are centred vertically on the line of text below screen centre.
				GameScreen.arrowSprite.setPosition( 20 + GameScreen.bobOffsets[frameCount % GameScreen.bobOffsets.length], LEGOBionicle.screenHeight / 2 + stringHeight + (stringHeight >> 1) - (GameScreen.arrowSprite.height >> 1));
				GameScreen.arrowSprite.draw(g);
				GameScreen.arrowSprite.transform = 1;
				GameScreen.arrowSprite.setPosition( LEGOBionicle.screenWidth - 20 - GameScreen.arrowSprite.width - GameScreen.bobOffsets[frameCount % GameScreen.bobOffsets.length], LEGOBionicle.screenHeight / 2 + stringHeight + (stringHeight >> 1) - (GameScreen.arrowSprite.height >> 1));
				GameScreen.arrowSprite.draw(g);
				
				GameScreen.drawSoftKey(g, GameScreen.backFrame, GameScreen.alignLeft);
				
				frameCount++;
				}
			}
		catch(Exception ex) {
			ex.printStackTrace();
			}
		}
	
	private void updateInput() {
		if(askingSound) {
			// Key 1 answers yes and stores sound as 1; key 2 stores 0; both go to the progress bar
			// and free the splash images.
			if(GameScreen2.keyState[1]) {
				RecordStore2.writeInt("sound", 1);
				RecordStore2.commitRecord("sound");
				askingSound = false;
				showProgress = true;
				
				GameScreen2.clearKeyState();
				// releaseImages also clears running, which ends the loop in run.
				releaseImages();
				}
			if(GameScreen2.keyState[2]) {
				RecordStore2.writeInt("sound", 0);
				RecordStore2.commitRecord("sound");
				askingSound = false;
				showProgress = true;
				
				GameScreen2.clearKeyState();
				releaseImages();
				}
			}
		
		if(showLangSelect) {
			// Cycle forward through the available languages
			if(GameScreen2.keyState[4]) {
				GameScreen.languageIndex++;
				// Wraps forward; with three languages, index 2 goes back to 0.
				GameScreen.languageIndex %= GameScreen.languageIds.length;
				
				// The language is written each time it changes but only committed when key 1
				// confirms it.
				RecordStore2.writeInt("lang", GameScreen.languageIds[GameScreen.languageIndex]);
				GameScreen.loadLanguage();
				}
			// Cycle backward through the available languages
			if(GameScreen2.keyState[3]) {
				GameScreen.languageIndex--;
				if(GameScreen.languageIndex < 0) {
					// Wraps backward from the first language to the last.
					GameScreen.languageIndex = (short)(GameScreen.languageIds.length - 1);
					}
				
				RecordStore2.writeInt("lang", GameScreen.languageIds[GameScreen.languageIndex]);
				GameScreen.loadLanguage();
				}
			if(GameScreen2.keyState[1]) {
				RecordStore2.writeInt("selected", 1);
				RecordStore2.commitRecord("selected");
				RecordStore2.commitRecord("lang");
				showLangSelect = false;
				showSplash = true;
				}
			}
		
		// Clearing keys on every pass makes each press act once.
		GameScreen2.clearKeyState();
		}
	
	/**
	 * Drops the splash images so System.gc can reclaim them, and stops the run loop.
	 */
	public static void releaseImages() {
		for(int i = 0; i < splashImages.length; i++) {
			splashImages[i] = null;
			}
		running = false;
		System.gc();
		}
	}
