/*
 * Wraps a MIDP image that is loaded from a resource path, either at construction or on first draw,
 * and treated as a sheet of px columns by py rows of equal frames. load records the full size (wi,
 * he) and one frame's size (dx, dy). The draw methods place the full image or a single frame,
 * optionally offset from the screen edges or centre by anchor bits.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {

    public Image im;
    public boolean loaded;
    private String path;
    
    public int SCREENWIDTH = GameScreen.SCREENWIDTH;
    public int SCREENHEIGHT = GameScreen.SCREENHEIGHT;
    public int px = 1;
    public int py = 1;
    public int dx = 1;
    public int dy = 1;
    public int wi = 0;
    public int he = 0;
    
    public Image2(String path, int px, int py, boolean autoload) {
        this.path = path;
        this.px = px;
        this.py = py;
        im = null;
        loaded = false;
        if (autoload) this.load();
    }
    
    /**
     * Doubles the row count. dy is only recomputed in load, and load runs only while loaded is
     * false, so call this before loading or call deLoad afterwards.
     */
    public void NokiaFlip() {
        this.py <<= 1;
    }
    
    public void deLoad() {
        im = null;
        loaded = false;
    }
    
    public void draw(Graphics g, int i, int j, int anchor) {
        if (!loaded) this.load();
        int offx = 0;
        int offy = 0;
        if (loaded) {
            // Offsets come from the screen size and frame size, not from i and j, which are added
            // on top. Bit 2 overrides bit 8 and bit 1 overrides bit 32, because they are applied
            // later.
            if ((anchor & 32) != 0) offy = SCREENHEIGHT - dy;
            if ((anchor & 8) != 0) offx = SCREENWIDTH - dx;
            if ((anchor & 2) != 0) offx = (SCREENWIDTH - dx) / 2;
            if ((anchor & 1) != 0) offy = (SCREENHEIGHT - dy) / 2;
            this.draw(g, offx + i, offy + j);
        }
    }
    
    public void draw(Graphics g, int i, int j) {
        if (!loaded) this.load();
        if (loaded) {
            // The clip stays set after drawing, so later drawing on g is confined to this
            // rectangle until the caller resets it.
            g.setClip(i, j, wi, he);
            g.drawImage(im, i, j, 0);
        }
    }

    public void drawCentered(Graphics g, int i, int j, int n) {
        drawFrame(g, i - (dx >> 1), j - (dy >> 1), n);
    }
    
    public void drawCentered(Graphics g, int i, int j) {
        draw(g, i - (dx >> 1), j - (dy >> 1));
    }
    
    public void drawFrame(Graphics g, int i, int j, int n) {
        if (!loaded) this.load();
        if (loaded) {
            g.setClip(i, j, dx, dy);
            // Frames run row by row. Example: px 4, dx 16, n 6 gives column 2 and row 1, so the
            // sheet is drawn at i - 32, j - dy and the clip shows only that frame.
            int p = n % px;
            if (p < 0) p = -p;
            int xOff = i - p * dx;
            int yOff = j - (n / px) * dy;
            g.drawImage(im, xOff, yOff, 0);
        }
    }
    
    public void drawFrame(Graphics g, int i, int j, int n, int anchor) {
        if (!loaded) this.load();
        int offx = 0;
        int offy = 0;
        if (loaded) {
            if ((anchor & 32) != 0) offy = SCREENHEIGHT - dy;
            if ((anchor & 8) != 0) offx = SCREENWIDTH - dx;
            if ((anchor & 2) != 0) offx = (SCREENWIDTH - dx) / 2;
            if ((anchor & 1) != 0) offy = (SCREENHEIGHT - dy) / 2;
            this.drawFrame(g, offx + i, offy + j, n);
        }
    }
    
    public boolean load() {
        try {
            this.im = Image.createImage(this.path);
            this.wi = this.im.getWidth();
            this.he = this.im.getHeight();
            this.dx = this.wi / this.px;
            this.dy = this.he / this.py;
            this.loaded = true;
        } catch (java.lang.Exception ex) {
            System.out.println("ERROR: chargement d'Image: " + this.path);
            this.loaded = false;
        }
        return this.loaded;
    }
}
