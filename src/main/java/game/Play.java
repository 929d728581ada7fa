/*
 * Runs one level session of a shooter whose ship circles the screen centre. The constructor sets
 * the ship stats, builds the Visuals, Enemies and Bullets helpers on the shared M3D renderer, and
 * loads the billboards and the first level map. Each frame the caller invokes run, which reads
 * input, turns and fires the ship, spends bonuses, applies collision damage, scrolls the map and
 * spawns enemies from its rows. paint draws the starfield, the 3D scene and the HUD only after run
 * has finished a full frame. run returns false to end the session and leaves bContinue and
 * bWonLastLevel set for the caller to read.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Play 
{
	/**
	 * Subtracted from fixMappos on each frame after the fly-in, so one map row (256) passes about
	 * every 21 frames.
	 */
	private static final int MAP_SCROLL_STEP = 12;
	private static final int DEFAULT_BULLET_SPEED = 8;
	/**
	 * Top HUD bar; its height becomes IInterfaceHeight and the 3D view's iBackYPos.
	 */
	Image2 I2InterfaceB=new Image2("/gfx/interface_B.png",1,1,true);
	Image2 I2InterfaceC=new Image2("/gfx/interface_C.png",10,1,false);		// Interface numbers
	Image2 I2InterfaceD=new Image2("/gfx/interface_D.png",1,11,false);		// Interface bonuses
	Image2 I2InterfaceE=new Image2("/gfx/interface_E.png",1,1,false);
	public static int IInterfaceHeight=0;
	private static final int STAR_COUNT = 35;

	int SCREEN3DHEIGHT,SCREEN3DWIDTH,SCREENWIDTH,SCREENHEIGHT;
	boolean bContinue=true,bDie;
	private boolean bHalt;
	boolean bDrawing,bInitCam,bLifeChanged,bPause;
	public boolean bTutorial;
	boolean bWonLastLevel;
	Bullets cBullets;
	Enemies cEnemies;
	GameScreen cGscr;
	Visuals cVisuals;
	public static final boolean cheat=false;
	private boolean bFrameReady;
	/**
	 * The fix fields are 8.8 fixed point: fixShipA is the heading in degrees times 256, fixShipH
	 * is the negative ring radius kept in -256..-128, and fixMappos is the map row times 256,
	 * counting down.
	 */
	int fixMappos,fixShipA,fixShipAAcc,fixShipAAccMax;
	int fixShipAcc,fixShipFireD,fixShipH,fixShipX,fixShipY,fixShipZ;
	/**
	 * Per-star position and velocity relative to the screen centre, in 8.8 fixed point.
	 */
	int[] fixdxstar,fixdystar,fixxstar,fixystar;
	private int iFrame;
	int iBulletNumber;
	int iBulletSpeed;
	int iBulletType;
	/**
	 * Frames left before the next shot; it is reloaded from iBulletSpeed, so a lower speed value
	 * fires more often.
	 */
	int iBulletWait;
	int iCamMode;
	int iLevel = 0;
	int iLife,iLifeMax;
	int iLifes;
	public int iScore;
	int iShip;
	/**
	 * Fly-in countdown, set to 90 on each level load or respawn; turning, height change, firing
	 * and map scrolling wait until it reaches 0.
	 */
	int iShipEnter;
	private int iMusicDelay=0;
	M3D m3d;
	MultiOutPut mu;
	Random random;
	int time;

	public Play(MultiOutPut amu,GameScreen gscreen,int ilevel,int iship)
	{
		iCamMode=0;
		iBulletType=0;
		iBulletSpeed=DEFAULT_BULLET_SPEED;
		iBulletWait=0;
		iBulletNumber=1;
		fixxstar=new int[STAR_COUNT];
		fixystar=new int[STAR_COUNT];
		fixdxstar=new int[STAR_COUNT];
		fixdystar=new int[STAR_COUNT];
		bHalt=false;
		bFrameReady=false;
		iScore=0;
		bDie=false;
		bWonLastLevel=false;
		iFrame=0;
		bPause=false;
		fixShipAcc=768;
		bInitCam=true;
		fixShipA=180*256;
		fixShipH=-64*3;
		fixShipZ=256*4;
		iLifeMax=30;
		fixShipFireD=0;
		fixShipAAcc=0;
		fixShipAAccMax=12;
		bDrawing=false;
		time=0;
		IInterfaceHeight=I2InterfaceB.dy;
		iLifes=3;
		System.out.println("Play Constructor");
		SCREEN3DWIDTH=66;
		SCREEN3DHEIGHT=88;
		SCREENWIDTH=GameScreen.SCREENWIDTH;
		SCREENHEIGHT=GameScreen.SCREENHEIGHT;
		
		mu=amu;
		m3d=gscreen.m3d;
		
		System.out.println("iShip="+iship);
		gscreen.m3d.createBillboard("/gfx/ship"+iship+".png",77,true);
		cGscr=gscreen;
		iLevel=ilevel;
		iShip=iship;
		// Ship 0 turns slowest but has the most life, and ship 1 turns fastest with the least; any
		// other id keeps the field defaults set above.
		if(iShip==0)
		{
			fixShipAcc=384;
			iLifeMax=40;
			fixShipAAccMax=256*10;
		}
		if(iShip==2)
		{
			fixShipAcc=768;
			iLifeMax=30;
			fixShipAAccMax=256*12;
		}
		if(iShip==1)
		{
			fixShipAcc=1408;
			iLifeMax=20;
			fixShipAAccMax=256*15;
		}
		cVisuals=new Visuals(gscreen.m3d);
		cEnemies=new Enemies(gscreen.m3d,cVisuals);
		cBullets=new Bullets(gscreen.m3d,cEnemies,cVisuals);
		cEnemies.iScore=0;
		random=new Random();
		loadMeshes();
		loadLevel(ilevel);
		for(int i=0;i<STAR_COUNT;i++)
			newstar(i);
		
		amu.stopMusic();
	}
	
	void drawNumber(Graphics g,int x,int y,int n)
	{
		// Negative values are drawn as their absolute value, with no sign.
		if(n<=0)
			n=-n;
		boolean bZero=true;
		int Div=10;
		x++;
		// Digits are drawn right to left so the number ends at x, and bZero forces one pass so 0
		// prints as one digit. For example, n=305 draws frames 5, 0 and 3, each dx+1 pixels
		// further left.
		while(n!=0 || bZero)
		{
			bZero=false;
			x-=I2InterfaceC.dx+1;
			I2InterfaceC.drawFrame(g,x,y,n%Div);
			n=(n-n%Div)/10;
		}
	}

	void loadLevel(int ilvl)
	{
		iMusicDelay=10;
		// Level 0 is never reported to checklevelsdone.
		if(ilvl>0)
			cGscr.checklevelsdone(ilvl);
		System.out.println("Load level "+ilvl);
		cEnemies.clearEnemies();
		cBullets.resetBullets();
		// Map files are numbered from 1, so level index 0 loads /level/1.m1b.
		cGscr.m3d.loadMap("/level/"+(ilvl+1)+".m1b");
		// Scrolling starts at the last map row in 8.8, and run counts it down toward 0.
		fixMappos=cGscr.m3d.iMapHeight<<8;
		iLevel=ilvl;
		// run shrinks this by 5 per frame down to 5, then by 1, so the fly-in lasts 22 frames.
		iShipEnter=5*18;
		bLifeChanged=false;
		iLife=iLifeMax;
		System.out.println("Load level Done.");
	}
	
	void loadMeshes()
	{
		// The ids are the billboard slots that Enemies and Visuals render by; visuals start at 13,
		// the bonus pickup is 17 and the ship uses 77.
		cGscr.m3d.createBillboard("/gfx/meteorite.png",0,false);
		cGscr.m3d.createBillboard("/gfx/obstacleB.png",1,false);
		cGscr.m3d.createBillboard("/gfx/fire_enemy_1.png",2,false);
		cGscr.m3d.createBillboard("/gfx/obstacleC.png",3,false);
		cGscr.m3d.createBillboard("/gfx/obstacleD.png",4,false);
		cGscr.m3d.createBillboard("/gfx/obstacleE.png",5,false);
		cGscr.m3d.createBillboard("/gfx/obstacleF.png",6,false);
		cGscr.m3d.createBillboard("/gfx/obstacleG.png",7,false);
		cGscr.m3d.createBillboard("/gfx/obstacleH.png",8,false);
		cGscr.m3d.createBillboard("/gfx/log.png",9,false);
		cGscr.m3d.createBillboard("/gfx/log2.png",10,false);
		cGscr.m3d.createBillboard("/gfx/radiation.png",11,false);
		cGscr.m3d.createBillboard("/gfx/tir.png",12,false);
		cGscr.m3d.createBillboard("/gfx/explode.png",13,false);
		cGscr.m3d.createBillboard("/gfx/e.png",16,false);
		cGscr.m3d.createBillboard("/gfx/bonus.png",17,false);
		cVisuals.iFirstRefVisual=13;
		cEnemies.iBonusRef=17;
		System.out.println("loadMeshes done.");
	}

	void newstar(int i)
	{
		fixxstar[i]=0;
		fixystar[i]=0;
		// The speed factor is 3..12 and the direction 0..359 degrees; each star restarts at the
		// screen centre and flies outward.
		int dist=3+Math.abs(random.nextInt())%10;
		int a=Math.abs(random.nextInt()%360);
		fixdxstar[i]=m3d.sinfix(a)*dist;
		fixdystar[i]=m3d.cosfix(a)*dist;
	}

	public void paint(Graphics g)
	{
		if(bHalt)
			return;
		// run clears bFrameReady at its start and sets it only after a full unpaused frame, so the
		// pause screen is drawn only on the frame on which pause began.
		if(!bFrameReady)
		{
			return;
		}
		bDrawing=true;
		if(bPause)
		{
			mu.print(g,0,0,57,2|1);
			mu.print(g,1,-1-I2InterfaceE.dy,12,32);
			mu.print(g,-1,-1-I2InterfaceE.dy,58,0x20|8);
			bDrawing=false;
			return;
		}
		time=iFrame;
		cGscr.m3d.bind(g);
		paintstar(g);
		cEnemies.drawEnemies();
		cBullets.drawBullets();
		cVisuals.drawVisuals();
		if(iShipEnter==0)
			m3d.fixRenderMeshRef(77,fixShipX,4,fixShipY,fixShipA>>8);
		else
		{
			// fixSEnter is the remaining share of the fly-in in 8.8 and fixNotSEnter the share
			// already done. For example, at iShipEnter 45 with heading 180 both are 128, so the x
			// offset is -256 and the drawn angle is (46080*128)>>16 = 90.
			int fixSEnter=(iShipEnter<<8)/90;
			int fixNotSEnter=((90-iShipEnter)<<8)/90;
			m3d.fixRenderMeshRef(77,fixShipX-(fixSEnter*2),4,fixShipY,(fixShipA*fixNotSEnter)>>16);
		}
		cGscr.m3d.paint(g);
		cGscr.m3d.release();
///////////////////INTERFACE/////////////////////
		I2InterfaceB.draw(g,0,0);
		I2InterfaceE.draw(g,0,0,Graphics.BOTTOM);
		g.setClip(0,0,SCREENWIDTH,SCREENHEIGHT);
		// The bar fades from green at full life to red at empty, and the clamps keep out-of-range
		// life values in 0..255. For example, 15 of 30 gives Grn 127 and Red 128.
		int Grn=iLife*255/iLifeMax;
		int Red=255-iLife*255/iLifeMax;
		if(Red>255)
			Red=255;
		if(Red<0)
			Red=0;
		if(Grn>255)
			Grn=255;
		if(Grn<0)
			Grn=0;
		// Low life: the bar blinks between black and red
		if(iLife<10 && iLife>=1)
		{
			// The blink period is iLife frames, with black for the first half. At iLife 6 the bar
			// is black when iFrame%6 is 0..2 and red for 3..5, so it flickers faster as life
			// drops.
			if(iFrame%iLife<(iLife>>1))
				g.setColor(0,0,0);
			else
				g.setColor(255,0,0);
		}
		else
		if(bLifeChanged)
		{
			// After a hit the bar shows black for one frame, then the flag is cleared.
			g.setColor(0,0,0);
			bLifeChanged=false;
		}
		else
			g.setColor(Red,Grn,0);
		g.fillRect(22,3,49,8);
		
		int bns;
		// Default frame of each of the four bonus slots; slot i shows what spending i+1 bonus
		// units would buy.
		int[] bon=new int[]{0,2,6,9};
		// Whole bonus units held, each worth 12 points of iBonuses; run caps the total at 4.
		bns=cEnemies.iBonuses/12;
		if(iBulletNumber==2)
			bon[1]=4;
		int c;
		if(bns>0 && iLevel==0)
		{
			// On the first level, while a bonus is held, this cycles through text group 6, showing
			// each entry for 16 frames.
			c=mu.iTextFirst[6]+((iFrame>>4)%(mu.iTextLast[6]-mu.iTextFirst[6]+1));
			mu.setFont(0);
			mu.print(g,0,-1-I2InterfaceE.dy,c,2|0x20);
		}
		// The slot matching the units held blinks, on for 3 frames out of 6; frame 8 marks an
		// upgrade already at its limit.
		if(bns>0 && iFrame%6<3)
		{
			if(bns==1)
				if(iBulletSpeed>3)
					bon[0]=1;
				else
					bon[0]=8;
			if(bns==2)
			{
				bon[1]=8;
				if(iBulletNumber==1)
					bon[1]=3;
				if(iBulletNumber==2)
					bon[1]=5;
			}
			if(bns==3)
				if(iBulletType<2)
					bon[2]=7;
				else
					bon[2]=8;
			if(bns>3)
				bon[3]=10;
		}
		for(int i=0;i<4;i++)
		{
			int bFrm=bon[i];
			I2InterfaceD.drawFrame(g,50+i*20,-2,bFrm,Graphics.BOTTOM);
		}

///////////////////SCORE//////////////////
		drawNumber(g,123,4,iScore);
		drawNumber(g,37,SCREENHEIGHT-9,iLifes);
///////////////////SCORE//////////////////
		bDrawing=false;
		
		iFrame++;
	}
	
	void paintstar(Graphics g)
	{
		g.setColor(255,255,255);
		int x,y;
		x=SCREENWIDTH>>1;
		y=SCREENHEIGHT>>1;
		for(int i=0;i<STAR_COUNT;i++)
		{
			// Each star is a streak from its position to one step ahead, so faster stars draw
			// longer lines.
			g.drawLine(x+(fixxstar[i]>>8),y+(fixystar[i]>>8),x+((fixxstar[i]+fixdxstar[i])>>8),y+((fixystar[i]+fixdystar[i])>>8));
		}
	}
	
	public boolean run()
	{
		bFrameReady=false;
		// Music restarts once the delay set by loadLevel runs out, 10 calls after a level load.
		if(--iMusicDelay==0)
			mu.startMusic();
		if(bPause)
		{
			// While paused, right resumes and left abandons the session with bContinue false;
			// nothing else updates.
			if(mu.menu_right)
			{
				mu.menu_right=false;
				bPause=false;
				mu.startMusic();
			}
			if(mu.menu_left)
			{
				mu.menu_left=false;
				bContinue=false;
				return false;
			}
			return true;
		}
		runstar();
		if(mu.menu_right)
		{
			mu.stopMusic();
			mu.menu_right=false;
			bPause=true;
		}
		m3d.iBackYPos=I2InterfaceB.dy;
		boolean bMove=false;
		// Pressing against the current turn first zeroes it, so reversing is immediate; turn speed
		// then builds by fixShipAcc per frame up to fixShipAAccMax. With both keys held, left wins
		// because it runs last.
		if(mu.right || mu.key_num[6])
		{
			if(fixShipAAcc<0) fixShipAAcc=0;
			fixShipAAcc+=fixShipAcc;
			if(fixShipAAcc>fixShipAAccMax)
			   fixShipAAcc=fixShipAAccMax;
			bMove=true;
		}
		if(mu.left || mu.key_num[4])
		{
			if(fixShipAAcc>0) fixShipAAcc=0;
			fixShipAAcc-=fixShipAcc;
			if(fixShipAAcc<-fixShipAAccMax)
			   fixShipAAcc=-fixShipAAccMax;
			bMove=true;
		}
		if(!bMove)
		{
			// With no key held, turn speed decays to 62.5% per frame and snaps to 0 below 256,
			// e.g. 3072, 1920, 1200, 750, 468, 292, 182, then 0.
			fixShipAAcc=(fixShipAAcc*625)/1000;
			if(fixShipAAcc<256 && fixShipAAcc>-256)
				fixShipAAcc=0;
		}
		else
		{
			if(iLife<10 && iLife>=0)
				if((random.nextInt()%(iLife))+2==0)
				{
					cVisuals.newVisual(1,fixShipX,fixShipZ-128,fixShipY);
				}
		}
		if(iShipEnter==0)
		{
			// The factor (256+H)*2+256 is 256 at H=-256 and 512 at H=-128, so the ship turns twice
			// as fast on the inner ring; the heading then wraps into 0..360*256.
			fixShipA+=(fixShipAAcc*((256+fixShipH)*2+256))>>8;
			if(fixShipA<0)
				fixShipA+=360*256;
			if(fixShipA>=360*256)
				fixShipA-=360*256;
			if(mu.up || mu.key_num[2])
			{
				// Up moves the ship inward and down moves it outward, 25 per frame, within
				// -256..-128.
				fixShipH+=25;
				if(fixShipH>-128)
					fixShipH=-128;
			}
			if(mu.down || mu.key_num[8])
			{
				fixShipH-=25;
				if(fixShipH<-256)
					fixShipH=-256;
			}
		}
		// The ship sits on a circle of radius -fixShipH around the centre, and >>8 drops the extra
		// fixed-point scale of the product.
		fixShipX=(m3d.sinfix(fixShipA>>8)*fixShipH)>>8;
		fixShipY=(m3d.cosfix(fixShipA>>8)*fixShipH)>>8;
		if(iShipEnter==0 && --iBulletWait<=0)
		{
			int typ=iBulletType;
			// A bullet count of 1 fires the centre shot, 2 fires two side shots 25 degrees either
			// side, and 3 fires all three.
			if(iBulletNumber==1 || iBulletNumber==3)
 				cBullets.newBullet(typ,fixShipX,4,fixShipY);
			if(iBulletNumber==2 || iBulletNumber==3)
			{
				cBullets.newBullet(typ,(m3d.sinfix((fixShipA>>8)+20+5)*fixShipH)>>8,115,(m3d.cosfix((fixShipA>>8)+20+5)*fixShipH)>>8);
				cBullets.newBullet(typ,(m3d.sinfix((fixShipA>>8)-20-5)*fixShipH)>>8,115,(m3d.cosfix((fixShipA>>8)-20-5)*fixShipH)>>8);
			}
			iBulletWait=iBulletSpeed;
			fixShipFireD+=3;
			if(fixShipFireD>25)
				fixShipFireD=25;
		}
		
		int bns=0;
		// Bonus points above 48 (four units) become score at 5 each; for example, 53 gives 25
		// points and leaves 48.
		if(cEnemies.iBonuses>12*4)
		{
			iScore+=5*(cEnemies.iBonuses-12*4);
			cEnemies.iBonuses=12*4;
		}
		iScore+=(cEnemies.iScore);
		cEnemies.iScore=0;
		// Key 5 spends the units held on one upgrade chosen by their count: 1 gives faster fire
		// (wait down to 3), 2 adds bullets up to 3, 3 improves the bullet type up to 2, and 4
		// fully heals. Each costs 12 per unit, and nothing is spent when that upgrade is already
		// at its limit.
		if(mu.key_num[5])
		{
			mu.key_num[5]=false;
			bns=cEnemies.iBonuses/12;
			if(bns>0)
			{
				if(bns==1 && iBulletSpeed>3)
				{
					iBulletSpeed--;
					cEnemies.iBonuses-=12;
				}
				if(bns==2 && iBulletNumber<3)
				{
					iBulletNumber++;
					cEnemies.iBonuses-=12*2;
				}
				if(bns==3 && iBulletType<2)
				{
					iBulletType++;
					cEnemies.iBonuses-=12*3;
				}
				if(bns>3)
				{
					cEnemies.iBonuses-=12*4;//Picking up 4th bonus to sort of heal
					iLife=iLifeMax;
				}
			}
		}
		if(fixShipFireD>2)
			fixShipFireD/=2;
		// The returned value is the damage the ship takes this frame.
		int collide=cEnemies.runEnemies(fixShipX,fixShipZ,fixShipY,0);
		if(collide>0)
		{
			bLifeChanged=true;
			iLife-=collide;
			if(iLife<=0)
			{
				// Losing the last life ends the session with bContinue false; otherwise enemies
				// and bonuses are cleared and the fly-in replays with full life.
				if(--iLifes<0)
				{
					bContinue=false;
					return false;
				}
				cEnemies.iBonuses=0;
				cEnemies.clearEnemies();
				iShipEnter=18*5;
				iLife=iLifeMax;
			}
		}
		cBullets.runBullets();
		cVisuals.runVisuals();
		int oldp=fixMappos;
		int si=5;
		if(iShipEnter==0)
			fixMappos-=MAP_SCROLL_STEP;
		else
		{
			if(iShipEnter>si)
				iShipEnter-=si;
			else
				iShipEnter-=1;
		}
		// Enemies spawn only when the integer row changes, so each map row spawns once. The cell
		// value minus one is the enemy type, x and z are random in -255..255, and the height is
		// 60<<8.
		if(oldp>>8!=fixMappos>>8 && fixMappos>=0)
		{
			for(int x=0;x<cGscr.m3d.iMapWidth;x++)
				if(cGscr.m3d.map[x][fixMappos>>8]!=0)
					cEnemies.newEnemy(cGscr.m3d.map[x][fixMappos>>8]-1,(random.nextInt()%(256)),60<<8,random.nextInt()%(256));
		}
		// A level ends once scrolling is near row 0 and every enemy is gone. Index 4 is the last
		// level and sets bWonLastLevel; otherwise the next level loads and run returns false with
		// bContinue true.
		if(fixMappos<=25
			&& cEnemies.getNofEnemies()==0
		)
		{
			System.out.println("LEVEL DONE !");
			if(iLevel==4)
			{
				iLevel++;
				bWonLastLevel=true;
				return false;
			}
			else
			{
				cGscr.m3d.setBackground("/gfx/menuscreen.png");
				loadLevel(++iLevel);
				bContinue=true;
				return false;
			}
		}
		if(mu.key_num[7])
		{
		}
		
		bFrameReady=true;
		return true;
	}
	
	void runstar()
	{
		// The bounds are half the screen width and height in 8.8, since SCREENWIDTH<<7 equals
		// (SCREENWIDTH/2)<<8.
		int mx=SCREENWIDTH<<7;
		int my=SCREENHEIGHT<<7;
		for(int i=0;i<STAR_COUNT;i++)
		{
			fixxstar[i]+=fixdxstar[i];
			fixystar[i]+=fixdystar[i];
			if(fixxstar[i]>mx || fixxstar[i]<-mx || fixystar[i]>my || fixystar[i]<-my)
			   newstar(i);
		}
	}
}
