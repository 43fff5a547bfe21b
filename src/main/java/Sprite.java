import javax.microedition.lcdui.Graphics;

/**
 * Sprite
 */
public final class Sprite {

    /**
     * The sprite data drawn for this sprite.
     */
    public SpriteData data;

    /**
     * The MIDP transform the frame is drawn with.
     */
    public int transform = 0;

    /**
     * The flag to indicate if the object is visible or not.
     */
    private boolean visible = true;

    /**
     * Width of the sprite.
     */
    public int width;

    /**
     * Height of the sprite.
     */
    public int height;

    /**
     * x location of the sprite.
     */
    public int x;

    /**
     * y location of the sprite.
     */
    public int y;

    /**
     * the current frame to be displayed.
     */
    public int frameIndex = 0;

    /**
     * The number of frames of the sprite data.
     */
    public int duration;

    /**
     * Constructor.
     */
    public Sprite() {
    }

    /**
     * Constructor.
     *
     * @param data the sprite data to be converted into a sprite
     */
    public Sprite(final SpriteData data)
    {
        this.data = data;
        // Size comes from the data's default bounds; duration is its frame count.
        this.width = data.defaultBounds[2];
        this.height = data.defaultBounds[3];
        this.duration = data.frameCount;
    }

    /**
     * Sets the x and y position of the sprite.
     *
     * @param x the new x
     * @param y the new y
     */
    public final void setPosition(final int x, final int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws the sprite on the graphic.
     *
     * @param g the graphics context
     */
    public final void draw(final Graphics g)
    {
        // check to see if this is visible or not
        if (!this.visible)
        {
            return;
        }
        // draw the current frame of the sprite
        this.data.drawFrame(g, this.x, this.y, this.frameIndex + 1, this.transform);
    }
}
