/*
 * Keeps a fixed pool of up to 20 short-lived 3D effects in parallel arrays indexed by slot, with
 * bOn marking which slots are live. newVisual claims the first free slot, runVisuals ages each
 * live slot once per call and frees it when its life runs out, and drawVisuals renders every live
 * slot through the shared M3D instance.
 */
package game;

import java.util.Random;

public class Visuals
{
 private static final int START_LIFE = 8;
 public static final int MAXNOFVISUALS = 20;
 boolean bOn[];
 int fixxpos[];
 int fixypos[];
 int fixzpos[];
 int iLife[];
 int iType[];
 M3D m3d;
 int iAngle[];
 Random random = new Random();
 public int iFirstRefVisual;

 public Visuals(M3D m3d1)
 {
  iType = new int[MAXNOFVISUALS];
  fixxpos = new int[MAXNOFVISUALS];
  fixypos = new int[MAXNOFVISUALS];
  fixzpos = new int[MAXNOFVISUALS];
  iLife = new int[MAXNOFVISUALS];
  iAngle = new int[MAXNOFVISUALS];
  bOn = new boolean[MAXNOFVISUALS];
  iFirstRefVisual = 0;
  m3d = m3d1;
  clearVisuals();
 }

 void clearVisuals()
 {
  for(int i = 0; i < MAXNOFVISUALS; i++)
   bOn[i] = false;

 }

 void drawVisuals()
 {
  for(int j = 0; j < MAXNOFVISUALS; j++)
   if(bOn[j])
   {
    switch(iType[j])
    {
    case 0:
    case 1:
     if(iType[j] == 0)
      m3d.fixRenderMeshRef(13, fixxpos[j], fixypos[j], fixzpos[j], iLife[j]);
     if(iType[j] == 1)
      m3d.fixRenderMeshRef(13, fixxpos[j], fixypos[j], fixzpos[j], iLife[j]);
     break;
    }
   }

 }

 /**
  * Takes the lowest free slot; when all 20 slots are live, the call stores nothing.
  */
 void newVisual(int type, int fixx, int fixy, int fixz)
 {
  System.out.println("New visual");
  for(int i = 0; i < MAXNOFVISUALS; i++)
   if(!bOn[i])
   {
    iType[i] = type;
    fixxpos[i] = fixx;
    fixypos[i] = fixy;
    fixzpos[i] = fixz;
    bOn[i] = true;
    switch(type)
    {
    case 0:
     iLife[i] = START_LIFE;
     // Java's remainder keeps the sign of nextInt, so the angle falls between -359 and 359.
     iAngle[i] = random.nextInt() % 360;
     break;

    case 1:
     iLife[i] = START_LIFE;
     iAngle[i] = random.nextInt() % 360;
     break;

    default:
     return;
    }
    return;
   }

 }

 void runVisuals()
 {
  for(int i = 0; i < MAXNOFVISUALS; i++)
   if(bOn[i])
    if(iLife[i] < 0)
    {
     bOn[i] = false;
    } else
    {
     switch(iType[i])
     {
     case 0:
     case 1:
      iLife[i]--;
      // A slot starting at START_LIFE 8 is freed on its eighth call here, when its life reaches 0.
      if(iLife[i] <= 0)
       bOn[i] = false;
      break;
     }
    }

 }
}
