/*
 * Renders a scene of scaled sprite billboards over an optional background, and loads tile maps
 * from resource files. Each frame, bind draws the background and empties the render list.
 * fixRenderMeshRef then adds entries one by one, turning a depth y into a fixed-point scale and
 * keeping the list ordered from nearest to farthest. paint draws the list back to front so near
 * sprites land on top. Sprites loaded with createBillboard sit in I2 by mesh id, and loadMap fills
 * map and mapLyr1 through the buffered reader openfile, nextByte and nextShort.
 */
package game;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class M3D {
    /**
     * Render list held in parallel arrays with iNofI2 live entries: MeshX and MeshZ hold screen
     * offsets from the centre, MeshY the scale (256 = 1.0), iMesh the sprite id and iAngle the
     * angle.
     */
    int[] MeshX;
    int[] MeshY;
    int[] MeshZ;
    int[] iMesh;
    int[] iAngle;
    public int iBackYPos;
    public int iMapHeight;
    public int iMapWidth;
    /**
     * Indexed as [column][row], so with MAP_LAYERS by MAP_LENGTH arrays a loaded map can be at
     * most 3 wide and 200 high.
     */
    byte[][] map;
    byte[][] mapLyr1;
    Image2[] I2;
    int iNofI2;
    private static final int MAX_IMAGES = 102;
    private static final int ANGLE_FRAMES = 20;
    Image2 I2Back;
    public static final int NOFLOD = 0x8;
    int nofbb;
    private static final int MAX_MESHES = 100;
    int SCREENWIDTH;
    int SCREENHEIGHT;
    boolean[] bISShip;
    boolean bMapLoaded;
    private static final int MAP_LENGTH = 200;
    private static final int MAP_LAYERS = 3;
    /**
     * Read buffer for nextByte: ibread is the next index to return, with -1 forcing a refill, and
     * bytesRead is the count filled by the last read.
     */
    byte[] btoread;
    private static int bufferSize = 1024;
    private int bytesRead;
    int ibread;
    InputStream is;
    int[] sinfixtab;
    private static final int FRAME_COUNT = 8;
    private static final int LOD_STEPS = 30;
    int frame = 0;

    public M3D(int screenWidth, int screenHeight) {
        I2 = new Image2[MAX_IMAGES];
        bISShip = new boolean[MAX_IMAGES];
        MeshX = new int[MAX_MESHES];
        MeshY = new int[MAX_MESHES];
        MeshZ = new int[MAX_MESHES];
        iMesh = new int[MAX_MESHES];
        iAngle = new int[MAX_MESHES];

        bMapLoaded = false;
        map = new byte[MAP_LAYERS][MAP_LENGTH];
        mapLyr1 = new byte[MAP_LAYERS][MAP_LENGTH];
        iMapWidth = 0;
        iMapHeight = 0;
        I2Back = null;
        iBackYPos = 0;
        bytesRead = 0;
        btoread = new byte[bufferSize];
        ibread = -1;

        // sine in 4 degree steps, scaled to 255
        sinfixtab = new int[90];
        sinfixtab[0] = 0;
        sinfixtab[1] = 17;
        sinfixtab[2] = 35;
        sinfixtab[3] = 53;
        sinfixtab[4] = 70;
        sinfixtab[5] = 87;
        sinfixtab[6] = 104;
        sinfixtab[7] = 120;
        sinfixtab[8] = 135;
        sinfixtab[9] = 150;
        sinfixtab[10] = 164;
        sinfixtab[11] = 177;
        sinfixtab[12] = 190;
        sinfixtab[13] = 201;
        sinfixtab[14] = 212;
        sinfixtab[15] = 221;
        sinfixtab[16] = 230;
        sinfixtab[17] = 237;
        sinfixtab[18] = 243;
        sinfixtab[19] = 248;
        sinfixtab[20] = 252;
        sinfixtab[21] = 254;
        sinfixtab[22] = 255;
        sinfixtab[23] = 255;
        sinfixtab[24] = 254;
        sinfixtab[25] = 252;
        sinfixtab[26] = 248;
        sinfixtab[27] = 243;
        sinfixtab[28] = 237;
        sinfixtab[29] = 230;
        sinfixtab[30] = 221;
        sinfixtab[31] = 212;
        sinfixtab[32] = 201;
        sinfixtab[33] = 190;
        sinfixtab[34] = 177;
        sinfixtab[35] = 164;
        sinfixtab[36] = 150;
        sinfixtab[37] = 135;
        sinfixtab[38] = 120;
        sinfixtab[39] = 104;
        sinfixtab[40] = 87;
        sinfixtab[41] = 70;
        sinfixtab[42] = 53;
        sinfixtab[43] = 35;
        sinfixtab[44] = 17;
        sinfixtab[45] = 0;
        sinfixtab[46] = -17;
        sinfixtab[47] = -35;
        sinfixtab[48] = -53;
        sinfixtab[49] = -70;
        sinfixtab[50] = -87;
        sinfixtab[51] = -104;
        sinfixtab[52] = -120;
        sinfixtab[53] = -135;
        sinfixtab[54] = -150;
        sinfixtab[55] = -164;
        sinfixtab[56] = -177;
        sinfixtab[57] = -190;
        sinfixtab[58] = -201;
        sinfixtab[59] = -212;
        sinfixtab[60] = -221;
        sinfixtab[61] = -230;
        sinfixtab[62] = -237;
        sinfixtab[63] = -243;
        sinfixtab[64] = -248;
        sinfixtab[65] = -252;
        sinfixtab[66] = -254;
        sinfixtab[67] = -255;
        sinfixtab[68] = -255;
        sinfixtab[69] = -254;
        sinfixtab[70] = -252;
        sinfixtab[71] = -248;
        sinfixtab[72] = -243;
        sinfixtab[73] = -237;
        sinfixtab[74] = -230;
        sinfixtab[75] = -221;
        sinfixtab[76] = -212;
        sinfixtab[77] = -201;
        sinfixtab[78] = -190;
        sinfixtab[79] = -177;
        sinfixtab[80] = -164;
        sinfixtab[81] = -150;
        sinfixtab[82] = -135;
        sinfixtab[83] = -120;
        sinfixtab[84] = -104;
        sinfixtab[85] = -87;
        sinfixtab[86] = -70;
        sinfixtab[87] = -53;
        sinfixtab[88] = -35;
        sinfixtab[89] = -17;

        SCREENWIDTH = screenWidth;
        SCREENHEIGHT = screenHeight;
        clearAllRefMeshes();
    }

    /**
     * Call this at the start of each frame before fixRenderMeshRef, since it empties the render
     * list; the background is drawn first so sprites painted later cover it.
     */
    public void bind(Graphics g) {
        iNofI2 = 0;

        if (I2Back != null) {

            I2Back.draw(g, 0, iBackYPos);
        }
    }

    public void clearAllRefMeshes() {
    }

    int cosfix(int a) {
        return sinfix(a + 90);
    }

    /**
     * Ships get 5 by 4 = 20 frames, one per ANGLE_FRAMES step, while other sprites get FRAME_COUNT
     * depth frames. A failed load is swallowed and leaves I2[meshId] unchanged, and meshId must be
     * below MAX_IMAGES.
     */
    public void createBillboard(String imageName, int meshId, boolean isThisAShip) {
        System.out.println("Create Billboard id=" + meshId);
        bISShip[meshId] = isThisAShip;

        try {
            if (isThisAShip) {
                I2[meshId] = new Image2(imageName, 5, 4, true);
            } else {

                I2[meshId] = new Image2(imageName, FRAME_COUNT, 1, true);
            }

            bISShip[meshId] = isThisAShip;
        } catch (Exception e) {
        }
    }

    public void fixRenderMeshRef(int meshType, int x, int y, int z, int angle) {
        // Scale d is ((15360 - y)^2 >> 8) / 3600 in 8.8 fixed point: y = 0 gives 921600 / 3600 =
        // 256 (full size) and y = 7680 gives 64. The square exceeds int range once the size of
        // 15360 - y passes 46340.
        int d = 60 * 256 - y;
        d = d * d >> 8;
        d = d / 3600;

        while (angle < 0) {
            angle += 360;
        }

        while (angle >= 360) {
            angle -= 360;
        }

        // The search stops at the first entry with a smaller scale, or at the end, so an entry
        // with an equal scale goes after existing ones; i always ends within 0..iNofI2.
        int i;

        // keep the entries sorted by descending scale
        for (i = 0; (i <= iNofI2) && (d <= MeshY[i]) && (i != iNofI2); i++)
            ;

        if (i > iNofI2) {
            return;
        }

        {
            // Inserts at i by writing the new entry there and moving the old one to i+1 after
            // shifting the tail up. Slot i+1 is written even when appending, so at most 99 entries
            // fit between bind calls.
            int tmpMeshX = MeshX[i];
            int tmpMeshY = MeshY[i];
            int tmpMeshZ = MeshZ[i];
            int tmpMeshType = iMesh[i];
            int tmpMeshAngle = iAngle[i];
            // x and z map 512 units across the screen before scaling. For example, on a
            // 176-pixel-wide screen, x = 256 at d = 256 gives 88 pixels right of centre.
            MeshX[i] = (((x * SCREENWIDTH) >> 9) * d >> 8);
            MeshY[i] = d;
            MeshZ[i] = (((z * SCREENHEIGHT) >> 9) * d >> 8);
            iMesh[i] = meshType;
            iAngle[i] = angle;

            for (int k = iNofI2 - 1; k > i; k--) {
                MeshX[k + 1] = MeshX[k];
                MeshY[k + 1] = MeshY[k];
                MeshZ[k + 1] = MeshZ[k];
                iMesh[k + 1] = iMesh[k];
                iAngle[k + 1] = iAngle[k];
            }

            MeshX[i + 1] = tmpMeshX;
            MeshY[i + 1] = tmpMeshY;
            MeshZ[i + 1] = tmpMeshZ;
            iMesh[i + 1] = tmpMeshType;
            iAngle[i + 1] = tmpMeshAngle;
            iNofI2++;
        }
    }

    public void fixRenderMeshRef(int meshType, int x, int y, int z) {
        fixRenderMeshRef(meshType, x, y, z, 0);
    }

    /**
     * Reads a signed byte as 0..255, so -1 becomes 255.
     */
    private int toUnsigned(int i) {
        if (i < 0) {
            return 256 + i;
        }

        return i;
    }

    /**
     * Reads a little-endian width and height, then width*height tile bytes row by row, one skipped
     * byte and an entry count. Each entry then gives x, y and a byte that is stored minus 64 in
     * mapLyr1, with y flipped so y = 0 lands in the last row.
     */
    void loadMap(String mapName) {
        System.out.println("loadMap : " + mapName);
        openfile(mapName);
        iMapWidth = nextShort();
        iMapHeight = nextShort();
        System.out.println("iMapWidth=" + iMapWidth + " iMapHeight=" + iMapHeight);

        for (int i = 0; i < iMapHeight; i++)
            for (int j = 0; j < iMapWidth; j++) {
                map[j][i] = nextByte();
                mapLyr1[j][i] = 0;
            }

        nextByte();
        int number = toUnsigned(nextByte());
        int lastMesh = 0;

        for (int mesh = 0; mesh < number; mesh++) {
            int x = toUnsigned(nextByte());
            int y = toUnsigned(nextByte());
            int mesh1 = nextByte() - 64;
            mapLyr1[x][iMapHeight - y - 1] = (byte) mesh1;
        }

        try {
            is.close();
        } catch (Exception e) {
        }

        bMapLoaded = true;
        System.out.println("LoadMap done.");
    }

    /**
     * Refills the whole buffer on the first call after openfile, or once every byte from the last
     * read has been returned.
     */
    public byte nextByte() {
        if ((ibread == -1) || (ibread == bytesRead)) {
            try {
                bytesRead = is.read(btoread, 0, bufferSize);
            } catch (Exception e) {
            }

            ibread = 0;
        }

        return btoread[ibread++];
    }

    /**
     * Little-endian, so bytes 0x10, 0x02 give 16 + 512 = 528; values above 32767 come back
     * negative after the short cast.
     */
    public short nextShort() {
        int low = toUnsigned(nextByte());
        int high = toUnsigned(nextByte());

        return (short) (low + (high << 8));
    }

    /**
     * Resetting ibread makes the first nextByte read from the new stream.
     */
    public void openfile(String name) {
        is = getClass().getResourceAsStream(name);

        if (is == null) {
            System.out.println("File not Found: " + name);
        }

        ibread = -1;
    }

    public void paint(Graphics g) {
        int j;
        int i;

        // Walks from the last entry (smallest scale) to the first, so nearer sprites are drawn
        // over farther ones.
        for (i = iNofI2 - 1; i >= 0; i--) {
            int tmp = MeshY[i];
            // The depth frame falls as scale grows: d = 64 gives 4096 / 8192 = 0, so frame 7, and
            // d = 256 gives 8, so -1, which is clamped to 0 below.
            j = (FRAME_COUNT - (tmp * tmp / 32 / 256)) - 1;

            // each 1000 added to the mesh type raises the frame by one
            while (iMesh[i] >= 1000) {
                j++;
                // The subtraction is stored back into iMesh, so the frame offset is used up by the
                // first paint of that entry.
                iMesh[i] -= 1000;
            }

            if (j >= FRAME_COUNT) {
                j = FRAME_COUNT - 1;
            } else if (j < 0) {
                j = 0;
            }

            if (bISShip[iMesh[i]]) {
                // Angle 0 maps to 180 * 20 / 360 = frame 10, and angle 90 to frame 15.
                int index = (((iAngle[i]) + 180) % 360) * ANGLE_FRAMES / 360;

                // Each frame is centred on the screen centre plus the entry's offset, using half
                // the frame size dx and dy.
                I2[iMesh[i]].drawFrame(g, (SCREENWIDTH >> 1) + MeshX[i] - (I2[iMesh[i]].dx >> 1), (SCREENHEIGHT >> 1) + MeshZ[i] - (I2[iMesh[i]].dy >> 1), index);
            } else if (iMesh[i] == 13) {
                // Sprite 13 uses the stored angle directly as its frame index.
                I2[iMesh[i]].drawFrame(g, (SCREENWIDTH >> 1) + MeshX[i] - (I2[iMesh[i]].dx >> 1), (SCREENHEIGHT >> 1) + MeshZ[i] - (I2[iMesh[i]].dy >> 1), iAngle[i]);
            } else {
                I2[iMesh[i]].drawFrame(g, (SCREENWIDTH >> 1) + MeshX[i] - (I2[iMesh[i]].dx >> 1), (SCREENHEIGHT >> 1) + MeshZ[i] - (I2[iMesh[i]].dy >> 1), j);
            }
        }
    }

    public void release() {
    }

    /**
     * The background has a single frame; if loading fails, any earlier background stays.
     */
    public void setBackground(String backgroundName) {
        try {
            I2Back = new Image2(backgroundName, 1, 1, true);
        } catch (Exception e) {
            System.out.println("Load Background exception caught: " + e);
        }
    }

    /**
     * Negative angles are raised by 360, and each 4-degree band shares one entry. For example, -30
     * becomes 330, index 82, giving -135; cosfix(a) reads sinfix(a + 90).
     */
    int sinfix(int a) {
        for (; a < 0; a += 360)
            ;

        int i = (a % 360) / 4;

        return sinfixtab[i];
    }
}
