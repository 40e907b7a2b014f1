/*
 * Drives a card game's screens as one state machine: an integer state picks what tick() animates,
 * what keyPressed() does with a key and what paint() draws. Screens never switch state directly;
 * they call setPendingState() and changeState() applies the pending value later, resetting frame
 * and subState and running that state's entry work. During play the CardGame table holds hands as
 * 52-bit masks and per-seat arrays, while this screen keeps the seat to move, the countdown that
 * paces turns and a phase index. The phase index picks a hint-bar phrase from data read by
 * loadDialogData(), and tickPhase() uses the same data to move to the next phase on a timer.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game screen class, handles states(animations, screens,...),UI,...
 */
public class CardGameScreen {


    
    /**
     * Four per-seat bytes, set to zero in initGame(); play code here never reads them.
     */
    private byte seatFlags[];
    /**
     * Shared counter whose meaning depends on the state: while dealing (state 12) it is the index
     * of the next card to reveal (0..12); during play (state 14) it counts calls made during the
     * current turn, up from a human play or down from turnTicks after a computer play.
     */
    private int countdown;
    private ImageList pukeSprite;
    /**
     * The game model; hands and tricks are longs with one bit per card, where bit&3 is the suit
     * and bit/4 the rank, as drawPile decodes them.
     */
    private CardGame table;
    /**
     * Seat whose turn it is (0 is the human player, 1..3 the others); -1 until findLeader() picks
     * the first leader while dealing.
     */
    private byte seat;
    /**
     * Number of calls a turn lasts before nextTurn() runs, both for the pause after a computer
     * play and for the human's post-play delay.
     */
    private byte turnTicks;
    /**
     * Index into encodedHand of the human card under the cursor; key handling moves it without
     * bounds and drawCursor() wraps it at paint time.
     */
    private int cursor;
    private ImageList iconSprite;
    private ImageList capSprite;
    private String text = "";
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Image logoImage1;
    private Image logoImage2;
    private Image overlayImage;
    public SoundPlayer introSound;
    public SoundPlayer clickSound;
    public SoundPlayer errorSound;
    public SoundPlayer ambientSound;
    public int state;
    /**
     * State to switch to on the next changeState() call; -1 means none is pending.
     */
    public int pendingState = -1;
    /**
     * Per-state animation counter, reset to 0 on every state change.
     */
    public int frame;
    /**
     * Second per-state counter: the logo slide step in state 61 and the hold count in state 62.
     */
    public int subState; // substate
    /**
     * Cursor shared by the main menu, settings menu (both 0..3) and the seat-choice grid (0..5);
     * each of those states resets it on entry.
     */
    private byte menuCursor;
    public int scrollY;
    private GameCanvas app;
    private TextTable helpText;
    private int pageIndex;
    private int pageCount;
    /**
     * Help lines per page; drawHelpPage advances y by 12 per line, so 8 lines span 96 pixels.
     */
    private int linesPerPage = 8;
    private int helpLineCount;
    /**
     * State handleHelpKey returns to on the right soft key; the main menu sets it to 1 before
     * opening help.
     */
    private int returnState;    
    /**
     * Shared generator seeded with the clock, so deals and AI figures differ between runs.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Nokia graphics wrapper obtained on the first paint(); fillQuad needs it, so fillQuad must
     * only run after a paint() has set it.
     */
    private DirectGraphics directGraphics;
	/**
	 * Scratch corner arrays reused by fillQuad so drawing a box allocates nothing.
	 */
	private int[] xPoints = new int[4];
    private int[] yPoints = new int[4];
	/**
	 * Character counts of the eight about-screen lines; drawAboutScreen slices aboutText in this
	 * order, 65 characters in all.
	 */
	private byte[] aboutLineLengths = {8,1,7,7,10,1,15,16};
    private String aboutText = "声色棋牌之跑得快 版本：V1.0中国大陆地区由星河游戏公司独家发行 (C) NOVAGM 2004Power by STARDEV";
    /**
     * Six four-character labels back to back; drawSettingsMenu draws label i from offset i*4, and
     * uses offsets 16 and 20 instead for rows 1 and 3 when sound is muted or vibration is off.
     */
    private String settingsLabels = "继续游戏音效 开退出游戏震动 开音效 关震动 关";
    /**
     * Four four-character menu items; drawMainMenu draws item i from offset i<<2.
     */
    private String menuLabels = "开始游戏游戏说明关  于退出游戏";
    private Image coverImage;
    /**
     * Each entry packs a seat anchor as x<<16 | y; for example 3211328 is 49*65536+64, giving
     * x=49, y=64 for seat 0, and 196643 gives x=3, y=35 for seat 1. Entries 4..7 repeat 0..3.
     */
    private final int[] seatPositions = {3211328, 196643, 3211281, 6225955,3211328, 196643, 3211281, 6225955}; //bit 0-15: y,16-31:x      
    /**
     * Offset from a figure's cell to where the cap marker is drawn on the seat-choice screen.
     */
    public int chooseOffsetX = 9;
    public int chooseOffsetY = -5;
    private ImageList bodySprite;
    private ImageList digitSprite;
    private ImageList bubbleSprite;
    private Image bgImage;
    /**
     * Bubble cell to show over the current seat; a negative value hides it.
     */
    private int bubbleValue;
    /**
     * Paints left to show the bubble; showBubble sets it to 20 and each state-14 paint takes one
     * off.
     */
    private int bubbleTimer;
    public Image cardBackImage;
    /**
     * Body-sprite cell index for each seat; slot 0 is the player's choice and slots 1..3 are
     * distinct random picks made in handleSeatKey.
     */
    private byte chosenFigures[] = new byte[4];
    /**
     * Index into the 12 dialog records: chooses the hint-bar phrase and, via phaseEnds, the phase
     * that follows when tickPhase times out.
     */
    public int phase;
    public int phaseTimer;
    /**
     * Variable words (seat names, play or pass) spliced into the current hint phrase by
     * drawHintBar.
     */
    private StringBuffer insertText = new StringBuffer();
    /**
     * Lengths of the pieces in insertText, four bits per piece, first piece in the lowest nibble.
     */
    private int insertLengths;
    private int insertCount;
    /**
     * Per phase, the lengths of the phrase pieces packed four bits each; when it equals textCount
     * the phrase has no inserts and is drawn whole.
     */
    private short[] textMask;
    private short[] textStart;
    private byte[] textCount;
    /**
     * Per phase, the phase tickPhase switches to once the phase has run past 20 ticks.
     */
    private byte[] phaseEnds;    
    /**
     * Hint and soft-key bar runs from y=113 to y=127.
     */
    private int buttonBarY = 113;
    private int buttonBarHeight = 15;

            
    public CardGameScreen(GameCanvas app) {
        this.app = app;
        GameCanvas.pulseLights();
        // With state -1 neither tick() nor paint() matches any case, so nothing is drawn until
        // initGame() queues state 60 and changeState() applies it.
        state = -1; //loading state
    }
        

