/*
 * Drives the title menu as states: 1 shows the logo, 2 the main list, 3 the options list and 6 a
 * world and level picker. The saved stage in a record store decides whether the main list offers
 * RESUME. It also bounds the picker through worldCount and levelCount, which onMenuSelect computes
 * before the picker is entered. handleInput moves the selection and calls onMenuSelect. In state
 * 6, the first fire locks the world and the second locks the level, stores the stage and calls
 * startAnimation(0, 2), the same call the start items make.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AnimatedMenu;
import unnamed.Engine;
import unnamed.GameCanvas;
import unnamed.KeyState;
import unnamed.RecordStoreHelper;
import unnamed.ResourceUtil;

public final class MenuScreen extends AnimatedMenu
{
	/**
	 * The world and level shown in the picker; both start at 1, and left never takes them below 1.
	 */
	private int world = 1;
	private int level = 1;
	/**
	 * Fonts 1 and 2 swap between the world and level numbers, so the number being edited is drawn
	 * in font 2.
	 */
	private int worldFont = 2;
	private boolean levelSelecting = false, worldSelecting = true, levelSaved = false, worldChosen = false;
	private int levelFont = 1;
	private Image logo;
	private int textHeight;
	private int selectedStage = 0;
	/**
	 * The highest world the picker allows, and the highest level within that world, derived from
	 * the saved stage.
	 */
	private int worldCount = 0;
	private int levelCount = 0;
	/**
	 * Reused by every toDigits call, so a returned array changes on the next call.
	 */
	private char[] digitBuffer = new char[6];	
  
	public MenuScreen(GameCanvas canvas)
	{
	  super(canvas);
	  logo = canvas.loadImage("menu/jarbull.png");
	}	

	/**
	* Get the list of menu items for this menu.
	* @return The list of menu items for this menu.
	*/
	public final String[][] getMenuItems()
	{
		// An empty or "1" saved stage gives the four-item main list; any other value puts RESUME
		// first for five items, and onMenuSelect checks that length to tell the two lists apart.
		RecordStoreHelper saver = new RecordStoreHelper("Hunter");
		String savedStage = saver.load("Stage");
		saver.close();
		if (savedStage.equals("") || savedStage.equals("1"))
		{
			return new String[][]
		    {      	                               
		    	  new String[]{},      		    	  
		          new String[]{"S T A R T", "O P T I O N S", "M O R E  G A M E S", "Q U I T"}, 		        		  
		          new String[]{"S O U N D S  O F F", "V I B R A  O F F", "A L T. A I M  O F F", "B A C K"}, 		        		  
		          new String[]{}		        		                                     
		    };
		}
		else
			return new String[][]
		{			 	                               
			   		    	  new String[]{},      		    	  
	          new String[]{"R E S U M E", "S T A R T", "O P T I O N S", "M O R E  G A M E S", "Q U I T"}, 		        		  
	          new String[]{"S O U N D S  O F F", "V I B R A  O F F", "A L T. A I M  O F F", "B A C K"}, 		        		  
		      new String[]{}		        		                                     
		};			
	}
	
	/**
	 * Execute a menu command when a menu item is selected.
	 * @param canvas The canvas where the menu is present.
	 * @param option The index of the selected menu item.
	 */
	public final void onMenuSelect(GameCanvas canvas, int option)
	{
		// Option numbers start at 1 to match selected. States 4 and 5 return to state 1.
		switch (this.state)
	    {
	    	case 1:		    		
	    		startAnimation(2, 1);
	    		break;
	    	case 2:
	    		if (items[1].length == 5)
	    			switch (option)
	    		    {
	    		      case 1:
	    		    	  RecordStoreHelper saver = new RecordStoreHelper("Hunter");
	    		    	  // Resume and the picker parse the saved stage with Integer.parseInt, so
	    		    	  // the store must hold an integer here or a NumberFormatException is
	    		    	  // thrown.
	    		    	  selectedStage = Integer.parseInt(saver.load("Stage"));
	    		    	  ((BallPuzzleGame)canvas).stage = selectedStage;
	    		    	  saver.close();
	    		    	  startAnimation(0, 2);
	    		          break;
	    		      case 2:
	    		    	  RecordStoreHelper saver2 = new RecordStoreHelper("Hunter");
	    		    	  selectedStage = Integer.parseInt(saver2.load("Stage"));
	    		    	  // Splits a stage into world and level, five levels per world. Stage 12
	    		    	  // gives world 3, level 2; stage 10 gives world 2, level 5 rather than
	    		    	  // world 3, level 0.
	    		    	  if (selectedStage % 5 != 0)
	    		    	  {
	    		    		  worldCount = selectedStage / 5 + 1;
	    		    		  levelCount = selectedStage % 5;	    		    		  
	    		    	  }
	    		    	  else
	    		    	  {
	    		    		  worldCount = selectedStage / 5;
	    		    		  levelCount = 5;	    		    		  
	    		    	  }	    		    	  
	    		    	  saver2.close();
	    		    	  // The bounds are set before startAnimation(6, 1), so the picker in state
	    		    	  // 6 can read them.
	    		    	  startAnimation(6, 1);
	    		          break;
	    		      case 3:		    		      
	    		    	  startAnimation(3, 1);
	    		    	  break;
	    		      case 4:
	    		    	  ResourceUtil.openUrl(canvas.midlet, "http://moregames.example/?partner=24");
		    		      break;	    		    	  
	    		      case 5:	    		    	 
	    		    	  startAnimation(-1, 2);
	    		          break;
	    		    }
	    		else
	    			switch (option)
	    		    {
	    		      // With no saved progress, START sets stage 1 and skips the picker.
	    		      case 1:
	    		    	  ((BallPuzzleGame)canvas).stage = 1;
	    		    	  startAnimation(0, 2);
	    		          break;	    		    
	    		      case 2:		    		      
	    		    	  startAnimation(3, 1);
	    		    	  break;
	    		      case 3:
	    		    	  ResourceUtil.openUrl(canvas.midlet, "http://moregames.example/?partner=24");
		    		      break;	    		    	  
	    		      case 4:	    		    	 
	    		    	  startAnimation(-1, 2);
	    		          break;	    		      
	    		    }	    		
	    		break;
	    	case 3:	
	    		switch (option)
    		    {
	    		      case 1:		    		    	  
	    		    	  // Turning music on starts and resumes the track; turning it off stops it
	    		    	  // through Engine.
	    		    	  canvas.musicOn = !canvas.musicOn;		    		    	  
	    		    	  if (canvas.musicOn)
	    		    	  {
    		    	    	  canvas.startTrack("music");	    		    	    	  
			    		      canvas.resumeTrack("music");
	    		    	  }
	    		    	  else
	    		    		  Engine.stopTrack("music");
	    		          break;	    		      
	    		      case 2:
	    		    	  canvas.vibraOn = !canvas.vibraOn;		    		    	  	    		    	  
	    		          break;	    		      
	    		      case 3:
	    		    	  ((BallPuzzleGame)canvas).reverseKeys = !((BallPuzzleGame)canvas).reverseKeys;	    		    	  
	    		          break;	    		      
	    		      case 4:		    		    	  
	    		    	  startAnimation(2, 1);
	    		    	  break;
		    		  }		    		    			    		
	    		// The labels are refreshed after every option choice, including BACK.
	    		updateSoundLabels(canvas);
	    		break;   	
	      case 4:
	      case 5:
	    	  this.state = 1;
	    	  break; 
	    }
	}
	
	/**
	 * Updates the menu labels.
	 * @param canvas The canvas with the game session attributes.
	 */
	private void updateSoundLabels(GameCanvas canvas)
	{
		// Rewrites the options list in place: index 0 is sound, 1 is vibra and 2 is the
		// alternative aim, matching option numbers 1 to 3 in onMenuSelect.
		if (canvas.musicOn)
  		  items[2][0] = "SOUNDS ON";
  	  	else
  		  items[2][0] = "SOUNDS OFF";
		if (((BallPuzzleGame)canvas).reverseKeys)
    	  items[2][2] = "ALT.AIM  ON";
      	else
    	  items[2][2] = "ALT.AIM  OFF";
		if (canvas.vibraOn)
      	  items[2][1] = "VIBRA ON";
      	else
      	  items[2][1] = "VIBRA OFF";
	}

    /**
     * Called to animate the animated menu state.
     * @param canvas The canvas where the menu is present.
     * @param type Value passed on to the base menu.
     */
    public final void updateAnimation(GameCanvas canvas, int type)
    {
      super.updateAnimation(canvas, type);
    }

    /**
     * Occurs when the menu is shown.
     * @param canvas The canvas where the menu is present.
     */
    public final void onShow(GameCanvas canvas)
    {
      // Labels and music are brought in line with the canvas flags each time the menu is shown.
      updateSoundLabels(canvas);
      if (canvas.musicOn)
      {		    	 
    	  canvas.startTrack("music");	    		    	    	  
	      canvas.resumeTrack("music");
      }
    }

    /**
     * Tell the canvas to commence the game.
     * @param canvas The canvas that controls the game session.
     */
    public final void goToGameScreen(GameCanvas canvas)
    {      
      canvas.nextScreen = 3;
    }
    
    /**
     * Paint a menu.
     * @param canvas The canvas where the menu is painted.
     * @param g Graphics object to paint to.
     */
    public final void paintMenu(GameCanvas canvas, Graphics g)
    {
      // State 1 draws the logo centred on black. States 2 and 3 draw menu.png shifted by offsetX
      // and offsetY and list the current state's items right-aligned. State 5 draws nothing, and
      // state 6 draws the picker.
      switch (state)
      {
        case 1: 
        	g.setColor(0x000000);
        	g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
          
        	g.drawImage(logo, canvas.screenWidth / 2, canvas.screenHeight / 2,
            Graphics.HCENTER | Graphics.VCENTER);        	
        	break;
        	
        case 2: 
        case 3:
        	g.setColor(0x000000);
        	g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
        	// The image is loaded again on every paint of states 2 and 3.
        	Image menuImage = canvas.loadImage("menu/menu.png");
        	g.drawImage(menuImage, canvas.screenWidth / 2 + offsetX, canvas.screenHeight / 2 - offsetY,
            Graphics.HCENTER | Graphics.VCENTER);
        	
        	// Rows are 25 pixels high on displays at least 200 pixels tall, otherwise 12. The list
        	// starts count times row height above the bottom margin, so its last row ends 10
        	// pixels above the bottom, offsetY aside.
        	if (canvas.getHeight() >= 200)
        	  textHeight = 25;        	  
       	  else
       	  	textHeight = 12;        	
        	
        	drawMenuItems(canvas, g, -offsetX + canvas.screenWidth - 5, 
        			offsetY + canvas.screenHeight - 10 - (items[state - 1].length * textHeight), 
        			Graphics.RIGHT, textHeight, 1, 2, 0); 
        	break;
        case 5: break;
        	
        case 6:    
            g.setColor(0x000000);
            g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
            // The four rows sit at half the height minus two tenths, minus one tenth, at half, and
            // plus one tenth; for a 320-pixel screen that is 96, 128, 160 and 192.
            canvas.drawText(g, canvas.screenWidth / 2, canvas.screenHeight / 2 - 2 * canvas.screenHeight / 10, "WORLD", null, 1, Graphics.HCENTER);            
            canvas.drawText(g, canvas.screenWidth / 2, canvas.screenHeight / 2 - canvas.screenHeight / 10, null, toDigits(this.world), worldFont, Graphics.HCENTER);            
            canvas.drawText(g, canvas.screenWidth / 2, canvas.screenHeight / 2, "LEVEL", null, 1, Graphics.HCENTER);            
            canvas.drawText(g, canvas.screenWidth / 2, canvas.screenHeight / 2 + canvas.screenHeight / 10, null, toDigits(this.level), levelFont, Graphics.HCENTER);            
        	break;
      }      
    }

    /**
     * Handle user input on a menu.
     * @param canvas The canvas where the elapsed event occurred.
     * @param keyState The current state of the keypad and fire button.
     */
    public final void handleInput(GameCanvas canvas, KeyState keyState)
    {
      /**
       * Handle menu logic.
       */
      if (state < 5)
      {
    	  // selected runs from 1 to the length of the current state's list; down and up stop at
    	  // the ends instead of wrapping, and fire needs keyPressed too.
    	  if (keyState.down && selected < items[state - 1].length)
    	      this.selected++;
    	    
    	  if (keyState.up && selected > 1)
    	      this.selected--;
    	    
    	  if (keyState.firePressed && keyState.keyPressed)    		    	  
    	      this.onMenuSelect(canvas, selected);
      }
      /**
       * Handle world selection logic.
       */
      if (state == 6)
      {
    	  // Fire acts as a two-step latch: the first press locks the world and the second locks
    	  // the level. Nothing in this class clears worldChosen or levelSaved, so later presses do
    	  // nothing.
    	  if (keyState.firePressed)
          {
    		  if (!worldChosen)
    		  {
    			  worldChosen = true;
        		  worldFont = 1;
        		  levelFont = 2;
        		  worldSelecting = false;
        		  levelSelecting = true;    			  
    		  }
    		  else
    		  {
    			  if (!levelSaved)
    			  {
    				  levelSaved = true;
            		  levelFont = 1;
            		  levelSelecting = false;
            		  
            		  // Inverse of the mapping in onMenuSelect. For example, world 3 level 2 gives
            		  // stage 12. An earlier pick never lowers the saved stage.
            		  canvas.stage = (this.world - 1) * 5 + this.level;
            		  RecordStoreHelper saver = new RecordStoreHelper("Hunter");
            		  saver.save("Stage", String.valueOf(Math.max(canvas.stage, selectedStage)));
            		  saver.close();
            		  startAnimation(0, 2); 
    			  }    			  
    		  }
          }    	  
    	  if (keyState.leftPressed && keyState.keyPressed)
          {        	      		  
    		  // Left lowers only the number currently being edited.
    		  if (this.world > 1 && worldSelecting)
    			  this.world--;
    		  
    		  if (this.level > 1  && levelSelecting)
    			  this.level--;          
          }
          if (keyState.rightPressed && keyState.keyPressed)
          {        	   
        	  // The world may rise to worldCount. The level may reach levelCount only while the
        	  // world equals worldCount, and 5 otherwise; saved stage 12 allows worlds 1 and 2 up
        	  // to level 5, and world 3 up to level 2.
        	  if (this.world < worldCount && worldSelecting)        	        			  
        		    this.world++;
        	  
        	  if (this.world == worldCount)
        	  {
        		  if (this.level < levelCount && levelSelecting)
        			  this.level++;
        	  }
        	  else        	  
        		  if (this.level < 5  && levelSelecting)
        			  this.level++;          
          }     
     }    	
    }
    
    /**
     * Writes val's decimal digits right-aligned into the six-character buffer and puts NUL
     * characters in the unused leading positions; for example, 12 fills positions 4 and 5 with '1'
     * and '2' and leaves 0 to 3 as NUL.
     */
    private char[] toDigits(int val)
    {      
      int m = val / 100000;
      int k = (val % 100000) / 10000;
      int t = (val % 10000)  / 1000;
      int h = (val % 1000)   / 100;
      int tn = (val % 100)   / 10;
      int on = (val % 10);
      
      digitBuffer[5] = (char)('0' + on);  
      if (val >= 10)
    	  digitBuffer[4] = (char)('0' + tn); 
      else
    	  digitBuffer[4] = '\0';
      if (val >= 100)
    	  digitBuffer[3] = (char)('0' + h);
      else
    	  digitBuffer[3] = '\0';
      if (val >= 1000)
		  digitBuffer[2] = (char)('0' + t); 
      else
    	  digitBuffer[2] = '\0';
      if (val >= 10000)
		  digitBuffer[1] = (char)('0' + k); 
      else
    	  digitBuffer[1] = '\0';
      if (val >= 100000)
		  digitBuffer[0] = (char)('0' + m);   
      else
    	  digitBuffer[0] = '\0';

      return digitBuffer;
    }

}
