/*
 * Runs a MIDP game screen on its own thread: language choice, intro screens, a menu system, ship
 * and planet selection, a captain briefing, then the game itself, an optional high-score name
 * entry and an end-credits scroll. The run loop reads keys through the MultiOutPut object, changes
 * the shared state (mainly iMenu, the run/play flags and selection indexes) and calls repaint
 * roughly every 50 ms. Paint draws whatever that state selects. Paint sets bDrawing while it
 * works, and run busy-waits on it while the intro screens count down. Play drives each level while
 * playGame is set, and the Record object stores progress, settings and high scores.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

class GameScreen extends GameCanvas implements Runnable 
{   
  /**
   * Screen size in pixels; 66 and 88, used below as centre coordinates, are half of these values.
   */
  public static final int SCREENWIDTH  = 132;
  public static final int SCREENHEIGHT = 176;
   
  MultiOutPut mu			  = null;
  M3D         m3d 			= null;
  
  Play play = null;
  
  Keyboard keyboard = null;

  int frames=0;
  
  
  game_2 midlet;

  /**
   * Shared between the run thread and the paint callback; bDrawing is true while paint is working,
   * and run spins on it during the intro.
   */
  volatile boolean
  bRunning, 
  bDrawing,
  
  bTutorial			    = false,
	draw              = false,
  
  runGame = true, runMenu = true, playGame = false, 
  bCaptainTalk;
  
  /**
   * iText is how many briefing lines have scrolled off the top, and iDText is how many briefing
   * characters have been revealed so far.
   */
  int iStartLevel=0,
  
  iText,iDText;
  
  
  Image2  
  
  I2Captain          	= new Image2("/gfx/captain.png", 1, 1, false),
  I2Planet           	= new Image2("/gfx/planets.png", 7, 1, false),
  I2Arrow            	= new Image2("/gfx/arrow.png", 8, 2, false),
  I2Flags  						= null,
  I2EndScreen;
  
  Image2[] 
  I2Ship              = new Image2[3];
  
  boolean bChooseLang = true;
  
  // MENU Interface
  Image2 I2Menu = null, I2Menu2 = null;
  int    iMenu, iShowIntroscreen = 8; // Paint calls left until the intro screens are done
  
  // 3D Cam to aligne
  boolean bReajustCam = true;
  boolean 
	  bSetBack3D 		= true;		//reload the menu texture in the next call

  
	int iShipSelected = 0,		// Displayed ship when just displaying the ship...
	iShipSelected2 = 1;			// Move from this ship to iShipSelected.
  
  /**
   * Index 0..5 into the flag rows and into the language code array in run.
   */
  int iChoosedLang;
  
  // Planet positions on the selection screen, in 1/256 of the screen size
  int[] fixPlanetX = new int[]{15, 97, 209, 64, 184};
  int[] fixPlanetY = new int[]{190, 160, 175, 114, 78};
  int iPlanetSelected = 0;
  
  /**
   * Gamescreen Constructor
   */
  public GameScreen(game_2 midlet) 
  {
      super(false);
      setFullScreenMode(true);
      this.midlet = midlet;
      Thread  runit = new Thread( this );
      runit.start();
  }

  // Move ship selection from one ship to the other
  boolean 
  bShipMove = false;
  
  /**
   * Ship positions and speeds use 8 fractional bits (paint shifts them right by 8); fixShipXMAX is
   * recomputed in run from the widest ship.
   */
  int 
  fixShip1X			  = 300,
  fixShip2X    		= 300,
  fixShipMove,
  
  fixShipMoveSpeed, 		fixShipMoveSpeedAcc = 128,	// Speed during scene fly
  fixShipXMAX = 300;
  
  /**
   * Check if we beat the actual highest level
   */
  public void checklevelsdone(int levelsdone)
  {
    System.out.println("leveldone="+levelsdone);
    
    if(levelsdone>iLevelsDone)
    {
      System.out.println("SAVE leveldone="+levelsdone);
      iLevelsDone = levelsdone;
      // Update the Record Store
      rs.iRec[0] = levelsdone;
      rs.saveInfo();
    }
  }
    

  boolean 
	  bDrawLoading = false,
	  bWonLastLevel = false;
  
  int	iEndTexty = 0;
  
  /**
   * Makes the next paint draw only the loading bar, then waits 50 ms so the repaint can happen
   * before the flag is cleared.
   */
  public void drawLoading(int per100)
  {
    bDrawLoading = true;
    iPaintLoadingBar = per100;
    this.repaint();
    this.sleep(50);
    bDrawLoading = false;
  }
  
  /**
   * Draw all the interface elements
   */
  public void paint(Graphics g) 
  { 
	bDrawing = true;
	
	// Draw Language Chooser
	if(bChooseLang && I2Flags!=null)
	{
		int fy = 22;
		g.setClip( 0, 0, SCREENWIDTH, SCREENHEIGHT );
		g.setColor( 0,0,0 );
	    g.fillRect( 0, 0 , SCREENWIDTH, SCREENHEIGHT );

	    for(int i=0;i<6;i++)
	    {
	    	if(iChoosedLang == i)
	    		I2Flags.drawFrame(g, 0, fy, i*2, 2);
	    	else
	    		I2Flags.drawFrame(g, 0, fy, i*2+1, 2);
	    		
	    	fy += 22;
	    }
	    
	    bDrawing = false;
	    return;
	}
	else
		// Draw loading progress bar
	if(bDrawLoading)
	{
		int height 	= 9;	// Height of bar
		int width 	= 66;	// Width of  bar
		int xpos 	= (SCREENWIDTH-width)/2;
		int ypos 	= SCREENHEIGHT-12;
		g.setClip( 0, 0, SCREENWIDTH, SCREENHEIGHT );
		// Scales a 0..100 percentage onto the 66 px bar, e.g. 50 gives 50*132/200 = 33 px and 100
		// gives the full 66.
		int lenth = (iPaintLoadingBar*132)/200;
		
		g.setColor( 189, 27, 27 );
		g.fillRect( xpos, ypos , lenth, height );
		g.setColor( 0,0,0 );
		g.drawRect( xpos, ypos , width, height );
		bDrawing = false;
		return;
		
	}
	else
	if(iShowIntroscreen==8) 
	{
		 g.setClip( 0, 0, SCREENWIDTH, SCREENHEIGHT );
		 g.setColor( 255,255,255 );
	     g.fillRect( 0, 0 , SCREENWIDTH, SCREENHEIGHT );
	     Image2 I2MP = new Image2("/gfx/mediaplazza.png", 1, 1, true);
	     I2MP.draw(g, (SCREENWIDTH-I2MP.dx)>>1, (SCREENHEIGHT-I2MP.dy)>>1);
	     I2MP = null;
	     System.gc();
	}
	// Each paint counts down; on reaching 0 the intro picture is drawn once. Every intro frame
	// returns early, so menu drawing and the frame counter start only on the next call.
	if(iShowIntroscreen!=0)
	{
		iShowIntroscreen--;
		if(iShowIntroscreen==0)
		{
			Image2 I2Introscreen = new Image2("/gfx/introscreen.png", 1, 1, true);
			
			if(I2Introscreen.loaded)
				I2Introscreen.draw(g, 0, 0);
			
			I2Introscreen = null;
			System.gc();
		}
		bDrawing = false;
		return;
	}
	
    // Stays false until run has loaded the translations and the record store.
    if(!draw)
      return;
    
    int 
    xshift				= 0,
    yshift				= 0;
    
      if(runMenu)
      {
    	int yptmen 			= 44,
    		yptmen_inc		= 25,
    		xpos			= 0,
    		mb				= 6;

    	if(I2Menu!=null && I2Menu2!=null)
    	{
          // The end screen (40) paints its own picture, the planet screen (6) uses the first menu
          // background, and every other menu state uses the second.
          if(iMenu!=40)
          {
        	  if(iMenu==6)
            	  I2Menu.draw(g,  xshift,  yshift);
              else
        		  I2Menu2.draw(g,  xshift,  yshift);
          }
        
    	  // Entries 0..4 form the main menu. The highlighted entry uses text ids 3..8 (mb 0)
    	  // during 8 of every 12 frames and the normal ids 9..14 during the remaining 4, which
    	  // makes it blink.
    	  if(iMenu<=4)
    	  {
    	    mu.setFont(1);
    	    boolean bDrawACT = false;
    	  
    	  
      	    if((frames>>2)%3==0)
      		  bDrawACT = true;

    	    for(int mi=0;mi<5;mi++)
    	    {
    		  // When options are disabled, entry 2 is skipped without advancing yptmen, so entry 3
    		  // takes its row and the list closes up.
    		  if(mi==2 && !mu.bUseOptions)
    			  mi++;
    		  
    		  mb = 6;
    		  if(mi == iMenu && !bDrawACT)
    			  mb = 0;
    		  
    		  if(mi==0)
    			  mu.print(g, xpos, yptmen , 3+mb, 2);
    	      
    		  if(mi==1)
    	    	  mu.print(g, xpos, yptmen , 4+mb, 2);

     	      if(mi==2)
     	      {
     	    	  if(mu.useMusic)
     	    		  mu.print(g, xpos, yptmen , 7+mb, 2);
     	    	  else
     	    		  mu.print(g, xpos, yptmen , 8+mb, 2);
     	      }
     	      
    		  if(mi==3)
    	    	  mu.print(g, xpos, yptmen , 5+mb, 2);
    	      
    	      if(mi==4)
    	    	  mu.print(g, xpos, yptmen , 6+mb, 2);
    	      
    	      yptmen+=yptmen_inc;
    	    }
    	  
    	    mu.setFont(0);
    	  }
    	}
        
        if(iMenu == 5)
        {
          if(!bShipMove)
          {
        	  int
        	  xsub 		= (I2Ship[iShipSelected].dx>>1),
        	  ysub 		= (I2Ship[iShipSelected].dy>>1),
        	  xtext 	=  1;
        	  
        	  g.setClip( 0, 0, SCREENWIDTH, SCREENHEIGHT );
        	  
        	  m3d.bind(g) ;
        	  
        	  // The ship is centred on the screen, and the two 8-frame arrow animations sit just
        	  // outside its left and right edges, vertically centred on it.
        	  I2Ship[iShipSelected].draw(g,  66-xsub,  88-ysub);
        	  
        	  I2Arrow.drawFrame(g,  66-xsub-1-I2Arrow.dx,  88-ysub+((I2Ship[iShipSelected].dy-I2Arrow.dy)>>1), frames%8);
        	  I2Arrow.drawFrame(g,  66-xsub+1+I2Ship[iShipSelected].dx,  88-ysub+((I2Ship[iShipSelected].dy-I2Arrow.dy)>>1), 8+frames%8);
        	  
        	  m3d.release();
        	  
        	  mu.print(g,  xtext,  -1, 0, 32);
        	  mu.print(g,  xtext,  -1, 2, 0x20|8);
          }
          else
          {
        	  g.setClip( 0, 0, SCREENWIDTH, SCREENHEIGHT );
              
              m3d.bind(g) ;
        	  
        	  // During a slide the previous ship (iShipSelected2) follows fixShip1X and the new
        	  // one follows fixShip2X, both offset from the screen centre.
        	  I2Ship[iShipSelected2].draw(g,  66-(I2Ship[iShipSelected2].dx>>1)+(fixShip1X>>8),  88-(I2Ship[iShipSelected2].dy>>1));
        	  I2Ship[iShipSelected ].draw(g,  66-(I2Ship[iShipSelected].dx>>1) +(fixShip2X>>8),  88-(I2Ship[iShipSelected].dy>>1));
        	  
        	  m3d.release();
          }          
          mu.print(g,  xshift,  1,  20,  2);
        }
    	if(iMenu == 6)
        {
    		g.setClip( 0, 0, SCREENWIDTH, SCREENHEIGHT );
            
            m3d.bind(g) ;
        	  
        	int x,y;
        	for(int i=0;i<5;i++)
        	{
        		// Converts 1/256 units to pixels, e.g. planet 1: 97*132>>8 = 50 and 160*176>>8 =
        		// 110.
        		x = (fixPlanetX[i]*SCREENWIDTH)>>8;
        		y = (fixPlanetY[i]*SCREENHEIGHT)>>8;
        		
        		I2Planet.drawFrame(g, x, y, i);
        		if(iPlanetSelected==i)
        		{
        			// Frame 6 marks a locked planet, frame 5 a playable one
        			if(iLevelsDone<i)
        				I2Planet.drawFrame(g, x, y, 6);
        			else
        				I2Planet.drawFrame(g, x, y, 5);
        			
        			I2Arrow.drawFrame(g,  x-1-I2Arrow.dx,  y+((I2Planet.dy-I2Arrow.dy)>>1), frames%8);
              	  	I2Arrow.drawFrame(g,  x+1+I2Planet.dx,  y+((I2Planet.dy-I2Arrow.dy)>>1), 8+frames%8);

        		}	
        	}
        	
        	m3d.release();
        	
        	mu.print(g,  1,  -1, 0, 32);
            mu.print(g,  1,  -1, 2, 0x20|8);
       	  
            mu.print(g,  xshift,  1,  20,  2);
            mu.print(g,  xshift,  -1, 15+iPlanetSelected, 2|0x20);
        }
        
        if(iMenu == 20)
        {
          // Show the Highscore
          int ihcount     = rs.NOFHISCORES-1;
          int iMenuScreenHeight = SCREENHEIGHT;
          
          int ihxpos      = 1;   // Position of text
          int ihypos      = 39;  // Height of highscore list
          
          
          // Spreads the rows evenly over the space below the header, leaving one and a half
          // character heights at the bottom.
          int ihydiff = (iMenuScreenHeight-mu.iCharSizeY[0]*3/2-ihypos)/rs.NOFHISCORES;
          
          
          // ihcount counts down, so entry 0 is drawn in the lowest row and the last entry in the
          // top row.
          for(int i=0;i<rs.NOFHISCORES;i++)
          {
            mu.printString(g, ihxpos, ihypos+ihcount*(ihydiff), rs.getHiscorePseudo(i));
            mu.printValue(g, -1, ihypos+ihcount*(ihydiff), rs.getHiscoreScore(i), 8);
            ihcount--;
          }
          
          // OK Button
          mu.print(g,  1,  -1, 53, 32);
        }
        
        if(iMenu==30 && keyboard!=null)
        {
          keyboard.paint(g);
        }
        
    	// Credit pages 21..24 each show four consecutive texts starting at 37+4*(page-21), e.g.
    	// page 22 shows texts 41..44, centred around y 88.
    	if(iMenu>=21 && iMenu<=24)
    	{
    		int coff=(iMenu-21)*4;
    		yptmen = 88 - (mu.iCharSizeY[0]<<1);
    		
    		for(int i=0;i<4;i++)
    		{
    			mu.print(g, 0, yptmen, coff+i+37, 2);
    			yptmen += mu.iCharSizeY[0];
    		}
    	}
    	
    	if(iMenu==40 && !bWonLastLevel)
    	{
    		int sizeY = mu.iCharSizeY[mu.iActualFont];
    		// Once the whole text block has scrolled above the top edge, the end picture is
    		// released and the main menu returns.
    		if(iEndTexty<-(iEndTextLast-iEndTextFirst+1)*sizeY) {
    			I2EndScreen.deLoad();
    			iMenu=0;
    			return;
    		}
    		
    		I2EndScreen.draw(g, 0 ,0);
    		
    		int ty,tn;
    		ty = iEndTexty;
    		tn = iEndTextFirst;
    		
    		// Lines fully above or below the screen are skipped; iEndTexty moves up 2 px per
    		// paint.
    		while(tn<=iEndTextLast) {
    			if(!(ty<=-sizeY || ty>=SCREENHEIGHT))
    				mu.print(g, 0, ty , tn, 2);
    			ty+=sizeY;
    			tn++;
    		}
    		iEndTexty-=2;
    	}
    	
    	
    	if(iMenu>=100)
    	{
    	  m3d.iBackYPos 		= 0;
    	  g.setClip( 0, 0, SCREENWIDTH, SCREENHEIGHT );
          m3d.bind(g) ;
          
          // Sleeps inside paint, which slows this screen to a character or so per 100 ms and paces
          // the typewriter reveal.
          sleep(100);
          
    	  I2Captain.draw(g, 0, 0, 2|0x20);
    	  
    	  m3d.release();
    	  
    	  // Each paint reveals one more character. The loop walks the current planet's strings,
    	  // spending iWantedText on whole strings and cutting the last one short.
    	  iDText++;
    	  int y   = 10;
    	  String sTrad = "";
    	  int
    	  iWantedText=iDText,
    	  iText = this.iText,
    	  iStringNum = 0,
    	  mxText=4; // lines left before the text scrolls on
    	  
    	  boolean bDrawOk=false, bTextDone=false;
    	  while(iWantedText>0)
    	  {
    		  bDrawOk=false;
        	  sTrad = mu.sTrad[mu.iTextFirst[iPlanetSelected]+iStringNum++];
        	  if(sTrad.length()<=iWantedText)
        	  {
        		  bDrawOk=true;
        		  iWantedText-=sTrad.length();
        	  }
        	  else
        	  {
        		  sTrad = sTrad.substring(0,iWantedText);
        		  iWantedText=0;
        	  }
        	   
        	  // The local iText counts down lines already scrolled past, and only later lines are
        	  // printed. After five printed lines, mxText goes below 0; the walk stops and the
        	  // field iText grows, so the next paint starts one line further down.
        	  if(iText==0)
        	  {
        		  mu.printString(g, 5, y, sTrad);
        		  y+=mu.iCharSizeY[0];
        		  mxText--;
        		  if(mxText<0)
        		  {
        			  iWantedText=0;
        		      this.iText++;
        		  }
        	  }
        	  else
        		  iText--;
        	  
        	  // Past the planet's last string, the text counts as done only if that last string
        	  // fitted completely, which is when the OK prompt appears.
        	  if(iStringNum>mu.iTextLast[iPlanetSelected]-mu.iTextFirst[iPlanetSelected])
        	  {
        		  iWantedText=0;
        		  bTextDone=bDrawOk;
        	  }
        		  
    	  }
    	  
    	  // OK Button once the whole text is shown
    	  if(bTextDone)
    	  {
    		  mu.print(g,  1,  -1, 53, 32);
    		  if(bCaptainTalk)
    		  {
      			  bCaptainTalk = false;
    		  }
    	  }
    	}
      }
      
      if(playGame)
        if(play!=null)
        {
          int iLowerY,iUpY;
          iUpY   = play.I2InterfaceB.dy;
          // The game is clipped to the band between the top interface image and the bottom one.
          iLowerY= SCREENHEIGHT - iUpY - play.I2InterfaceE.dy;
          
          g.setClip( 0, iUpY, SCREENWIDTH, iLowerY );
          
          play.paint(g);
          
        }
      
      bDrawing = false;

      // Counts finished menu and game paints; it drives the menu blink and the arrow animation.
      frames++;
  } // paint

  /**
   * iLevelsDone is the highest level finished, restored from record slot 0 and compared with
   * planet indexes to unlock them.
   */
  int iPaintLoadingBar	= 0,iLevelsDone;

  Record rs;

  
	/**
	 * Range of translated strings shown in the end scroll, taken from text group 5.
	 */
	int iEndTextFirst,iEndTextLast;
  
  /**
   * The main game RUN function. Checks keypresses and
   * includes the menu and the main game loop.
   */
  public void run() 
  {
    m3d = new M3D(SCREENWIDTH, SCREENHEIGHT);

    System.out.println("GameScreen run");
    
    I2Menu = new Image2("/gfx/menuscreen.png", 1, 1, true);
    
    I2Menu2 = new Image2("/gfx/menuscreen2.png", 1, 1, true);

    I2EndScreen = new Image2("/gfx/the-end.png", 1, 1, false);
    
    I2Flags = new Image2("/gfx/flags.png", 2, 6, false);
    
    I2Ship[0] = new Image2("/gfx/ship_player0.png", 1, 1, true);
    I2Ship[1] = new Image2("/gfx/ship_player1.png", 1, 1, true);
    I2Ship[2] = new Image2("/gfx/ship_player2.png", 1, 1, true);
    
    // Starts the slide limit at the widest ship plus half the screen, in fixed point; e.g. a
    // widest ship of 40 px gives (40+66)<<8 = 27136, just enough to move a ship fully off-screen.
    fixShipXMAX = I2Ship[0].dx;
    if(I2Ship[1].dx>fixShipXMAX)
    	fixShipXMAX = I2Ship[1].dx;
    if(I2Ship[2].dx>fixShipXMAX)
    	fixShipXMAX = I2Ship[2].dx;
    
    fixShipXMAX+=66;
    fixShipXMAX<<=8;

    iMenu = 0;


    sleep(400);
    
    mu=new MultiOutPut(SCREENWIDTH,SCREENHEIGHT, 2);

    sleep(200);
    
    System.out.println("Mu created");
    
    // Choose the language
    while(bChooseLang)
    {
    	if(mu.key_num[2] || mu.up)
        {
    	  mu.resetKeys();
    	  iChoosedLang--;
    	  if(iChoosedLang<0)
    		  iChoosedLang=5;
        }
      
      if(mu.key_num[8] || mu.down)
      {
    	  mu.resetKeys();
    	  iChoosedLang++;
    	  if(iChoosedLang>5)
    		  iChoosedLang=0;
      }
      
      if(mu.key_num[5] || mu.menu_left)
      {
        mu.resetKeys();
        bChooseLang = false;
      }
      
      bRunning = false;
      repaint();
      bRunning = true;
      sleep(50);
    }
        
    I2Flags = null;
    
    // Wait until the intro screens are done
    while( iShowIntroscreen!=0 )
    {
		bRunning = false;
  	    this.repaint();
  	    while(bDrawing);
  		bRunning = true;
  		sleep(50);
    }
    
    
    // Order must match the flag rows in the flags image, since iChoosedLang indexes both.
    String sLng[] = new String[]{"fr","de","en","es","it","pt"};
	mu.loadTradManually(sLng[iChoosedLang]);
    
    System.out.println("Trad loaded");
    
    iEndTextFirst	= mu.iTextFirst[5];	iEndTextLast	= mu.iTextLast[5];
    
    mu.loadMidiWaveFile("/level/1.mid", true, false, 0);
    
    rs = new Record();
    
    // Slot 3 holds 1 when music was switched off (written in the menu below); slot 4 holds 7734
    // once the tutorial has been completed.
    if(rs.loadInt(3)!=1)
    	mu.useMusic = true;
    else
    	mu.useMusic = false;
    
    if(rs.loadInt(4)!=7734)
		bTutorial = true;
	else
		bTutorial = false;
    
    System.out.println("Rs loaded");
    
    iLevelsDone=rs.loadInt(0); // Get the current levels done
    
    draw = true;
    
    int iScore = 0;
    
    mu.startMusic(0);
    
    System.out.println("Music started");

    try
    {
    while(runGame)
    {
      while(runMenu)
      {
    	  
    	  // Moving the cursor sets frames to 2, which restarts the blink cycle so the new entry
    	  // reacts at once; entry 2 is skipped in both directions when options are off.
    	  if(iMenu <= 4)
    	  {
    		  if(mu.key_num[2] || mu.up)
    		  {
    			  frames=2;
    			  mu.resetKeys();
    			  iMenu--;
    			  
    			if(iMenu==2 && !mu.bUseOptions)
    			  iMenu--;
    			
    			  if(iMenu<0)
    				  iMenu=4;
    	      }

    	      if(mu.key_num[8] || mu.down)
    	      {
    	    	  frames=2;
    	    	  mu.resetKeys();
    	    	  iMenu++;
    			  
    			  if(iMenu==2 && !mu.bUseOptions)
        			  iMenu++;
    	          
    	          if(iMenu>4)
    	    	  iMenu=0;
    	      }

    	      // These ifs run in sequence on the changing iMenu, which works because the new
    	      // values 5, 20 and 21 match none of the later checks.
    	      if(mu.menu_left || mu.key_num[5])
    	      {
    	    	mu.menu_left = false;
    	        mu.key_num[5]=false;
    	        
    	        if(iMenu == 0)
    	        {
    	            bReajustCam = true;
    	            bSetBack3D = true;
    	            I2Menu2.deLoad();
    	            iMenu = 5;
    	        }
    	        if(iMenu == 1)
    	          iMenu = 20;
    	        
    	        if(iMenu == 2)
    	        {
    	        	mu.useMusic = !mu.useMusic;
    	        	
    	        	// Stores 0 when music is on and 1 when it is off, matching the startup check
    	        	// on slot 3.
    	        	if(mu.useMusic) 
    	        		rs.iRec[3] = 0;
    	        	else 
    	        		rs.iRec[3] = 1;
    	        	
    	        	rs.saveInfo();
    	        	
    	        	if(!mu.useMusic) 
    	        		mu.stopMusic();
    	        	else 
    	        		mu.startMusic(0);
    	        }
    	        	
    	        
    	        if(iMenu == 3)
    	          iMenu = 21;
    	        	
    	        if(iMenu == 4)
    	        {
    	          runMenu = false;
    	          runGame = false;
    	        }
    	      }
    	  }
    	  
    	  if(iMenu == 5)
    	  {
    		  
    		  if(bSetBack3D)
    		  {
    			  m3d.iBackYPos		 	= 0;
    			  bSetBack3D = false;// Reset 3D Screen cursor
    			  m3d.setBackground("/gfx/menuscreen_hangar.png");
    		  }
    		  
    		  // Speed grows by fixShipMoveSpeedAcc while the old ship is within 70 px of centre
    		  // and shrinks beyond that. The slide ends once the old ship passes fixShipXMAX, e.g.
    		  // the first right step moves both ships by (384*256)>>8 = 384, which is 1.5 px.
    		  if(bShipMove)
    		  {
    			if(fixShip1X>=256*70 || fixShip1X<=-256*70)
    				fixShipMoveSpeed-=fixShipMoveSpeedAcc;
    			else
    				fixShipMoveSpeed+=fixShipMoveSpeedAcc;
    			  
    			  fixShip1X+=(fixShipMoveSpeed*fixShipMove)>>8;
    			  fixShip2X+=(fixShipMoveSpeed*fixShipMove)>>8;
    			  
    			  if(fixShip1X>fixShipXMAX || fixShip1X<-fixShipXMAX)
    			  {
    				  bShipMove = false;
    			  }
    		  } 
    		  
    		  if((mu.left || mu.key_num[4]) && !bShipMove)
    		  {
    			  fixShipMove = 0;
    			  iShipSelected2 = iShipSelected;
    			  fixShip1X = 0;
    			  fixShip2X = fixShipXMAX;
    			  
    			  iShipSelected--;
    			  if(iShipSelected<0)
    				  iShipSelected=2;
    			  fixShipMove = -256;
    			  fixShipMoveSpeed = 256;
    			  
    			  bShipMove = true;
    		  }
    		  // Right sends the old ship off to the right and brings the new one in from
    		  // -fixShipXMAX; left mirrors this.
    		  if((mu.right || mu.key_num[6]) && !bShipMove)
    		  {
    			  fixShipMove = 0;
    			  iShipSelected2 = iShipSelected;
    			  fixShip1X = 0;
    			  fixShip2X = -fixShipXMAX;
    			  
    			  
    			  iShipSelected++;
    			  if(iShipSelected>2)
    				  iShipSelected=0;
    			  
    			  
    			  fixShipMove = 256;
    			  fixShipMoveSpeed = 256;
    			  
    			  bShipMove = true;
    		  }
    		  
    		  if(mu.menu_right && !bShipMove)
    		  {
    			  mu.menu_right = false;
    			  iMenu = 0;
    		  }
    		  
    		  if((mu.menu_left || mu.key_num[5]) && !bShipMove)
    		  {
    			  mu.menu_left = false;
    			  mu.key_num[5]=false;
    			  
    			  iStartLevel = 0;
    			  
    			  bReajustCam = true;
    			  bSetBack3D = true;
    			  iMenu = 6;
    		  }
    	  }
    	  
    	  if(iMenu == 6)
    	  {
    		  if(bReajustCam)
    		  {
    		  }
    		  
    		  if(bSetBack3D)
    		  {
    			  bSetBack3D = false;
    			  m3d.iBackYPos		 	= 0;
    			  m3d.setBackground("/gfx/menuscreen.png");
    		  }
    		  
    		  if(mu.menu_right)
    		  {
    			  mu.menu_right = false;
    			  bReajustCam = true;
    			  bSetBack3D = true;
    			  iMenu = 5;
    			  I2Menu.deLoad();
    		  }
    		  
    		  // Up moves 1→3→4 and down moves 4→3→1, one step per press; checking 3 first in the
    		  // up branch (and 3 before 4 in the down branch) stops a single press from moving two
    		  // steps.
    		  if(mu.up || mu.key_num[2])
    		  {
    			  mu.key_num[2] = false;
    			  mu.up = false;
    			  if(iPlanetSelected==3)
    				  iPlanetSelected=4;
    			  if(iPlanetSelected==1)
    				  iPlanetSelected=3;
    		  }
    		  
    		  if(mu.down || mu.key_num[8])
    		  {
    			  mu.key_num[8] = false;
    			  mu.down = false;
    			  if(iPlanetSelected==3)
    				  iPlanetSelected=1;
    			  
    			  
    			  if(iPlanetSelected==4)
    				  iPlanetSelected=3;
    		  }
    		  
    		  if(mu.left || mu.key_num[4])
    		  {
    			  mu.key_num[4] = false;
    			  mu.left = false;
    			  iPlanetSelected--;
    			  if(iPlanetSelected<0)
    				  iPlanetSelected=4;
    		  }
    		  if(mu.right || mu.key_num[6])
    		  {
    			  mu.key_num[6] = false;
    			  mu.right = false;
    			  iPlanetSelected++;
    			  if(iPlanetSelected>4)
    				  iPlanetSelected=0;
    		  }
    		  if(mu.menu_left || mu.key_num[5])
    		  {
    			  mu.key_num[5] = false;
    			  mu.menu_left = false;

    			  // A planet is enterable only when its index is at most iLevelsDone; paint marks
    			  // the others with the locked frame.
    			  if(iLevelsDone>=iPlanetSelected)
    			  {
    				  I2Menu.deLoad();
    				  I2Menu2.deLoad();
    				  bCaptainTalk=true;
    				  
    				  iText = 0;
    				  iDText = 0;
    				  
    				  iMenu = 100;
    				  
    				  bReajustCam = true;
    				  
    				  frames=0;
    			  }
    		  }
    	  }
    	  
    	  if(iMenu >= 100)
    	  {
    		  if(bReajustCam)
    		  {
    		  }
    		  
    		  if(mu.menu_left || mu.key_num[5])
    		  {
    			 // INITIALIZE PLAY
    			  I2Captain.deLoad();
    			  I2Planet.deLoad();
    			  I2Arrow.deLoad();
    			  I2Ship[0].deLoad();
    			  I2Ship[1].deLoad();
    			  I2Ship[2].deLoad();
    			  
    			  mu.key_num[5] = false;
        		  mu.menu_left = false;
        		  
        		  // Play is kept after a "continue" and created anew only after a game over has
        		  // set it to null.
        		  if(play==null)
        		  {
        			  play = new Play(mu, this, iPlanetSelected, iShipSelected );
        		  }
        		  
        		  int iBckPI			= iPlanetSelected;
        		  
        		  // Planets 3 and 4 reuse the level 1 and 2 backgrounds, e.g. planet 4 loads
        		  // level2.png.
        		  if(iBckPI>2)
        			  iBckPI-=2;

        		  m3d.setBackground("/gfx/level"+iBckPI+".png");
        		  
        		  m3d.iBackYPos 		= Play.IInterfaceHeight;
        		  
      			  play.bInitCam = true;
     			
    			  runMenu = false;
    			  playGame = true;
    		  }
    	  }
    	  
    	  // The high-score list returns to menu entry 1. Credit pages advance one by one, and
    	  // after page 24 they return to entry 3.
    	  if(iMenu>=20 && iMenu<30)
    	  {
    		  if(mu.menu_left || mu.key_num[5])
    		  {
    			mu.key_num[5] = false;
     		    mu.menu_left = false;
    			
    			// Highscore list back to the main menu, credit pages step on until they return to the menu
    			if(iMenu==20)
    				iMenu=1;
    			else
    			{
    				iMenu++;
    				
    				if(iMenu==25)
    					iMenu=3;
    			}
    		  }
    	  }
    	  
    	  if(iMenu==30)
    	  {
              System.out.println("keyboard run (iMenu==30)");
    		  if( keyboard!=null )
    		  {
    	        // Runs name entry in its own loop until the keyboard reports it is finished, then
    	        // stores the score under the entered name.
    	        while( keyboard.run() )
    	        {
    	    		this.repaint();
    	    		sleep(50);
    	        }
    	        rs.addHiscore(iScore,mu.sName);
    	        rs.saveInfo();
    	        
    	        keyboard = null;
    	        System.gc();
    	        
    	        mu.resetKeys();
    	        
    	        if(bWonLastLevel)
    	          iMenu = 40;
    	        else
    	          iMenu = 20;
    		  }
    		  
    		  
    	  }
    	  
    	  // The end scroll starts just below the bottom edge, and the flag is cleared so this
    	  // start happens only once.
    	  if(iMenu==40 && bWonLastLevel)
      	  {
    		  iEndTexty = SCREENHEIGHT;
    		  bWonLastLevel=false;
      	  }
    	  
          this.repaint();
          sleep(50);
  
      } // run menu

      while(playGame)
      {
        // play.run() returning false means the level session is over, and the branch below decides
        // where to go next.
        if(play!=null)
          if(play.run())
          {
          }
          else
          {
        	bWonLastLevel	= play.bWonLastLevel;
          
        	if(bTutorial && !play.bTutorial)
            {
            	rs.saveInt(4,7734);
            	rs.saveInfo();
            	bTutorial = false;
            }
        	
            // When the player continues to a level in 0..4, the briefing screen for that level is
            // shown next and the current Play object is kept.
            if(play.bContinue && play.iLevel<=4)
            {
            	iText = 0;
            	iDText = 0;
    			iMenu = 100;
    			iPlanetSelected = play.iLevel;
     			
    			System.out.println("BACK IN GAMESCREEN, Continue game iMenu="+iMenu);
    			
    			playGame = false;
    			runMenu = true;
    			bRunning = false;
            }
            else
            {
              // Check if Highscore added
              iScore = play.iScore;
              
              // goto menu, add highscore when appropriate
              playGame = false;
              play = null;
              System.gc();
              sleep(100);
              bRunning = false;
              
              // Scores that qualify go to name entry first; otherwise the end scroll plays after
              // the last level, or the main menu returns.
              if(rs.entersHiscore(iScore))
              {
                // ADD HIGHSCORE
                System.out.println("ENTERS HISCORE");
                keyboard = new Keyboard(SCREENWIDTH, SCREENHEIGHT, 3, 35, 129, SCREENWIDTH, 33, 136, mu, "", 3); 
                iMenu = 30;
              }
              else
              {
                if(bWonLastLevel)
                  iMenu = 40;
                else
                  iMenu = 0;
              }
            }
            
            runMenu = true;
            
            mu.startMusic(0);
          }
        
        repaint();
        sleep(50);
      }
      repaint();
      sleep(50);
    }
    }
    catch(Exception e)
    {
      System.out.println("Exception caught:"+e);
    }
    
    mu.stopMusic();
    
    bRunning = false;
    midlet.quit();
  }

  /** Sleep
   * Just a simple sleep function.
   *
   * @param time milliseconds to sleep
   */
  public void sleep( int time )
  {
    // Interruptions are ignored, so a sleep may end early without any signal.
    try
    {
      Thread.sleep( time );
    }
    catch( InterruptedException e )
    {
    }
  } // sleep

  /**
   * Keys pressed before MultiOutPut is created are dropped.
   */
  public void keyPressed( int keyCode )
  {
    if( mu != null )
    {
      mu.keyPressed(keyCode);
    }
  } // keyPressed

  public void keyReleased( int keyCode )
  {
    if( mu != null )
    {
      mu.keyReleased(keyCode);
    }
  } // keyReleased
  
  /**
   * When the canvas is hidden, the music is stopped and the MIDlet is destroyed rather than
   * paused.
   */
  protected void hideNotify()
  {
    if( mu != null )
      mu.stopMusic();   
    System.gc();
    midlet.destroyApp( false );
  } // hideNotify
  
} // GameScreen class