	/**
	 generates a random int within the given range
	 */
	public static int randomInt(int min,int max)
	{
    	// Returns min directly for an empty range instead of taking a modulo by 1.
    	if (min==max)
    		return min;
    	// The value is reduced modulo the range size and then shifted up; for randomInt(1,4) the
    	// remainder 0..3 becomes 1..4.
    	return Math.abs(random.nextInt())%(max-min+1)+min;
	}

	public static int nextRandom()
	{
    	return random.nextInt();
	}
    //----------------------------------------------------
        
    //Resource loader
    public void initGame() {
    
            logoImage1 = loadImage("/logo1.png");
            logoImage2 = loadImage("/logo2.png");
            helpText = new TextTable("/help.txtf");                
            helpLineCount = helpText.count;
            // Ceiling division: 20 help lines at 8 per page give 2 full pages plus a remainder, so
            // pageCount becomes 3.
            pageCount = helpLineCount / linesPerPage;
            if (helpLineCount % linesPerPage != 0)
                pageCount++;
                        
            seatFlags = new byte[4];
            bgImage = loadImage("/img/bg.png");         
            cardBackImage = loadImage("/img/numcard.png");
            bodySprite = new ImageList("/img/body.png",30,47);
            digitSprite = new ImageList("/img/num1.png",7,10);
            bubbleSprite = new ImageList("/img/bubble.png",25,19);
            pukeSprite = new ImageList("/img/puke.png", 11, 17);
            capSprite = new ImageList("/img/cap.png",11,11);
            iconSprite = new ImageList("/img/icons.png", 9, 9);

            // Reads the phase records before play, since tickPhase and drawHintBar index those
            // arrays by phase.
            loadDialogData();
            for(int i=0;i<4;i++)
            {
            	seatFlags[i]=0;
            }
            table = new CardGame();
            cursor = 0;
            seat = -1;
            frame = 0;
            subState = 0;
            introSound = new SoundPlayer(SoundPlayer.KIND_MUSIC);
            clickSound = new SoundPlayer(SoundPlayer.KIND_SFX);
            errorSound = new SoundPlayer(SoundPlayer.KIND_VOICE);
            ambientSound = new SoundPlayer(SoundPlayer.KIND_AMBIENT);
            turnTicks = 10;
            // Queued rather than entered, so the logo starts on the next changeState() with frame
            // and subState cleared.
            setPendingState(60);
            // Set here and not read anywhere else in this class.
            scrollY = -100;
          	
    }
        

        
	/**advances animation and phase timers once per frame*/
    public void tick() {
	   	switch (state) {                           
            case 0:                        
                    frame++;
                    // Masking keeps the intro blink counter in 0..7; paint shows the prompt while
                    // frame is below 4, i.e. half of each 8-frame cycle.
                    frame&=7;						
                    break;
	        case 60:                        
                    frame++;
                    // The first logo alone stays up for 21 ticks before the second logo slides in.
                    if(frame>20) setPendingState(61);
                    break;
	        case 61:                        
                    // State 61 runs two 6-tick slides in turn: subState 0 brings the second logo
                    // in from the left, subState 1 nudges it left, then state 62 follows.
                    if(subState==0)                        
                    {
	                    frame++;
    	                if(frame>5)
        	            {
            	            subState=1;
                	        frame=0;
	                    }
                    }else
                    {
	                    frame++;
        	            if(frame>5) setPendingState(62);
                    }
                    break;
	        case 62:                        
                    subState++;
                    // State 62 holds the finished logos for 20 ticks before the intro screen.
                    if(subState==20) setPendingState(0);
                    break;                    
	        case 12:                        
					// Dealing state: the phase timer runs here, and once a leader is known phase 2
					// gets the leader's seat name as its insert.
					tickPhase();
					if(table.leaderSeat!=-1)
					{
					  if(phase==2)
					  {			
						// Inserts are cleared and rebuilt on each tick, so the buffer holds one
						// seat name instead of growing every frame.
						clearInserts();
						switch(table.leaderSeat)
						{
							case 0:
								appendInsert("本家");
								break;
							case 1:
								appendInsert("下家");
								break;
							case 2:
								appendInsert("对家");
								break;
							case 3:
								appendInsert("上家");
								break;
						}
					  }
					}
                    break;
	        case 14:                        
					// During play, phase 4 gets one insert that depends on whether the human has
					// any card flagged.
					tickPhase();
					if(phase==4)
					{			
						clearInserts();
						if(table.hasFlaggedCard()){
							appendInsert("出牌");
						}
						else{
							appendInsert("pass");
						}
						}
                    break;
                        
            default:
        }
    }
        

	/**checks pending state to change screen*/
    public void changeState() {	    	
        // Nothing pending means nothing to do; this lets the caller run changeState() every frame.
        if (pendingState < 0 ) return;
        state = pendingState;
        pendingState = -1; //reset
        // Every new state starts with both counters at zero, which the timed states above depend
        // on.
        frame = 0;
        subState = 0;
        
        switch (state) {           
	        case 0: 
                    GameCanvas.flashLights(50L);
                    // release the logo images
                    logoImage1 = null;
                    logoImage2 = null;
                    overlayImage = null;
                     
                    if (coverImage == null)coverImage = loadImage("/img/cover.png");
                    // Intro music loops until the menu's entry stops all playback.
                    introSound.playLooped();
                    break;
	        case 1: 
                    GameCanvas.pulseLights();
                    menuCursor = 0;
                    if (coverImage == null)
                        coverImage = loadImage("/img/cover.png");                            
                    SoundPlayer.stopPlaying();

                    break;
	        case 2:  //seat choice
                    menuCursor = 0;
                    break;
	        case 4: //Set help
                    pageIndex = 0;
                    break;
	        case 19://settings menu
                    menuCursor = 0;
                    break;
	    case 12:
	    	setPhase(1);
                    // The table screens draw bgImage, so the cover is released here; states 0 and
                    // 1 reload it when it is null.
                    coverImage = null;
                    break;
	        case 14:
	        // Entering play shows the player's-turn phrase (3) when seat 0 moves, else the waiting
	        // phrase (11).
	        if(seat==0)
	        	setPhase(3);
	        else
	        	setPhase(11);
                    break;
            default:
        }                
    }
    
        
	/**set into a pending state for changeState()*/
    private void setPendingState(int state) {
        // Only records the request; the switch and its entry work happen in the next
        // changeState().
        pendingState = state;
    }
        
    //----------------------------------------------------
                
