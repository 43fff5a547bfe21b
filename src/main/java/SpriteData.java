/*
 * Parses a compact binary sprite format into per-frame Images plus layout data. The header gives
 * the frame count, default width and height, and tagged sections; then each frame has an offset,
 * its own tags and image bytes. Each image is rebuilt as a complete PNG by wrapping stored bytes
 * in fixed prefix and suffix arrays and inserting shared embedded bytes after the first 25 stored
 * bytes. When a grid-cell tag is present only frame 0 carries an image and the sheet is cut into
 * frames. getBounds and drawFrame take 1-based frame indices, where 0 draws nothing and a negative
 * index draws mirrored.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteData
{
	/**
	 * Copied to the start and end of every rebuilt image.
	 */
	private final static byte pngHeader[] = { -119, 80, 78, 71, 13, 10, 26, 10 };
	private final static byte pngEnd[] = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };
	
	public Image images[] = null;
	
	/**
	 * Holds {0, 0, width, height} and serves frames that have no bounds of their own.
	 */
	public short defaultBounds[] = null;
	
	/**
	 * Per frame {x, y, width, height}, or null when the frame matches the default box.
	 */
	public short frameBounds[][] = null;
	
	/**
	 * Per frame, four values from the frame's tag 1, or from the header's tag 1 when the frame has
	 * none.
	 */
	public short frameFlags[][] = null;
	
	/**
	 * Parallel to entryIds; an entry with length 0 is stored as null.
	 */
	public byte frameData[][] = null;
	public byte entryIds[] = null;
	
	public short points[][] = null;
	
	public short frameOutlines[][][] = null;
	
	public int frameCount = 0;
	
	/**
	 * Cell width and height of a frame grid; set back to null once the frames have been cut out.
	 */
	public short gridCell[] = null;
	
	public SpriteData(InputStream inputStream) throws IOException {
		DataInputStream dataInputStream = new DataInputStream(inputStream);
		
		frameCount = dataInputStream.readUnsignedByte();
		
		defaultBounds = new short[] { (short)0, (short)0, (short)dataInputStream.readUnsignedShort(), (short)dataInputStream.readUnsignedShort() };
		
		int tagCount = dataInputStream.readUnsignedByte();
		short boundsData[] = null;
		byte embedData[] = null;
		
		for(int i = 0; i < tagCount; i++) {
			// Negative tag types carry a 16-bit length, others an 8-bit one
			byte tagType = (byte)inputStream.read();
			int dataLength = tagType < 0 ? dataInputStream.readUnsignedShort() : dataInputStream.readUnsignedByte();
			
			switch(tagType) {
				case -2:
					embedData = new byte[dataLength];
					dataInputStream.readFully(embedData, 0, embedData.length);
					break;
				
				case -1:
					int entryCount = dataInputStream.readUnsignedByte();
					entryIds = new byte[entryCount];
					frameData = new byte[entryCount][];
					
					for(int j = 0; j < entryCount; j++) {
						entryIds[j] = (byte)dataInputStream.readUnsignedByte();
						
						int dataLen;
						if((dataLen = dataInputStream.readUnsignedByte()) > 0) {
							frameData[j] = new byte[dataLen];
							dataInputStream.readFully(frameData[j], 0, frameData[j].length);
							}
						else {
							frameData[j] = null;
							}
						}
					break;
				
				case 1:
					boundsData = new short[] { (short)dataInputStream.readUnsignedByte(), (short)dataInputStream.readUnsignedByte(), (short)dataInputStream.readUnsignedByte(), (short)dataInputStream.readUnsignedByte() };
					break;
				
				case 2:
					// Two bytes per point, so a 6-byte tag gives three points.
					points = new short[dataLength / 2][2];
					
					for(int j = 0; j < points.length; j++) {
						points[j][0] = (short)dataInputStream.readUnsignedByte();
						points[j][1] = (short)dataInputStream.readUnsignedByte();
						}
					break;
				
				case 3:
					gridCell = new short[2];
					gridCell[0] = (short)dataInputStream.readUnsignedByte();
					gridCell[1] = (short)dataInputStream.readUnsignedByte();
					break;
				
				case 5:
					break;
				
				default:
					// Unknown tags are skipped by their length so later tags stay aligned.
					dataInputStream.skip(dataLength);
					break;
				}
			}
		
		images = new Image[frameCount];
		
		frameBounds = new short[frameCount][];
		for(int i = 0; i < frameBounds.length; i++) {
			frameBounds[i] = null;
			}
		
		for(int i = 0; i < frameCount; i++) {
			short offsetX = (short)dataInputStream.readUnsignedByte();
			short offsetY = (short)dataInputStream.readUnsignedByte();
			// A zero offset on both axes leaves the frame's bounds null so far.
			if((offsetX | offsetY) != 0) {
				frameBounds[i] = new short[] { offsetX, offsetY, 0, 0 };
				}
			
			int tagLength;
			short flagsData[] = null;
			
			// The header tag count is reused for this frame's tag count.
			if((tagCount = dataInputStream.readUnsignedByte()) > 0) {
				for(int j = 0; j < tagCount; j++) {
					byte tagType = (byte)inputStream.read();
					tagLength = tagType < 0 ? dataInputStream.readUnsignedShort() : dataInputStream.readUnsignedByte();
					
					switch(tagType) {
						case 1:
							flagsData = new short[] { (short)dataInputStream.readUnsignedByte(), (short)dataInputStream.readUnsignedByte(), (short)dataInputStream.readUnsignedByte(), (short)dataInputStream.readUnsignedByte() };
							break;
						
						case 2:
							short points[][] = new short[tagLength / 2][2];
							
							for(int k = 0; k < points.length; k++) {
								points[k][0] = (short)dataInputStream.readUnsignedByte();
								points[k][1] = (short)dataInputStream.readUnsignedByte();
								}
							
							if(frameOutlines == null) {
								frameOutlines = new short[frameCount][][];
								
								for(int k = 0; k < frameOutlines.length; k++) {
									frameOutlines[i] = null;
									}
								}
							
							frameOutlines[i] = points;
							break;
						
						case 4:
							short width = (short)dataInputStream.readUnsignedByte();
							short height = (short)dataInputStream.readUnsignedByte();
							
							// Width and height from tag 4 either complete the offset box or start
							// a box at 0,0.
							if(frameBounds[i] == null) {
								frameBounds[i] = new short[] { 0, 0, width, height };
								}
							else {
								frameBounds[i][2] = width;
								frameBounds[i][3] = height;
								}
							break;
						
						default:
							dataInputStream.skip(tagLength);
							break;
						}
					}
				}
			
			
			
			if(flagsData != null || boundsData != null) {
				if(frameFlags == null) {
					frameFlags = new short[frameCount][];
					
					for(int j = 0; j < frameCount; j++) {
						frameFlags[j] = null;
						}
					}
				
				// Frame tag 1 takes precedence over the header tag 1.
				frameFlags[i] = flagsData != null ? flagsData : boundsData;
				}
			
			int imageLen;
			// Without a grid every frame carries image bytes; with a grid only frame 0 does.
			if(gridCell == null || i == 0) {
				// Rebuild a complete PNG: signature, 25 bytes of header chunk, shared embedded data, image data, IEND chunk
				byte pngData[] = new byte[(imageLen = dataInputStream.readInt()) + pngHeader.length + pngEnd.length + (embedData != null ? embedData.length : 0)];
				System.arraycopy(pngHeader, 0, pngData, 0, pngHeader.length);
				int offset = 0 + pngHeader.length;
				dataInputStream.readFully(pngData, offset, 25);
				offset += 25;
				
				if(embedData != null) {
					System.arraycopy(embedData, 0, pngData, offset, embedData.length);
					offset += embedData.length;
					}
				
				dataInputStream.readFully(pngData, offset, imageLen - 25);
				System.arraycopy(pngEnd, 0, pngData, offset + (imageLen - 25), pngEnd.length);
				
				images[i] = Image.createImage(pngData, 0, pngData.length);
				
				// Bounds are kept only when the frame has an offset or its size differs from the
				// default, so frames matching the default stay null and getBounds falls back.
				if(gridCell == null && (frameBounds[i] != null || images[i].getWidth() != defaultBounds[2] || images[i].getHeight() != defaultBounds[3])) {
					if(frameBounds[i] == null) {
						frameBounds[i] = new short[] { (short)0, (short)0, (short)images[i].getWidth(), (short)images[i].getHeight() };
						}
					else {
						frameBounds[i][2] = (short)images[i].getWidth();
						frameBounds[i][3] = (short)images[i].getHeight();
						}
					}
				}
			}
		
		// Cut the individual frames out of the single grid image
		if(gridCell != null) {
			Image image = images[0];
			
			for(int i = 0; i < frameCount; i++) {
				// Column count is sheet width over cell width; with a 64-pixel sheet and 16-pixel
				// cells there are 4 columns, so frame 5 is row 1, column 1, at x 16 and y one cell
				// height.
				final int yPos = i / (image.getWidth() / gridCell[0]) * gridCell[1];
				final int xPos = (i - i / (image.getWidth() / gridCell[0]) * (image.getWidth() / gridCell[0])) * gridCell[0];
				// Cutting relies on each frame's width and height from its tag 4.
				images[i] = Image.createImage(image, xPos, yPos, frameBounds[i][2], frameBounds[i][3], 0);
				}
			gridCell = null;
			}
		}
	
	public final short[] getBounds(int frameIndex) {
		short[] bounds = null;
		
		if(frameIndex != 0) {
			// Frame n, or -n, uses frameBounds[n - 1].
			frameIndex = frameIndex >= 0 ? frameIndex : -frameIndex;
			if(frameBounds == null || (bounds = frameBounds[frameIndex - 1]) == null) {
				bounds = defaultBounds;
				}
			}
		else {
			// Frame 0 gets a fresh all-zero box on each call.
			bounds = new short[] { (short)0, (short)0, (short)0, (short)0 };
			}
		
		return bounds;
		}
	
	public final void drawFrame(Graphics g, int x, int y, int frameIndex, int transform) {
		int realIndex;
		if(frameIndex != 0) {
			short[] bounds = getBounds(frameIndex);
			
			// A negative frame index flips the mirroring
			if(frameIndex < 0) {
				// A negative index swaps no transform and mirror, the Sprite constants 0 and 2;
				// other transforms pass through unchanged.
				if(transform == 2) {
					transform = 0;
					}
				else if(transform == 0) {
					transform = 2;
					}
				realIndex = (-frameIndex) - 1;
				}
			else {
				realIndex = frameIndex - 1;
				}
			
			if(gridCell == null) {
				if(transform != 0) {
					// Mirrored frames are offset from the right edge of the default box; with
					// default width 32, x offset 4 and width 20, the frame is drawn at x + 8.
					g.drawRegion(images[realIndex], 0, 0, bounds[2], bounds[3], transform, x + (defaultBounds[2] - (bounds[0] + bounds[2])), y + bounds[1], 0);
					return;
					}
				g.drawImage(images[realIndex], x + bounds[0], y + bounds[1], 0);
				}
			else {
				int gridWidth;
				// Same column and row arithmetic as the cutting loop in the constructor.
				int xPos = (realIndex - realIndex / (gridWidth = (images[0].getWidth() / gridCell[0])) * gridWidth) * gridCell[0];
				int yPos = realIndex / gridWidth * gridCell[1];
				
				if(transform != 0) {
					x += defaultBounds[2] - (bounds[0] + bounds[2]);
					}
				else {
					x += bounds[0];
					}
				
				g.drawRegion(images[0], xPos, yPos, bounds[2], bounds[3], transform, x, y + bounds[1], 0);
				}
			}
		}
	}
