/*
 * Runs the game's front end as one state machine keyed by the integer menuState. init sets up SMS
 * pricing, wraps all menu texts and picks the first screen. setMenuState does the entry work for
 * each state and rebuilds the item list; updateMenu reads the KeyState flags once per frame and
 * moves between states; paint draws whatever screen menuState names. Menu items live in menuItems
 * as id/label pairs, and an item's id is often the number of the next state. Story, free and
 * challenge play pass through SMS payment screens (states 1200 and 1201), whose sent-message and
 * play counts persist in small record stores through saveCount and loadCount.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameMenu 
{
	// Menu state handling, SMS payment screens and persistent counters.
    private static int menuState = 0;
    /**
     * Loading percentage written by setProgress; paint clamps it to 100 when drawing state 12.
     */
    public static int progress = 0;
    /**
     * Index of the highlighted label in the current list, not an item id; moveSelection wraps it
     * between 0 and maxMenuIndex.
     */
    private static int menuCursor = 0;
    /**
     * Last valid cursor index, (menuItems.size() - 1) >> 1, recomputed by buildMenu on every state
     * change; it is -1 for an empty list.
     */
    private static int maxMenuIndex = 0;
    /**
     * Vertical offset for scrolling text panels; every state change resets it to 0, and
     * scrollByInput moves it half a line per key press.
     */
    private static int scrollOffset = 0;
    /**
     * Column of the on-screen keyboard in name entry, clamped to 0..5 by updateTextInput.
     */
    private static int inputCol = 0;
    /**
     * Row of the on-screen keyboard, clamped to 0..keyRowCount-1; on the last row of keyRows the
     * final two columns mean delete and space.
     */
    private static int inputRow = 0;
    /**
     * Name being typed in state 9; it starts from AppConfig.playerName, and updateTextInput stops
     * appending at 9 characters.
     */
    private static String inputText = null;
    private static String[] soundPromptLines = null;
    private static String[] newStoryLines = null;
    private static String[] promptLines = null;
    private static String[] modesHelpLines = null;
    private static String[] controlsHelpLines = null;
    private static String[] pageLines = null;
    /**
     * Story pages indexed by fighter (4) and story step (7), wrapped once in init from consecutive
     * string ids.
     */
    private static String[][][] storyTexts = new String[4][7][];
    /**
     * One wrapped ending text per fighter, drawn in state 1003 and indexed by fighterOneId.
     */
    private static String[][] endingTexts = new String[4][];
    /**
     * Wrapped hint texts; they are narrower than menu texts because tipMargin is taken off both
     * sides of the screen.
     */
    public static String[][] tipTexts = new String[14][];
    private static String[] menu1001Lines = null;
    private static String[] menu8Lines = null;
    private static String[] menu7Lines = null;
    private static String[] menu26Lines = null;
    private static String[] menu27Lines = null;
    private static String[] menu15Lines = null;
    private static String[] menu28Lines = null;
    private static String[] menu29Lines = null;
    private static String[] menu16Lines = null;
    private static String[] menu30Lines = null;

    /**
     * When true, the state 2 dialog works from sessionInfo rather than from the update link, and
     * entering state 2 reloads sessionInfo.
     */
    public static boolean hasSession = false;
    /**
     * Session strings: index 1 becomes the dialog text, indexes 2 and 3 are the SMS target and
     * message prefix used by updateDialog, and 0, 4 and 5 go into StringTable.table.
     */
    public static String[] sessionInfo = null;

    /**
     * Current menu as alternating entries: an Integer id at each even index and its String label
     * at the following odd index; the build methods refill it in place.
     */
    private static Vector menuItems = null;
    public static boolean vibrationAvailable;
    /**
     * Score table in use (0, 1 or 2, in the order of the mode labels 14, 15, 16); states 32 to 34
     * set it, and so does the ending screen.
     */
    public static int recordMode;
    /**
     * String id used as the title of the score screens; it is always set together with recordMode.
     */
    public static int modeTitleId;
    /**
     * Set on every frame of name entry, so the score screens that follow lead back toward the main
     * menu instead of the table menu; leaving state 6 with the soft key clears it.
     */
    public static boolean fromNameEntry = false;
    /**
     * True from entering pause (state 11) until the match is resumed or quit; while it is set,
     * settings and help return to state 11, and the difficulty item has no effect.
     */
    private static boolean inPauseMenu = false;
    /**
     * State that state 36 goes back to when the soft key is pressed.
     */
    private static int returnState;
    /**
     * Mode item chosen last (18, 19 or 20); the payment states switch on it to pick the payment,
     * counters and codes.
     */
    public static int lastMenuItem = 0;
    
    // 支付信息
    public static PayResult priceInfoA; 	// 剧情模式
    /**
     * Product name of payment A, used in the story payment text.
     */
    public static String priceText; 
    /**
     * Unit price of payment A; the value 1 adds a free first message to the count.
     */
    public static int priceType;
    public static int sentCount; 			// 当前已发送的免费短信条数+计费短信条数
    /**
     * When priceType is 1 this is messageCount + 1, because the first message sent is the free
     * one.
     */
    public static int maxCount; 			// 当前关已经收费的最多次数
    /**
     * Counts only paid messages: both branches in init give unitPrice * messageCount.
     */
    public static int totalCost; 			// 本关所收取费用
    public static String dialogText; 		// 显示用内容
    public static String[] wrappedLines; 	// 按行显示的内容
    /**
     * The 1200 screen switches this between the free and paid codes of payment A; 1201 resends
     * whatever it holds.
     */
    public static String sendCode1; 		// 发送的代码
    public static String sendParam1; 		// 发送的内容

    /**
     * Payment B counterparts of the story fields, used when lastMenuItem is 19 and persisted under
     * nowNum1.
     */
    public static String priceName2; 		
    public static PayResult priceInfoB; 	// 自由模式
    public static int priceType2; 
    public static int sentCount1; 
    public static int maxCount1; 
    public static int totalCost1;
    public static String sendCode1b; 
    public static String sendParam1b; 
    
    public static PayResult priceInfoC;		// 挑战模式
    /**
     * Payment C counterparts, used when lastMenuItem is 20 and persisted under nowNum2.
     */
    public static String priceName3; 
    public static int priceType3; 
    public static int sentCount2; 
    public static int maxCount2; 
    public static int totalCost2; 
    public static String sendCode3; 
    public static String sendParam3;
    /**
     * Set to 1 only around a payment SMS call; while it is nonzero, paint draws a different single
     * message in state 1200.
     */
    public static int sendBusy = 0; 		//短信正在发送状态
    /**
     * Challenge rounds started, persisted under tiaozhanNum and reloaded at the challenge payment
     * check.
     */
    public static int tiaozhanCount = 0; 	// 挑战标记
    public static int wanCount = 0; 
    /**
     * Story rounds started, persisted under gushiNum; once it is at least 1, an unpaid new story
     * is sent to the payment screen.
     */
    public static int gushiCount = 0; 

	// 默认字体
    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Runs once before any updateMenu or paint call: it loads the three payments and their
	 * persisted send counts, builds the first item list, loads renderer images and layout, wraps
	 * every fixed text, and enters the first state.
	 */
	public static void init()
	{
		// 剧情模式支付相关
		priceInfoA = PayCodeResolver.createPayment("146","002",null,null,"2");
    	priceText = priceInfoA.productName;
    	priceType = priceInfoA.unitPrice;
    	// Example: messageCount 2 with unitPrice 1 gives maxCount 3 (one free and two paid) and
    	// totalCost 2, while unitPrice 2 with messageCount 2 gives maxCount 2 and totalCost 4.
    	if(priceType==1)
    	{
    		maxCount = priceInfoA.messageCount +1;
    		totalCost = priceType * (maxCount-1);
    	}
    	else
    	{
    		maxCount = priceInfoA.messageCount;
    		totalCost = priceType * maxCount;
    	}
    	
    	sendCode1 = priceInfoA.code;
    	sendParam1 = priceInfoA.content;
    	// Restores how many story messages were already sent, so a half-finished payment resumes
    	// after a restart; a new store gives 0.
    	sentCount = loadCount("nowNum", 0);
    	System.out.println("nowNum===="+sentCount);
    	
    	// 自由模式支付相关
    	
    	priceInfoB = PayCodeResolver.createPayment("146","002",null,null,"2");
    	priceName2 = priceInfoB.productName;
    	priceType2 = priceInfoB.unitPrice;
    	if(priceType2==1)
    	{
    		maxCount1 = priceInfoB.messageCount +1;
    		totalCost1 = priceType2 * (maxCount1-1);
    	}
    	else
    	{
    		maxCount1 = priceInfoB.messageCount;
    		totalCost1 = priceType2 * maxCount1;
    	}
    	
    	sendCode1b = priceInfoB.code;
    	sendParam1b = priceInfoB.content;
    	sentCount1 = loadCount("nowNum1", 0);
    	System.out.println("nowNum1===="+sentCount1);
    	
    	//挑战模式相关
    	
    	priceInfoC = PayCodeResolver.createPayment("146","002",null,null,"2");
    	priceName3 = priceInfoC.productName;
    	priceType3 = priceInfoC.unitPrice;
    	if(priceType3==1)
    	{
    		maxCount2 = priceInfoC.messageCount +1;
    		totalCost2 = priceType3 * (maxCount2-1);
    	}
    	else
    	{
    		maxCount2 = priceInfoC.messageCount;
    		totalCost2 = priceType3 * maxCount2;
    	}
    	
    	sendCode3 = priceInfoC.code;
    	sendParam3 = priceInfoC.content;
    	sentCount2 = loadCount("nowNum2", 0);
    	System.out.println("nowNum2===="+sentCount2);
		// Load menu texts
        menuItems = new Vector();
        // The main menu is built here, before any state is entered; the state 35 redirect later
        // reaches state 0 without rebuilding, so this list is the one shown there.
        buildMenu(0);
        // Wrapping below measures with the active font, so it must be set first, and computeLayout
        // must run before menuWidth is read.
        BitmapFont.setActiveFont(GameController.secondaryFont);
        GameMenuRenderer.loadImages();
        GameMenuRenderer.computeLayout();
        promptLines = BitmapFont.wrapTextById(0x15, '|', GameMenuRenderer.menuWidth);
        soundPromptLines = BitmapFont.wrapTextById(0x16, '|', GameMenuRenderer.menuWidth);
        newStoryLines = BitmapFont.wrapTextById(0x3f, '|', GameMenuRenderer.menuWidth);
        modesHelpLines = BitmapFont.wrapTextById(0x17, '|', GameMenuRenderer.menuWidth);
        controlsHelpLines = BitmapFont.wrapTextById(0x25, '|', GameMenuRenderer.menuWidth);
        menu1001Lines = BitmapFont.wrapTextById(0x7d0, '|', GameMenuRenderer.menuWidth);
        menu8Lines = BitmapFont.wrapTextById(0x1388, '|', GameMenuRenderer.menuWidth);
        menu7Lines = BitmapFont.wrapTextById(0x138f, '|', GameMenuRenderer.menuWidth);
        menu27Lines = BitmapFont.wrapTextById(0x138e, '|', GameMenuRenderer.menuWidth);
        menu15Lines = BitmapFont.wrapTextById(0x4b, '|', GameMenuRenderer.menuWidth);
        menu28Lines = BitmapFont.wrapTextById(0x48, '|', GameMenuRenderer.menuWidth);
        menu16Lines = BitmapFont.wrapTextById(0x4c, '|', GameMenuRenderer.menuWidth);
        menu30Lines = BitmapFont.wrapTextById(0x4e, '|', GameMenuRenderer.menuWidth);
        int i;
        // storyTexts[i][j] reads string id 0xbb8 + i*7 + j, so fighter 2, step 3 reads id 0xbb8 +
        // 17.
        for(i = 0; i < storyTexts.length; i++)
        {
	        
            for(int j = 0; j < storyTexts[i].length; j++)
            {
                storyTexts[i][j] = BitmapFont.wrapText(StringTable.getText(0xbb8 + j + i * 7), '|', GameMenuRenderer.menuWidth);
            }

        }

        for(i = 0; i < endingTexts.length; i++)
            endingTexts[i] = BitmapFont.wrapText(StringTable.getText(0xfa0 + i), '|', GameMenuRenderer.menuWidth);

        // Tips wrap to the screen width minus tipMargin on each side, not to menuWidth.
        for(i = 0; i < tipTexts.length; i++)
            tipTexts[i] = BitmapFont.wrapText(StringTable.getText(0x44c + i), '|', GameCanvas.screenWidth - GameMenuRenderer.tipMargin * 2);

        inputText = AppConfig.playerName;
        // The first screen depends on this check: if it passes the game goes to state 30,
        // otherwise to 35, which runs readLicenseCode and forwards to the sound prompt or the main
        // menu.
        boolean flag = SaveStore.checkLicense(StringTable.table, new String(PackageReader.header), GameController.layoutHeight);
        if(flag)
            setMenuState(30);
        else
            setMenuState(35);
	}
	/**
     * Sets the menu state and performs state-specific initialization.
     * @param state new menu state identifier
     */
	public static void setMenuState(int state)
	{
		// Entering the state that is already current does nothing, so the entry work and the list
		// rebuild are not repeated.
		if(state == menuState)
        {
            return;
        } else
        {
        	
        	// The previous state is kept so the cursor can land on the item leading back to it,
        	// and so the selection states can tell whether they were entered from 1007.
        	int prevState = menuState;
        	// Every new state starts with the keyboard cursor, text scroll and item scroll at
        	// their origins.
        	inputRow = 0;
        	inputCol = 0;
        	menuState = state;
        	scrollOffset = 0;
        	GameMenuRenderer.resetItemScroll();
        	System.out.println("menuState===="+menuState);
        	// Some cases change menuState again; 32 to 34 also rewrite the local state, so the
        	// list and music chosen afterward are those of state 4.
        	switch(menuState)
	        {
	            default:
	                break;

	            case 2: 
	                // flag stays true only when every resultFlags entry is 0 or less; any positive
	                // entry turns off the default update link.
	                boolean flag = true;
	                for(int j = 0; j < GameController.resultFlags.length; j++)
	                {
	                    if(GameController.resultFlags[j] <= 0)
	                        continue;
	                    flag = false;
	                    break;
	                }

	                if(!flag)
	                    GameController.useWapDefault = false;
	                // With a session, the dialog text and table entries come from freshly loaded
	                // session strings; if loading returns null, promptLines keeps the text wrapped
	                // in init.
	                if(hasSession)
	                {
	                    sessionInfo = AppConfig.loadSessionInfo(GameController.titleText, GameController.layoutHeight, GameController.soundAvailable);
	                    if(sessionInfo != null)
	                    {
	                        promptLines = BitmapFont.wrapText(sessionInfo[1], '|', GameMenuRenderer.menuWidth);
	                        StringTable.table.put("", sessionInfo[0]);
	                        StringTable.table.put("", sessionInfo[4]);
	                        if(SmsSender.isAvailable())
	                            StringTable.table.put("", sessionInfo[5]);
	                    }
	                }
	                break;

	            case 6: 
	                // The score page is rewrapped for the current recordMode each time the table
	                // is shown, so new scores appear.
	                pageLines = BitmapFont.wrapText(AppConfig.getPageText(recordMode), '|', GameMenuRenderer.menuWidth);
	                break;

	            case 11: 
	                // Marks pause, so settings and help return to state 11 and settings leaves
	                // difficulty alone.
	                inPauseMenu = true;
	                break;

	            case 26:
	                menu26Lines = BitmapFont.wrapText(AppConfig.getRankingText(), '|', GameMenuRenderer.menuWidth);
	                break;

	            case 29:
	                if(GameController.friendSmsSent)
	                    menu29Lines = BitmapFont.wrapText(StringTable.getText(0x49), '|', GameMenuRenderer.menuWidth);
	                else
	                    menu29Lines = BitmapFont.wrapText(StringTable.getText(0x4a), '|', GameMenuRenderer.menuWidth);
	                break;

	            case 32:
	                // Score menu items 32, 33 and 34 act as states: each chooses a table and its
	                // title and then becomes state 4.
	                modeTitleId = 14;
	                recordMode = 0;
	                menuState = 4;
	                state = menuState;
	                break;

	            case 33:
	                modeTitleId = 15;
	                recordMode = 1;
	                menuState = 4;
	                state = menuState;
	                break;

	            case 34:
	                modeTitleId = 16;
	                recordMode = 2;
	                menuState = 4;
	                state = menuState;
	                break;

	            case 35: 
	                GameController.resultFlags[4] = readLicenseCode(Main.instance, StringTable.table, new String(PackageReader.header), GameController.layoutHeight);
	                // Here the local state stays 35, so buildMenu and playStateMusic see 35: the
	                // item list stays as init left it and no track starts.
	                menuState = RuntimeFlags.soundSupported ? 3 : 0;
	                break;

	            case 1000: 
	            case 1002: 
	            case 1006: 
	            case 1009:
	                // Coming back from the story text (1007) keeps the current fighter pick; any
	                // other entry restarts the selection.
	                if(prevState != 1007)
	                    GameScene.startSelection();
					break;
	
	            case 1003: 
	                try
	                {
	                    // If the image cannot be read, endingImage keeps its earlier value; paint
	                    // skips the image when it is null.
	                    Image image = Image.createImage("/images/final.png");
	                    GameController.endingImage = new SpriteFrame(0, 0, image.getWidth(), image.getHeight(), image);
	                }
	                catch(IOException ioexception)
	                {
	                }
	                break;
	        }
            // Order matters: the new list must exist before indexOfItem looks up the previous
            // state in it.
            buildMenu(state);
            playStateMusic(state);
            // indexOf gives -1 for an absent id, and -1/2 is 0 in Java, so the cursor falls back
            // to the first item; leaving settings (1) for the main menu puts it on the settings
            // item.
            menuCursor = indexOfItem(prevState);
            // Clears every key flag so the press that caused the change is not read again by the
            // new state.
            KeyState.clearKeys();
        }
	}
	
	public static int getMenuState()
	{
		return menuState;
	}
	/**
	 * When sound is supported, starts a track by state (0, 6 and 12 use track 0; 9 and 1003 use 3;
	 * 13 and the selection states use 2; 1001, 1007 and 1008 use 1) and returns true. 36 counts as
	 * known but starts nothing. Any other state, or no sound support, returns false and leaves the
	 * music alone.
	 */
	public static boolean playStateMusic(int state)
	{
		boolean played = false;
        if(RuntimeFlags.soundSupported)
        {
            switch(state)
            {
            case 0: // '\0'
            case 6: // '\006'
            case 12: // '\f'
            	GameController.playMusicTrack(0, -1);
                break;

            case 9: // '\t'
            case 1003:
            	GameController.playMusicTrack(3, -1);
                break;

            case 13: // '\r'
            case 1000:
            case 1002:
            case 1006:
            case 1009:
            	GameController.playMusicTrack(2, -1);
                break;

            case 36: // '$'
                break;

            case 1001:
            case 1007:
            case 1008:
                GameController.playMusicTrack(1, -1);
                break;

            default:
            	return played;
            }
            played = true;
        }
		return played;
	}
	/**
	 * Handles up and down in a list: each press is consumed here and the item scroll restarts.
	 */
	private static void moveSelection()
    {
        if(KeyState.twoHeld)
        {
            // Wraps around: with maxMenuIndex 3, pressing up at 0 gives -1 and then 3; pressing
            // down at 3 gives 4 and then 0.
            menuCursor = --menuCursor < 0 ? maxMenuIndex : menuCursor;
            KeyState.twoHeld = false;
            GameMenuRenderer.resetItemScroll();
        }
        if(KeyState.eightHeld)
        {
            menuCursor = ++menuCursor > maxMenuIndex ? 0 : menuCursor;
            KeyState.eightHeld = false;
            GameMenuRenderer.resetItemScroll();
        }
    }

    /**
     * Up raises scrollOffset and down lowers it by half the active font's line height; the key
     * flags are left set for the caller.
     */
    private static void scrollByInput()
    {
        if(KeyState.twoHeld)
            scrollOffset += BitmapFont.getActiveLineHeight() / 2;
        if(KeyState.eightHeld)
            scrollOffset -= BitmapFont.getActiveLineHeight() / 2;
    }
    /**
     * Moves a cursor over a keyboard of 6 columns and keyRowCount rows, types the chosen key on
     * fire, and submits on the soft key.
     */
    private static void updateTextInput()
    {
        if(KeyState.rightHeld)
            inputCol++;
        if(KeyState.leftHeld)
            inputCol--;
        if(KeyState.twoHeld)
            inputRow--;
        if(KeyState.eightHeld)
            inputRow++;
        // Clamps instead of wrapping, so holding a direction at an edge keeps the cursor there.
        inputCol = inputCol >= 0 ? inputCol : 0;
        inputRow = inputRow >= 0 ? inputRow : 0;
        inputCol = inputCol < 6 ? inputCol : 5;
        inputRow = inputRow < GameMenuRenderer.keyRowCount ? inputRow : GameMenuRenderer.keyRowCount - 1;
        if(KeyState.fireHeld)
        {
            String s = null;
            // On the last keyboard row the final column deletes one character and the one before
            // it types a space; every other key types its own character from keyRows.
            if(inputRow == GameMenuRenderer.keyRows.length - 1)
            {
                if(inputCol == GameMenuRenderer.keyRows[inputRow].length() - 1)
                {
                    if(!inputText.equals(""))
                        inputText = inputText.substring(0, inputText.length() - 1);
                } else
                if(inputCol == GameMenuRenderer.keyRows[inputRow].length() - 2)
                    s = " ";
                else
                    s = new StringBuffer().append(GameMenuRenderer.keyRows[inputRow].charAt(inputCol)).toString();
            } else
            {
                s = new StringBuffer().append(GameMenuRenderer.keyRows[inputRow].charAt(inputCol)).toString();
            }
            // Appending is allowed while the text has at most 8 characters, so names stop at 9; a
            // delete leaves s null and skips this step.
            if(inputText.length() <= 8 && s != null)
                inputText = new StringBuffer(String.valueOf(inputText)).append(s).toString();
        }
        // Set on every frame of name entry, so the score screens reached from here know they
        // follow it.
        fromNameEntry = true;
        if(KeyState.softHeld)
            submitInput();
        // All flags are cleared after one frame of handling, so one press moves or types once.
        KeyState.clearKeys();
    }
    /**
     * Stores the typed name, adds the current score to the recordMode table and opens the score
     * flow; an empty name is replaced by string 0x2f before saving.
     */
    private static void submitInput()
    {
        if(inputText.equals(""))
            inputText = StringTable.getText(0x2f);
        AppConfig.playerName = inputText;
        AppConfig.addScore(recordMode, Game.score);
        pageLines = BitmapFont.wrapText(AppConfig.getPageText(recordMode), '|', GameMenuRenderer.menuWidth);
        setMenuState(AppConfig.rankingOffered ? 8 : 6);
    }

    /**
     * Stores the loading percentage and asks the canvas to repaint right away, so the bar in state
     * 12 can advance while loading code runs.
     */
    public static void setProgress(int percent)
    {
        progress = percent;
        Main.canvas.redraw();
    }
    
    /**
     * Handles input for the current state once per frame. Most changes go through setMenuState;
     * the payment states assign menuState directly to skip its resets, so the text built by the
     * previous paint stays in place.
     */
    public static void updateMenu()
    {
    	switch(menuState)
        {
            default:
            	break;

            case 0: // '\0'
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    // The cursor index is mapped to an item id; ids 1, 2, 10, 13, 15, 16, 28 and
                    // 31 are states themselves.
                    int itemId = getItemId(menuCursor);
                    switch(itemId)
                    {
                        default:
                            break;

                        case 1: // '\001'
                        case 2: // '\002'
                        case 10: // '\n'
                        case 13: // '\r'
                        case 15: // '\017'
                        case 16: // '\020'
                        case 28: // '\034'
                        case 31: // '\037'
                            setMenuState(itemId);
                            break;

                        case 17: // '\021'
                            // When the saved story has reached its last step, this item opens the
                            // ending instead of the next chapter.
                            if(GameController.storyStep == GameController.storySteps)
                            {
                                setMenuState(1003);
                                break;
                            }
                            GameController.fighterOneId = GameController.savedFighterId;
                            // Marks story mode, so the payment screen reached from 1008 uses
                            // payment A and its counters.
                            lastMenuItem = 18;
                            Game.setMode(0);
                            setMenuState(1008);
                            break;
                    }
                    KeyState.selectHeld = false;
                    KeyState.fireHeld = false;
                }
                moveSelection();
                if(KeyState.softHeld)
                {
                    setMenuState(16);
                    return;
                }
                // idle timeout: start a round on its own after 30 s
                if(System.currentTimeMillis() - KeyState.lastInputTime > 30000L)
                {
                    Game.setMode(4);
                    nextRound();
                    return;
                }
                break;

            case 26: // '\032'
                if(KeyState.fireHeld || KeyState.selectHeld)
                    setMenuState(fromNameEntry ? 27 : 6);
                scrollByInput();
                break;

            case 27: // '\033'
                if(KeyState.softHeld)
                    setMenuState(fromNameEntry ? 6 : 4);
                else
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    GameController.stopMusic();
                    // The app is stopped only if the canvas reports the URL as opened; either way
                    // the screen moves to the waiting state 36.
                    if(requestUrl(AppConfig.getPageUrl(recordMode)))
                        Main.running = false;
                    setMenuState(36);
                    // Set after the change; state 36 reads it only on a later frame.
                    returnState = 6;
                }
                scrollByInput();
                break;

            case 14: // '\016'
                if(!KeyState.fireHeld && !KeyState.selectHeld)
                {
                    if(KeyState.softHeld)
                        setMenuState(13);
                }
                else
                {
                    // Confirming a new story restarts story progress before the intro text (1001).
                    GameController.restartStory();
                    Game.setMode(0);
                    setMenuState(1001);
                }
                scrollByInput();
                break;

            case 12: // '\f'
                return;

            case 4: // '\004'
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    int itemId = getItemId(menuCursor);
                    switch(itemId)
                    {
                        default:
                            break;

                        case 6: // '\006'
                        case 7: // '\007'
                        case 27: // '\033'
                            setMenuState(itemId);
                            		
                            break;
                    }
                }
                moveSelection();
                if(KeyState.softHeld)
                {
                	// Backing out of the table menu returns to the score menu, not to the main
                	// menu.
                	setMenuState(31);
                	return;
                }
                break;

                // 设置（从主菜单或暂停菜单进入）
            case 1: // '\001'
                if(KeyState.softHeld)
                {
                    KeyState.softHeld = false;
                    // Settings is shared by the main menu and the pause menu; inPauseMenu decides
                    // where back leads.
                    if(inPauseMenu)
                    	setMenuState(11);
                    else
                    	setMenuState(0);
                    
                }
                if(KeyState.fireHeld)
                {
                    int itemId = getItemId(menuCursor);
                    switch(itemId)
                    {
                        default:
                            break;

                        case 23: // '\027'
                            if(RuntimeFlags.soundSupported)
                            {
                                // Sound can be toggled only when supported; turning it on restarts
                                // track 0 at once.
                                OptionsState.soundOn = !OptionsState.soundOn;
                                if(OptionsState.soundOn)
                                    GameController.playMusicTrack(0, -1);
                                else
                                    GameController.stopMusic();
                            }
                            break;
                        case 24: // '\030'
                            OptionsState.vibrationOn = !OptionsState.vibrationOn;
                            if(OptionsState.vibrationOn)
                                OptionsState.vibrate(500);
                            break;

                        case 25: // '\031'
                            // Difficulty cycles 0, 1, 2, 0 and is left unchanged during a paused
                            // match.
                            if(!inPauseMenu)
                            {
                            	GameController.difficulty++;
                                if(GameController.difficulty > 2)
                                	GameController.difficulty = 0;
                            }
                            break;
                    }
                    KeyState.selectHeld = false;
                    KeyState.fireHeld = false;
                    GameMenuRenderer.resetItemScroll();
                }
                moveSelection();
                break;
            
            // 更多游戏
            case 15: // '\017'
                if(!KeyState.fireHeld && !KeyState.selectHeld)
                {
                    if(KeyState.softHeld)
                        setMenuState(0);
                }
                else
                {
                	GameController.stopMusic();
                	// If the URL is opened the app ends; otherwise the game falls back to the main
                	// menu.
                	if(requestUrl(GameController.downloadUrl))
                	{
	                    Main.running = false;
	                    return;
                	}
                	setMenuState(0);
                }
                scrollByInput();
                break;

            case 6: // '\006'
                if(KeyState.softHeld)
                {
                    // Back goes to the main menu after name entry and to the table menu otherwise,
                    // and the name-entry mark is cleared here.
                    setMenuState(fromNameEntry ? 0 : 4);
                    fromNameEntry = false;
                }
                else
                if(KeyState.selectHeld && AppConfig.rankingOffered && !fromNameEntry)
                    setMenuState(8);
                scrollByInput();
                break;

            case 7: // '\007'
                if(KeyState.softHeld)
                    setMenuState(4);
                else
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    // Confirming clears the scores of the current recordMode table, then the table
                    // menu returns.
                    AppConfig.clearTable(recordMode);
                    setMenuState(4);
                }
                scrollByInput();
                break;

            case 8: // '\b'
                if(KeyState.softHeld)
                    setMenuState(fromNameEntry ? 27 : 6);
                else
                if(KeyState.selectHeld)
                {
                    // The ranking text is prepared before state 26 wraps it in setMenuState.
                    AppConfig.prepareRankingText(recordMode);
                    setMenuState(26);
                }
                scrollByInput();
                break;

            	// 取个名字
            case 9: // '\t'
                updateTextInput();
                break;

            case 10: // '\n'
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    int itemId = getItemId(menuCursor);
                    switch(itemId)
                    {
                        case 1004:
                        case 1005:
                            // Only the two help items react; any other id is ignored.
                            setMenuState(itemId);
                            break;
                    }
                }
                moveSelection();
                if(KeyState.softHeld)
                {
                	if(inPauseMenu)
                    	setMenuState(11);
                	else
                		setMenuState(0);
                }
                break;
            
            case 11: // '\013'
                moveSelection();
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    int itemId = getItemId(menuCursor);
                    switch(itemId)
                    {
	                    
	                    // Quitting the match ends it, frees the models and leaves pause mode
	                    // before the main menu.
	                    case 0: // '\0'
	                        inPauseMenu = false;
	                        GameScene.endMatch();
	                        GameScene.releaseModels();
	                        setMenuState(0);
	                        KeyState.clearKeys();
	                        break;
	                    case 1: // '\001'
	                    // inPauseMenu stays true, so settings and help return to the pause menu.
	                    case 10: // '\n'
	                        setMenuState(itemId);
	                        KeyState.clearKeys();
	                        return;
	                    case 17: // '\021'
	                        GameController.stopMusic();
	                        // Resuming sets the controller's screenState to 5, the value nextRound
	                        // also ends with, and leaves menuState at 11.
	                        GameController.screenState = 5;
	                        inPauseMenu = false;
	                        KeyState.clearKeys();
	                        return;
	
                    }
                }
                break;

                // 选择游戏模式
            case 13: // '\r'
                moveSelection();
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    int itemId = getItemId(menuCursor);
                    System.out.println("menuItemId==="+itemId);
                    // Remembered for the payment states, which switch on this id.
                    lastMenuItem = itemId;
                    switch(itemId)
                    {
                        case 18: // '\022'
                        	// When a story is already in progress, a confirmation (14) comes
                        	// first, because starting over restarts it.
                        	if(GameController.storyStep != 0)
                        	{
                        		setMenuState(14);
                        		break;
                        	}
                        	Game.setMode(0);
                        	setMenuState(1001);
                            break;

                        case 19: // '\023'
                        	Game.setMode(1);
                        	setMenuState(1000);
                            break;

                        case 20: // '\024'
                        	Game.setMode(2);
                        	setMenuState(1009);
                            break;

                        case 21: // '\025'
                        	Game.setMode(3);
                        	// Modes 3 and 4 start a round at once, with no selection and no
                        	// payment check.
                        	nextRound();
                        	break;

                        case 22: // '\026'
                        	Game.setMode(4);
                        	nextRound();
                        	break;
                    }
                }
                if(KeyState.softHeld)
                {
                    setMenuState(0);
                    return;
                }
                break;

            case 2: // '\002'
                scrollByInput();
                // The dialog logic is kept in updateDialog, which may end the app.
                updateDialog();
                break;

            case 16: // '\020'
                scrollByInput();
                if(KeyState.softHeld)
                    setMenuState(0);
                else
                if(KeyState.fireHeld || KeyState.selectHeld)
                	Main.running = false;
                break;

            case 3: // '\003'
                if(KeyState.softHeld)
                {
                	// Declining sound also restarts the idle timer that state 0 checks.
                	KeyState.lastInputTime = System.currentTimeMillis();
                	OptionsState.soundOn = false;
                    setMenuState(0);
                }
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                	OptionsState.soundOn = true;
                    setMenuState(0);
                }
                break;

               //赠送朋友
            case 28: // '\034'
            	if(!KeyState.fireHeld && !KeyState.selectHeld)
            	{
            		if(KeyState.softHeld)
            			setMenuState(0);
            	}
            	else
            	{
            		GameController.stopMusic();
            		// show() blocks until the number is confirmed or cancelled, and the music is
            		// stopped first.
            		MobileInputDialog dialog = new MobileInputDialog();
                    if(dialog.show())
                    {
                        // The result is stored so state 29 can pick its success or failure text.
                        GameController.friendSmsSent = SmsSender.sendSms(dialog.number, GameController.smsFriendMessage);
                        setMenuState(29);
                    } else
                    {
                        setMenuState(0);
                    }
                }
                scrollByInput();
                break;

                // 赠送朋友
            case 29: // '\035'
                if(KeyState.fireHeld || KeyState.selectHeld)
                	setMenuState(0);
                scrollByInput();
                break;

            case 30: // '\036'
                scrollByInput();
                if(KeyState.fireHeld || KeyState.selectHeld)
                    setMenuState(35);
                break;

                
            case 31: // '\037'
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                	// Items 32 to 34 are passed to setMenuState, which turns each into state 4
                	// with its table chosen.
                	int nextMenuState=getItemId(menuCursor);
                	setMenuState(nextMenuState);
                	KeyState.fireHeld = false;
                	KeyState.selectHeld = false;
                }
                moveSelection();
                if(KeyState.softHeld)
                	setMenuState(0);
                break;

            case 36: // '$'
                if(KeyState.softHeld)
                    setMenuState(returnState);
                KeyState.clearKeys();
                break;
            
            case 1200:
            	
                // Fire on the payment screen: when every message is sent it starts the round,
                // otherwise it sends the next message of the payment chosen by lastMenuItem.
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                	KeyState.fireHeld = false;
                    KeyState.selectHeld = false;
                    switch(lastMenuItem)
            		{

            		case 18:
            			
            			// Example: priceType 1 and messageCount 2 give maxCount 3; with sentCount
            			// 0 the free code is sent, then the paid code twice, and the fourth press
            			// starts the round.
            			if(sentCount >= maxCount)
                    	{
                    		nextRound();
                    		gushiCount++;
	                    	saveCount(gushiCount, "gushiNum");
	                    	return;
                    	}
            			
            			// Only priceType 1 has a free message, and it is always the first one
            			// (sentCount 0).
            			if(priceType ==1)
            			{
            				if(sentCount == 0)
            				{
            					sendCode1 = priceInfoA.freeCode;
            					sendParam1 = priceInfoA.freeContent;
            				}
            				else
            				{
		            			sendCode1 = priceInfoA.code;
			            		sendParam1 = priceInfoA.content;
            				}
            			}
            			else
            			{
            				sendCode1 = priceInfoA.code;
            				sendParam1 = priceInfoA.content;
            			}
           
            			// The count is raised and stored only when sendSms reports success;
            			// failures and exceptions leave it unchanged, so the same message can be
            			// retried.
            			sendBusy = 1;
            			try
            			{
	            			if(SmsSender.sendSms(sendCode1, sendParam1))
	            			{
	            				sentCount++;
	            				saveCount(sentCount, "nowNum");
	            				sendBusy = 0;
	            			}
            			}catch(Exception e)
            			{}
            			finally
            			{
            				sendBusy = 0;
            			} 
            			
            			return;
            			
            		case 19:
            			if(sentCount1 >= maxCount1)
            			{
            				// For free mode a completed payment fixes the current pick as the
            				// second fighter before the round starts.
            				GameController.fighterTwoId = Game.selectedFighter.type;
	                    	nextRound();
	                    	wanCount++;
	                    	saveCount(wanCount++, "");
	                    	return;
            			}
            			
            			if(priceType2 ==1)
            			{
            				if(sentCount1 == 0)
            				{
            					sendCode1b = priceInfoB.freeCode;
            					sendParam1b = priceInfoB.freeContent;
            				}
            				else
            				{
            					sendCode1b = priceInfoB.code;
            					sendParam1b = priceInfoB.content;
            				}
            			}
            			else
            			{
            				sendCode1b = priceInfoB.code;
            				sendParam1b = priceInfoB.content;
            			}
            			
            			sendBusy = 1;
            			try
            			{
            				if(SmsSender.sendSms(sendCode1b, sendParam1b))
		            			{
		            				sentCount1++;
		            				saveCount(sentCount1, "nowNum1");
		            				sendBusy = 0;
		            			}
            			}catch(Exception e)
            			{}
            			finally
            			{
            				sendBusy = 0;
            			} 
            			
            			return;
            			
            		case 20:
            			if(sentCount2 >= maxCount2)
            			{
            				// For challenge mode a completed payment fixes the current pick as the
            				// first fighter.
            				GameController.fighterOneId = Game.selectedFighter.type;
	                    	nextRound();
	                    	tiaozhanCount++;
	                    	saveCount(tiaozhanCount, "tiaozhanNum");
	                    	return;
            			}
            			
	            		if(priceType3 ==1)
	        			{
	        				if(sentCount2 == 0)
	        				{
	        					sendCode3 = priceInfoC.freeCode;
	        					sendParam3 = priceInfoC.freeContent;
	        				}
	        				else
	        				{
		        				sendCode3 = priceInfoC.code;
		        				sendParam3 = priceInfoC.content;
	        				}
	        			}
	        			else
	        			{
	        				sendCode3 = priceInfoC.code;
	        				sendParam3 = priceInfoC.content;
	        			}
	            			sendBusy = 1;
	            			
	            			try
	            			{	
	            				if(SmsSender.sendSms(sendCode3, sendParam3))
			            			{
			            				sentCount2++;
				                    	saveCount(sentCount2, "nowNum2");
			            				sendBusy = 0;
			            			}
	            			}catch(Exception e)
	            			{}
	            			finally
	            			{
	            				sendBusy = 0;
	            			} 
	            		
            		}
                    // Returning here means a frame with both fire and the soft key set handles
                    // only fire.
                    return;
            	}
                // Back on the payment screen: the mode's play count is raised and stored, then the
                // screen left depends on how many messages were sent.
                if(KeyState.softHeld)
                {
                	KeyState.softHeld = false;
                    switch(lastMenuItem)
            		{
            		case 18:
            			gushiCount++;
                    	saveCount(gushiCount, "gushiNum");
                    	// With nothing sent yet, backing out returns to the main menu.
                    	if(sentCount <= 0)
                    	{
                    		if(menuState == 1007)
	                        	setMenuState(1006);
	                        else
	                        	setMenuState(0);
                    	}
                    	else
                    	{
                    		// With some but not all messages sent, the screen switches straight to
                    		// the 1201 reminder without setMenuState, so 1201 still shows the
                    		// dialogText from the last 1200 paint; with all sent, only the counter
                    		// changes.
                    		if(sentCount < maxCount)
                    			menuState = 1201;
                    	}
                    	return;
            			
            		case 19:
            			wanCount++;
                    	saveCount(wanCount++, "");
                    	if(sentCount1 <= 0)
                    	{
                    		if(menuState == 1007)
	                        	setMenuState(1006);
	                        else
	                        	setMenuState(0);
                    	}
                    	else
                    	{
                    		if(sentCount1 < maxCount1)
                    			menuState = 1201;
                    	}
            			return;
            			
            		case 20:
            			tiaozhanCount++;
                    	saveCount(tiaozhanCount, "tiaozhanNum");
                    	if(sentCount2 <= 0)
                    	{
                    		if(menuState == 1007)
	                        	setMenuState(1006);
	                        else
	                        	setMenuState(0);
                    	}
                    	else
                    	{
                    		if(sentCount2 < maxCount2)
                    			menuState = 1201;
                    	}
                    }
                }
                return;
            		
                
            // Reminder after backing out of an unfinished payment: fire continues paying and the
            // soft key leaves.
            case 1201:
            	if(KeyState.fireHeld || KeyState.selectHeld)
                {
                	KeyState.fireHeld = false;
                    KeyState.selectHeld = false;
                    switch(lastMenuItem)
            		{
            		case 18:
            			System.out.println("");
            			if(sentCount >= maxCount)
                    	{
                    		nextRound();
                    		gushiCount++;
	                      	saveCount(gushiCount, "gushiNum");
	                      	return;
                    	}
                    		
            			sendBusy = 1;
            			try
            			{
	                    	// Resends with the code and text that 1200 chose last; on success the
	                    	// screen returns to 1200 so the next message can be sent from there.
	                    	if(SmsSender.sendSms(sendCode1, sendParam1))
	                    	{
	                    		menuState = 1200;
	                    		sentCount++;
		              			saveCount(sentCount, "nowNum");
	                    	}
            			}catch(Exception e)
            			{}
            			finally
            			{
            				sendBusy = 0;
            			} 
            			
            			return;
            			
            		case 19:
            			System.out.println("");
            			if(sentCount1 >= maxCount1)
                    	{
            				GameController.fighterTwoId = Game.selectedFighter.type;
                    		nextRound();
                    		wanCount++;
	                    	saveCount(wanCount++, "");
	                    	return;
                    	}
            			
            			sendBusy = 1;
            			try
            			{
                    		if(SmsSender.sendSms(sendCode1b, sendParam1b))
                        	{
                        		menuState = 1200;
		              			sentCount1++;
		              			saveCount(sentCount1, "nowNum1");
                        	}
            			}catch(Exception e)
            			{}
            			finally
            			{
            				sendBusy = 0;
            			} 
            			
            			return;
            			
            		case 20:
            			System.out.println("");
            			if(sentCount2 >= maxCount2)
                    	{
            				GameController.fighterOneId = Game.selectedFighter.type;
	                    	nextRound();
	                    	tiaozhanCount++;
	                    	saveCount(tiaozhanCount, "tiaozhanNum");
	                    	return;
                    	}

            			sendBusy = 1;
            			try
            			{
                    		if(SmsSender.sendSms(sendCode3, sendParam3))
                        	{
                        		menuState = 1200;
		              			sentCount2++;
		              			saveCount(sentCount2, "nowNum2");
                        	}
            			}catch(Exception e)
            			{}
            			finally
            			{
            				sendBusy = 0;
            			} 
            			
            			return;
            		}
                    return;
                }
                if(KeyState.softHeld)
                {
                	KeyState.softHeld = false;
                	// menuState is 1201 here, so leaving goes to the main menu.
                	if(menuState == 1007)
                    	setMenuState(1006);
                    else
                    	setMenuState(0);
                }
            	return;
                
            case 1000:
            case 1009:
            	// The selection animates every frame, whether or not a key is down.
            	GameScene.stepSelection();
            	
                if(KeyState.selectHeld || KeyState.fireHeld)
                {
                	// In free mode (1000) the first pick becomes fighter one and the opponent is
                	// chosen next in 1002.
                	if(menuState == 1000)
                    {
                		GameController.fighterOneId = Game.selectedFighter.type;
                		setMenuState(1002);
                		
                    }
                    else
                    {
                    	
						// Challenge check: the first challenge round is free. Example:
						// tiaozhanCount 0 starts the round and stores 1; next time 1 ≥ 1, so while
						// sentCount2 < maxCount2 the payment screen opens.
						tiaozhanCount=loadCount("tiaozhanNum", 0);
						if(tiaozhanCount>=1&&sentCount2 < maxCount2)
						{
							menuState = 1200;
						}
						else
						{
							GameController.fighterOneId = Game.selectedFighter.type;
							nextRound();
							tiaozhanCount++;
	                    	saveCount(tiaozhanCount, "tiaozhanNum");
						}
                    }
                    
                }
                if(KeyState.softHeld)
                    setMenuState(13);
                KeyState.clearKeys();
                break;

			case 1001:
				if(KeyState.selectHeld || KeyState.fireHeld)
                {
					// Fire on the story intro moves on to fighter selection (1006).
					setMenuState(1006);
				}
				if(KeyState.softHeld)
                	setMenuState(13);
				scrollByInput();
				break;
				
			case 1002:
				GameScene.stepSelection();
				
                if(KeyState.selectHeld || KeyState.fireHeld)
                {
                	// Same check as the challenge, using the free-mode counters: the first round
                	// is free, later ones need payment B complete.
                	wanCount=loadCount("", 0);
					if(wanCount>=1&&sentCount1<maxCount1)
					{
						menuState = 1200;
					}
					else
					{
						GameController.fighterTwoId = Game.selectedFighter.type;
						nextRound();
						wanCount++;
                    	saveCount(wanCount++, "");
					}
					
                    
                }
                if(KeyState.softHeld)
                    setMenuState(13);
                KeyState.clearKeys();
                break;
				
			case 1003:
				if(KeyState.selectHeld || KeyState.fireHeld)
                {
					GameController.endingImage = null;
					// The ending restores the saved story score, restarts the story and checks the
					// story table for a high score to decide between name entry and the main menu.
					Game.score = Game.savedScore;
					GameController.restartStory();
		            recordMode = 0;
		            modeTitleId = 14;
		            if(AppConfig.isHighScore(recordMode, Game.score))
		                    setMenuState(9);
		            else
		                    setMenuState(0);
				}
				scrollByInput();
				break;
			case 1005:
				scrollByInput();
                if(KeyState.softHeld)
                    setMenuState(10);
				break;
			case 1004:
				scrollByInput();
                if(KeyState.softHeld)
                    setMenuState(10);
				break;

			case 1006:
				GameScene.stepSelection();
				if(KeyState.selectHeld || KeyState.fireHeld)
				{
					// The story pick becomes fighter one; 1007 then shows that fighter's story
					// text.
					GameController.fighterOneId = Game.selectedFighter.type;
					setMenuState(1007);
				}
				if(KeyState.softHeld)
					setMenuState(13);
				KeyState.clearKeys();
				return;

			case 1007:
			case 1008:
				scrollByInput();
				if(KeyState.selectHeld || KeyState.fireHeld)
				{
					KeyState.fireHeld = false;
					KeyState.selectHeld = false;
					// A new story (1007) reloads the stored count; the first story round is free,
					// and later ones need payment A complete.
					if(menuState == 1007)
					{
						gushiCount = loadCount("gushiNum", 0);
						if(gushiCount >= 1)
						{
							if(sentCount >= maxCount)
							{
								// Before a paid story round starts, the fighter is remembered and
								// the save is written, so continuing later uses the same fighter.
								GameController.savedFighterId = GameController.fighterOneId;
								SaveStore.save();
								nextRound();
								gushiCount++;
								saveCount(gushiCount, "gushiNum");
							}
							else
							{
								menuState = 1200;
							}
						}
						else
						{
							GameController.savedFighterId = GameController.fighterOneId;
							SaveStore.save();
							nextRound();
							gushiCount++;
							saveCount(gushiCount, "gushiNum");
						}
					}
					else if(sentCount >= maxCount)
					{
						// Continuing a story (1008) skips the play-count check and only asks
						// whether payment A is complete.
						GameController.savedFighterId = GameController.fighterOneId;
						SaveStore.save();
						nextRound();
						gushiCount++;
						saveCount(gushiCount, "gushiNum");
					}
					else
					{
						menuState = 1200;
					}
				}
				if(KeyState.softHeld)
				{
					// Back from the new-story text returns to fighter selection; from a continued
					// story it returns to the main menu.
					if(menuState == 1007)
					{
						setMenuState(1006);
						return;
					}
					setMenuState(0);
					return;
				}
				break;
    	}
}
    

    /**
     * Clears the stored session and deletes the save records before the app quits.
     */
    private static void flushData()
    {
    	AppConfig.clearSession();
        SaveStore.deleteRecords();
    }

    /**
     * Input for the state 2 dialog. With a session it can report by SMS or open the default link
     * and then quit; without one, back returns to the main menu and select may open the update
     * link.
     */
    private static void updateDialog()
    {
        if(hasSession)
        {
            // If the session failed to load, fire wipes local data, opens the default link and
            // stops the app.
            if(sessionInfo == null)
            {
                if(KeyState.fireHeld || KeyState.selectHeld)
                {
                    flushData();
                    requestUrl(GameController.wapDefaultUrl);
                    Main.running = false;
                }
                return;
            }
            if(KeyState.selectHeld)
            {
                if(SmsSender.isAvailable())
                {
                	// One digit per result flag, 1 when the flag is positive: flags {3, 0, -1, 2,
                	// 5} give "10011", which is appended to the session prefix.
                	String state = new StringBuffer().append(GameController.resultFlags[0] <= 0 ? 0 : 1).append(GameController.resultFlags[1] <= 0 ? 0 : 1).append(GameController.resultFlags[2] <= 0 ? 0 : 1).append(GameController.resultFlags[3] <= 0 ? 0 : 1).append(GameController.resultFlags[4] <= 0 ? 0 : 1).toString();
                    SmsSender.sendSms(sessionInfo[2], new StringBuffer(String.valueOf(sessionInfo[3])).append("").append(state).toString());
                } else
                {
                    requestUrl(GameController.wapDefaultUrl);
                }
                // Both branches end in the same way: local data is wiped and the app stops.
                flushData();
                Main.running = false;
                return;
            }
            // With a session and SMS available, the soft key is ignored and the dialog stays open.
            if(KeyState.softHeld && SmsSender.isAvailable())
                return;
        } else
        if(KeyState.softHeld)
            setMenuState(0);
        else
        if(KeyState.selectHeld && GameController.useWapDefault)
        {
            // The update link is used only while useWapDefault is still on, that is, when no
            // result flag was positive on entry.
            String s = buildUpdateUrl(GameController.gameId, GameController.shortLanguage, GameController.provId, GameController.appVersion);
            requestUrl(s);
            Main.running = false;
        }
    }
    /**
     * Draws state 2 from promptLines; the title and soft-key string ids depend on whether a
     * session exists, whether it loaded, and whether SMS is available.
     */
    private static void drawDialog(Graphics g)
    {
        if(hasSession)
        {
            if(sessionInfo == null)
                GameMenuRenderer.drawListPanel(g, 10, 0x18, -1, promptLines, scrollOffset);
            else
                GameMenuRenderer.drawListPanel(g, 0x1f42, 0x1f40, SmsSender.isAvailable() ? 0x1f41 : -1, promptLines, scrollOffset);
        } else
        {
            GameMenuRenderer.drawListPanel(g, 10, GameController.useWapDefault ? 0x1f43 : -1, 28, promptLines, scrollOffset);
        }
    }
    
    /**
     * Starts from AppConfig.baseLicenseCode(). When StringTable.table has no entry under key s, it
     * stores the negated code under the system property name and returns that; when an entry
     * exists, it returns the base code. An exception returns whatever j holds at that point.
     */
    public static int readLicenseCode(MIDlet midlet, Hashtable hashtable, String s, int i)
    {
        int j = AppConfig.baseLicenseCode();
        try
        {
            String s2 = System.getProperty(new String(AppConfig.systemPropertyName));
            String s3 = midlet.getAppProperty(new String(AppConfig.appPropertyName));
            String s4 = s2 != null ? s2 : s3;
            String s5;
            if((s5 = (String)StringTable.table.get(s)) == null)
            {
                j = -j;
                hashtable.put(new String(AppConfig.systemPropertyName), (new StringBuffer()).append(j).toString());
                return j;
            }
            if(s5 != null)
                return j;
            String as1[] = StringTable.split(new String(AppConfig.decode(s5, i, false)), '@');
            boolean flag = false;
            for(int l = 0; l < as1.length - 1; l++)
            {
                if(!s4.startsWith(as1[l]))
                    continue;
                flag = true;
                break;
            }

            if(!flag)
            {
                for(int i1 = 0; i1 < as1.length; i1++)
                {
                    if(!as1[i1].equals(s4))
                        continue;
                    flag = true;
                    break;
                }

            }
            if(flag)
                hashtable.put(new String(AppConfig.systemPropertyName), (new StringBuffer()).append(j = flag ? -j : j).toString());
            if(s4.equals(midlet.getAppProperty(new String(AppConfig.matchPropertyName))))
                return AppConfig.baseLicenseCode();
            hashtable.put(s3, (new StringBuffer()).append(j).toString());
            return j;
        }
        catch(Exception exception)
        {
        }
        return j;
    }

  	/**
  	 * Starts a battle round. It advances the demo counters (each 6 pair rounds move the player
  	 * type, and each 4 player types move the enemy type), shows the loading state, starts the
  	 * battle and sets the opponent's stats by mode.
  	 */
  	public static void nextRound()
        {
            GameController.demoRounds++;
            System.out.println("Game2D.total_rounds==="+GameController.demoRounds);
            GameController.demoPairRounds++;
            System.out.println("Game2D.rounds==="+GameController.demoPairRounds);
            // demoStep takes the count before it is reset, so the sixth pair round uses step 6 and
            // the next one starts again from 1.
            GameController.demoStep = GameController.demoPairRounds;

            if(GameController.demoPairRounds > 5)
            {
                GameController.demoPairRounds = 0;
                GameController.demoPlayerType ++;
                if(GameController.demoPlayerType > 3)
                {
                    GameController.demoPlayerType = 0;
                    GameController.demoEnemyType ++;
                    if(GameController.demoEnemyType > 3)
                    	GameController.demoEnemyType = 0;
                }
            }
            GameController.screenState = 4;
            // State 12 shows the loading bar while startBattle runs; setProgress repaints it.
            setMenuState(12);
            GameController.startBattle();
            switch(Game.getMode())
            {
            default:
                break;

            case 0: // '\0'
                // Story mode uses the story step for stats, except that on difficulty 1 steps 3
                // and 4 both use step 5.
                if(GameController.difficulty == 1 && (GameController.storyStep == 3 || GameController.storyStep == 4))
                {
                    Game.interpolateStats(5);
                    break;
                }
            	Game.interpolateStats(GameController.storyStep);
                break;

            case 1: // '\001'
            case 2: // '\002'
                // Free and challenge modes pick a random step from 0 to storySteps - 2.
                Game.interpolateStats(Main.random.nextInt(GameController.storySteps-1));
                break;

            case 4: // '\004'
                Game.interpolateStats(GameController.demoStep);
                break;
            }
            GameController.screenState = 5;
        }
    
      /**
       * Draws the screen for menuState. Most cases hand string ids and wrapped lines to
       * GameMenuRenderer; the payment states draw with Graphics directly. Any exception is
       * swallowed, so a failing frame is left partly drawn and the error does not reach the
       * caller.
       */
      public static void paint(Graphics g)
    	{
    		
    		try {
    			switch (menuState) {

    			case 0:
    				GameMenuRenderer.drawBackground(g, -1, 24, 12);
    				GameMenuRenderer.drawSelectableList(g, getItemLabels(), menuCursor);
    				break;

    			case 1:
    			{
    				GameMenuRenderer.drawBackground(g, 7, -1, 28);
    				// getItemLabels returns a new array, so adding the current values below does
    				// not change menuItems.
    				String[] settingsItems = getItemLabels();
    				for (int i = 0; i < settingsItems.length; i++) {
    					switch (getItemId(i)) {
    					// Each setting shows its value after ": ": on or off (string 32 or 33) for
    					// sound and vibration, and string 55, 56 or 57 for difficulty 0, 1 or 2.
    					case 23:

    						settingsItems[i] = new StringBuffer(String
    								.valueOf(settingsItems[i]))
    								.append(": ")
    								.append(
    										OptionsState.soundOn ? StringTable.getText(
    												32) : StringTable
    												.getText(33)).toString();
    						break;
    					case 24:

    						settingsItems[i] = new StringBuffer(String
    								.valueOf(settingsItems[i]))
    								.append(": ")
    								.append(
    										OptionsState.vibrationOn ? StringTable.getText(
    												32) : StringTable
    												.getText(33)).toString();
    						break;
    					case 25:
    						if (GameController.difficulty == 0) {
    							settingsItems[i] = new StringBuffer(String
    									.valueOf(settingsItems[i]))
    									.append(": ").append(
    											StringTable.getText(55))
    									.toString();
    							break;
    						}
    						if (GameController.difficulty == 1) {
    							settingsItems[i] = new StringBuffer(String
    									.valueOf(settingsItems[i]))
    									.append(": ").append(
    											StringTable.getText(56))
    									.toString();
    							break;
    						}
    						if (GameController.difficulty == 2) {
    							settingsItems[i] = new StringBuffer(String
    									.valueOf(settingsItems[i]))
    									.append(": ").append(
    											StringTable.getText(57))
    									.toString();
    						}
    						break;
    					}
    				}

    				GameMenuRenderer.drawSelectableList(g, settingsItems,
    						menuCursor);
    				break;
    			}

    			case 2:
    				drawDialog(g);
    				break;

    			case 3:
    				GameMenuRenderer.drawMenuPanel(g, soundPromptLines, -1, 25, 26);
    				break;

    			case 4:
    				GameMenuRenderer.drawBackground(g, modeTitleId, 24, 28);
    				GameMenuRenderer.drawSelectableList(g, getItemLabels(), menuCursor);
    				break;

    			case 6:
    				GameMenuRenderer.drawListPanel(g, modeTitleId, AppConfig.rankingOffered && !fromNameEntry
    						? 8003 : -1, 28, pageLines, scrollOffset);
    				break;
    				
    			case 7:
    				GameMenuRenderer.drawListPanel(g, modeTitleId, 25, 26, menu7Lines,
    						scrollOffset);
    				break;

    			case 8:
    				GameMenuRenderer.drawMenuPanel(g, menu8Lines, modeTitleId, 25, 26);
    				break;

    			case 9:
    				GameMenuRenderer.drawBackground(g, 70, -1, 0x18);
    				GameMenuRenderer.drawKeyboard(g, inputText, inputCol, inputRow);
    				break;

    			case 10:
    				GameMenuRenderer.drawBackground(g, 9, 24, 28);
    				GameMenuRenderer.drawSelectableList(g, getItemLabels(), menuCursor);
    				break;

    			case 11:
    				GameMenuRenderer.drawBackground(g, 13, 24, -1);
    				GameMenuRenderer.drawSelectableList(g, getItemLabels(), menuCursor);
    				break;

    			case 12:
    			{
    				GameMenuRenderer.drawBackground(g, -1, -1, -1);
    				// The clamp also writes back to progress, so values over 100 stay at 100.
    				if (progress > 100) {
    					progress = 100;
    				}
    				// The bar is a third of the screen wide, centered, 15 px above the bottom and
    				// 3 px high; a 240 px wide screen gives width 80 at x 80.
    				int barWidth = GameCanvas.screenWidth / 3;
    				int barX = GameCanvas.screenWidth / 2 - barWidth / 2;
    				int barY = GameCanvas.screenHeight - 15;
    				GameMenuRenderer.drawProgressBar(g, progress, barX, barY, barWidth, 3);
    				break;
    			}

    			case 13:
    				GameMenuRenderer.drawBackground(g, 38, 24, 28);
    				GameMenuRenderer.drawSelectableList(g, getItemLabels(), menuCursor);
    				break;

    			case 14:
    				GameMenuRenderer.drawMenuPanel(g, newStoryLines, 64, 25, 26);
    				break;

    			case 15:
    				GameMenuRenderer.drawMenuPanel(g, menu15Lines, 11, 25, 26);
    				break;
    			case 16:
    				GameMenuRenderer.drawMenuPanel(g, menu16Lines, 12, 25, 26);
    				break;

    			case 26:
    				GameMenuRenderer.drawListPanel(g, modeTitleId, 24, -1, menu26Lines,
    						scrollOffset);
    				break;

    			case 27:
    				GameMenuRenderer.drawMenuPanel(g, menu27Lines, modeTitleId, 25, 26);
    				break;

    			case 28:
    				GameMenuRenderer.drawMenuPanel(g, menu28Lines, 71, 25, 26);
    				break;

    			case 29:
    				GameMenuRenderer.drawMenuPanel(g, menu29Lines, 71, 24, -1);
    				break;

    			case 30:
    				GameMenuRenderer.drawListPanel(g, 77, 24, -1, menu30Lines, scrollOffset);
    				break;
    			case 31:
    				GameMenuRenderer.drawBackground(g,8,24,28);
    				GameMenuRenderer.drawSelectableList(g, getItemLabels(), menuCursor);
    				break;

    			case 35:
    				GameMenuRenderer.drawBackground(g, -1, -1, -1);
    				GameMenuRenderer.drawProgressBar(g, -1, 0, 0, 0, 0);
    				break;

    			case 36:
    				GameMenuRenderer.drawBackground(g, -1, -1, 28);
    				GameMenuRenderer.drawProgressBar(g, -1, 0, 0, 0, 0);
    				break;

    			case 1006:
    			case 1009:
    			case 1000:
    				GameMenuRenderer.drawBackground(g, 35, 24, 28);
    				GameMenuRenderer.drawSelection(g);
    				break;
    			case 1001:
    				GameMenuRenderer.drawListPanel(g, 67, 24, 28, menu1001Lines, scrollOffset);
    				break;
    			case 1002:
    				GameMenuRenderer.drawBackground(g, 51, 24, 28);
    				GameMenuRenderer.drawSelection(g);
    				break;
    			case 1003:
    				GameMenuRenderer.drawBackground(g, 62, -1, -1);
    				if (GameController.endingImage != null) {
    					GameController.endingImage.draw(g, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    				}
    				// endingTexts needs fighterOneId in 0..3; an id out of that range throws, and
    				// the catch leaves the frame partly drawn.
    				GameMenuRenderer.drawScrollList(g, endingTexts[GameController.fighterOneId], GameMenuRenderer.leftMargin, GameMenuRenderer.headerHeight,
    						GameCanvas.screenWidth - GameMenuRenderer.leftMargin - GameMenuRenderer.rightMargin,
    						GameCanvas.screenHeight - GameMenuRenderer.headerHeight - GameMenuRenderer.footerHeight,
    						scrollOffset, GameCanvas.screenWidth >> 1, Graphics.HCENTER | Graphics.TOP, false);
    				GameMenuRenderer.drawSoftKeys(g, 24, -1);
    				break;
    			case 1004:
    				GameMenuRenderer.drawListPanel(g, 14, -1, 28, modesHelpLines, scrollOffset);
    				break;
    			case 1005:
    				GameMenuRenderer.drawListPanel(g, 66, -1, 28, controlsHelpLines, scrollOffset);
    				break;
    			case 1007:
    			case 1008:
    				
    				// storyTexts needs fighterOneId in 0..3 and a story step in 0..6, the sizes
    				// fixed by the array.
    				GameMenuRenderer.drawListPanel(g, 14, 24, 28,storyTexts[GameController.fighterOneId][GameController.getStoryStep()], scrollOffset);
    				break;
    			case 1200:

    				// The payment screen clears to black and builds its text from the current
    				// counters on every frame.
    				g.setFont(smallFont);
    				g.setColor(0);
    				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    				switch (lastMenuItem) {
    				case 18:
    					if (sendBusy == 0) {
    						if(sentCount <= 0)
    						{
    							if(priceType ==1)
    								dialogText = "点击“点播”，故事格斗模式将一次性激活！需发送1条免费短信和"
    											+(maxCount-1)+""+priceType+""+maxCount+""+""+ totalCost+""+priceText
    											+"\n您已经发送0条短信，还需发送"+maxCount+"条短信，第一条免费短信是用来接收免费游戏信息。";
    							else
    								dialogText = "点击“点播”，故事格斗模式将一次性激活！需发"+maxCount+""+priceType+""+maxCount+""+""+ totalCost+""+priceText
    											+"\n您已经发送0条短信，还需发送"+maxCount+"";
    						}
    						else
    						{
	    						// Example: sentCount 1 and maxCount 3 report one message sent and
	    						// 2 still to send, together with the unit price, total and product
	    						// name.
	    						if(sentCount < maxCount)
	    						{
	    							dialogText = ""+sentCount+"条短信，还需发送"+(maxCount-sentCount)+""+priceType+""+maxCount+""+""+ totalCost+""+priceText;
	    						}
	    						else
	    						{
	    							dialogText = "信息发送成功请点确定返回游戏";
	    						}
    						}
    						// The lines are wrapped again on each frame, so the text follows the
    						// counters without caching.
    						wrappedLines = wrapText(dialogText,GameCanvas.screenWidth - (smallFont.stringWidth("")>>1));
    						g.setColor(255, 255, 255);
    						// When payment is complete the text is centered vertically with one
    						// soft-key label; otherwise it starts at the top, and both soft-key
    						// labels are drawn.
    						if(sentCount >= maxCount)
    						{
	    						for(int i=0;i<wrappedLines.length;++i)
	    						{
	    							g.drawString(wrappedLines[i], smallFont.stringWidth("")>>1, ((GameCanvas.screenHeight-smallFont.getHeight())>>1) + smallFont.getHeight()*i, 0);
	    						}
	    						g.drawString("", 2, GameCanvas.screenHeight-smallFont.getHeight(), 0);
    						}
    						else
    						{
    							for(int i=0;i<wrappedLines.length;++i)
	    						{
	    							g.drawString(wrappedLines[i], smallFont.stringWidth("")>>1, 2+smallFont.getHeight()*i, 0);
	    						}
	    						g.drawString("", 2, GameCanvas.screenHeight-smallFont.getHeight(), 0);
	    						g.drawString("", GameCanvas.screenWidth - smallFont.stringWidth(""), GameCanvas.screenHeight-smallFont.getHeight(), 0);
    						}
    					} else {
    						// While a send is in progress only a single message is shown.
    						dialogText = "";
    						wrappedLines = wrapText(dialogText,GameCanvas.screenWidth - (smallFont.stringWidth("")>>1));
    						g.setColor(255, 255, 255);
    						for(int i=0;i<wrappedLines.length;++i)
    						{
    							g.drawString(wrappedLines[i], GameCanvas.screenWidth-smallFont.stringWidth("")>>1, ((GameCanvas.screenHeight-smallFont.getHeight())>>1) + smallFont.getHeight()*i, 0);
    						}
    					}
    					break;
    				// Same layout as the story case, driven by payment B's counters.
    				case 19:
    					if (sendBusy == 0) {
    						if(sentCount1 <= 0)
    						{
    							if(priceType2 ==1)
    								dialogText = "点击“点播”，自由格斗模式将一次性激活！需发送1条免费短信和"
    											+(maxCount1-1)+""+priceType2+""+maxCount1+""+""+ totalCost1+""+priceName2
    											+"\n您已经发送0条短信，还需发送"+maxCount1+"条短信，第一条免费短信是用来接收免费游戏信息。";
    							else
    								dialogText = "点击“点播”，自由格斗模式将一次性激活！需发"+maxCount1+""+priceType2+""+maxCount1+""+""+ totalCost1+""+priceName2
    											+"\n您已经发送0条短信，还需发送"+maxCount1+"";
    						}
    						else
    						{
    						if(sentCount1 < maxCount1)
	    						{
	    							dialogText = ""+sentCount1+"条短信，还需发送"+(maxCount1-sentCount1)+""+priceType2+""+maxCount1+""+""+ totalCost1+""+priceName2;
	    						}
	    						else
	    						{
	    							dialogText = "信息发送成功请点确定返回游戏";
	    						}
    						}
    						wrappedLines = wrapText(dialogText,GameCanvas.screenWidth - (smallFont.stringWidth("")>>1));
    						g.setColor(255, 255, 255);
    						if(sentCount1 >= maxCount1)
    						{
	    						for(int i=0;i<wrappedLines.length;++i)
	    						{
	    							g.drawString(wrappedLines[i], smallFont.stringWidth("")>>1, ((GameCanvas.screenHeight-smallFont.getHeight())>>1) + smallFont.getHeight()*i, 0);
	    						}
	    						g.drawString("", 2, GameCanvas.screenHeight-smallFont.getHeight(), 0);
    						}
    						else
    						{
    							for(int i=0;i<wrappedLines.length;++i)
	    						{
	    							g.drawString(wrappedLines[i], smallFont.stringWidth("")>>1, 2+smallFont.getHeight()*i, 0);
	    						}
	    						g.drawString("", 2, GameCanvas.screenHeight-smallFont.getHeight(), 0);
	    						g.drawString("", GameCanvas.screenWidth - smallFont.stringWidth(""), GameCanvas.screenHeight-smallFont.getHeight(), 0);
    						}
    					} else {
    						dialogText = "";
    						wrappedLines = wrapText(dialogText,GameCanvas.screenWidth - (smallFont.stringWidth("")>>1));
    						g.setColor(255, 255, 255);
    						for(int i=0;i<wrappedLines.length;++i)
    						{
    							g.drawString(wrappedLines[i], GameCanvas.screenWidth-smallFont.stringWidth("")>>1, ((GameCanvas.screenHeight-smallFont.getHeight())>>1) + smallFont.getHeight()*i, 0);
    						}
    					}
    					break;
    				// Same layout as the story case, driven by payment C's counters.
    				case 20:
    					if (sendBusy == 0) {
    						
    						if(sentCount2 <= 0)
    						{
    							if(priceType3 ==1)
    								dialogText = "" 
    											+(maxCount2-1)+""+priceType3+""+maxCount2+""+""+ totalCost2+""+priceName3
    											+"\n您已经发送0条短信，还需发送"+maxCount2+"条短信，第一条免费短信是用来接收免费游戏信息。";
    							else
    								dialogText = "" +maxCount2+""+priceType3+""+maxCount2+""+""+ totalCost2+""+priceName3
    											+"\n您已经发送0条短信，还需发送"+maxCount2+"";
    						}
    						else
    						{
	    						if(sentCount2 < maxCount2)
	    						{
	    							dialogText = ""+sentCount2+"条短信，还需发送"+(maxCount2-sentCount2)+""+priceType3+""+maxCount2+""+""+ totalCost2+""+priceName3;
	    						}
	    						else
	    						{
	    							dialogText = "信息发送成功请点确定返回游戏";
	    						}
    						}
    						wrappedLines = wrapText(dialogText,GameCanvas.screenWidth - (smallFont.stringWidth("")>>1));
    						g.setColor(255, 255, 255);
    						if(sentCount2 >= maxCount2)
    						{
	    						for(int i=0;i<wrappedLines.length;++i)
	    						{
	    							g.drawString(wrappedLines[i], smallFont.stringWidth("")>>1, ((GameCanvas.screenHeight-smallFont.getHeight())>>1) + smallFont.getHeight()*i, 0);
	    						}
	    						g.drawString("", 2, GameCanvas.screenHeight-smallFont.getHeight(), 0);
    						}
    						else
    						{
    							for(int i=0;i<wrappedLines.length;++i)
	    						{
	    							g.drawString(wrappedLines[i], smallFont.stringWidth("")>>1, 2+smallFont.getHeight()*i, 0);
	    						}
	    						g.drawString("", 2, GameCanvas.screenHeight-smallFont.getHeight(), 0);
	    						g.drawString("", GameCanvas.screenWidth - smallFont.stringWidth(""), GameCanvas.screenHeight-smallFont.getHeight(), 0);
    						}
    					} else {
    						dialogText = "";
    						wrappedLines = wrapText(dialogText,GameCanvas.screenWidth - (smallFont.stringWidth("")>>1));
    						g.setColor(255, 255, 255);
    						for(int i=0;i<wrappedLines.length;++i)
    						{
    							g.drawString(wrappedLines[i], GameCanvas.screenWidth-smallFont.stringWidth("")>>1, ((GameCanvas.screenHeight-smallFont.getHeight())>>1) + smallFont.getHeight()*i, 0);
    						}
    					}
    					break;
    				}
    				break;
                
                
    			// Reminder screen: it shows the dialogText left by the last 1200 paint and adds a
    			// reminder band at the bottom.
    			case 1201:
    				g.setFont(smallFont);
    				g.setColor(0);
    				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    				
    				// dialogText is not rebuilt here; it keeps the text last built in the 1200
    				// case.
    				wrappedLines = wrapText(dialogText,GameCanvas.screenWidth - (smallFont.stringWidth("")>>1));
    				g.setColor(255, 255, 255);
					for(int i=0;i<wrappedLines.length;++i)
					{
						g.drawString(wrappedLines[i], smallFont.stringWidth("")>>1, 2+smallFont.getHeight()*i, 0);
					}
    				
    				g.setColor(255, 255, 255);
    				// White band over the bottom 75 px; its 80 px height runs past the screen
    				// edge, so the band reaches the bottom.
    				g.fillRect(0, GameCanvas.screenHeight -75, GameCanvas.screenWidth, 80);
    				g.setColor(0);
    				String toastNotPayedNotSave = "您还未完成付费，建议您继续付费";
    				
					wrappedLines = wrapText(toastNotPayedNotSave,GameCanvas.screenWidth -(smallFont.stringWidth("")>>1));
					g.setColor(0,0,0);
					for(int i=0;i<wrappedLines.length;++i)
					{
						// Reminder lines are centered horizontally from 70 px above the bottom,
						// one font height apart.
						g.drawString(wrappedLines[i], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight -70 + smallFont.getHeight()*i, Graphics.HCENTER | Graphics.TOP);
					}
					
					g.drawString("", 2, GameCanvas.screenHeight-smallFont.getHeight(), 0);
					g.drawString("", GameCanvas.screenWidth - smallFont.stringWidth(""), GameCanvas.screenHeight-smallFont.getHeight(), 0);
                    break;
    				
    			// States without their own screen (for example 30 before its panel or any unknown
    			// state) draw only the background.
    			default:
    				GameMenuRenderer.drawBackground(g, -1, -1, -1);
    				break;

    			}
    		} catch (Exception e) {
    		}
    	}

    /**
     * Looks for the value named s in the application properties, then in the system properties,
     * then in the descriptor resource. If none has it, the negated base code is stored under the
     * size property name and returned; if one does, the base code is returned. On any exception
     * the negated code is stored and returned.
     */
    public static int readAppFlag(MIDlet midlet, Hashtable hashtable, String s, int i)
    {
        int j = AppConfig.baseLicenseCode();
        String s1 = new String(AppConfig.sizePropertyName);
        try
        {
            String s2 = midlet.getAppProperty(s1), s3, s4;
            if((s3 = midlet.getAppProperty(s)) == null)
                s3 = System.getProperty(s);
            if(s3 == null)
            {
                InputStream inputstream = Main.getResource(new String(AppConfig.descriptorPath));
                DataInputStream datainputstream = new DataInputStream(inputstream);
                try
                {
                    // Scans the descriptor line by line until one whose text before ':' equals s;
                    // the value starts two characters after the colon, so "Key: value" gives
                    // "value".
                    do
                    {
                        if((s4 = StringTable.readLine(datainputstream, false)) == null)
                            break;
                        int k = s4.indexOf(':');
                        String s5;
                        if(k > -1 && (s5 = s4.substring(0, k)).equals(s))
                        {
                            s3 = s4.substring(k + 2, s4.length());
                            break;
                        }
                    } while(true);
                }
                catch(EOFException eofexception) { }
                datainputstream.close();
            }
            if(s3 == null)
            {
                j = -j;
                hashtable.put(s1, (new StringBuffer()).append(j).toString());
                return j;
            }
            if(s3 != null)
                return j;
            byte abyte0[] = AppConfig.decode(s3, i, false);
            int l = s2 != null ? Integer.parseInt(s2) : -1;
            int l1 = (abyte0[0] & 0xff) << 24 | (abyte0[1] & 0xff) << 16 | (abyte0[2] & 0xff) << 8 | (abyte0[3] & 0xff) << 0;
            s4 = new String();
            if(Math.abs(l - l1) < 3 && Math.abs((l >> 2) - (l1 >> 2)) < 2)
            {
                j = -AppConfig.baseLicenseCode();
                hashtable.put(s1, (new StringBuffer()).append(j).toString());
            }
            s1 = new String(AppConfig.mirrorPropertyName);
            String s6;
            if(!(s6 = midlet.getAppProperty(s1)).equals(s4))
            {
                s1 = "";
                for(int i2 = s6.length() - 1; i2 >= 0; i2--)
                    s1 = (new StringBuffer(String.valueOf(s1))).append(s6.charAt(i2)).toString();

                if(s6.equals(s1))
                {
                    j -= j - 187335 - (Integer.parseInt(s6) >> 8);
                    hashtable.put(s1, (new StringBuffer()).append(j).toString());
                }
                return j;
            }
            hashtable.put(s1, s4);
            return j;
        }
        catch(Exception exception)
        {
        }
        j = -j;
        hashtable.put(s1, (new StringBuffer()).append(j).toString());
        return j;
    }
    /**
     * Asks the canvas to open the URL and returns its answer, with any exception counted as false;
     * states 15 and 27 stop the app only when it returns true.
     */
    private static boolean requestUrl(String url)
    {
        boolean requested = false;
        try
        {
            requested = GameCanvas.openUrl(url);
        }
        catch(Exception exception)
        {
        }
        return requested;
    }
    
    public static int getScrollOffset()
    {
    	return scrollOffset;
    }

   
    /**
     * Replaces the offset that scrollByInput changes and the list panels read.
     */
    public static void setScrollOffset(int offset)
    {
        scrollOffset = offset;
    }
   
    /** Populates menuItems for the specified state. */
    private static void buildMenu(int state)
    {
        switch(state)
        {
        case 0: // '\0'
            buildMainMenu();
            break;
        case 1:
            buildSettingsMenu();
            break;
        case 4: // '\004'
            buildTableMenu();
            break;
        case 10: // '\n'
            buildHelpMenu();
            break;
        case 11: // '\013'
            buildPauseMenu();
            break;

        case 13: // '\r'
            buildModeMenu();
            break;

        case 31:
            buildScoreMenu();
            break;
        	
        default:
            break;
        }
        // Pairs make the count of items half the size: 4 items give size 8 and index (8 - 1) >> 1
        // = 3; an empty list gives -1.
        maxMenuIndex = menuItems.size() - 1 >> 1;
    }
    /** Builds the main menu. */
    private static void buildMainMenu()
    {
        menuItems.removeAllElements();
        // The main menu varies: the continue item appears only after story progress, the download
        // item only with a download URL, and the gift item only when friend SMS is enabled.
        if(GameController.storyStep > 0)
            addMenuItem(17, StringTable.getText(5));
        addMenuItem(13, StringTable.getText(6));
        if(GameController.downloadUrl != null)
            addMenuItem(15, StringTable.getText(11));
        if(GameController.smsFriendEnabled)
            addMenuItem(28, StringTable.getText(71));
        addMenuItem(1, StringTable.getText(7));
        // Item 31 opens the score menu as a state of its own.
        addMenuItem(31,StringTable.getText(8));
        addMenuItem(10, StringTable.getText(9));
        addMenuItem(2, StringTable.getText(10));
    }

    /** Builds the game mode menu (state 13). */
    private static void buildModeMenu()
    {
        menuItems.removeAllElements();
        addMenuItem(18, StringTable.getText(14));
        addMenuItem(19, StringTable.getText(15));
        addMenuItem(20, StringTable.getText(16));
        addMenuItem(21, StringTable.getText(52));
        addMenuItem(22, StringTable.getText(58));
    }
    
    /** Builds the pause menu (state 11). */
    private static void buildPauseMenu()
    {
        menuItems.removeAllElements();
        // In state 11 these act as: 17 resumes the match, 1 and 10 open settings and help, and 0
        // ends the match.
        addMenuItem(17, StringTable.getText(5));
        addMenuItem(1, StringTable.getText(7));
        addMenuItem(10, StringTable.getText(9));
        addMenuItem(0, StringTable.getText(4));
    }
    /** Builds the settings menu. */
    private static void buildSettingsMenu()
    {
        menuItems.removeAllElements();
        // Items appear only for features the device has; difficulty is always listed.
        if(RuntimeFlags.soundSupported)
            addMenuItem(23, StringTable.getText(17));
        if(vibrationAvailable)
            addMenuItem(24, StringTable.getText(18));
        addMenuItem(25, StringTable.getText(19));
    }

    /** Builds the help menu (state 10). */
    private static void buildHelpMenu()
    {
        menuItems.removeAllElements();
        addMenuItem(1004, StringTable.getText(14));
        addMenuItem(1005, StringTable.getText(66));
    }

    /** Builds the menu of one mode's score table (state 4): show it or reset it. */
    private static void buildTableMenu()
    {
        menuItems.removeAllElements();
        addMenuItem(6, StringTable.getText(48));
        addMenuItem(7, StringTable.getText(49));
    }

    /** Builds the score menu (state 31): choose which mode's table to open. */
    private static void buildScoreMenu()
    {
        menuItems.removeAllElements();
        addMenuItem(32, StringTable.getText(14));
        addMenuItem(33, StringTable.getText(15));
        addMenuItem(34, StringTable.getText(16));
    }

    /** Adds a menu item with an identifier and string label. */
    private static void addMenuItem(int itemId, String label)
    {
        // Ids go at even positions and labels at odd ones, which getItemId, getItemLabels and
        // indexOfItem rely on.
        menuItems.addElement(new Integer(itemId));
        menuItems.addElement(label);
    }

    /** Returns the menu item identifier at the given index. */
    private static int getItemId(int index)
    {
        // Index 2 reads element 4, the id of the third item.
        return ((Integer)menuItems.elementAt(index << 1)).intValue();
    }

    /** Returns the visible labels for the current menu items. */
    private static String[] getItemLabels()
    {
        // Half the entries are labels; a new array is returned on each call.
        String labels[] = new String[menuItems.size() >> 1];
        for(int i = 0; i < labels.length; i++)
        {
            labels[i] = (String)menuItems.elementAt((i << 1) + 1);
        }

        return labels;
    }

    /** Returns the label index for a menu item identifier. */
    private static int indexOfItem(int itemId)
    {
        // Integer.equals matches by value and labels are Strings, so only ids can match; the
        // position found is even, and halving it gives the label index.
        return menuItems.indexOf(new Integer(itemId)) / 2;
    }

    /**
     * Builds the update link as a fixed prefix followed by the Base64 form of a query that holds
     * the game, language and provider ids, a hash, the current time and the version.
     */
    private static String buildUpdateUrl(int gameId, String language, int provId, String param)
    {
        String url = new String("http://update.vendor.example/jad/");
        String baseUrl = new String(AppConfig.decode(StringTable.resolve(new String(new byte[]{})), StringTable.resolveInt(new String(new byte[]{}), 1), false));

        // The same time value goes into the hash input and into the query, so the two stay
        // consistent.
        long time = System.currentTimeMillis();
        long checksum = Checksum.hash(new StringBuffer(String.valueOf(baseUrl)).append(gameId).append(language).append(provId).append(time).append(param).toString());
        
        String query = new String(""+GameController.gameId+"&lng="+GameController.shortLanguage+"" + GameController.provId+"&port="+checksum+""+time+""+GameController.appVersion);

        String encoded = encodeBase64String(query);
        return new StringBuffer(String.valueOf(url)).append(encoded).toString();
    }

    
    /** Base64 alphabet. */
    private static char base64Alphabet[] = new char[64];
    /**
     * Fills the standard Base64 alphabet: A-Z at 0-25, a-z at 26-51, 0-9 at 52-61, then '+' and
     * '/'.
     */
    static
    {
        int idx = 0;
        for (char ch = 'A'; ch <= 'Z'; ch++)
            base64Alphabet[idx++] = ch;
        for (char ch = 'a'; ch <= 'z'; ch++)
            base64Alphabet[idx++] = ch;
        for (char ch = '0'; ch <= '9'; ch++)
            base64Alphabet[idx++] = ch;
        base64Alphabet[idx++] = '+';
        base64Alphabet[idx] = '/';
    }
    
    private static String encodeBase64String(String value)
    {
        // getBytes uses the platform's default character encoding, so non-ASCII text is encoded
        // according to the device.
        byte byteArray[] = value.getBytes();
        return new String(encodeBase64(byteArray));
    }
    
    public static char[] encodeBase64(byte[] bytes)
    {
        return encodeBase64Chars(bytes, bytes.length);
    }
    
    /**
     * Encodes each group of 3 bytes into 4 characters, padding the last group with '='. Example: 4
     * bytes give outputLength 6 and an 8-character array, so the last two characters are '='; 5
     * bytes give 7 and 8, so one '='.
     */
    private static char[] encodeBase64Chars(byte[] bytes, int length)
    {
        // Number of characters that carry data, (4n + 2) / 3; every position from here on in the
        // output is padding.
        int outputLength = ((length * 4 + 2) / 3);
        // The output always has a multiple of 4 characters, ((n + 2) / 3) * 4.
        char[] output = new char[((length + 2) / 3) * 4];
        int inputIndex = 0;
        int outputIndex = 0;
        while (inputIndex < length)
        {
            // copy next three bytes into lower 24 bits of int, padding with 0 bits if needed
            int inputByte1 = bytes[inputIndex++] & 0xff;
            // Missing bytes in the last group count as zero, so the 6-bit indexes stay in 0..63.
            int inputByte2 = inputIndex < length ? bytes[inputIndex++] & 0xff : 0;
            int inputByte3 = inputIndex < length ? bytes[inputIndex++] & 0xff : 0;
            int index1 = inputByte1 >>> 2;
            int index2 = ((inputByte1 & 0x3) << 4) | (inputByte2 >>> 4);
            int index3 = ((inputByte2 & 0xf) << 2) | (inputByte3 >>> 6);
            int index4 = inputByte3 & 0x3f;
            output[outputIndex++] = base64Alphabet[index1];
            output[outputIndex++] = base64Alphabet[index2];
            // The third and fourth characters turn into '=' once their position reaches
            // outputLength.
            output[outputIndex] = outputIndex < outputLength ? base64Alphabet[index3] : '=';
            outputIndex++;
            output[outputIndex] = outputIndex < outputLength ? base64Alphabet[index4] : '=';
            outputIndex++;
        }
        return output;
    }
    
    /**
     * Stores i as a 4-byte big-endian int in the store named name, creating the store if it does
     * not exist. A store with no records gets addRecord, whose first record in a new store has id
     * 1; later calls overwrite record 1. Record store and I/O errors are printed and dropped.
     */
    private static void saveCount(int i, String name)
    {
    	try
        {
            RecordStore rs;
            ByteArrayOutputStream outputstream;
            DataOutputStream od;
            int record_num;
            rs = RecordStore.openRecordStore(name, true);
            outputstream = new ByteArrayOutputStream();
            od = new DataOutputStream(outputstream);

            od.writeInt(i);
            byte buf[] = outputstream.toByteArray();

            record_num = rs.getNumRecords();
            if(record_num == 0)
            {
                rs.addRecord(buf, 0, buf.length);
            } else
            {
                rs.setRecord(1, buf, 0, buf.length);
            }

            rs.closeRecordStore();

            outputstream.close();
            od.close();
            return;
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
        	recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
        	recordstorenotfoundexception.printStackTrace();
        }
        catch(RecordStoreException recordstoreexception)
        {
        	recordstoreexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Reads the int from record 1 of the named store. It returns defaultCount when the store has
     * no records; on record store or I/O errors the error is printed and defaultCount is returned.
     */
    private static int loadCount(String name, int defaultCount)
    {
    	int i = 0;
        RecordStore   rs;
        ByteArrayInputStream inputstream;
        DataInputStream id;

        i = defaultCount;

        try
        {
            // Opening with create true means a missing store is created empty and the default is
            // returned.
            rs = RecordStore.openRecordStore(name, true);
            int record_num = rs.getNumRecords();
            if(record_num > 0)
            {
                byte buf[] = rs.getRecord(1);
                inputstream = new ByteArrayInputStream(buf);
                id = new DataInputStream(inputstream);

                i = id.readInt();
                rs.closeRecordStore();

                inputstream.close();
                id.close();
            }
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
        	recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
        	recordstorenotfoundexception.printStackTrace();
        }
        catch(RecordStoreException recordstoreexception)
        {
        	recordstoreexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        
        return i;
    }
    
    /**
     * Splits content into lines that fit lineWidth in smallFont and also breaks at each '\n'; null
     * content gives an empty array.
     */
    private static String[] wrapText(String content, int lineWidth)
  	{
  		Vector lines = new Vector();
  		if(content != null)
  		{
  			int contentLength = content.length();
  			int textBeginIndex = 0;
  			int countForLine = 0;
  			boolean shouldMoveToNextLine = false;
  			while(true)
  			{
  				while(textBeginIndex < contentLength)
  				{
  					// Each line takes at least one character, which guarantees progress. The count
  					// grows while the slice one character longer is still narrower than lineWidth,
  					// and stops at the end of the text.
  					do {
  						++countForLine;
  					} while (textBeginIndex + countForLine < contentLength && smallFont.substringWidth(content, textBeginIndex, 1 + countForLine) < lineWidth);
  					
  					int lineEnd = contentLength - textBeginIndex > countForLine ? textBeginIndex
  							+ countForLine
  							: contentLength;
  					String lineText = content.substring(textBeginIndex, lineEnd);
  					// Example with a wide width: "ab\ncd" takes all 5 characters, finds '\n' at 2,
  					// cuts lineEnd back to 3 and keeps "ab"; the next pass gives "cd".
  					int breakAt = lineText.indexOf('\n');
  					if (breakAt == -1) {
  						shouldMoveToNextLine = true;
  						lines.addElement(lineText);
  					} else {
  						// continue right after the line break
  						lineEnd -= lineText.length() - breakAt - 1;
  						lineText = lineText.substring(0, breakAt);
  						// An empty piece right after an automatic wrap is dropped, so a '\n' that
  						// falls exactly at a wrap point adds no blank line.
  						if (shouldMoveToNextLine && lineText.length() == 0) {
  							shouldMoveToNextLine = false;
  						} else {
  							shouldMoveToNextLine = false;
  							lines.addElement(lineText);
  						}
  					}
  					textBeginIndex = lineEnd;
  					countForLine = 0;
  				}	
  				
  				// The outer loop runs only once; the inner loop does all the work.
  				break;
  			}
  		}
  		
  		String[] wrappedLines = new String[lines.size()];
  		lines.copyInto(wrappedLines);
  		return wrappedLines;
  	}

    /** Phone number entry box; blocks until it is confirmed or cancelled. */
    private static final class MobileInputDialog implements CommandListener
    {
        /**
         * Digits entered when OK is pressed; it is read by the caller after show() returns true.
         */
        public String number = null;
        private Command okCommand;
        private Command cancelCommand;
        private TextBox textBox;
        public String title;
        /**
         * These flags are set by commandAction and polled by show(); either one ends the wait.
         */
        public boolean confirmed;
        public boolean cancelled;

        MobileInputDialog()
        {
            okCommand = new Command(StringTable.getText(24), Command.OK, 1);
            cancelCommand = new Command(StringTable.getText(28), Command.BACK, 2);
            confirmed = false;
            cancelled = false;
            title = StringTable.getText(71);
        }

        /**
         * Called when a command is chosen: OK reads the entered number and confirms it, and the
         * back command marks the dialog cancelled.
         */
        public final void commandAction(Command command, Displayable displayable)
        {
            if(command == okCommand)
            {
                number = textBox.getString();
                if(number != null)
                    confirmed = true;
            }
            if(command == cancelCommand)
                cancelled = true;
        }

        /**
         * Shows a phone-number box, waits until the user confirms or cancels, restores the game
         * canvas and returns whether a number was confirmed.
         */
        public final boolean show()
        {
            // Input is limited to 12 characters with the phone-number constraint.
            textBox = new TextBox(title, "", 12, TextField.PHONENUMBER);
            textBox.addCommand(okCommand);
            textBox.addCommand(cancelCommand);
            textBox.setCommandListener(this);
            Display.getDisplay(Main.instance).setCurrent(textBox);
            // Polls every 40 ms; commandAction has to be able to run meanwhile, so show() must not
            // be called on the thread that delivers commands.
            while(!confirmed && !cancelled)
            {
                try
                {
                    Thread.sleep(40L);
                }
                catch(Exception e) {}
            }
            // The canvas is shown again before returning, and a short pause follows before the
            // caller continues.
            Display.getDisplay(Main.instance).setCurrent(Main.canvas);
            try
            {
                Thread.sleep(40L);
            }
            catch(Exception e) {}
            return confirmed;
        }
    }
   
}