    private void handleSettingsKey(int mKey) {
        switch (mKey) {
        	case -7: //Right key release               									
				setPendingState(14);																				
				break;

        	case -6: //Left key release
            case Canvas.KEY_NUM5:
                switch (menuCursor) {
        	        case 0:
                						setPendingState(14);																				
 		                break;
        	        case 1:
                        							// Toggles between silence and the player's maximum;
                        							// drawSettingsMenu reads the same volume to pick the
                        							// row label.
                        							if(SoundPlayer.volume!=0)
                        							{
 						    							SoundPlayer.volume=0;
                        							}
                        							else
                        							{
 						    							SoundPlayer.volume=SoundPlayer.maxVolume;
                        							}
                        break;                    	
	        	    case 2:
                        							// Quitting goes through the confirmation state 20
                        							// instead of leaving straight away.
                        							setPendingState(20);
						    						break;
        	        case 3:
                        							GameCanvas.vibrateEnabled = !GameCanvas.vibrateEnabled;
                                                    if (GameCanvas.vibrateEnabled)
		                                                GameCanvas.vibrate(50,120);                                                
                    	                            break;                        
	            }
                
            break;                		
			case -2:
			case Canvas.KEY_NUM8:
                menuCursor++;
                if (menuCursor > 3) menuCursor = 3;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                menuCursor--;
                if (menuCursor < 0) menuCursor = 0;
                break;
            default:
        }
	}

	/**
	 * Main menu keys: up and down move the cursor within 0..3 with a click, and select opens seat
	 * choice, help, about, or stops the app.
	 */
	private void handleMenuKey(int mKey) {
        switch (mKey) {        	
            case -6: //Left key release           
            case Canvas.KEY_NUM5:
                switch (menuCursor) {
                    case 0:
						setPendingState(2);
                        break;                    	
                    case 1:
						// Help returns to the menu when closed from here.
						returnState = 1;
						setPendingState(4);	
                        break;
                    case 2:
						setPendingState(3);
                        break;
                    case 3:
					    app.stop();
                        break;
                    default:
                }
                break;
			case -2:
			case Canvas.KEY_NUM8:
                menuCursor++;
                if (menuCursor > 3) menuCursor = 3;
                clickSound.playOnce();                                                                
                break;
            case -1:
            case Canvas.KEY_NUM2:
                menuCursor--;
                if (menuCursor < 0) menuCursor = 0;
                clickSound.playOnce();                                                                
                break;
            default:
        }
	}

    public void keyHeld(int mKey, int ticks) {
    }

    public void keyReleased(int mKey) {
    }
        
	/**
	 * handles all keyboard events
	 */

    public void keyPressed(int mKey) {		
        switch (state) {
        	
            case 0: //Intro waiting
            	// Any key leaves the intro for the menu except this one code, which is ignored.
            	if(mKey!=268435455)
            		setPendingState(1);
                break;        	
            case 14:
                handlePlayKey(mKey);
                break;
            case 19://Settings menu
                handleSettingsKey(mKey);
                break;
            case 1://Menu            	
                handleMenuKey(mKey);
                break;
            case 20:
            	switch (mKey)
				{
            		case -7: //Right key release           
            				setPendingState(14);
                    break;                	
                            		
                    case -6: //Left key release          
                            setPendingState(1);
                    break;
            	}
                break;
           case 21:            		
                switch (mKey)
				{
            		case -7: //Right key release           
            				setPendingState(14);
                    break;                	
                            		
                    case -6: //Left key release           
                    case Canvas.KEY_NUM5:
                    		setPendingState(14);
   							// Confirming a pass shows bubble 0 and bumps countdown to 1, so
   							// handlePlayKey takes its post-turn branch and counts up to turnTicks
   							// before passing the turn.
   							showBubble(0);
   							countdown++;
                    break;
                }
                break;
            case 3: //About Screen            	
                switch (mKey)
				{
            		case -7: //Right key release           
            				setPendingState(1);
                    break;                	
                }
                break;                        	
            case 4: //Help Screen
                handleHelpKey(mKey);
                break;
                        
                 case 12:
                		// During dealing every key press reveals one more card rather than acting
                		// as a command.
                		dealNextCard();
                    break;     
            case 23:
            	switch (mKey)
				{
            	    	                                            
                    case -6: //Left key release           
                    case Canvas.KEY_NUM5:
	                    	setPendingState(1);
                    break;
                }
                break;
         	case 11:
                // Drops the game objects before stopping the app.
                table=null;
                seatFlags=null;
                pukeSprite=null;
                app.stop();
                break;
        		
            case 16:
            	// State 16 follows the deal; any key starts play.
            	setPendingState(14);
          		break;
            case 9:
                handleResultKey(mKey);
                break;
                            
         case 2:
			handleSeatKey(mKey);        			                                                                                           
         	break;
		default:
        }        
    }
        
