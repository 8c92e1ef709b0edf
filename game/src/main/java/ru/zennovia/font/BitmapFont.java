package ru.zennovia.font;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {
	
	 public InputStream stream;
	  
	  private byte[] buffer;
	  
	  /** This image is loaded by the loadFont method. */ 
	  public Image glyphImage;
	  
	  /** The foreground color that the Glyph is rendered in. (Defaults to white)*/
	  private int foreColor = 0xFFFFFF;
	  
	  /** The background color that the Glyph is rendered against. (Defaults to blue)*/
	  private int backColor = 0x0000FF;
	  
	  /** The length of the loaded resource in bytes. */
	  private int fileLength;
	  
	  public int glyphWidth;
	  public int ascent;
	  public int lineHeight;
	  public int glyphCount;
	  
	  public int entrySize;   //Number of values stored per glyph table entry
	  public int fontCount =  0;
	  public int defaultFont = 0;
	  
	  public int[][] glyphTable; 
	  public int[] fontIds;
	  
	  
	  /**
	   * Probes fontin0.prop, fontin1.prop and so on until one is missing, so font ids must be
	   * numbered without gaps. fontCount ends as the number found, and fontIds gets the third
	   * header byte of each file.
	   */
	  public BitmapFont(){
		  int count = 0;
		  boolean running = true;
		  while(running){
			  stream = null;
			  stream = getClass().getResourceAsStream("/fontin" + count + ".prop");
			  buffer = new byte[3];
			  if(stream == null){
				running = false;}
			  else{
				try {
					fileLength = stream.available();
					stream.read(buffer);
					stream.close();
				}catch(IOException ex) { stream = null; running = false;}
			  }
			  if(stream != null){
				  fontIds = appendInt(maskByte(buffer[2]), fontIds);
			  }
			  if(running==true)
				  count++;
		  }
		  fontCount = count;
	  }
	  
	  /**
	   * Sets the desired colors to render text in.
	   * @param foreColor
	   * @param backColor
	   */
	  public void setColors(int foreColor, int backColor){
		  this.foreColor = foreColor;
		  this.backColor = backColor;
	  }
	  
	  /**
	   * Loads the specified font and its property file and glyph image.
	   * If the property file isn't found, a message is logged.
	   * @param fontId the font to load
	   */
	  public void loadFont(int fontId){
		  defaultFont = fontId;
		  stream = null;
		  stream = getClass().getResourceAsStream("/fontin" + fontId + ".prop");
		  // Starting at -1 cancels the final read that returns -1. For example, a 20-byte file
		  // takes 21 reads and leaves fileLength at 20.
		  fileLength = -1;
		  int value = 0;
		  while(stream != null && value >= 0){
				  try {
					  value = stream.read();
					  fileLength++;
					  if(value < 0) stream.close();
				  }catch(IOException ex) { }
		  }
		  stream = null;
		  // The counting pass used up the first stream, so the resource is opened again before
		  // reading the header.
		  stream = getClass().getResourceAsStream("/fontin" + fontId + ".prop");
		  buffer = new byte[5];
		  if(stream == null)
		  		System.out.println("Resource not found");

		  else{
			  	try {
			  		stream.read(buffer);
			  	}catch(IOException ex) { stream = null; }
		  }
		  if(stream != null){
			  	// Header order is glyph width, ascent, line height, glyph count, entry size.
			  	glyphWidth = maskByte(buffer[0]);
			  	ascent = maskByte(buffer[1]);
			  	lineHeight = maskByte(buffer[2]);
			  	glyphCount = maskByte(buffer[3]);
			  	entrySize = maskByte(buffer[4]);
			  	
			  	buffer = new byte[fileLength-5];
			  	glyphTable = new int[glyphCount][entrySize];
			  	
			  	try {
			  		stream.read(buffer);
			  		stream.close();
			  	}catch(IOException ex) { stream = null; }
		  }
		  if(stream != null){
			  
			  	// Each body entry is 3 bytes, so glyphCount must be at least (fileLength-5)/3 and
			  	// entrySize at least 3.
			  	for(int i = 0; i < (buffer.length/3); i++){
			  		glyphTable[i][0] = maskByte(buffer[i*3]);     //x position in image
			  		glyphTable[i][1] = maskByte(buffer[i*3 + 1]); //width of glyph in image (in pixels)
			  		glyphTable[i][2] = maskByte(buffer[i*3 + 2]); //line in the image
			  	}
		  }
		  
		  try{
			  glyphImage = Image.createImage("/fontin" + fontId + ".png");
		  }catch(IOException ex) {  }
		  
		  buffer = null;
	  }
	  
	  /**
	   * Returns an Image object with the specified glyph rendered in the current font and colors
	   * @param glyph
	   * @return
	   */
	  public Image renderGlyph(int glyph){
		  return renderGlyph(glyph, foreColor, backColor);
	  }
	
	/**
	 * returns an image for the specified glyph.
	 * if the glyph is greater than 0, it renders the glyph given information from the font data files.
	 * otherwise, a 4 pixel-width, lineHeight image filled with the background color is returned.
	 * @param glyph
	 * @param foreColor
	 * @param backColor
	 * @return
	 */
	 @SuppressWarnings("null")
	public Image renderGlyph(int glyph, int foreColor, int backColor){
		 Image returnGlyph;
		 if(glyph > 0){
			 returnGlyph = Image.createImage(glyphTable[glyph][1], lineHeight);
			 Graphics g = returnGlyph.getGraphics();
			 g.setColor(backColor);
			 g.fillRect(0,0,returnGlyph.getWidth(),lineHeight);
			 g.setColor(foreColor);
			 
			 int x = 0;
			 int y = 0;
			 int i = 0;
			 int loop = 1;
			 int count;
			 
			 int startLine = glyphTable[glyph][2];
			 int startX = glyphTable[glyph][0];
			 int endX = glyphTable[glyph][0] + glyphTable[glyph][1];
			 
			 stream = null;
			 // The whole .ar file is read again on every call and dropped afterwards.
			 stream = getClass().getResourceAsStream("/fontin" + defaultFont + ".ar");
			 
			 if(stream == null)
			  		System.out.println("Resource not found");
			  else{
				    try {
				    	buffer = new byte[stream.available()];
				    	stream.read(buffer);
				    	stream.close();
				    }catch(IOException ex) {  }
			 }
			 // Bytes per pixel row of the .ar bitmap. For example, glyphWidth 128 gives 16, and a
			 // glyphWidth below 8 gives 0, making the modulo below throw.
			 short spacingBytes = (short)(this.glyphWidth / 8);
			 
	 		 
	 		 while(i < buffer.length && loop == 1 ){
	 			 int j = 1;
	 			 count = maskByte(buffer[i]);

	 			 // Rows up to and including startLine are skipped by advancing x a whole byte at a
	 			 // time. The first drawn row lands at image row 1.
	 			 if(startLine < y){
	 				// Bits are read least significant first, so bit 0 of each byte is the leftmost
	 				// of its 8 pixels.
	 				for(int k = 0; k < 8; k++){
	 						if(x >= startX && x <= endX ){
	 							if((count & j) > 0)
	 								 g.drawLine(x-startX, y-startLine, x-startX, y-startLine);
	 						}
	 						j *= 2;
	 						x++;
	 				}
	 			 }
	 			 else{
	 				x+=8;
	 			 }
	 			 
	 			 i++;
	 			 
	 			/*
	 			 * Move to the next pixel row after each full row of bytes
	 			 */
	 			 if(i % spacingBytes == 0){
	 				x = 0;
	 				y++;
	 			 }
	 			 
	 			 // Stops scanning once past the glyph's rows instead of walking the rest of the
	 			 // bitmap.
	 			 if(y > startLine + lineHeight)
	 				 loop = 0;
	 			}
		  buffer = null;
		  }else{
			  returnGlyph = Image.createImage(4, lineHeight);
			  
			  Graphics g = returnGlyph.getGraphics();
			  g.setColor(backColor);
			  g.fillRect(0,0,4,lineHeight);
		  }
		 
		 
		 return returnGlyph;
	 }
	 
	 @SuppressWarnings("null")
	  public Image glyphImage(int fontId, int glyph, int foreColor, int backColor){
		 Image returnGlyph;
		 if(glyph > 0){
			 int localLineHeight = 0;
			 int localGlyphWidth = 0;
			 int[][] localGlyphTable = null;
			 int pFileLength;
			 // Another font's table is built locally, and the current font's fields and
			 // currentFontId are left unchanged.
			 if(fontId != defaultFont){
				 stream = null;
				  stream = getClass().getResourceAsStream("/fontin" + fontId + ".prop");
				  buffer = new byte[5];
				  pFileLength = 0;
				  if(stream == null)
				  		System.out.println("Resource not found");

				  else{
					  	try {
					  		pFileLength = stream.available();
					  		stream.read(buffer);
					  	}catch(IOException ex) { stream = null; }
				  }
				  if(stream != null){
					  	localLineHeight = maskByte(buffer[2]);
					  	
					  	int localGlyphCount = maskByte(buffer[3]);
					  	int localEntrySize = maskByte(buffer[4]);
					  	
					  	localGlyphWidth = maskByte(buffer[0]);
					  	
					  	buffer = new byte[pFileLength-5];
					  	localGlyphTable = new int[localGlyphCount][localEntrySize];
					  	
					  	try {
					  		stream.read(buffer);
					  		stream.close();
					  	}catch(IOException ex) { stream = null; }
				  }
				  if(stream != null){
					  
					  	for(int i = 0; i < (buffer.length/3); i++){
					  		localGlyphTable[i][0] = maskByte(buffer[i*3]);     //x position in image
					  		localGlyphTable[i][1] = maskByte(buffer[i*3 + 1]); //width of glyph in image (in pixels)
					  		localGlyphTable[i][2] = maskByte(buffer[i*3 + 2]); //line in the image
					  	}
				  }
			 }
			 else{
				 localLineHeight = lineHeight;
				 localGlyphWidth = glyphWidth;
				 localGlyphTable = glyphTable;
			 }
			 
			 returnGlyph = Image.createImage(localGlyphTable[glyph][1], localLineHeight);
			 Graphics g = returnGlyph.getGraphics();
			 g.setColor(backColor);
			 g.fillRect(0,0,returnGlyph.getWidth(),localLineHeight);
			 g.setColor(foreColor);
			 
			 int x = 0;
			 int y = 0;
			 int i = 0;
			 int loop = 1;
			 int count;
			 
			 int startLine = localGlyphTable[glyph][2];
			 int startX = localGlyphTable[glyph][0];
			 int endX = localGlyphTable[glyph][0] + localGlyphTable[glyph][1];
			 
			 stream = null;
			 stream = getClass().getResourceAsStream("/fontin" + fontId + ".ar");
			 
			 if(stream == null)
			  		System.out.println("Resource not found");
			  else{
				    try {
				    	buffer = new byte[stream.available()];
				    	stream.read(buffer);
				    	stream.close();
				    }catch(IOException ex) {  }
			 }
			 short spacingBytes = (short)(localGlyphWidth / 8);
			 
	 		 
	 		 while(i < buffer.length && loop == 1 ){
	 			 int j = 1;
	 			 count = maskByte(buffer[i]);

	 			 if(startLine < y){
	 				for(int k = 0; k < 8; k++){
	 						if(x >= startX && x <= endX ){
	 							if((count & j) > 0)
	 								 g.drawLine(x-startX, y-startLine, x-startX, y-startLine);
	 						}
	 						j *= 2;
	 						x++;
	 				}
	 			 }
	 			 else{
	 				x+=8;
	 			 }
	 			 
	 			 i++;
	 			 
	 			/*
	 			 * Move to the next pixel row after each full row of bytes
	 			 */
	 			 if(i % spacingBytes == 0){
	 				x = 0;
	 				y++;
	 			 }
	 			 
	 			 if(y > startLine + localLineHeight)
	 				 loop = 0;
	 			}
		  buffer = null;
		  }else{
			  // Uses the current font's lineHeight even when fontId names another font.
			  returnGlyph = Image.createImage(4, lineHeight);
			  
			  Graphics g = returnGlyph.getGraphics();
			  g.setColor(backColor);
			  g.fillRect(0,0,4,lineHeight);
		  }
		 
		 
		 return returnGlyph;
	 }
	
	/**
	 * Keeps the low eight bits, so a signed byte reads as 0..255; for example, byte -1 becomes
	 * 255.
	 */
	private static int maskByte(byte b){
		int c;
		c = b & 240;
		c = c | (b & 15);
		return c;
	}
	
	/**
	 * Returns a new array one longer than the input, and null counts as empty.
	 */
	private int[] appendInt(int value, int[] intVector){
		int[] vec;
		if(intVector == null){
			vec = new int[1];
			vec[0] = value;
		}else{
			vec = new int[intVector.length + 1];
			for(int i = 0; i < intVector.length; i++)
				vec[i] = intVector[i];
			vec[intVector.length] = value;
		}
		return vec;
	}
}
