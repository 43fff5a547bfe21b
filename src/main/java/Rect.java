/**
 * Mutable integer rectangle, placed at the origin by its public constructors, with an overlap
 * test.
 */
public final class Rect
{
	public int x;
	public int y;
	public int width;
	public int height;
	
	public Rect() {
		this(0, 0, 0, 0);
		}
	
	private Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		}
	
	public Rect(int width, int height) {
		this(0, 0, width, height);
		}
	
	/**
	 * Strict comparisons mean touching edges don't count: with r at x=0, width 2, and this at x=2,
	 * 0+2 > 2 is false.
	 */
	final public boolean intersects(Rect r) {
		return r.x + r.width > this.x
			&& r.y + r.height > this.y
			&& r.x < this.x + this.width
			&& r.y < this.y + this.height;
		}
	}