    //----------------------------------------------------
    // Helper     
    public static Image loadImage(String path)
    {
        try {
        	// Returns null instead of throwing when the image cannot be created, so callers must
        	// cope with a missing image.
        	return Image.createImage(path);
        } catch (Exception ex) {
            return null;
        }
    }
    
    
    /**
     * Draws the cw by ch region at (cx,cy) of img at (x,y): the clip limits output to the target
     * rectangle and the image is shifted so that region lands there, then the clip is reset to the
     * full screen.
     */
    public static void drawClipped(Graphics g,Image img, int x, int y, int cx, int cy, int cw, int ch)
    {
    	g.setClip(x,y,cw,ch);
    	g.drawImage(img,x-cx,y-cy,Graphics.TOP|Graphics.LEFT);
    	g.setClip(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);    	    	
    }
    
        
    /**
     * Fills a rectangle through DirectGraphics so the colour's top byte is used as alpha; e.g.
     * 0x904f6cf6 gives a translucent box. The right edge sits at x+w-1 and the bottom at y+h.
     */
    public void fillQuad(int x, int y, int w, int h, int c) {
            xPoints[0] = x;
            xPoints[1] = x + w - 1;
            xPoints[2] = x + w - 1;
            xPoints[3] = x;
            yPoints[0] = y;
            yPoints[1] = y;
            yPoints[2] = y + h;
            yPoints[3] = y + h;    
            directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 4, c);
    }
        
    private void drawAboutScreen(Graphics graphics) {
        graphics.setColor(0x775511); //border outer
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        graphics.setColor(0x000000); //border
        graphics.drawRect(2, 2, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5);

        graphics.setColor(0x553311); //border
        graphics.drawRect(0, 0, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1);

        graphics.setColor(0x775511); //border inner
        graphics.drawRect(1, 1, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3);

        graphics.setColor(0xffffff);
        int y = 10;
        int offset = 0;
        for (int i = 0; i < 8; i++)
        {
            graphics.drawSubstring(aboutText,offset,aboutLineLengths[i],5,y,Graphics.LEFT|Graphics.TOP);
            y+=13;
            offset+=aboutLineLengths[i];
        }
					
        drawRightSoftKey(graphics,"返回",0xffffff);
    }            

    private void fillScreen(Graphics g, int color) {
            g.setColor(color);
            g.fillRect(0,0,GameCanvas.screenWidth,GameCanvas.screenHeight);
    }

	 /**
	 * For paint overlay frames like transitions, dialogs, info....
	 @param g Graphics context
	 */
    public void paintOverlay(Graphics g) {
    }
        

	 /**
	 * paint each frame according to state
	 */
    public void paint(Graphics graphics) {
        // Fetched once on the first paint and then reused for every fillQuad call.
        if (directGraphics == null)            
               directGraphics = DirectUtils.getDirectGraphics(graphics);
        graphics.setFont(font);
		int y;
        switch (state) {
            case 0: //intro
                graphics.drawImage(coverImage,0,0,Graphics.TOP | Graphics.LEFT);                	            
                y=80;
                if(frame<4)
                {
                	graphics.setColor(0);
	            	// The prompt is drawn four times in black one pixel off in each direction and
	            	// then in white, which outlines the text.
	            	graphics.drawString("按任意键开始",(GameCanvas.screenWidth >> 1)-1,y,Graphics.HCENTER | Graphics.TOP);
	            	graphics.drawString("按任意键开始",(GameCanvas.screenWidth >> 1)+1,y,Graphics.HCENTER | Graphics.TOP);
	            	graphics.drawString("按任意键开始",(GameCanvas.screenWidth >> 1),y+1,Graphics.HCENTER | Graphics.TOP);
	            	graphics.drawString("按任意键开始",(GameCanvas.screenWidth >> 1),y-1,Graphics.HCENTER | Graphics.TOP);
	            	graphics.setColor(0xffffff);
	            	graphics.drawString("按任意键开始",(GameCanvas.screenWidth >> 1),y,Graphics.HCENTER | Graphics.TOP);
                }
                graphics.setColor(0);
                graphics.drawString("乐玩站", (GameCanvas.screenWidth >> 1)+1, 103, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("www.lewan.example", (GameCanvas.screenWidth >> 1)+1, 117, Graphics.HCENTER | Graphics.TOP);
                graphics.setColor(0xffffff);
                graphics.drawString("乐玩站", (GameCanvas.screenWidth >> 1), 102, Graphics.HCENTER | Graphics.TOP);
                graphics.drawString("www.lewan.example", (GameCanvas.screenWidth >> 1), 116, Graphics.HCENTER | Graphics.TOP);
                break;
	    case 60: //logo
                    fillScreen(graphics,0xFFFFFF);
                    graphics.drawImage(logoImage1,5,5,Graphics.TOP | Graphics.LEFT);
                    break;
	    case 61: //logo
                    fillScreen(graphics,0xFFFFFF);
                    graphics.drawImage(logoImage1,5,5,Graphics.TOP | Graphics.LEFT);
                    if(subState==0)
                    {
                        // Slides in from off-screen left: at frame 0 the logo is fully left of x=0
                        // and each frame moves it 26 pixels right.
                        graphics.drawImage(logoImage2,frame*26-logoImage2.getWidth(),78,Graphics.TOP|Graphics.LEFT);	                    
                    }else
                    {
                        // Second slide moves the logo one pixel left per frame from 130 minus its
                        // width, ending 5 pixels left of that, where state 62 draws it.
                        graphics.drawImage(logoImage2,130-logoImage2.getWidth()-frame,78,Graphics.TOP|Graphics.LEFT);	                    	                    	
                    }
                    break;
	    case 62: //logo
                    fillScreen(graphics,0xFFFFFF);
                    graphics.drawImage(logoImage1,5,5,Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(logoImage2,130-logoImage2.getWidth()-5,78,Graphics.TOP|Graphics.LEFT);
                    break;
            
            case 1: //Menu
                graphics.drawImage(coverImage,0,0,Graphics.TOP|Graphics.LEFT);

                drawMainMenu(graphics);                
                break;
                
            case 2:
               drawSeatChoice(graphics);
                break;

            case 3: //About Screen                
                drawAboutScreen(graphics);
                break;
                        
            case 4: //Help 
                drawHelpPage(graphics);
                break;
            case 14://play
            	drawTable(graphics);                
                
                // The bubble appears over the current seat's anchor only while both a cell is set
                // and time remains, and the timer counts down per paint, not per tick.
                if(bubbleValue>=0&&bubbleTimer>0)
                {
                	bubbleSprite.drawCell(graphics,(seatPositions[seat]>>16)+2,(seatPositions[seat]&0xffff)-7,bubbleValue,0);
                	bubbleTimer--;
                }
                
                // Order matters: the table first, then hand, played piles, hint bar and finally
                // the cursor on top.
                drawHand(graphics);
                drawPiles(graphics);
                drawHintBar(graphics);
                drawCursor(graphics);
                break;                
            case 9:
            	drawGameOver(graphics);
                break;         	
            case 12:
            	drawTable(graphics);
				drawHand(graphics);
                drawHintBar(graphics);
            	break;        		
            case 19:
            	
            	drawTable(graphics);  
            	drawSettingsMenu(graphics);
            	break;     
            case 20:
            	drawTable(graphics); 
                // Quit confirmation draws over the table with a translucent box and the soft-key
                // bar.
                fillQuad((GameCanvas.screenWidth >> 1) - 45, 49, 90, 20, 0x904f6cf6);
            	graphics.setColor(0xffffff);
            	graphics.drawRoundRect((GameCanvas.screenWidth >> 1) - 44, 50, 87, 17,2,2);
                graphics.drawString("要退出吗？",(GameCanvas.screenWidth >> 1) , 53, Graphics.HCENTER | Graphics.TOP);               
            	graphics.setColor(0x1372ED);
            	graphics.fillRect(0,buttonBarY,GameCanvas.screenWidth,buttonBarHeight);
            	drawLeftSoftKey(graphics,"确定",0xffffff);                                                	
				drawRightSoftKey(graphics,"返回",0xffffff);                                                	
            	break;
           case 21:                
           	    
           	   drawTable(graphics); 
               // Pass confirmation; the box is 20 pixels wider than the quit box to fit its text.
               fillQuad((GameCanvas.screenWidth >> 1) - 55, 49, 110, 20, 0x904f6cf6);
           	   graphics.setColor(0xffffff);
           	   graphics.drawRoundRect((GameCanvas.screenWidth >> 1) - 54, 50, 107, 17,2,2);
               graphics.drawString("要PASS吗？",(GameCanvas.screenWidth >> 1) , 53, Graphics.HCENTER | Graphics.TOP);               
           	   graphics.setColor(0x1372ED);
           	   graphics.fillRect(0,buttonBarY,GameCanvas.screenWidth,buttonBarHeight);
           	   drawLeftSoftKey(graphics,"确定",0xffffff);                                                	
				   drawRightSoftKey(graphics,"取消",0xffffff);                                                	
           	   break;                             
	        case 23:
                    drawRoundResult(graphics);
                    break;
            default:
        }                
    }
    
    private void drawLeftSoftKey(Graphics g,String str,int color)
	{
    	g.setColor(color);
    	// Soft-key labels sit 14 pixels above the bottom, inside the button bar.
    	g.drawString(str,6,GameCanvas.screenHeight-14,Graphics.TOP|Graphics.LEFT);    	    	    	    	
	}


    private void drawRightSoftKey(Graphics g,String str,int color)
	{
    	g.setColor(color);
    	g.drawString(str,GameCanvas.screenWidth-6,GameCanvas.screenHeight-14,Graphics.TOP|Graphics.RIGHT);    	    	    	    	
	}
                
    private void drawSettingsMenu(Graphics graphics) {
        
        int y = 23;
        int x=GameCanvas.screenWidth>>1;
        int offset = 0;        
        int menuHeight=60;  
        int menuWidth=60;
        
        // Translucent backdrop one pixel larger than the outline on each side; the rows start at
        // y=23 and step 14 pixels.
        fillQuad((GameCanvas.screenWidth >> 1) - (menuWidth>>1)-1, y-7, menuWidth+2, menuHeight+3, 0x904f6cf6);
	   	graphics.setColor(0x69f551);
                
        graphics.drawRoundRect((GameCanvas.screenWidth >> 1) - (menuWidth>>1), y-6, menuWidth-1, menuHeight,2,2);
        for (int i = 0; i < 4; i++) {
	    	graphics.setColor(0xf0f0fa); 
	        // Default label offset is i*4; mute and vibration-off states swap in the alternate
	        // labels at 16 and 20.
	        offset = i << 2; 			  		
	        switch (i) {
	            case 1:
		            if(SoundPlayer.volume==0)
		            	offset = 16;
	            	break;
	            case 3:
		            if(!GameCanvas.vibrateEnabled)
		            	offset=20;
	            	break;
	        }
	        // The highlighted row is drawn in yellow instead of the default colour.
	        if(menuCursor==i)
	        	graphics.setColor(0xf4fc08);
	        	            
            graphics.drawSubstring(settingsLabels, offset, 4, x  , y , Graphics.HCENTER | Graphics.TOP);                                
            y+=14;
        }               
    }

	private void drawMainMenu(Graphics graphics) {
        int y = 70;
        int menuWidth=60;
        int menuHeight=68;
        // Menu backdrop is 60 by 68 pixels, centred, starting 6 pixels above the first item.
        fillQuad((GameCanvas.screenWidth >> 1) - (menuWidth>>1), y-6, menuWidth, menuHeight, 0xa0041247);
    	
        graphics.setColor(0xa0a0a0);
        graphics.drawRoundRect((GameCanvas.screenWidth >> 1) - (menuWidth>>1), y-6, menuWidth, menuHeight, 2 ,2);
        for (int i = 0; i < 4; i++) {

        	graphics.setColor(0xffffff);
        	   	            	                	                            	
            if(menuCursor==i)
            	graphics.setColor(0xffff00);                      	
        	   	            
            graphics.drawSubstring(menuLabels, i << 2, 4, (GameCanvas.screenWidth >> 1) , y, Graphics.HCENTER | Graphics.TOP);                                
            y+=14;
        }               	                              
	}
        
    private void drawHelpPage(Graphics graphics) {
        graphics.setColor(0x775511); //border outer
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        graphics.setColor(0x000000); //border
        graphics.drawRect(2, 2, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 5);

        graphics.setColor(0x553311); //border
        graphics.drawRect(0, 0, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1);

        graphics.setColor(0x775511); //border inner
        graphics.drawRect(1, 1, GameCanvas.screenWidth - 3, GameCanvas.screenHeight - 3);


        //8 lines
		if(pageIndex>0)
		{
            graphics.setColor(0x553311); //Prev page
            graphics.drawString("<", 2, 60, Graphics.LEFT | Graphics.TOP);
            graphics.drawString("<", 4, 60, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0x000000); //Prev page
            graphics.drawString("<", 3, 60, Graphics.LEFT | Graphics.TOP);
		}
        
		if(pageIndex<pageCount-1)
		{                        
            graphics.setColor(0x553311); //Next page
            graphics.drawString(">", 120, 60, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(">", 118, 60, Graphics.LEFT | Graphics.TOP);
            graphics.setColor(0x000000); //Next page
            graphics.drawString(">", 119, 60, Graphics.LEFT | Graphics.TOP);
		}
        int y = 13;
        graphics.setColor(0xffffff);
        // First help line of the page; the loop stops after 8 lines or at the end of the text, so
        // the last page may be short.
        int line = pageIndex * linesPerPage;
        for (int j = 0; j < linesPerPage&&line<helpLineCount; j++, line++) {
            graphics.drawString(helpText.getString(line), 10, y, Graphics.LEFT|Graphics.TOP);
            y += 12;
        }
        graphics.drawString("("+(pageIndex+1)+"/"+pageCount+")", (GameCanvas.screenWidth >> 1), GameCanvas.screenHeight-14, Graphics.TOP | Graphics.HCENTER);
        drawRightSoftKey(graphics,"返回",0xffffff);                                                	                        
    }

	/**
	 * Help paging: right moves forward, left back, each clamped to 0..pageCount-1, and the right
	 * soft key leaves to returnState.
	 */
	private void handleHelpKey(int mKey) {
        switch (mKey) {
            case -7: //Right key release
                setPendingState(returnState);
                break;
            case -4:
            case Canvas.KEY_NUM6:
                pageIndex++;
                if (pageIndex >= pageCount)
                    pageIndex = pageCount - 1;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                pageIndex--;
                if (pageIndex < 0) pageIndex = 0;
                break;
            default:
        }    
    }
    
    //----------------------------------------------------
            
    private void dealNextCard() {
            if(countdown<=12)
            {
                        table.encodedHand[table.handIndices[countdown]] = table.previousHand[table.handIndices[countdown]];
                        table.dealRemaining();
						if(table.leaderSeat==-1)
						{
							// Asks for the first leader after each reveal until one is found; at
							// that point the phase switches to the leader announcement and the
							// turn starts at that seat.
							table.findLeader();
							if(table.leaderSeat!=-1)
							{
								setPhase(2);
								seat=table.leaderSeat;
							}	
						}
                        countdown++;
            }
            else
            {                                            
                        setPendingState(16);
                        countdown = 0;
            }
            
    }

    private void restartGame() {		
		// Starts a new round without clearing total scores; only seat choice clears them.
		startGame();
    }

    /**
     * Turn engine for play, advanced one step per call: a computer seat plays once and then waits
     * turnTicks calls, while the human moves the cursor, flags cards and plays or passes.
     */
    private void handlePlayKey(int mKey) {
        if (seat != 0) {
            // computer player's turn
            setPhase(11);
            if (countdown <= 0) {
                countdown = 0;
                // The trick is cleared before playCard so a still-empty trick afterwards means the
                // computer passed, which shows bubble 0 instead of the click.
                table.trick[seat] = 0L;
                table.playCard(seat);
                if (table.trick[seat] != 0L) {
                    clickSound.playOnce();
                } else {
                    showBubble(0);
                }
                // Starts the computer's pause; each following call counts down and nextTurn runs
                // when it reaches 0.
                countdown = turnTicks;
            } else {
                countdown--;
                if (countdown == 0) {
                    countdown = 0;
                    nextTurn();
                }
            }
        } else if (countdown <= 0) {
            countdown = 0;
            // The human's previous trick is cleared each call, so only a successful play below
            // leaves bits in trick[0].
            table.trick[0] = 0L;
            switch (mKey) {
                case -6:
                    setPendingState(19);
                    break;
                case -4:
                case Canvas.KEY_NUM6:
                    // Cursor is not bounded here; drawCursor wraps it into the hand at paint time.
                    cursor++;
                    break;
                case -3:
                case Canvas.KEY_NUM4:
                    cursor--;
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    // A negative encoded value marks a flagged card: 8 clears the flag, 2 sets it,
                    // and the card is drawn raised.
                    if (table.encodedHand[cursor] < 0) {
                        table.encodedHand[cursor] = table.clearFlag(table.encodedHand[cursor]);
                    }
                    break;
                case -1:
                case Canvas.KEY_NUM2:
                    if (table.encodedHand[cursor] >= 0) {
                        table.encodedHand[cursor] = table.setFlag(table.encodedHand[cursor]);
                    }
                    break;
                case Canvas.KEY_NUM5:
                    // Builds trick[0] from the flagged cards; a non-empty trick that
                    // hasWinningCard accepts is played, a rejected one shows phase 9 with an error
                    // sound and vibration.
                    table.decodeHand();
                    if (table.trick[0] != 0L) {
                        if (table.hasWinningCard()) {
                            for (int i = 0; i < 13; i++) {
                                if (table.encodedHand[i] < 0) {
                                    // Played slots are zeroed and compacted so the hand has no
                                    // gaps, and their bits come off the hand mask, which relies on
                                    // trick[0] holding only bits that are set in hands[0].
                                    table.encodedHand[i] = 0;
                                }
                            }
                            table.compactHand();
                            table.hands[0] -= table.trick[0];
                            clickSound.playOnce();
                            // countdown becomes 1, so later calls take the last branch and count
                            // up to turnTicks before nextTurn.
                            countdown++;
                            setPhase(11);
                            // count the cards left in hand and the cards just played
                            byte handCount = 0;
                            byte trickCount = 0;
                            // Counts bits over the 52 card positions; e.g. a hand mask with 10
                            // bits and a trick with 3 give handSizes[0]=10 and trickCounts[0]=3.
                            for (byte bit = 0; bit < 52; bit++) {
                                if ((table.hands[0] >> bit & 1L) > 0L) {
                                    handCount++;
                                }
                                if ((table.trick[0] >> bit & 1L) > 0L) {
                                    trickCount++;
                                }
                            }
                            table.handSizes[0] = handCount;
                            table.trickCounts[0] = trickCount;
                            break;
                        }
                        setPhase(9);
                        frame = 0;
                        table.trick[0] = 0L;
                        errorSound.playOnce();
                        GameCanvas.vibrate(50, 120);
                        break;
                    }
                    // Nothing flagged means a pass, which is refused with phase 10 when the human
                    // must lead, and otherwise asks for confirmation in state 21.
                    if (table.isFirstToPlay(0)) {
                        setPhase(10);
                        frame = 0;
                        table.trick[0] = 0L;
                        errorSound.playOnce();
                        GameCanvas.vibrate(50, 120);
                        return;
                    }
                    setPendingState(21);
                    break;
                default:
                    break;
            }
        } else {
            countdown++;
            if (countdown >= turnTicks) {
                countdown = turnTicks;
                nextTurn();
                countdown = 0;
                return;
            }
        }
    }

    /**
     * Ends the turn: an empty hand mask for the moving seat scores the round and goes to either
     * the final winner screen or the round result, otherwise the turn passes clockwise with a
     * random bubble.
     */
    private void nextTurn() {
        if (table.hands[seat] <= 0L) {
            // current seat has no cards left: the round is over
            table.scoreRound(seat);
            boolean gameOver = false;
            byte winner = -1;
            // Every seat is checked, so when several reach 1000 the highest-numbered one is taken
            // as winner.
            for (byte s = 0; s < 4; s++) {
                if (table.totalScores[s] >= 1000) {
                    gameOver = true;
                    winner = s;
                }
            }
            if (gameOver) {
                seat = winner;
                setPendingState(23);
                return;
            }
            setPendingState(9);
            return;
        }
        seat++;
        // Seats cycle 0,1,2,3,0; coming back to 0 shows the player's-turn phrase.
        seat %= 4;
        if (seat == 0) {
            setPhase(3);
        }
        showBubble(randomInt(1, 4));
    }

    /**
     * Draws the background, each seat's chosen figure at its packed anchor and, for seats 1..3
     * only, a card back with the two-digit count of cards left.
     */
    private void drawTable(Graphics graphics) {
        graphics.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 4; i++) {
            bodySprite.drawCell(graphics, seatPositions[i] >> 16, seatPositions[i] & 0xffff, chosenFigures[i], 0);
            if (i != 0) {
                graphics.drawImage(cardBackImage, seatPositions[i] >> 16, (seatPositions[i] & 0xffff) - 19, Graphics.TOP | Graphics.LEFT);
                digitSprite.drawNumber(graphics, table.handSizes[i], 2, (seatPositions[i] >> 16) + 10, (seatPositions[i] & 0xffff) - 15, Graphics.LEFT | Graphics.TOP, true, -1);
            }
        }
    }
    
    private void drawCursor(Graphics graphics)
    {
        int y = GameCanvas.screenHeight -26;
        // Wraps the free-running cursor: past the last card goes to 0, below 0 goes to the last
        // card.
        if(cursor>=table.handSizes[0]) cursor = 0;
        if(cursor<0) cursor = table.handSizes[0]-1;
        // Cards in the hand are drawn 7 pixels apart starting at x=0, so cursor 3 sits at x=23
        // under the fourth card.
        int x = cursor * 7+2 ;
            iconSprite.drawCell(graphics,x,y,2,0);
    }

    /**
     * Draws the 13 encoded slots left to right, skipping zero slots and suits of 4 or more, and
     * raises flagged (negative) cards by 5 pixels.
     */
    public void drawHand(Graphics graphics) {        
        int x = 0, y = GameCanvas.screenHeight -40;
        for (int i = 0; i < 13; i++) {
           if (table.encodedHand[i] != 0)
           {
                 if (table.getSuit(table.encodedHand[i]) < 4)
                 {
                         if(table.encodedHand[i]<0)
                         	pukeSprite.drawCell(graphics, x, y-5, table.getSuit(table.encodedHand[i]), table.getRank(table.encodedHand[i])-1);
                         else
                         	pukeSprite.drawCell(graphics, x, y, table.getSuit(table.encodedHand[i]), table.getRank(table.encodedHand[i])-1);
                 
                         x += 7;
                 }
           }
         }
    }
    
	private void drawPile(int index, Graphics g)
	{
		int x=0;
		int y=0;
		
		switch (index) {
			case 0:										
					y = 70;										
					// Each pile is centred by shifting left 7 pixels per pair of cards; e.g. seat
					// 1 with 3 cards starts at x=21-7*1=14.
					x = (GameCanvas.screenWidth/2) - 7 - (table.trickCounts[0]>>1)*7;
					break;
			case 1:
					y=45;							 				
					x=21-7*(table.trickCounts[1]>>1);
					break;
			case 2:										
					y = 20;
							
					x=GameCanvas.screenWidth/2-7-7*(table.trickCounts[2]>>1);
					break;
			case 3: 
					y=45;							 				
					x=GameCanvas.screenWidth-28-7*(table.trickCounts[3]>>1);
					break;
		}
		

		// Position is worked out first, but an empty trick draws nothing.
		if (table.trick[index] == 0)
		{
			return;
		}
		
		for (int bit=0; bit<52; bit++)
		{
		   if((table.trick[index]>>bit &1) > 0)
		   {
			   // A bit's suit is bit&3 and its rank bit/4, so bit 9 is drawn as suit 1, rank 2.
			   pukeSprite.drawCell(g, x, y, bit&3, bit/4);
			   x+=7;
		   }
		}
	}	
	
	
	private void drawPiles(Graphics g)
	{
       drawPile(0,g);
	   drawPile(1,g);
       drawPile(2,g);
	   drawPile(3,g);
	}
                
    /**
     * Final winner overlay (state 23): the message depends on the winning seat and the only action
     * is back to the menu.
     */
    private void drawRoundResult(Graphics graphics) {
		drawTable(graphics);	             
		int y=16;                               		
		int width=100;
		int height=60;

        fillQuad((GameCanvas.screenWidth >> 1) - (width>>1), y, width, height, 0x904f6cf6);
		graphics.setColor(0xffffff);
		graphics.drawRoundRect((GameCanvas.screenWidth >> 1) - (width>>1)+1, y+1,width-3,height-2,2,2);
		
        y+=10;
        String resultText = "";
        
        switch(seat)
        {
        	case 0:
        		resultText="恭喜，本家赢了";
                break;
        	case 1:
        		resultText="可惜，下家赢了";
                break;
        	case 2:
        		resultText="可惜，对家赢了";
                break;
        	case 3:
        		resultText="可惜，上家赢了";
                break;
        }
        
        graphics.drawString(resultText,(GameCanvas.screenWidth >> 1), y, Graphics.HCENTER | Graphics.TOP);
		graphics.drawLine((GameCanvas.screenWidth >> 1)-40, y+17,(GameCanvas.screenWidth >> 1)+40,y+17);							
		graphics.setColor(0xFFff00);
        y+=23;
		graphics.drawString("返回主菜单",(GameCanvas.screenWidth >> 1), y, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(0x1372ED);
   		graphics.fillRect(0,buttonBarY,GameCanvas.screenWidth,buttonBarHeight);			
		drawLeftSoftKey(graphics,"确定",0xffffff);                                                	                                                    
    }
	
    /**
     * Round result overlay (state 9): a win or loss line for the human, then round and total
     * scores in the row order seats 0, 2, 3, 1.
     */
    private void drawGameOver(Graphics graphics) {

	 	drawTable(graphics);	                  
		int y=10;                               		
		int width=120;
		int height=102;

        fillQuad((GameCanvas.screenWidth >> 1) - (width>>1), y, width, height, 0x904f6cf6);
		graphics.setColor(0xffffff);
		graphics.drawRoundRect((GameCanvas.screenWidth >> 1) - (width>>1)+1, y+1,width-3,height-2,2,2);
		
        y+=6;
        String resultText = "";
        
        if(seat==0)
        	resultText="恭喜!你赢了";
        else
        	resultText="可惜!你输了";	        
        graphics.drawString(resultText,(GameCanvas.screenWidth >> 1), y, Graphics.HCENTER | Graphics.TOP);
		graphics.drawLine((GameCanvas.screenWidth >> 1)-50, y+17,(GameCanvas.screenWidth >> 1)+50,y+17);
		
        y+=23;
        graphics.drawString("本轮",61,y,Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("总分",101,y,Graphics.HCENTER | Graphics.TOP);
        y+=14;
        graphics.drawString("本家",13,y,Graphics.LEFT | Graphics.TOP);
        graphics.drawString(""+table.roundScores[0],61,y,Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(""+table.totalScores[0], 101, y, Graphics.HCENTER | Graphics.TOP);
        y+=14;
        graphics.drawString("对家",13,y,Graphics.LEFT | Graphics.TOP);
        graphics.drawString(""+table.roundScores[2],61,y,Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(""+table.totalScores[2], 101, y, Graphics.HCENTER | Graphics.TOP);
        y+=14;
        graphics.drawString("上家",13,y,Graphics.LEFT | Graphics.TOP);
        graphics.drawString(""+table.roundScores[3],61,y,Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(""+table.totalScores[3], 101, y, Graphics.HCENTER | Graphics.TOP);
        y+=14;
        graphics.drawString("下家",13,y,Graphics.LEFT | Graphics.TOP);
        graphics.drawString(""+table.roundScores[1],61,y,Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(""+table.totalScores[1], 101, y, Graphics.HCENTER | Graphics.TOP);
		{        
            graphics.setColor(0x1372ED);
            graphics.fillRect(0,buttonBarY,GameCanvas.screenWidth,buttonBarHeight);
            drawLeftSoftKey(graphics,"继续",0xffffff);                	    
		}        
    }
        
	/**
	 * Confirming the round result deals a new round with totals kept.
	 */
	private void handleResultKey(int mKey) {
        switch (mKey) {
            case -6: //left key
            case Canvas.KEY_NUM5:
                restartGame();            		                		                                                        
                break;				
            default:
        }
    }	

	/**
	 * Shows bubble cell bubble over the current seat for the next 20 state-14 paints; -1 hides it.
	 */
	private void showBubble(int bubble) {
		bubbleValue=bubble;
		bubbleTimer=20;			
	}	        

    /**
     * Resets the table and per-round counters, deals, encodes the human hand and archives it so
     * dealNextCard can reveal it card by card, then queues the dealing state.
     */
    private void startGame() {
        table.reset();
		showBubble(-1);
        countdown = 0;
        // No seat moves until dealNextCard finds a leader.
        seat = -1;
		cursor = 0;
        table.deal();
        table.encodeHand();
        table.archiveHand();
        setPendingState(12);
    }				      

	/**
	 * Six figures in two rows of three, 40 pixels apart across and 47 down; the figure under
	 * menuCursor gets a cap that animates through a cycle of five paints.
	 */
	private void drawSeatChoice(Graphics g)
	{
		g.drawImage(bgImage,0,0,Graphics.TOP|Graphics.LEFT);		
		int left=8;
		int y=24;
		int i=0;
		
        fillQuad((GameCanvas.screenWidth >> 1) - 45, 4, 90, 20, 0x904f6cf6);
		g.setColor(0xffffff);
		g.drawRoundRect((GameCanvas.screenWidth >> 1) - 44, 5, 87, 17,2,2);
        g.drawString("选择角色",(GameCanvas.screenWidth >> 1) , 8, Graphics.HCENTER | Graphics.TOP);
		            	            	            
		for(int j=0;j<2;j++)
		{
			int x=left;                                            
			for(int k=0;k<3;k++)
			{
				bodySprite.drawCell(g,x,y,i,0);
                if(i==menuCursor)
                {                	                                            
                	// Cap cell 0 shows for frames 0..2 and cell 1 for frames 3..4; frame advances
                	// on each paint of the selected figure and wraps after 4.
                	if(!(frame>2))
                		capSprite.drawCell(g,x+chooseOffsetX,y+chooseOffsetY,0,0);	                    
                	if((frame>2)&&(frame<=4))
				     	capSprite.drawCell(g,x+chooseOffsetX,y+chooseOffsetY,1,0);
                	frame++;
                	if(frame>4)
                		frame=0;
                	
                	        		
                }
				i++;				
				x+=40;
			}
			y+=47;			
		}		
		g.setColor(0x1372ED);
		g.fillRect(0,buttonBarY,GameCanvas.screenWidth,buttonBarHeight);			
		drawLeftSoftKey(g,"确定",0xffffff);                                                	                                                    
		drawRightSoftKey(g,"返回",0xffffff);                                                	                                                    
	}

	private void handleSeatKey(int mKey)
	{
		switch (mKey)
		{
       		case -7: //Right key release           
            	setPendingState(1);
                break;                                     		
            case -6: //Left key release           
            case Canvas.KEY_NUM5:
                                              							
                    // The player's figure is the highlighted one; the other three seats draw again
                    // until each is unique among all four.
                    chosenFigures[0]=menuCursor;
                    									
					// pick distinct random figures for the other seats
					for(int i=1;i<4;i++)
					{
						boolean ok=false;
						// Retries a random figure in 0..5 until none of the other slots holds it;
						// with 6 figures and 4 seats a free figure always exists.
						while(!ok)
						{
						  ok=true;
						  chosenFigures[i]=(byte) randomInt(0,5);
						  for(int j=0;j<4;j++)
						  {
							 if(i!=j&&chosenFigures[i]==chosenFigures[j])
							 {
								ok=false;
								break;
							 }
						  }
						}
					}                    					
					// A fresh game from seat choice starts total scores from zero, unlike
					// restartGame.
					table.clearTotalScores();
					startGame();        	    			    	                    		
                break;
            case -4: // RIGHT KEY
            case Canvas.KEY_NUM6: 	
            	menuCursor++;
            	// Left and right wrap through 0..5 across the rows.
            	if(menuCursor>5)
            		menuCursor=0;

            	clickSound.playOnce();                
            	break;                        		
            case -3: // LEFT KEY
            case Canvas.KEY_NUM4: 		        
            	menuCursor--;
            	if(menuCursor<0)
            		menuCursor=5;
            	clickSound.playOnce();                 	
            	break;                    	
            case -2: // DOWN KEY
            case -1: // UP KEY
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM8: 
                // Adding 3 modulo 6 jumps to the same column in the other row, so up and down both
                // toggle rows; e.g. 4 becomes 1.
                menuCursor+=3;                        	
                menuCursor%=6;   
                clickSound.playOnce();                		
                break;
			default:
		}
	}

	/**
	 * Counts ticks in the current phase and, after more than 20, moves to that phase's successor
	 * from phaseEnds; a negative phase stops the timer.
	 */
	private void tickPhase()
	{
		if(phase<0) return;
		phaseTimer++;
		if(phaseTimer>20)
			setPhase(phaseEnds[phase]);
	}
	    
	/**
	 * Entering any phase drops the old inserts and restarts the phase timer.
	 */
	public void setPhase(int p)
	{
		clearInserts();
		phase = p;
		phaseTimer = 0;
	}
	    
	public void clearInserts()
	{
		insertText.delete(0,insertText.length());
		// Both the packed lengths and the piece count go back to zero with the buffer so the next
		// append starts at nibble 0.
		insertLengths = insertCount = 0;
	}

	public void appendInsert(String s)
	{
		int start = insertText.length();
		insertText.append(s);
		int end = insertText.length();
		// Stores the new piece's length in the next 4-bit slot: appending a 2-character name to an
		// empty buffer gives 2, and a following 4-character word adds 4<<4, giving 66.
		insertLengths += (end-start) << (insertCount<<2);
		insertCount++;
	}

	/**
	 * Draws the phase phrase centred in the bottom bar; a phrase with inserts is drawn piece by
	 * piece, each phrase piece followed by the next insert piece while any remain.
	 */
	private void drawHintBar(Graphics g)
	{
		g.setColor(0x1372ED);
		g.fillRect(0,buttonBarY,GameCanvas.screenWidth,buttonBarHeight);
		g.setColor(0xffffff);
		// When the mask equals the character count, the mask holds a single piece covering the
		// whole phrase, so it is drawn in one call.
		if(textMask[phase]==textCount[phase])
		{
		  g.drawSubstring("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...",textStart[phase],textCount[phase], (GameCanvas.screenWidth >> 1) , GameCanvas.screenHeight -14, Graphics.HCENTER | Graphics.TOP);
		  return;
		}
		int y = GameCanvas.screenHeight -14;
		int s = textStart[phase];
		int c = textCount[phase];
		int wl = font.substringWidth("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...",s,c);
		int wb = font.stringWidth(insertText.toString());
		// Centres the combined width of phrase and inserts.
		int x = (GameCanvas.screenWidth - (wl+wb))>>1;
		int lengths = insertLengths;
		int offset = 0;
		// text pieces and score pieces alternate, each length packed in 4 bits
		for(int h = textMask[phase];h>0;h>>=4)
		{
		  // With mask 0x24 this draws 4 phrase characters, then the first insert, then the next 2
		  // phrase characters.
		  g.drawSubstring("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...",s,h&0xF,x,y,Graphics.TOP|Graphics.LEFT);
		  x += font.substringWidth("正在发牌本轮  先出牌轮到你出牌了按 5  按4/6移动光标按 2 选择牌按 8 取消选择左软键 菜单不能出此牌当前不能pass请稍候...",s,h&0xF);
		  s += h&0xF;
		  // Inserts are consumed one nibble at a time; once lengths runs out only phrase pieces
		  // remain.
		  if(lengths>0)
		  {
			  g.drawSubstring(insertText.toString(),offset,lengths&0xF,x,y,Graphics.TOP|Graphics.LEFT);
			  x += font.substringWidth(insertText.toString(),offset,(lengths&0xF));
			  offset += (lengths&0xF);
			  lengths>>=4;
		  }
		}
	}

	/**
	 * Reads 12 six-byte phase records from the /dlg resource, each a byte count, a byte next
	 * phase, a short piece mask and a short start offset, into the four parallel phase arrays.
	 */
	private void loadDialogData() { 
        //Store dialog phrases
        DataInputStream dis = null;
        try{
            dis = new DataInputStream("".getClass().getResourceAsStream("/dlg"));
            int i;

            textMask = new short[12];
    		textStart = new short[12];
			textCount = new byte[12];
			phaseEnds = new byte[12];

            for(i=0;i<12;i++)
            {
            	textCount[i] = dis.readByte();
            	phaseEnds[i] = dis.readByte();
            	textMask[i] = dis.readShort();
            	textStart[i] = dis.readShort();
    	    }
    	}
    	catch(Exception ex) { }
       
    	try{
        	// Closed in its own try so a failure to close does not escape either.
        	dis.close();
    	}
    	catch(Exception ex) { }
    	dis = null;
    }
}
